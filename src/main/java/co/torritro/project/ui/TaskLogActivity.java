/*
 * Shows the log entries of one task, whose code comes from the launching intent's "code" extra.
 * onCreate starts the request and then builds the list, adapter and listeners in the same call;
 * the callback clears and refills mTaskLogs, the list shared with the adapter, notifies the
 * adapter and ends the pull indicator. Pull-to-refresh repeats the request, and the back control
 * finishes the activity. Analytics sessions follow onResume and onPause.
 */
package co.torritro.project.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.adapter.TaskLogListAdapter;
import co.torritro.project.bean.TaskLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskLogActivity extends FragmentActivity {

	private View rootView;
	private Context mContext;
	private LinearLayout titleBackImage;
	private String taskCode;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private List<TaskLog> mTaskLogs;
	private TaskLogListAdapter mAdapter;
 
	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics session covers only the time
		// the activity is in front.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_log);
		// Null when the extra is absent; it is passed to the request unchanged.
		taskCode = getIntent().getStringExtra("code");
		loadData();
		initView();
		initVaule();
		initEvent();
	}
	

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		titleBackImage = (LinearLayout) findViewById(R.id.titleBackImage);
	}
	
	private void initVaule() {
		actualListView = mPullRefreshListView.getRefreshableView();
		mTaskLogs = new ArrayList<TaskLog>();
		mAdapter = new TaskLogListAdapter(this);
		// The adapter shares this list, so loadData's clear and refill become visible after
		// notifyDataSetChanged.
		mAdapter.setDatas(mTaskLogs);
		actualListView.setAdapter(mAdapter);
	}

	private void initEvent() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData();
					}
				});
		titleBackImage.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.titleBackImage) {
				TaskLogActivity.this.finish();
			}

		}
	};
 
	
	private void loadData() {

		KMHttpLib.getTaskLogList(getApplication(),taskCode,
				new KMHttpLibResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (response.optBoolean("success")) {
								mTaskLogs.clear();
								if (!TextUtils.isEmpty(response
										.optString("data"))) {
									// data is read as text and parsed, so it must be JSON array
									// text; otherwise the JSONException is caught below and the
									// list stays cleared.
									JSONArray logArray = new JSONArray(response
											.optString("data"));
									if (logArray != null && logArray.length() > 0) {
										for (int i = 0; i < logArray.length(); i++) {
											JSONObject itemJson = logArray
													.getJSONObject(i);
											TaskLog log = new TaskLog();
											// optInt gives 0 for a missing id, and optString gives
											// "" for missing content or time.
											log.id = itemJson.optInt("id");
											log.name = itemJson
													.optString("content");
											log.createTime = itemJson
													.optString("created_at");
											mTaskLogs.add(log);
										}
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Shown when nothing was loaded; a false success flag keeps the earlier
						// entries, so no toast appears then unless the list was already empty.
						if (mTaskLogs.size() == 0) {
							Toast.makeText(TaskLogActivity.this, "没有数据", Toast.LENGTH_LONG)
									.show();
						}
						mAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(JSONObject errorResponse) {
						// Failure only ends the pull indicator and leaves the shown entries as
						// they were.
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

}
