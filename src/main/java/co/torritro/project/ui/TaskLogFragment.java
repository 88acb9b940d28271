/*
 * Shows the log entries of one task in a pull-to-refresh list. The task code travels in the
 * fragment arguments and is read in onAttach. onCreateView inflates the layout and finds the
 * views. onActivityCreated then wires the adapter to the mTaskLogs list, hooks up the pull-down
 * and back listeners, shows a loading dialog and calls loadData. Each loadData call sends one
 * request: on success the list is refilled and the adapter notified, and both the success and
 * failure callbacks stop the refresh indicator and dismiss the dialog.
 */
package co.torritro.project.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.BaseFragment;
import co.torritro.project.adapter.TaskLogListAdapter;
import co.torritro.project.bean.TaskLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import co.torritro.project.util.LogUtil;
import co.torritro.rongyun.views.LoaDingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目任务查看日志
 *
 */
public class TaskLogFragment extends BaseFragment {

	private static final String TAG = "TaskLogFragment";
	
	private View rootView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	
	private TaskLogListAdapter mAdapter;
	private List<TaskLog> mTaskLogs;
	private Context mContext;
	
	/**
	 * Must be in the arguments before attach, because onAttach reads getArguments() without a null
	 * check; it is then sent with every request.
	 */
	private String taskCode;
	
	private LinearLayout titleBackImage; //退回上一级
	
	/** For the system, which re-creates the fragment with its saved arguments. */
	public TaskLogFragment() {
	}

	/**
	 * taskCode is kept in the arguments and is passed unchanged as the task key of every log
	 * request.
	 */
	public TaskLogFragment(String taskCode) {
		Bundle args = new Bundle();
		args.putString("taskCode", taskCode);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Kept as the attaching Activity; onActivityCreated and loadData cast it back to Activity
		// for the dialog and the Application.
		mContext = activity;
		taskCode = getArguments().getString("taskCode");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_task_log, container, false);
		initView();
		return rootView;
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		// With PULL_FROM_START only a pull down from the top calls onRefresh; there is no
		// load-more at the bottom.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		titleBackImage = (LinearLayout) rootView.findViewById(R.id.titleBackImage);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initVaule();
		initEvent();
		
		// The blocking dialog is shown for the first load only; pull refreshes rely on the list's
		// own indicator, though both callbacks dismiss the dialog either way.
		LoaDingDialog.showProcess((Activity) mContext);
		loadData();
	}
	
	private void initVaule(){
		actualListView = mPullRefreshListView.getRefreshableView();
		mTaskLogs = new ArrayList<TaskLog>();
		
		mAdapter = new TaskLogListAdapter(mContext);
		mAdapter.setDatas(mTaskLogs);
		
		actualListView.setAdapter(mAdapter);
	}
	
	private void initEvent(){
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		
		titleBackImage.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleBackImage:
					getFragmentManager().popBackStack();
					break;
				default:
					break;
			}
			
		}
	};
	
	private void loadData(){
		LogUtil.i(TAG, "加载数据");
		KMHttpLib.getTaskLogList(((Activity) mContext).getApplication(), this.taskCode, new KMHttpLibResponseHandler() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					LogUtil.d(TAG, response.toString());
					boolean success = response.optBoolean("success");
					if(success){
						// Cleared only when success is true, so a refresh replaces rather than
						// appends; when success is false or absent (optBoolean gives false), the
						// old items stay.
						mTaskLogs.clear();
						// data is read as text and then parsed as an array; a missing key gives an
						// empty string and leaves the list empty.
						if (!TextUtils.isEmpty(response.optString("data"))) {
							JSONArray logArray = new JSONArray(response.optString("data"));
							if (logArray != null && logArray.length() > 0) {
								for (int i=0; i<logArray.length(); i++) {
									JSONObject itemJson = logArray.getJSONObject(i);
									TaskLog log = new TaskLog();
									// Missing keys fall back to 0 for id and an empty string for
									// the text fields, so such an item still adds a row.
									log.id = itemJson.optInt("id");
									log.name = itemJson.optString("content");
									log.createTime = itemJson.optString("created_at");
									
									mTaskLogs.add(log);
								}
							}
						}
					}
				} catch (JSONException e) {
					// A parse error stops the loop and keeps the items already added; the view is
					// still refreshed below.
					e.printStackTrace();
				}
				
				// Example: a first load with success false leaves the list empty, so the toast
				// shows; a later false keeps the old items and shows nothing.
				if(mTaskLogs.size() == 0){
					Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
				}
				
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				LoaDingDialog.dismissProcess();
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				LogUtil.d(TAG, "进入此方法onFailure()");
				mPullRefreshListView.onRefreshComplete();
				LoaDingDialog.dismissProcess();
			}

		});
	}

}
