/*
 * Opens a group chat screen built on the RongIM conversation fragment, or sends a launch that
 * lacks the chat extras on to the main tabs or the login screen. onCreate reads groupID, code and
 * title into fields. When all three are present it points the fragment at a group conversation
 * URI, first connecting with the token held in MyAppCation if the connected flag is false. The
 * right title button opens group info for result, and a result code of 1 closes this screen. The
 * static getRongToken fetches a token over HTTP, stores it and the user ID in MyAppCation, then
 * connects.
 */
package pager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import co.torritro.androidapp.MainTabActivity;
import co.torritro.app.GroupInfoActivity;
import co.torritro.app.fragments.TitleFragment;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.LoginActivity;
import co.torritro.client.R;
import co.torritro.rongyun.views.MyConnectionStatusListener;
import co.torritro.rongyun.views.MySendMessageListener;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity {

	/**
	 * Comes from the "groupID" extra and fills the conversation URI's targetId and every
	 * set_empty_Message broadcast; it is null on a push launch.
	 */
	private String groupId;

	/**
	 * Comes from the "code" extra; the right title button ignores clicks while it is null and
	 * otherwise passes it to GroupInfoActivity.
	 */
	private String code;

	/**
	 * Shown in the title fragment and passed to GroupInfoActivity; the conversation URI itself
	 * always carries "hello" as its title.
	 */
	private String title;

	/**
	 * Paired with onPause so Umeng analytics sees when this screen becomes visible and when it is
	 * hidden.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Image and camera entries for the "+" panel of group conversations, registered before
		// setContentView inflates the conversation fragment.
		InputProvider.ExtendProvider[] provider = { new ImageInputProvider(RongContext.getInstance()), // 图片
				new CameraInputProvider(RongContext.getInstance()) };
		RongIM.getInstance();
		// 设置在输入框中间的+号的里面实现 图片 、照相
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);
		setContentView(R.layout.conversation);
		// Both fragments come from the conversation layout, so these lookups must follow
		// setContentView or they return null.
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.converdstion);
		TitleFragment tf = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.id_activity_task_details_fragment_titlexq);
		Intent intent = getIntent();
		Log.e("tst", "==============================intent===============" + intent);
		// Any of the three extras may be absent, and a single missing one sends onCreate into the
		// push-launch branch below.
		groupId = intent.getStringExtra("groupID");
		Log.e("tst", "======================================================" + groupId);
		code = intent.getStringExtra("code");
		Log.e("tst", "======================================================" + code);
		title = intent.getStringExtra("title");
		Log.e("tst", "======================================================" + title);
		// 发送广播通知底部tab 设置新消息通知小红点为不显示
		LocalBroadcastManager.getInstance(ConversationActivity.this)
				.sendBroadcast(new Intent("com.kuai.set_empty_Message").putExtra("groupID", groupId));

		if (groupId != null && code != null && title != null) {
			Log.e("tst", "当前融云应该没有连接吧？？？？？？？？" + (MyAppCation.rongyuntoken != null) + MyAppCation.isRongyunConnect);
			// rongyuntoken and isRongyunConnect are static fields of MyAppCation, read once here
			// at creation; getRongToken below writes rongyuntoken.
			if (MyAppCation.rongyuntoken != null && MyAppCation.isRongyunConnect) {
				// 已连接时直接构造群组会话的 uri 打开会话
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
						.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
						.appendQueryParameter("targetId", groupId).appendQueryParameter("title", "hello").build();
				Log.e("tst", "什么情况下这个uri为空？？？？？？？？？？？？？？？？？？？？？" + uri);
				fragment.setUri(uri);
			} else if (MyAppCation.rongyuntoken != null && MyAppCation.isRongyunConnect == false) {
				// The URI is set only inside onSuccess, so the conversation opens only after the
				// connection succeeds. On error or a rejected token the fragment stays without a
				// URI.
				Log.e("tst", "什么情况下这____________+++++++++++++++++++++？");

				// 未连接时先用已有的 token 连接融云，成功后再打开会话
				RongIM.connect(MyAppCation.rongyuntoken, new RongIMClient.ConnectCallback() {

					@Override
					public void onSuccess(String userId) {
						Log.e("tst", "链接成功获取ID---------------------" + userId);
						// Each successful connect made from this screen registers the send and
						// connection-status listeners before the URI is set.
						if (RongIM.getInstance()!=null) {
							RongIM.getInstance().setSendMessageListener(new MySendMessageListener(getApplication()));
						}

						RongIM.getInstance().getRongIMClient();
						RongIMClientWrapper.setConnectionStatusListener(new MyConnectionStatusListener());

						Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
								.appendPath("conversation")
								.appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
								.appendQueryParameter("targetId", groupId).appendQueryParameter("title", "hello")
								.build();
						// The callback captures the fragment looked up in onCreate, so the URI
						// reaches that same fragment even though it is set later.
						fragment.setUri(uri);
					}

					// 连接失败后的错误返回
					@Override
					public void onError(RongIMClient.ErrorCode e) {
						// Nothing is retried; only the error code and its message are logged.
						Log.e("tst", "链接失败获取错误码" + e);
						Log.e("tst", "链接失败获取错误码" + e.getMessage());
					}

					// token 无效时的回调
					@Override
					public void onTokenIncorrect() {

					}
				});

			} else {
				Log.e("tst", "是否进来这里了呢？");
			}

			tf.setTitle(title);
		} else {

			// 把server 传递 的 push 推送返回的值存到一个字符串中
			String scheme = intent.getData().getScheme();
			// The push parameter is read only for the log line below.
			String push_json = intent.getData().getQueryParameter("push");
			Log.e("tst", "收到push通知过来" + scheme + "ddfd" + push_json);

			// To reach MainTabActivity the URI scheme must be "rong", both saved credentials in
			// "xinxi" must exist, and the "islogin" flag in "isLogin" must be true. Any missing
			// piece sends the user to LoginActivity.
			SharedPreferences preferences = getSharedPreferences("xinxi", Activity.MODE_PRIVATE);
			String userName = preferences.getString("userName", null);
			String passWord = preferences.getString("passWord", null);
			SharedPreferences loginPreferences = getSharedPreferences("isLogin", Activity.MODE_PRIVATE);
			boolean islogin = loginPreferences.getBoolean("islogin", false);

			if (scheme.equals("rong") && userName != null && passWord != null && islogin) {
				Log.e("tst", "是否能进来这里");
				// 这里表明用户状态为 保存有用户名密码状态为 已经通过登录的则进入
				Intent in = new Intent(this, MainTabActivity.class);
				startActivity(in);
				// finish() removes this screen, so Back from the next screen does not return here.
				finish();
			} else {
				Log.e("tst", "是否能进来这里---------------");

				// 这里就代表 用户处于未登录，或者退出状态 ，则都进入登录的LoginActivity
				Intent in = new Intent(this, LoginActivity.class);
				startActivity(in);
				finish();
			}
		}

		// 设置显示右边的已显示不显示的状态 必须要有这个
		tf.getRightBtn().setVisibility(View.VISIBLE);
		// This setup runs on both branches; finish() only requests closing, so onCreate carries on
		// here after the push branch too.
		tf.getBackBtn().setVisibility(View.VISIBLE);
		tf.getRightBtn().findViewById(R.id.right_textview).setBackgroundResource(R.drawable.icon_userinfo);
		// 设置点击监听
		tf.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// code is null on a push launch, so there the click does nothing.
				if (code != null) {
					Intent intent = new Intent(ConversationActivity.this, GroupInfoActivity.class);
					intent.putExtra("code", code);
					intent.putExtra("groupID", groupId);
					intent.putExtra("title", title);
					// onActivityResult matches request code 1 to decide whether to close this
					// screen as well.
					startActivityForResult(intent, 1);
				}

			}
		});

		// 返回按键销毁当前界面
		tf.getBackBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 发广播由mainActivity 辅助点击点设置消息小标点为不可见将消息华为已读
				 */
				LocalBroadcastManager.getInstance(ConversationActivity.this)
						.sendBroadcast(new Intent("com.kuai.set_empty_Message").putExtra("groupID", groupId));
				ConversationActivity.this.finish();
			}
		});

	}

	/**
	 * 从设置界面返回回来之后调用的方法
	 * 结果码为1时直接finish 会话页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request 1 closes the chat. Any other result, including backing
		// out of group info with a cancelled result, gets the default handling.
		if (requestCode == 1 && resultCode == 1) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 重写onkeyDown()方法，为了在点击返回键之后将消息设置为已读
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key press, not only Back. The broadcast goes out before the default
		// handling, which still finishes the activity on Back.
		LocalBroadcastManager.getInstance(ConversationActivity.this)
				.sendBroadcast(new Intent("com.kuai.set_empty_Message").putExtra("groupID", groupId));
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * On success this replaces MyAppCation.ID with the user ID returned by the connection and
	 * leaves the conversation fragment alone. It is static so the static getRongToken can call it.
	 */
	private static void httpGetTokenSuccess(String token) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String userId) {
				Log.e("tst", "链接成功获取ID---------------------" + userId);

				MyAppCation.ID = userId;
			}

			// 连接失败后的错误返回
			@Override
			public void onError(RongIMClient.ErrorCode e) {
				Log.e("tst", "链接失败获取错误码" + e);
				Log.e("tst", "链接失败获取错误码" + e.getMessage());
			}

			// token 无效时的回调
			@Override
			public void onTokenIncorrect() {

			}
		});
	}

	/**
	 * Asks the server for a token, keeps it and user_id, then connects with that token. The main
	 * screen calls it after each login.
	 */
	public static void getRongToken(Application app) {
		KMHttpLib.getRongToken(app, new KMHttpLibResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject response) {
				Log.e("tst", "得到tokend直接 返回没解析");

				try {
					// A missing or non-object "data" throws JSONException, which is caught below,
					// so MyAppCation is left unchanged.
					JSONObject obj = response.getJSONObject("data");
					// With no "token" key, optString returns the null fallback. rongyuntoken is
					// then set to null before the check, clearing any earlier token, and no
					// connection is made, but ID is still updated.
					String rongToken = obj.optString("token", null);
					MyAppCation.ID = obj.optString("user_id");
					MyAppCation.rongyuntoken = rongToken;
					Log.e("tst", "得到融云token------");
					if (rongToken != null) {
						httpGetTokenSuccess(rongToken);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// An HTTP failure leaves ID and rongyuntoken as they were.
			@Override
			public void onFailure(JSONObject errorResponse) {

			}

		});
	}

}
