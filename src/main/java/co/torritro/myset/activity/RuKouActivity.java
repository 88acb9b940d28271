/*
 * Entry screen that decides how the user reaches MainTabActivity. If the "isLogin" preferences say
 * nobody is logged in, or no network is available, it waits 1.5 seconds and opens the main screen.
 * Otherwise it logs in again with the user name and password stored in "xinxi". On a successful
 * re-login, the isCoder, isCompany and isCto flags from the reply's data object are copied into
 * MyAppCation statics and into the "Type" preferences before the main screen opens. A rejected or
 * failed login opens the main screen as well.
 */
package co.torritro.myset.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import co.torritro.androidapp.MainTabActivity;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.async_http_util.NetworkUtil;
import co.torritro.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RuKouActivity extends Activity {
	/**
	 * This flag is read once from the "islogin" key. It is false when the key was never written,
	 * as on a first start.
	 */
	private boolean islogining;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginagin);
		boolean hasNetwork = NetworkUtil.isNetworkAvailable(RuKouActivity.this);
		SharedPreferences sharedPreferences = getSharedPreferences("isLogin",
				MODE_PRIVATE);
		islogining = sharedPreferences.getBoolean("islogin", false);
		// Either condition alone skips the login request. For example, a logged-in user with no
		// network still goes straight to the main screen.
		if (!islogining || !hasNetwork) {
			// 未登录或无网络时，延时后直接进入主界面
			new Thread() {
				public void run() {
					try {
						// The delay runs on its own thread, so onCreate returns and the loginagin
						// layout stays on screen while the thread waits.
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(RuKouActivity.this,
							MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			}.start();

		} else {
			SharedPreferences sp = getSharedPreferences("xinxi", MODE_PRIVATE);
			// Credentials are placed in KMHttpLib's static fields before the call. Either one is
			// null if it was never saved, and that null is what login receives.
			KMHttpLib._username = sp.getString("userName", null);
			KMHttpLib._password = sp.getString("passWord", null);

			KMHttpLib.login(getApplication(), KMHttpLib._username,
					KMHttpLib._password, new KMHttpLibResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(JSONObject response) {
							Log.e("tst", "再次登录确保成功" + response);
							boolean success;
							try {
								// getBoolean throws JSONException when "success" is missing or not
								// a boolean, and that exception lands in the catch below.
								success = response.getBoolean("success");
								if (success) {
									JSONObject obj = response
											.getJSONObject("data");

									// optBoolean yields false for an absent key, so a flag missing
									// from data counts as false both in memory and in "Type".
									MyAppCation.iscoder = obj
											.optBoolean("isCoder");
									MyAppCation.iscompany = obj
											.optBoolean("isCompany");
									MyAppCation.isCto = obj.optBoolean("isCto");
									SharedPreferences spf = getSharedPreferences(
											"Type", MODE_PRIVATE);
									SharedPreferences.Editor ed = spf.edit();
									ed.putBoolean("iscoder", MyAppCation.iscoder);
									ed.putBoolean("iscompany",
											MyAppCation.iscompany);
									ed.putBoolean("iscto", MyAppCation.isCto);
									Log.e("tst", "?????????????"
											+ MyAppCation.isCto);
									Log.e("tst", "进行了重新登录并且把当前信息记录" + response.toString());

									// commit writes the three flags synchronously, before
									// MainTabActivity is started.
									ed.commit();
									Intent intent = new Intent(
											RuKouActivity.this,
											MainTabActivity.class);
									startActivity(intent);
									finish();
								} else {
									// 重新登录不成时，同未登录时一样进入主界面
									startActivity(new Intent(RuKouActivity.this, MainTabActivity.class));
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(JSONObject errorResponse) {
							// A failed request is handled like the logged-out case: the main
							// screen opens and this activity finishes.
							startActivity(new Intent(RuKouActivity.this, MainTabActivity.class));
							finish();
						}
					});
		}

	}

}
