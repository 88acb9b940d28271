// Stand-in for the GeTui push SDK's PushManager. No push service runs here: initialize hands the
// app's receiver a client id as the service does, by a broadcast to the app's package with the
// action "com.igexin.sdk.action.<package>" and the extras "action" = 10002 and "clientid". The
// client id and the push switch are kept in the app's preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {
	private static final String ACTION_PREFIX = "com.igexin.sdk.action.";
	private static final int GET_CLIENTID = 10002;
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = prefs(context);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent(ACTION_PREFIX + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean("push", true).commit();
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean("push", false).commit();
	}

	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean("push", true);
	}

	/** No alias is ever bound here; the request is taken when it names one. */
	public boolean unBindAlias(Context context, String alias, boolean isSelf) {
		return !TextUtils.isEmpty(alias);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
	}
}
