package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's web page screen: a title bar with the "title" extra above Cordova's web view, which
 * loads the "baseurl" extra. Pages call the app through KMBridgePlugin. When the pay screen that
 * a page opened (ACTIVITY_PAY_CODE) reports a payment, the page is loaded again to show it.
 */
public class KuaimaCordovaActivity extends CordovaActivity {
	public static final int ACTIVITY_PAY_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(getIntent().getStringExtra("baseurl"));
	}

	@Override
	protected void createViews() {
		super.createViews();
		View webView = appView.getView();
		((ViewGroup) webView.getParent()).removeView(webView);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(title);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == ACTIVITY_PAY_CODE && resultCode == RESULT_OK) {
			loadUrl(getIntent().getStringExtra("baseurl"));
		}
	}
}
