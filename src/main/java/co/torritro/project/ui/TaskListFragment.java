/*
 * Lists a project's tasks, filtered by a progress state. Arguments carry the project code and name
 * and an optional ProgressType; a popup list of eleven fixed states lets the user pick the filter,
 * which updates currTypeCode, both button labels and the highlight, and then reloads. loadData
 * requests the tasks for the project and state, refills mTasks in place and notifies the adapter;
 * pull-to-refresh reuses the current filter. Tapping a task adds a TaskInfoFragment over
 * realtabcontent on the back stack. currTypeCode and currentCategoryPosition are set together, in
 * initVaule from the argument and in the popup's item click.
 */
package co.torritro.project.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.BaseFragment;
import co.torritro.project.adapter.ProgressTypeListAdapter;
import co.torritro.project.adapter.TaskListAdapter;
import co.torritro.project.bean.ProgressType;
import co.torritro.project.bean.Task;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import co.torritro.project.util.ImageUtils;
import co.torritro.project.util.LogUtil;
import co.torritro.rongyun.views.LoaDingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends BaseFragment {

	private static final String TAG = "TaskListFragment";
	private View rootView;
	private Context mContext;
	private LinearLayout titleBackImage;
	private TextView titleTextTv;
	private Button titleInviteBtn,progressTypeBtn,progressTypePopBtn;
	/**
	 * Starts at "all", matching typeList entry 0, so the first load is unfiltered unless an
	 * argument type replaces it.
	 */
	private String projectCode, projectName,currTypeCode="all";
	private TaskListAdapter mAdapter;
	private ProgressTypeListAdapter progressTypeAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView,categoryList;
	/**
	 * The same list instance is given to the adapter; loadData clears and refills it instead of
	 * replacing it, so notifyDataSetChanged shows the new rows.
	 */
	private List<Task> mTasks;
	private List<ProgressType> typeList;
	private PopupWindow taskProgressTypePop;
	private boolean popIsShow;
	/**
	 * Index into typeList of the current filter, used for the popup highlight and selection.
	 */
	private int currentCategoryPosition = 0;
	private ProgressType progressType;
	/** For the system, which re-creates the fragment with its saved arguments. */
	public TaskListFragment() {
	}

	/**
	 * type may be null. When given, its postion must be a valid index into typeList (0 to 10) and
	 * its code becomes the first filter. All three are kept in the arguments.
	 */
	public TaskListFragment(String code, String name,ProgressType type) {
		Bundle args = new Bundle();
		args.putString("code", code);
		args.putString("name", name);
		args.putSerializable("type", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		projectCode = getArguments().getString("code");
		projectName = getArguments().getString("name");
		// Null when the fragment was created without a type; initVaule then keeps the defaults.
		progressType = (ProgressType) getArguments().getSerializable("type");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_task_list, parent, false);
		initView();
		return rootView;
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		titleBackImage = (LinearLayout) rootView.findViewById(R.id.titleBackImage);
		titleTextTv = (TextView) rootView.findViewById(R.id.titleTextTv);
		titleInviteBtn = (Button) rootView.findViewById(R.id.titleInviteBtn);
		progressTypeBtn = (Button) rootView.findViewById(R.id.progressTypeBtn);
		// Built in onCreateView so typeList, progressTypePopBtn and progressTypeAdapter exist
		// before initVaule reads them.
		initProgressTypePopuptWindow();
	}

	private void initProgressTypePopuptWindow() {
		 // Each entry's first argument equals its index in the list, which is what
		 // ProgressType.postion is used as in initVaule.
		 typeList=new ArrayList<ProgressType>();
		typeList.add(new ProgressType(0, "all", "全部"));
		typeList.add(new ProgressType(1, "topay", "待付款"));
		typeList.add(new ProgressType(2, "topush", "待推送"));
		typeList.add(new ProgressType(3, "pushreview", "推送审批中"));
		typeList.add(new ProgressType(4, "push", "审核不通过"));
		typeList.add(new ProgressType(5, "pushreview", "推送中"));
		typeList.add(new ProgressType(6, "accepting", "待接单"));
		typeList.add(new ProgressType(7, "accepted", "已接单"));
		typeList.add(new ProgressType(8, "developing", "开发中"));
		typeList.add(new ProgressType(9, "doned", "开发完成"));
		typeList.add(new ProgressType(10, "toreview", "验收完成"));
		LayoutInflater layoutInflater = LayoutInflater
				.from(mContext);
		View popupView = layoutInflater.inflate(
				R.layout.popup_task_progress_type, null);
		progressTypePopBtn= (Button) popupView.findViewById(R.id.progressTypePopBtn);
		// The width is 100dp converted to pixels, the height wraps the list, and the true flag
		// makes the popup focusable.
		taskProgressTypePop = new PopupWindow(popupView,
				ImageUtils.dip2px(mContext, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		categoryList = (ListView) popupView.findViewById(R.id.popupTypeList);
		progressTypeAdapter = new ProgressTypeListAdapter(mContext, typeList);
		categoryList.setAdapter(progressTypeAdapter);
		progressTypeAdapter.setSelected(currentCategoryPosition);
		categoryList.setSelection(currentCategoryPosition);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A pick sets the code, both labels and the position, closes the popup, then shows
				// the dialog that loadData's callbacks dismiss.
				currTypeCode=typeList.get(position).code;
				progressTypeBtn.setText(typeList.get(position).name);
				progressTypePopBtn.setText(typeList.get(position).name);
				currentCategoryPosition = position;
				hideTypePopupwindew();
				progressTypeAdapter.setSelected(currentCategoryPosition);
				LoaDingDialog.showProcess((Activity) mContext);
				loadData(currTypeCode);
			}
		});
		// Closed by a touch outside or the back key too, so the flag follows every dismissal.
		taskProgressTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popIsShow = false;
			}
		});
		taskProgressTypePop.setAnimationStyle(R.style.TaskProgressTypePopAnimation);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initVaule();
		initEvent();
		// Clears any dialog still showing; this first load does not show one itself, unlike a
		// popup pick.
		LoaDingDialog.dismissProcess();
		// Uses "all", or the argument type's code that initVaule has just set.
		loadData(currTypeCode);
	}

	private void initVaule() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The inner ListView holds the adapter and any header views that the item-click handler
		// offsets for.
		actualListView = mPullRefreshListView.getRefreshableView();
		mTasks = new ArrayList<Task>();
		// The adapter gets the screen width in pixels minus 20dp and the margin dimension (already
		// in pixels).
		mAdapter = new TaskListAdapter(
				mContext,
				dm.widthPixels
						- ImageUtils
								.dip2px(
										mContext,
										20)
						- mContext.getResources()
								.getDimensionPixelSize(
										R.dimen.task_progress_layout_margin_right));
		actualListView.setAdapter(mAdapter);
		// The code comes from the argument itself, while the labels and highlight come from the
		// typeList entry at its postion.
		if(progressType!=null){
			currentCategoryPosition=progressType.postion;
			currTypeCode=progressType.code;
			progressTypeBtn.setText(typeList.get(currentCategoryPosition).name);
			progressTypePopBtn.setText(typeList.get(currentCategoryPosition).name);
			progressTypeAdapter.setSelected(currentCategoryPosition);
		}
		titleTextTv.setText(projectName + "任务列表");
		mAdapter.setDatas(mTasks);
	}

	private void initEvent() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadData(currTypeCode);
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the list's header first. Positions outside the loaded tasks are
				// ignored.
				position -= actualListView.getHeaderViewsCount();
				if (position >= 0 && position < mTasks.size()) {
					// Adds over realtabcontent instead of replacing, and the back-stack entry lets
					// TaskInfoFragment's back button pop it. commitAllowingStateLoss lets the
					// commit go through even after the activity's state is saved.
					FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext)
							.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.realtabcontent,
							new TaskInfoFragment(mTasks.get(position).code,mTasks.get(position).name));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		});
		titleBackImage.setOnClickListener(onClickListener);
		titleInviteBtn.setOnClickListener(onClickListener);
		progressTypeBtn.setOnClickListener(onClickListener);
		progressTypePopBtn.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.titleBackImage) {
				getFragmentManager().popBackStack();
			} else if (v.getId() == R.id.titleInviteBtn) {
				new InviteFriendDialog(mContext, projectCode).show();
			}else if (v.getId() == R.id.progressTypeBtn||v.getId() == R.id.progressTypePopBtn) {
				// showTypePopupwindew, hideTypePopupwindew and the popup's dismissal change
				// popIsShow, so it tracks whether the popup is showing.
				if (popIsShow) {
					hideTypePopupwindew();

				} else {
					showTypePopupwindew();
				}
			}
		}
	};

	private void showTypePopupwindew() {
		// Drops below the button but shifted 24dp upward, so it overlaps the button's lower edge.
		taskProgressTypePop.showAsDropDown(progressTypeBtn, 0,
				ImageUtils.dip2px(mContext, -24));
		popIsShow = true;
	}

	private void hideTypePopupwindew() {
		taskProgressTypePop.dismiss();
		popIsShow = false;
	}
	private void loadData(String state) {

		LogUtil.i(TAG, "加载数据,projectCode="+projectCode+",state="+state);
		// Each call sends the project code with the state; a successful response replaces the
		// whole list.
		KMHttpLib.getTaskList(((Activity) mContext).getApplication(),
				projectCode,state, new KMHttpLibResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						try {
							if (response.optBoolean("success")) {
								// Cleared only when the success flag is true; otherwise the
								// earlier rows stay and are redrawn below.
								mTasks.clear();
								// optString gives "" for a missing data key, skipping the parse;
								// optJSONArray gives null when data is not an array, which the
								// check below handles.
								if (!TextUtils.isEmpty(response
										.optString("data"))) {
									JSONArray taskArray = response
											.optJSONArray("data");
									if (taskArray != null && taskArray.length() > 0) {
										for (int i = 0; i < taskArray.length(); i++) {
											// getJSONObject throws for a non-object element; the
											// catch below ends the loop and keeps the tasks added
											// so far.
											JSONObject itemJson = taskArray
													.getJSONObject(i);
											Task task = new Task();
											task.name = itemJson
											.optString("title");
											 task.state = itemJson.optInt("state");
											task.code = itemJson
											.optString("code");
											task.days = itemJson
											.optString("days");
											task.price = itemJson
											.optString("price");
									task.progressType = itemJson
											.optString("stateText");
										task.skills = itemJson
											.optString("skills");
										task.group_state = itemJson
											.optString("group_state");
										task.groupid = itemJson
											.optString("groupid");
										task.title = itemJson
											.optString("title");
										task.createTime = itemJson
											.optString("created_at");
										String progress=itemJson.optString("progress");
										float pro;
										try {
											pro=Float.valueOf(progress);
										} catch (NumberFormatException e) {
											pro = 0;
										}
										// Truncated toward zero, e.g. "40.5" gives 40; "" and
										// non-numeric text give 0.
										task.finishPer=(int)pro;
										mTasks.add(task);
										}
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Shown whenever the list ends up empty, including after a parse error on
						// the first element.
						if (mTasks.size() == 0) {
							Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG)
									.show();
						}
						mAdapter.notifyDataSetChanged();
						// Ends the pull indicator for pull refreshes and for filter or first loads
						// alike.
						mPullRefreshListView.onRefreshComplete();
						LoaDingDialog.dismissProcess();
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(JSONObject errorResponse) {
						LogUtil.d(TAG, "进入此方法onFailure()");
						// A failed request leaves mTasks and the adapter as they were.
						mPullRefreshListView.onRefreshComplete();
						LoaDingDialog.dismissProcess();
					}
				});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the fragment goes away while a request is pending.
		LoaDingDialog.dismissProcess();
	}
}
