/*
 * Settings screen with rows for push settings, a version check and feedback, plus a quit action.
 * Taps on the three rows and on the quit text all go through one onClick switch on the view id.
 * Quit only shows a confirmation dialog built in initView, and confirming it calls
 * KMHttpLib.logout. After a successful logout the handler marks the user logged out in memory and
 * in "isLogin", logs out of RongIM, unbinds the push alias and turns push off, then opens
 * LoginActivity. It also clears WebView cookies and sends a local broadcast before finishing
 * itself. initData fills the version label from the installed package.
 */
package co.torritro.myset.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.LoginActivity;
import co.torritro.client.R;
import co.torritro.myset.util.Constants;
import co.torritro.myset.util.PackageUtil;
import co.torritro.myset.view.PromptDialog;
import co.torritro.myset.view.TopBar;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The ids of these rows are cases in this activity's onClick switch.
	 */
	private RelativeLayout rlPush, rlVersion, rlFeedback;

	private TextView tvVersion, tvQuit;

	// 退出对话框
	private PromptDialog promptDialog;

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
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		rlPush = (RelativeLayout) findViewById(R.id.rlPush);
		rlPush.setOnClickListener(this);

		rlVersion = (RelativeLayout) findViewById(R.id.rlVersion);
		rlVersion.setOnClickListener(this);

		rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
		rlFeedback.setOnClickListener(this);

		tvVersion = (TextView) findViewById(R.id.tvVersion);

		tvQuit = (TextView) findViewById(R.id.tvQuit);
		tvQuit.setOnClickListener(this);

		// 设置顶部标题栏
		topBar = (TopBar) findViewById(R.id.topBar);
		topBar.setTitleText(getResources().getString(R.string.title_setting));
		topBar.setHiddenButton("left");
		topBar.setHiddenButton("right_img");
		topBar.setHiddenButton("right");
		topBar.setLeftButtonOnClickListener(new TopBar.ButtonOnClick() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 退出对话框
		PromptDialog.Prompt prompt = new PromptDialog.Prompt("提示", "确定要退出吗？", true);
		// The dialog is built once and reused for every quit tap. The listener given here
		// dismisses it first and only then starts the logout request, whose progress dialog would
		// otherwise appear behind it.
		promptDialog = new PromptDialog(mContext, prompt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptDialog.dismiss();
				KMHttpLib.logout(getApplication(), new KMHttpLibResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {
						Log.e("tst", response.toString());
						closeProgressDialog();
						// 退出程序的校对工作
						Constants.ISQUIT = true;
						// Both the in-memory flag and the "islogin" preference become false, so on
						// the next start RuKouActivity skips its automatic login.
						MyAppCation.isLogin = false;
						SharedPreferences preferences = getSharedPreferences("isLogin", MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("islogin", MyAppCation.isLogin);
						edit.commit();
						// The IM client is logged out only when getInstance returns an instance.
						if (RongIM.getInstance() != null) {
							RongIM.getInstance().logout();
							Log.e("tst", "执行融云登出并且能收到推送应该不能收到通知才对");
						}

						// Unbinds the alias registered for MyAppCation.ID and then turns push off
						// on this device. The result of the unbind is only logged.
						boolean unBindAlias = PushManager.getInstance().unBindAlias(mContext, MyAppCation.ID, false);
						Log.e("tst", "取消绑定别名" + unBindAlias);
						PushManager.getInstance().turnOffPush(mContext);
						// LoginActivity is started before cookies are cleared and the broadcast is
						// sent; this activity finishes last.
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						startActivity(intent);

						// CookieSyncManager is created before its getInstance is used.
						// removeAllCookie drops all WebView cookies, and sync flushes that change.
						CookieSyncManager.createInstance(SettingActivity.this);
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						CookieSyncManager.getInstance().sync();
						// Sent through LocalBroadcastManager, so it reaches only receivers in this
						// process that are registered for this exact action string.
						Intent finishIntent = new Intent("com.torritro.activity_finsh");
						LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(finishIntent);

						finish();
					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						closeProgressDialog();
						prompt("登出失败");
					}
				});
			}
		});
	}

	@Override
	protected void initData() {
		tvVersion.setText(PackageUtil.getAppVersionName(mContext));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlPush:
			startActivity(new Intent(mContext, SettingPushActivity.class));
			break;
		case R.id.rlVersion:
			// The listener is registered on every tap, before update(this) starts the check, so
			// the result of this check is delivered to it. Status values other than 0 to 3 produce
			// no feedback.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.update(this);
			break;
		case R.id.rlFeedback:
			startActivity(new Intent(mContext, FeedbackActivity.class));
			break;
		case R.id.tvQuit:
			promptDialog.show();
			break;
		}
	}
}
