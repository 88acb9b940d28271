/*
 * Starts a login through KMHttpLib with fixed credentials and a callback that only logs failures.
 * It then reads a stored token from the private "tokens" preferences file and logs only whether a
 * token exists. onResume and onPause forward to MobclickAgent for session tracking.
 */
package co.torritro.project;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.project.util.LogUtil;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MainActivity extends Activity {
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//登录后获取token
		KMHttpLib.login(getApplication(), "user@mail.example", "PASSWORD_PLACEHOLDER", new KMHttpLibResponseHandler(){
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(JSONObject response) {
			}

			@Override
			public void onFailure(JSONObject response) {
				LogUtil.d("MainActivity", "进入此方法onFailure()");
			}
		});
		//获取token
		String token = getTokenForSharedPreferences();
		// token 本身不写入日志
		LogUtil.d("MainActivity", "token="+("null".equals(token) ? "null" : "***"));
	}
	public String getTokenForSharedPreferences() { // 返回token
		SharedPreferences preferences = getSharedPreferences(
				"tokens", MODE_PRIVATE);
		return preferences.getString(
				"token", "null");
	}
}
