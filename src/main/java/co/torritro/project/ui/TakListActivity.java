/*
 * Lists the tasks of one project, filtered by a progress state chosen from a popup list, and
 * reloads on pull-down. onCreate reads the project code, name and a starting ProgressType from the
 * intent extras, starts a request, then sets up the views, the popup and the title menu. Choosing
 * a state, pulling down, or a local "project_task_created" broadcast all call loadData, which
 * replaces the whole mTasks list rather than paging. The adapter shows mTasks directly. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package co.torritro.project.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.adapter.ProgressTypeListAdapter;
import co.torritro.project.adapter.TaskListAdapter;
import co.torritro.project.bean.ProgressType;
import co.torritro.project.bean.Task;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import co.torritro.project.util.ImageUtils;

import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表界面
 */
public class TakListActivity extends FragmentActivity {

	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout titleBackImage;
	private TextView titleTextTv;
	private Button titleInviteBtn;
	private Button progressTypeBtn;
	private Context mContext;
	private List<Task> mTasks;

	private String projectCode;
	private String projectName;
	private TaskListAdapter mAdapter;
	private View rootView;
	//更换状态的弹窗
	private PopupWindow taskProgressTypePop;
	private ListView categoryList;
	private Button progressTypePopBtn;
	private ProgressTypeListAdapter progressTypeAdapter;
	private List<ProgressType> typeList;
	private boolean popIsShow;

	/**
	 * Index into typeList. It matches ProgressType positions because each entry's first argument
	 * equals its index.
	 */
	private int currentCategoryPosition=0;
	/**
	 * The state code sent on pull-down refresh and set by popup choices.
	 */
	private String currTypeCode="all";
	private ListView actualListView;
	private ProgressType progressType;

	@Override
	public void onResume() {
		// The Umeng analytics resume and pause calls are paired so each visit to this screen is
		// recorded.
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
		setContentView(R.layout.activity_task_list);
		Bundle bundle = getIntent().getExtras();
		projectCode = bundle.getString("projectCode");
		projectName = bundle.getString("name");
		// Must be present: the loadData call below reads its code directly.
		progressType = (ProgressType) bundle.getSerializable("progressType");
		Log.e("tst", projectCode+"projectCode"+"projectName");

		loadData(progressType.code);
		initView();
		initVaule();
		initEvent();

		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("project_task_created");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mReceivers, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate; a closed screen no longer reloads on the broadcast.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceivers);
	}

	BroadcastReceiver mReceivers = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Reloads with the "all" state. currTypeCode and the popup selection stay as they
			// were, so the next pull-down uses the chosen state again.
			if (action.equals("project_task_created")) {
				loadData("all");
			}
		}

	};
	private void initView() {
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		titleBackImage=(LinearLayout)findViewById(R.id.titleBackImage);
		titleTextTv=(TextView)findViewById(R.id.titleTextTv);
		titleInviteBtn=(Button)findViewById(R.id.titleInviteBtn);
		progressTypeBtn =(Button)findViewById(R.id.progressTypeBtn);
		// The popup is built here so that typeList and progressTypePopBtn exist before initVaule
		// reads them.
		initProgressTypePopuptWindow();
		initDropdownMenu();
	}

	private void initDropdownMenu() {


		// The menu is anchored to titleInviteBtn. The click callback treats id 0 as the new-task
		// entry and 1 as the invite entry, and both do nothing while projectCode is null.
		DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(this, titleInviteBtn);

		droppyBuilder.addMenuItem(new DroppyMenuItem("新建开发任务"))
			   .addMenuItem(new DroppyMenuItem("邀请"))
			.addSeparator();
		droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
			@Override
			public void call(View v, int id) {
				if(projectCode!=null){
					if(id==0){
						Intent intent = new Intent(TakListActivity.this,
								ActivityForHtml.class);
						// Opens an in-app web page for creating a task, with projectCode appended
						// to the path.
						intent.putExtra("baseurl", "https://tasks.example/project-task-new/"
								+ projectCode);
						intent.putExtra("title", "新建开发任务");
						startActivity(intent);
					}else if(id==1){
						InviteFriendDialog inviteFriendDialog = new InviteFriendDialog(TakListActivity.this, projectCode);
						inviteFriendDialog.show();
					}
				}
			}
		});
		droppyBuilder.build();
	}

	/**
	 * 更换状态的弹窗
	 */
	private void initProgressTypePopuptWindow() {
		typeList = new ArrayList<ProgressType>();
		// Position values run from 0 to 13 in list order, so a progressType.postion from the
		// intent indexes this list directly in initVaule; a value outside that range would throw.
		typeList.add(new ProgressType(0, "all", "全部"));
		typeList.add(new ProgressType(1, "topay", "待付款"));
		typeList.add(new ProgressType(2, "topush", "已付款待推送"));
		typeList.add(new ProgressType(3, "pushcancled", "撤销推送"));
		typeList.add(new ProgressType(4, "pushreview", "推送审批中"));
		typeList.add(new ProgressType(5, "push", "审核不通过"));
		typeList.add(new ProgressType(6, "pushing", "推送中"));
		typeList.add(new ProgressType(7, "accepting", "待接单"));
		typeList.add(new ProgressType(8, "accepted", "已接单"));
		typeList.add(new ProgressType(9, "developing", "开发中"));
		typeList.add(new ProgressType(10, "negotiation", "协商退款审核中"));
		typeList.add(new ProgressType(11, "toreview", "开发完成"));
		typeList.add(new ProgressType(12, "doned", "验收完成"));
		typeList.add(new ProgressType(13, "argument", "争议处理中"));

		View popupView = getLayoutInflater().inflate(R.layout.popup_task_progress_type, null);
		progressTypePopBtn =(Button)popupView.findViewById(R.id.progressTypePopBtn);
		// The popup is 100dp wide and as tall as its content, and it is focusable so it can take
		// the back key and outside touches.
		taskProgressTypePop = new PopupWindow(popupView, ImageUtils.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT,true);
		taskProgressTypePop.setFocusable(true);
		taskProgressTypePop.setBackgroundDrawable(new PaintDrawable());// 响应返回键必须的
		categoryList = (ListView) popupView.findViewById(R.id.popupTypeList);
		progressTypeAdapter = new ProgressTypeListAdapter(this, typeList);
		categoryList.setAdapter(progressTypeAdapter);
		progressTypeAdapter.setSelected(currentCategoryPosition);
		categoryList.setSelection(currentCategoryPosition);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen state updates both button labels and the highlight before the popup
				// closes and the list reloads for that state.
				currTypeCode = typeList.get(position).code;
				progressTypeBtn.setText(typeList.get(position).name);
				progressTypePopBtn.setText(typeList.get(position).name);
				currentCategoryPosition = position;
				hideTypePopupwindew();
				progressTypeAdapter.setSelected(currentCategoryPosition);
				//post 任务类型列表并刷新
				Log.e("tst",currTypeCode+"当前获取的类型");
				loadData(currTypeCode);
			}
		});
		// A touch outside or the back key closes it too, so the flag follows every dismissal.
		taskProgressTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popIsShow = false;
			}
		});
		//加个动画
		taskProgressTypePop.setAnimationStyle(R.style.TaskProgressTypePopAnimation);


	}


	@SuppressWarnings("deprecation")
	private void initVaule() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		actualListView = mPullRefreshListView.getRefreshableView();
		mTasks = new ArrayList<Task>();
		// Row width given to the adapter: screen width minus 20dp and the margin_right dimension
		// (already in pixels).
		mAdapter = new TaskListAdapter(this, dm.widthPixels-ImageUtils.dip2px(this, 20)-getResources().getDimensionPixelSize(R.dimen.task_progress_layout_margin_right));
		actualListView.setAdapter(mAdapter);

		// Copies the starting state from the intent into the selection index, the filter code,
		// both button labels and the adapter highlight.
		if(progressType !=null){
			currentCategoryPosition = progressType.postion;
			currTypeCode = progressType.code;
			progressTypeBtn.setText(typeList.get(currentCategoryPosition).name);
			progressTypePopBtn.setText(typeList.get(currentCategoryPosition).name);
			progressTypeAdapter.setSelected(currentCategoryPosition);
		}

		// The title is the project name followed by the task-list suffix.
		titleTextTv.setText(projectName+"任务列表");
		mAdapter.setDatas(mTasks);

	}

	private void initEvent() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads with the currently selected state, not the starting one.
				loadData(currTypeCode);
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTasks.size();
			}
		});
		titleBackImage.setOnClickListener(onClickListener);
		progressTypeBtn.setOnClickListener(onClickListener);
		progressTypePopBtn.setOnClickListener(onClickListener);
	}
	/**
	 * 显示popupwindow
	 */
	private void showTypePopupwindew() {
		// The negative 24dp y offset moves the popup up so that it overlaps the bottom of
		// progressTypeBtn.
		taskProgressTypePop.showAsDropDown(progressTypeBtn, 0, ImageUtils.dip2px(this, -24));
		// popIsShow drives the toggle in onClickListener. It changes only through
		// showTypePopupwindew, hideTypePopupwindew and the popup's dismissal.
		popIsShow = true;

	}
	/**
	 * 隐藏popupwindow
	 */
	private void hideTypePopupwindew() {
		taskProgressTypePop.dismiss();
		popIsShow = false;
	}



	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				if (v.getId() == R.id.titleBackImage) {
					finish();
			}else if(v.getId()==R.id.titleInviteBtn){

			}else if(v.getId()==R.id.progressTypeBtn || v.getId()==R.id.progressTypePopBtn ){
				// Both the title-row button and the button inside the popup toggle it, so either
				// one closes an open popup.
				if(popIsShow){
					hideTypePopupwindew();
				}else{
					showTypePopupwindew();
				}
			}

		}
	};
	/**
	 * 获取任务列表
	 */
	private void loadData(String state){
		Log.e("tst", "传进来的state--------------"+state);
		// The state code filters the task list on the server side. Each reply replaces the list
		// rather than adding to it.
		KMHttpLib.getTaskList(getApplication(), projectCode, state,new KMHttpLibResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.e("tst", "传进来的任务列表返回数据"+response.toString());
				try {
					if (response.optBoolean("success")) {
						// The list is cleared only on a successful reply, so a failed or
						// unsuccessful reply keeps the earlier rows.
						mTasks.clear();
						// An absent or empty "data" skips parsing. A value that is not an array
						// makes optJSONArray return null, which also counts as no rows.
						if (!TextUtils.isEmpty(response.optString("data"))) {
							JSONArray taskArray = response.optJSONArray("data");
							Log.e("tst", response.toString());
							if(taskArray == null || taskArray.length() <=0){
								//没有数据
							}else{
								for (int i = 0; i < taskArray.length(); i++) {
									JSONObject itemJson=taskArray.getJSONObject(i);
									Task task=new Task();
									task.name = itemJson.optString("title");
									task.state = itemJson.optInt("state");
									task.code = itemJson.optString("code");
									task.days = itemJson.optString("days");
									task.price = itemJson.optString("price");
									task.progressType = itemJson.optString("stateText");
									task.skills = itemJson.optString("skills");
									task.group_state = itemJson.optString("group_state");
									task.groupid = itemJson.optString("groupid");
									task.title = itemJson.optString("title");
									task.createTime = itemJson.optString("created_at");
									// A progress of "42.7" becomes 42.0 and is truncated to 42.
									String progress = itemJson.optString("progress");
									float pro;
									try {
										pro = Float.valueOf(progress);
									} catch (NumberFormatException e) {
										// missing or non-numeric progress counts as 0
										pro = 0;
									}
									task.finishPer = (int)pro;

									mTasks.add(task);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Shown whenever mTasks is empty after the reply, whether the server sent no rows
				// or an unsuccessful reply arrived when there were no earlier rows.
				if (mTasks.size() == 0){//判断数据集是否为空
					Toast.makeText(TakListActivity.this, "没有数据",Toast.LENGTH_LONG).show();
				}

				// The adapter was given mTasks in initVaule, so notifying it is enough to redraw.
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(JSONObject errorResponse) {
				// Only ends the pull animation, and the current rows stay.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly. The repeat-count check ignores repeated key events
		// while the key is held down.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
