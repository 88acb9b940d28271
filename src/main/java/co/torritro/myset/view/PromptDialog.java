/*
 * Modal dialog that shows a Prompt's title and content, with a confirm button and an optional
 * cancel button. init sets the texts, shows or hides cancel according to isShowCancel, wires
 * cancel to dismiss and gives confirm the caller's listener. The back key and outside taps are
 * disabled, so these buttons are the only controls on screen.
 */
package co.torritro.myset.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.torritro.client.R;

public class PromptDialog extends Dialog {

	private TextView tvPromptDialogTitle;
	private TextView tvPromptDialogContent;
	private TextView tvPromptDialogConfirm;
	private TextView tvPromptDialogCancel;

	private View.OnClickListener confirmOnClickListener;
	private Prompt prompt;

	/**
	 * Uses an empty Prompt: title and content are null, cancel is hidden because isShowCancel
	 * defaults to false, and confirm gets a null listener, so nothing happens when it is tapped.
	 */
	public PromptDialog(Context context) {
		super(context, R.style.PromptDialogTheme);
		this.prompt = new Prompt();
		init(context);
	}

	/**
	 * The confirm listener is the only thing confirm runs; this class doesn't dismiss on confirm,
	 * so the listener has to close the dialog itself. The prompt must be non-null because init
	 * reads its fields.
	 */
	public PromptDialog(Context context, Prompt prompt,
			View.OnClickListener confirmOnClickListener) {
		super(context, R.style.PromptDialogTheme);
		this.confirmOnClickListener = confirmOnClickListener;
		this.prompt = prompt;
		init(context);
	}

	private void init(Context context) {
		setContentView(R.layout.dialog_prompt);

		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		tvPromptDialogTitle = (TextView) findViewById(R.id.tvPromptDialogTitle);
		tvPromptDialogTitle.setText(prompt.title);
		tvPromptDialogContent = (TextView) findViewById(R.id.tvPromptDialogContent);
		tvPromptDialogContent.setText(prompt.content);
		tvPromptDialogConfirm = (TextView) findViewById(R.id.tvPromptDialogConfirm);
		tvPromptDialogCancel = (TextView) findViewById(R.id.tvPromptDialogCancel);
		tvPromptDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (prompt.isShowCancel) {
			tvPromptDialogCancel.setVisibility(View.VISIBLE);
		} else {
			tvPromptDialogCancel.setVisibility(View.GONE);
		}

		tvPromptDialogConfirm.setOnClickListener(confirmOnClickListener);
	}

	public static class Prompt {
		public String title;
		public String content;
		public boolean isShowCancel;

		public Prompt() {

		}

		public Prompt(String title, String content, boolean isShowCancel) {
			this.title = title;
			this.content = content;
			this.isShowCancel = isShowCancel;
		}
	}
}
