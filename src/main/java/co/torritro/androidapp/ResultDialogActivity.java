/*
 * Shows a titleless screen with two text lines taken from the launching intent's extras under
 * RESULT and DESCRIPTION. Its OK button sends the com.torritro.add_groups local broadcast, which
 * makes TabHomeFragment reload its list, and then closes the screen.
 */
package co.torritro.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import co.torritro.client.R;

import com.umeng.analytics.MobclickAgent;

public class ResultDialogActivity extends Activity {

    public static final String RESULT = "key_result";
    public static final String DESCRIPTION = "key_description";

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result_dialog);
        // Callers must start this activity with extras, because getExtras returns null for an
        // intent that has none.
        bundle = getIntent().getExtras();
        TextView result = (TextView) findViewById(R.id.result);
        result.setText(bundle.getString(RESULT));
        TextView description = (TextView) findViewById(R.id.description);
        description.setText(bundle.getString(DESCRIPTION));

    }


    @Override
    public void onResume() {
        super.onResume();
        // This call is paired with the one in onPause so the analytics library sees when this
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void okBtnClick(View view){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The broadcast is sent before finish, so any registered receiver such as TabHomeFragment
        // reloads while this screen closes.
        Intent intent = new Intent("com.torritro.add_groups");
        localBroadcastManager.sendBroadcast(intent);
        finish();
    }

}
