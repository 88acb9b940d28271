/*
 * Lets the user switch two order types on or off: receiving tasks and receiving requirements. Each
 * type is a pair of On and Off views, and exactly one of each pair is visible. The initial state
 * comes from intent extras. Each tap flips the tapped pair and sends both current flags to the
 * server. A successful save triggers a local "refresh_mine" broadcast.
 */
package co.torritro.myset.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.myset.view.TopBar;

import org.json.JSONObject;

/**
 * 我的工作-选择共发布类型
 */
public class MineChooseType extends Activity implements View.OnClickListener {
	private TopBar topBar;
	/**
	 * Each On/Off pair works as a single toggle: the visible view shows the current state, and
	 * tapping it switches to the other.
	 */
	private View developing_taskhOn, developing_taskOff,
			developing_requirementOn, developing_requirementOff;
	/**
	 * The booleans mirror the visible views. The strings are what is sent to the server: "1" means
	 * on and "0" means off.
	 */
	private boolean received_task, received_request;
	private String received_tasks, received_requests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_type);
		Intent intent = getIntent();
		// A missing extra defaults to false, so that type starts in the Off state.
		received_task = intent.getBooleanExtra("received_task", false);
		received_request = intent.getBooleanExtra("received_request", false);

		Log.e("tst", "" + received_task + received_request);

		init();

	}

	public void init() {
		developing_taskhOn = findViewById(R.id.developing_taskhOn);
		developing_taskOff = findViewById(R.id.developing_taskOff);
		developing_requirementOn = findViewById(R.id.developing_requirementOn);
		developing_requirementOff = findViewById(R.id.developing_requirementOff);
		// init also sets the string flags, so the first tap sends a correct value for the type
		// that was not touched.
		if (received_task == true) {
			developing_taskhOn.setVisibility(View.VISIBLE);
			developing_taskOff.setVisibility(View.GONE);
			received_tasks = "1";
		} else {
			developing_taskhOn.setVisibility(View.GONE);
			developing_taskOff.setVisibility(View.VISIBLE);
			received_tasks = "0";
		}
		if (received_request == true) {
			developing_requirementOn.setVisibility(View.VISIBLE);
			developing_requirementOff.setVisibility(View.GONE);
			received_requests = "1";
		} else {
			developing_requirementOn.setVisibility(View.GONE);
			developing_requirementOff.setVisibility(View.VISIBLE);
			received_requests = "0";
		}
		developing_taskhOn.setOnClickListener(this);
		developing_taskOff.setOnClickListener(this);
		developing_requirementOn.setOnClickListener(this);
		developing_requirementOff.setOnClickListener(this);
		topBar = (TopBar) findViewById(R.id.topBar);
		topBar.setTitleText(getResources().getString(
				R.string.text_choose_type));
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the visible On view switches the type off. For example, with tasks on and
		// requirements off, tapping here sends ("0", "0").
		case R.id.developing_taskhOn:
			developing_taskhOn.setVisibility(View.GONE);
			developing_taskOff.setVisibility(View.VISIBLE);
			received_task = false;
			received_tasks = "0";
			ChooseAllType(received_tasks, received_requests);
			break;
		case R.id.developing_taskOff:
			developing_taskhOn.setVisibility(View.VISIBLE);
			developing_taskOff.setVisibility(View.GONE);
			received_task = true;
			received_tasks = "1";
			ChooseAllType(received_tasks, received_requests);
			break;
		case R.id.developing_requirementOn:
			developing_requirementOn.setVisibility(View.GONE);
			developing_requirementOff.setVisibility(View.VISIBLE);
			received_request = false;
			received_requests = "0";
			ChooseAllType(received_tasks, received_requests);
			break;
		case R.id.developing_requirementOff:
			developing_requirementOn.setVisibility(View.VISIBLE);
			developing_requirementOff.setVisibility(View.GONE);
			received_request = true;
			received_requests = "1";
			ChooseAllType(received_tasks, received_requests);
			break;
		default:
			break;
		}
	}

	/**
	 * Both flags are sent on every change, not just the one that was tapped.
	 */
	public void ChooseAllType(String receivedTasks, String receivedRequests) {
		// The views flip before the request is made. A failed request is only logged, and the
		// views stay as toggled.
		KMHttpLib.setReceivedOrderType(getApplication(), receivedTasks, receivedRequests,
				new KMHttpLibResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.e("tst", response.toString());
						// The refresh broadcast is sent only after the server reports success.
						refresh();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						Log.e("tst", errorResponse.toString());
					}
				});
	}

	public void refresh() {
		Intent intents = new Intent();
		intents.setAction("refresh_mine");
		// LocalBroadcastManager delivers only to receivers registered in this app's process for
		// the action "refresh_mine".
		LocalBroadcastManager.getInstance(this).sendBroadcast(intents);
	}
}
