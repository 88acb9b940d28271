/*
 * Shows the message list fragment in the shared full-screen container, after refreshing the static
 * MyAppCation.iscoder flag from the "Type" preferences.
 */
package co.torritro.androidapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.torritro.app.ProgramMessageListActivity;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.R;

public class MessageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_for_all_tomain);
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ftTransaction = fManager.beginTransaction();
		SharedPreferences spf = getSharedPreferences("Type", MODE_PRIVATE);
		// Falls back to the flag's current value when the preference key is missing, and runs
		// before the fragment is created and added.
		MyAppCation.iscoder = spf.getBoolean("iscoder", MyAppCation.iscoder);
		ProgramMessageListActivity messageListFragment = new ProgramMessageListActivity();
		ftTransaction.add(R.id.for_all, messageListFragment);
		ftTransaction.commit();
	}

}
