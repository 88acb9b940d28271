/*
 * Shows a requirement's details from a RequirementInfo in a full-width dialog that the back key
 * and outside taps cannot close; a close icon dismisses it. The confirm button jiedan takes the
 * given button name as its label, and that name picks which fields are filled. "加入备选" shows types,
 * budget and description, while "抢单" shows title, language, description, cost and day limit. A
 * checkbox enables or disables jiedan, so its click listener only fires while the box is checked.
 */
package co.torritro.androidapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.client.R;

/**
 * 弹出提示对话框
 */
public class PromptDlg extends Dialog {

	private TextView tvPromptDialogTitle;

	private TextView tvPromptDialogContent;

	private TextView tvPromptDialogConfirm;

	private TextView tvPromptDialogCancel;

	private Button jiedan;

	private ImageView close;

	/**
	 * Starts true, so init always enables jiedan and wires the confirm listener; only later
	 * checkbox changes update it.
	 */
	private boolean ischecks = true;

	private Prompt prompt;

	RequirementInfo infos;
	private String btName;
	private View.OnClickListener confirmOnClickListener;

	/**
	 * Fields are stored before init because init reads btName and infos.
	 */
	public PromptDlg(Context context, RequirementInfo info,
			String buttonName,
			final android.view.View.OnClickListener confirmOnClickListener) {
		super(context, R.style.PromptDialogTheme);
		this.confirmOnClickListener = confirmOnClickListener;

		this.infos = info;
		this.btName = buttonName; // 按钮名字
		init(context);
	}

	public PromptDlg(Context context, RequirementInfo infos) {
		super(context, R.style.PromptDialogTheme);
		// btName is null here, so init fills none of the detail fields; infos is assigned only
		// after init has run.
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
	public PromptDlg(Context context,
			final android.view.View.OnClickListener confirmOnClickListener) {
		super(context, R.style.PromptDialogTheme);
		this.confirmOnClickListener = confirmOnClickListener;
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		setContentView(R.layout.dialog_qiangdan);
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
		jiedan = (Button) findViewById(R.id.jiedan);
		close = (ImageView) findViewById(R.id.closeDialogIv);
		if("加入备选".equals(btName)){
			title.setText(infos.types);
			mony.setText("¥ " + infos.budget);
			content.setText(infos.description);
		}else if("抢单".equals(btName)){
			title.setText(infos.title);
			yuyan.setText(infos.lang);
			content.setText(infos.description);
			mony.setText("¥ " + infos.cost);
			days.setText(infos.limit + "天");
		}
		jiedan.setText(btName);
		torritro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ischecks = isChecked;
				if (ischecks) {
					// Checked restores the active drawable and clickability; unchecked swaps to
					// the inactive drawable and blocks clicks while the listener stays attached.
					jiedan.setBackgroundResource(R.drawable.img_jiedan_backgroup);
					jiedan.setClickable(true);
				} else {
					jiedan.setBackgroundResource(R.drawable.img_jiedan_un);
					jiedan.setClickable(false);
				}
			}
		});
		if (ischecks) {
			jiedan.setBackgroundResource(R.drawable.img_jiedan_backgroup);

			jiedan.setClickable(true);
			jiedan.setOnClickListener(confirmOnClickListener);
		}
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Plain holder for a title, content and a flag for showing a cancel option.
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
