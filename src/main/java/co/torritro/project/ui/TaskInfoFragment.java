/*
 * Shows the details of one task, fetched from the server by its code. The code and a display name
 * travel in the fragment arguments; onAttach reads them, onCreateView inflates the layout and
 * finds the views, and onActivityCreated sets the title, wires the back button and starts the
 * request. The response is parsed into a Task, and setViewValue copies its fields into the text
 * views. A loading dialog is shown before the request and dismissed on success, on failure or when
 * the fragment is destroyed.
 */
package co.torritro.project.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.BaseFragment;
import co.torritro.project.bean.Task;
import co.torritro.project.bean.TaskLevel;
import co.torritro.project.util.LogUtil;
import co.torritro.rongyun.views.LoaDingDialog;

import com.umeng.fb.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskInfoFragment extends BaseFragment {

	private static final String TAG = "TaskInfoFragment";
	private View rootView;
	private Context mContext;
	private ImageView titleBackImage;
	private TextView titleTextTv;
	private TextView taskTypeTv, taskNameTv, taskTimeTv, taskDateTv,
	taskPriceTv, taskDescriptionTv;
	/**
	 * Null until a response with a true success flag arrives; setViewValue shows nothing while it
	 * is null.
	 */
	private Task taskInfo;
	private String taskCode,taskName;

	/** For the system, which re-creates the fragment with its saved arguments. */
	public TaskInfoFragment() {
	}

	/**
	 * Keeping code and name in the arguments lets a re-created instance get them back in onAttach.
	 */
	public TaskInfoFragment(String code,String name) {
		Bundle args = new Bundle();
		args.putString("code", code);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		// mContext is cast to Activity for the loading dialog and the Application given to the
		// request, so every later step requires the fragment to be attached.
		mContext = activity;
		// Requires arguments to be set, as the two-argument constructor does; with none,
		// getArguments returns null and this call fails.
		taskCode = getArguments().getString("code");
		taskName = getArguments().getString("name");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_task_info, parent, false);
		initView();
		return rootView;
	}

	private void initView() {
		titleBackImage = (ImageView) rootView.findViewById(R.id.titleBackImage);
		titleTextTv = (TextView) rootView.findViewById(R.id.titleTextTv);
		taskTypeTv = (TextView) rootView.findViewById(R.id.taskTypeTv);
		taskNameTv = (TextView) rootView.findViewById(R.id.taskNameTv);
		taskTimeTv = (TextView) rootView.findViewById(R.id.taskTimeTv);
		taskDateTv = (TextView) rootView.findViewById(R.id.taskDateTv);
		taskPriceTv = (TextView) rootView.findViewById(R.id.taskPriceTv);
		taskDescriptionTv = (TextView) rootView
				.findViewById(R.id.taskDescriptionTv);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views already exist from onCreateView, so the title and listener are in place before the
		// request whose callback fills them.
		initVaule();
		initEvent();
		loadData();
	}

	private void initVaule() {
		titleTextTv.setText(taskName);
	}

	private void initEvent() {
		titleBackImage.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.titleBackImage) {
				// Removes the top back-stack entry, which is the one TaskListFragment adds when it
				// opens this fragment.
				getFragmentManager().popBackStack();
			}
		}
	};

	private void loadData() {
		// Shown here and dismissed in onSuccess, onFailure or onDestroy, whichever comes first.
		LoaDingDialog.showProcess((Activity) mContext);
		LogUtil.i(TAG, "加载任务详情");
		KMHttpLib.getTaskInfo(((Activity) mContext).getApplication(), taskCode,
				new KMHttpLibResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				// Only a true success flag builds a new Task; otherwise taskInfo keeps its earlier
				// value, null on the first load.
				if (response.optBoolean("success")) {
					taskInfo = new Task();
						JSONObject dataJson = response.optJSONObject("data");

						Log.e("tst",""+dataJson.toString());
						// optString gives "" and optInt gives 0 for a missing key, so absent
						// fields show as empty text rather than failing.
						taskInfo.name =dataJson.optString("title");
						taskInfo.state = dataJson.optInt("state");
						taskInfo.code =dataJson.optString("code");
						taskInfo.days =dataJson.optString("days");
						taskInfo.price =dataJson.optString("price");
						taskInfo.skills =dataJson.optString("skills");
						taskInfo.description =dataJson.optString("description");
						taskInfo.progressType =dataJson.optString("stateText");
						taskInfo.createTime =dataJson.optString("created_at");
						String  progress= dataJson.optString("progress");
						// progress arrives as a decimal string and is truncated toward zero, e.g.
						// "66.7" gives 66, while "" and non-numeric text give 0.
						float pro;
						try {
							pro=Float.valueOf(progress);
						} catch (NumberFormatException e) {
							pro = 0;
						}
						taskInfo.finishPer=(int)pro;
						LogUtil.d(TAG, taskInfo.toString());
						// Levels are read from the top level of the response, beside data rather
						// than inside it.
						JSONArray levelArray = response
								.optJSONArray("levels");
						// With no levels array or an empty one, taskInfo.levels is left unset.
						if (levelArray != null && levelArray.length() > 0) {
							taskInfo.levels = new ArrayList<TaskLevel>();
							for (int i = 0; i < levelArray.length(); i++) {
								JSONObject levelJson = levelArray
										.optJSONObject(i);
								// Entries that are not JSON objects are skipped, so the list can
								// be shorter than the array.
								if (levelJson != null) {
									TaskLevel level = new TaskLevel();
									level.created_at = levelJson
											.optString("created_at");
									level.level = levelJson.optString("level");
									level.skill_name = levelJson
											.optString("skill_name");
									level.updated_at = levelJson
											.optString("updated_at");
									level.id = levelJson.optString("id");
									level.project_task_id = levelJson
											.optString("project_task_id");
									taskInfo.levels.add(level);
								}
							}
						}
						}

					// Runs whatever the success flag was, displaying whatever taskInfo holds at
					// this point.
					setViewValue();
					LoaDingDialog.dismissProcess();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				LogUtil.d(TAG, "进入此方法onFailure()");
				LoaDingDialog.dismissProcess();
			}

		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the fragment is destroyed before any response arrives.
		LoaDingDialog.dismissProcess();
	}
	private void setViewValue() {
		if (taskInfo != null) {
			taskNameTv.setText(taskInfo.name);
			// The day count gets a unit suffix, e.g. "5" becomes "5天"; a missing value shows the
			// suffix alone.
			taskDateTv.setText(taskInfo.days + "天");
			taskPriceTv.setText(taskInfo.price);
			String time = "";
			if (!TextUtils.isEmpty(taskInfo.createTime)) {
				// Date and minutes, e.g. "2026-11-04 09:00"; a shorter value is shown whole.
				time = taskInfo.createTime.substring(0, Math.min(16, taskInfo.createTime.length()));
			}
			taskTimeTv.setText(time);
			// The type row is hidden when there are no skills; otherwise skills are put into the
			// task_type_str format.
			if (TextUtils.isEmpty(taskInfo.skills)) {
				taskTypeTv.setVisibility(View.GONE);
			} else {
				taskTypeTv.setVisibility(View.VISIBLE);
				taskTypeTv.setText(String.format(mContext
						.getString(R.string.task_type_str), taskInfo.skills));
			}

			taskDescriptionTv.setText(taskInfo.description);

		}
	}

}
