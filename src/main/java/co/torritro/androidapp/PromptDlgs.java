/*
 * Shows a notice dialog on the dialog_qiangdans layout. It reveals the notice heading, divider
 * view and context text and hides the checkbox, leaving fields that would read RequirementInfo or
 * the button name as the layout sets them. The confirm button runs the caller's listener directly
 * and the close icon dismisses. Back and outside taps cannot close it, and the HOME key is
 * consumed.
 */
package co.torritro.androidapp;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.client.R;

/**
 * 系统公告提示对话框
 */
public class PromptDlgs extends Dialog {

	private TextView tvPromptDialogTitle;

	private TextView tvPromptDialogContent;

	private TextView tvPromptDialogConfirm;

	private TextView tvPromptDialogCancel;

	private Button jiedan;

	private ImageView close;

	private Prompt prompt;

	RequirementInfo infos;
	private String btName;
	private View.OnClickListener confirmOnClickListener;

	/**
	 * infos and btName are stored, but init reads neither of them.
	 */
	public PromptDlgs(Context context, RequirementInfo info,
			String buttonName,
			final android.view.View.OnClickListener confirmOnClickListener) {
		super(context, R.style.PromptDialogTheme);
		this.confirmOnClickListener = confirmOnClickListener;

		this.infos = info;
		this.btName = buttonName;
		init(context);
	}

	public PromptDlgs(Context context, RequirementInfo infos) {
		super(context, R.style.PromptDialogTheme);
		init(context);
		this.infos = infos;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param confirmOnClickListener
	 *            确定按钮的单击事件监听器
	 */
	public PromptDlgs(Context context,
			final android.view.View.OnClickListener confirmOnClickListener) {
		super(context, R.style.PromptDialogTheme);
		this.confirmOnClickListener = confirmOnClickListener;
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		// The window spans the full width and sizes its height to the content.
		setContentView(R.layout.dialog_qiangdans);
		getWindow()
				.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		TextView title = (TextView) findViewById(R.id.title);
		TextView mony = (TextView) findViewById(R.id.money);
		TextView days = (TextView) findViewById(R.id.days);
		TextView yuyan = (TextView) findViewById(R.id.yuyan);
		TextView content = (TextView) findViewById(R.id.contents);
		CheckBox torritro = (CheckBox) findViewById(R.id.cb);
		
		TextView tongzhi = (TextView) findViewById(R.id.new_tongzhi);
		View views = findViewById(R.id.views);
		TextView contextText=(TextView) findViewById(R.id.context);
		tongzhi.setVisibility(View.VISIBLE);
		views.setVisibility(View.VISIBLE);
		contextText.setVisibility(View.VISIBLE);
		torritro.setVisibility(View.GONE);

		jiedan = (Button) findViewById(R.id.jiedan);
		close = (ImageView) findViewById(R.id.closeDialogIv);

		// Attached with no checkbox gate, so the button is live as soon as the dialog shows; with
		// the RequirementInfo-only constructor this listener is null.
		jiedan.setOnClickListener(confirmOnClickListener);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for KEYCODE_HOME marks it handled; every other key goes to Dialog's
		// default handling.
		return keyCode == KeyEvent.KEYCODE_HOME ? true : super.onKeyDown(
				keyCode, event);
	}

	/**
	 * Plain holder for a title, content and a cancel-option flag.
	 */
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
