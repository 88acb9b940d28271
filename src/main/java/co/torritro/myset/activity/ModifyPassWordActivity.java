/*
 * Lets the user change the password: three fields, each with its own clear icon, are checked
 * locally by verifyPass, and then the save button in the top bar sends the old, new and
 * confirmation values through KMHttpLib.password. When the reply reports success, the new password
 * replaces "passWord" in the "xinxi" preferences, a confirmation appears in tvPrompt and the
 * screen closes about a second later. Otherwise the server's message or errors text appears in red
 * in tvPrompt. initData depends on the views that initView looks up, so initView must run first.
 */
package co.torritro.myset.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.myset.util.StringUtils;
import co.torritro.myset.view.TopBar;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPassWordActivity extends BaseActivity {

	/**
	 * The current, new and repeated new password fields. Their text is read both by verifyPass and
	 * when the request is built.
	 */
	private EditText etOldPass, etNewPass, etConfirmNewPss;
	/**
	 * There is one clear icon per field, and initData wires each icon to empty only its own field.
	 */
	private ImageView ivOldPassClear, ivNewPassClear, ivConfirmNewPssClear;

	/**
	 * A single feedback line shared by local validation and server replies. Its colour switches
	 * between prompt_wrong and prompt_right.
	 */
	private TextView tvPrompt;

	private TopBar topBar;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_modify_password;
	}

	@Override
	protected void initView() {
		etOldPass = (EditText) findViewById(R.id.etOldPass);
		ivOldPassClear = (ImageView) findViewById(R.id.ivOldPassClear);

		etNewPass = (EditText) findViewById(R.id.etNewPass);
		ivNewPassClear = (ImageView) findViewById(R.id.ivNewPassClear);

		etConfirmNewPss = (EditText) findViewById(R.id.etConfirmNewPss);
		ivConfirmNewPssClear = (ImageView) findViewById(R.id.ivConfirmNewPssClear);

		tvPrompt = (TextView) findViewById(R.id.tvPrompt);

		// 设置顶部标题栏
		topBar = (TopBar) findViewById(R.id.topBar);
		topBar.setTitleText(getResources().getString(R.string.modify_pass));
		topBar.setHiddenButton("left");
		topBar.setHiddenButton("right_img");
		// The right-hand button becomes the save action, and its listener below sends the change
		// request.
		topBar.setText("right", "保存");
		topBar.setLeftButtonOnClickListener(new TopBar.ButtonOnClick() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		topBar.setRightButtonOnClickListener(new TopBar.ButtonOnClick() {
			@Override
			public void onClick(View view) {
				// Nothing is sent unless verifyPass accepts the input. On rejection, verifyPass
				// has already written the reason into tvPrompt.
				if (verifyPass()) {
					KMHttpLib.password(getApplication(), etOldPass.getText().toString(), etNewPass.getText().toString(), etConfirmNewPss
							.getText().toString(), new KMHttpLibResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							Log.e(TAG, response.toString());
							// success, message and errors are inherited fields, and they are read
							// only after BaseJsonData(response) has handled the reply.
							BaseJsonData(response);
							closeProgressDialog();
							if (success) {
								// The stored password is replaced so the "passWord" value in
								// "xinxi" matches the new one. RuKouActivity later reads this
								// value for its automatic login.
								SharedPreferences sharedPreferences = mContext.getSharedPreferences("xinxi", MODE_PRIVATE);
								// 建立Editor保存信息
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("passWord", etNewPass.getText().toString());
								editor.commit();
								tvPrompt.setText("新密码已经保存");
								tvPrompt.setTextColor(getResources().getColor(R.color.prompt_right));
								// The screen is closed from a separate thread after a 1000 ms
								// sleep, which keeps the success prompt visible for about a
								// second.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											finish();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

									}
								}).start();

							} else {
								if (!StringUtils.isBlank(message)) {
									tvPrompt.setText(message);
								}
								// If both message and errors are non-blank, errors wins because it
								// is set last. It is then reset to an empty string so the same
								// text is not shown again on a later failure.
								if (!StringUtils.isBlank(errors)) {
									tvPrompt.setText(errors);
									errors = "";

								}
								tvPrompt.setTextColor(getResources().getColor(R.color.prompt_wrong));
							}
						}

						@Override
						public void onStart() {
							// The progress dialog opened here is closed in both onSuccess and
							// onFailure.
							showProgressDialog();
						}

						@Override
						public void onFailure(JSONObject errorResponse) {
							closeProgressDialog();
							// A failed request is reported through prompt rather than tvPrompt, so
							// tvPrompt keeps its previous text.
							prompt("请求失败");
						}
					});
				}
			}
		});

	}

	@Override
	protected void initData() {
		// Clearing a field does not reset tvPrompt.
		ivOldPassClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etOldPass.setText("");
			}
		});

		ivNewPassClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etNewPass.setText("");
			}
		});

		ivConfirmNewPssClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etConfirmNewPss.setText("");
			}
		});
	}

	/**
	 * Returns true only when all three fields are non-blank and the new password equals the
	 * confirmation. The blank check comes first, so old "a", new "" and confirm "x" shows the
	 * empty-password prompt, not the mismatch one. The comparison is case-sensitive: "Abc" against
	 * "abc" fails. The old password is not checked here; the server decides that. On success
	 * tvPrompt is left unchanged.
	 */
	private boolean verifyPass() {
		boolean valid = true;
		String oldPass = etOldPass.getText().toString();
		String newPass = etNewPass.getText().toString();
		String confirmNewPass = etConfirmNewPss.getText().toString();
		if (StringUtils.isBlank(oldPass) || StringUtils.isBlank(newPass) || StringUtils.isBlank(confirmNewPass)) {
			tvPrompt.setText("密码为空");
			tvPrompt.setTextColor(getResources().getColor(R.color.prompt_wrong));
			valid = false;
		} else {
			if (newPass.equals(confirmNewPass)) {
				valid = true;
			} else {
				tvPrompt.setText("两次输入的密码不一致");
				tvPrompt.setTextColor(getResources().getColor(R.color.prompt_wrong));
				valid = false;
			}
		}
		return valid;
	}

}
