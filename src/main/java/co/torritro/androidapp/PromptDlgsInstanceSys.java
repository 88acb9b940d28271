/*
 * Shows a notice dialog on the dialog_qiangdans layout, full-width and closable only through its
 * close icon or whatever the confirm listener does. The checkbox is hidden and the notice heading,
 * divider and context text are shown. RequirementInfo and the button name are stored but not
 * displayed. getDialog caches one static instance and rebuilds it only when called from a
 * different context, so repeated calls within one activity return the same dialog with its first
 * listener. Keys, HOME included, get Dialog's default handling.
 */
package co.torritro.androidapp;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
public class PromptDlgsInstanceSys extends Dialog {

	private TextView tvPromptDialogTitle;

	private TextView tvPromptDialogContent;

	private TextView tvPromptDialogConfirm;

	private TextView tvPromptDialogCancel;

	private Button jiedan;

	private ImageView close;

	private Prompt prompt;

	/**
	 * 提示对话框
	 */
	private static PromptDlgsInstanceSys promptDialog = null;

	RequirementInfo infos;
	private String btName;
	private View.OnClickListener confirmOnClickListener;

	/**
	 * 获取对话框单例
	 */
	public static PromptDlgsInstanceSys getDialog(Context context,
			final android.view.View.OnClickListener confirmOnClickListener) {
		// Later calls with the same context return the instance and ignore their listener; a call
		// from another context (another or a recreated activity) gets a new one on that context.
		if (promptDialog == null
				|| ((ContextWrapper) promptDialog.getContext()).getBaseContext() != context) {
			// The comparison relies on a themed Dialog wrapping the passed context, so
			// getBaseContext() on its context returns the one the caller gave.
			promptDialog = new PromptDlgsInstanceSys(context,
					confirmOnClickListener);
		}
		return promptDialog;
	}

	public PromptDlgsInstanceSys(Context context, RequirementInfo info,
			String buttonName,
			final android.view.View.OnClickListener confirmOnClickListener) {
		super(context, R.style.PromptDialogTheme);
		this.confirmOnClickListener = confirmOnClickListener;

		this.infos = info;
		this.btName = buttonName;
		init(context);
	}

	/**
	 * init runs before infos is set and btName stays null; the notice layout reads neither.
	 */
	public PromptDlgsInstanceSys(Context context, RequirementInfo infos) {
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
	public PromptDlgsInstanceSys(Context context,
			final android.view.View.OnClickListener confirmOnClickListener) {
		super(context, R.style.PromptDialogTheme);
		this.confirmOnClickListener = confirmOnClickListener;
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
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
		TextView contextText = (TextView) findViewById(R.id.context);
		tongzhi.setVisibility(View.VISIBLE);
		views.setVisibility(View.VISIBLE);
		contextText.setVisibility(View.VISIBLE);
		torritro.setVisibility(View.GONE);

		jiedan = (Button) findViewById(R.id.jiedan);
		close = (ImageView) findViewById(R.id.closeDialogIv);

		// Attached with no checkbox gate, so the confirm action is live as soon as the dialog
		// shows.
		jiedan.setOnClickListener(confirmOnClickListener);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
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
