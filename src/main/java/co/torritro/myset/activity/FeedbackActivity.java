/*
 * Sends the user's feedback text through the Umeng FeedbackAgent's default conversation. A
 * non-empty submission shows a progress dialog, adds the text as a user reply and syncs. Empty
 * text shows a prompt instead. When the sync reports sent replies, a thank-you dialog appears, and
 * its button closes the activity shortly afterwards.
 */
package co.torritro.myset.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.torritro.client.R;
import co.torritro.myset.util.StringUtils;
import co.torritro.myset.view.PromptDialog;
import co.torritro.myset.view.TopBar;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private TopBar topBar;
	private EditText etFeedback;
	private TextView tvFeedbackSubmit;
	/**
	 * Created in initData. The submit handler that uses these is also attached there, so no click
	 * can reach them before they exist.
	 */
	FeedbackAgent fb;
	Conversation mConversation;

	private PromptDialog.Prompt prompt;
	private PromptDialog promptDialog;

	@Override
	protected int getContentView() {

		return R.layout.activity_feedback;

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	@Override
	protected void initView() {
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		tvFeedbackSubmit = (TextView) findViewById(R.id.tvFeedbackSubmit);
		topBar = (TopBar) findViewById(R.id.topBar);
		topBar.setTitleText(getResources().getString(R.string.text_set_feedback));
		topBar.setHiddenButton("left");
		topBar.setHiddenButton("right_img");
		topBar.setHiddenButton("right");
		topBar.setLeftButtonOnClickListener(new TopBar.ButtonOnClick() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		fb = new FeedbackAgent(FeedbackActivity.this);
		mConversation = fb.getDefaultConversation();
		tvFeedbackSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(etFeedback.getText().toString())) {
					showProgressDialog();
					// The reply is added to the conversation first, so the following sync includes
					// it in what is sent.
					mConversation.addUserReply(etFeedback.getText().toString());
					sync();
				} else {
					prompt = new PromptDialog.Prompt("提示", "请填写您的宝贵意见。", false);
					promptDialog = new PromptDialog(mContext, prompt,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									promptDialog.dismiss();
								}
							});
					promptDialog.show();
				}

			}
		});
	}

	private void sync() {
		mConversation.sync(new SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// The progress dialog is closed in both sync callbacks, whichever one runs.
				closeProgressDialog();
				// When no replies come back, nothing is shown; the progress dialog has already
				// been closed.
				if (replyList != null && replyList.size() > 0) {
					prompt = new PromptDialog.Prompt("提示", "感谢您的建议，我们会仔细评估。", false);
					promptDialog = new PromptDialog(mContext, prompt,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									promptDialog.dismiss();
									// finish() is called 200 ms after the dialog is dismissed,
									// from a separate thread, so the click handler returns at
									// once.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(200);
												finish();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();

								}
							});
					promptDialog.show();
				}
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				closeProgressDialog();
			}
		});
	}
}
