/*
 * Lists the user's published items of type "Project" in a pull-to-refresh scroll view, fetched 10
 * at a time through KMHttpLib.my_publish_xuan. Pull-down, taps on either title area and several
 * local broadcasts reload page 1, while pull-up asks for the next page. onSuccess parses each JSON
 * item into a Project in mProjects, clearing the list first for page 1, then posts message 0 to
 * handler, which switches between the empty view and the list. Connectivity broadcasts swap the
 * list for an offline banner. A move listener on myRLayout and a touch listener on the scroll view
 * show or hide titleView, and isShow records the state the move listener last set.
 */
package co.torritro.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.NetworkUtil;
import co.torritro.client.R;
import co.torritro.myset.view.MyhitDlog;
import co.torritro.project.adapter.ProjectListAdapter;
import co.torritro.project.bean.Project;
import co.torritro.project.view.getMove;
import co.torritro.project.view.myListview;
import co.torritro.project.view.myRLayout;
import co.torritro.rongyun.views.LoaDingDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//招人
public class LookingForCrowdsourcing extends Fragment {
	private View view;
	private ProjectListAdapter mAdapter;
	private myListview mlist;
	private View epView;// 没有数据
	/**
	 * The list handed to the adapter by setDatas. It is cleared for page-1 reloads and appended to
	 * for later pages.
	 */
	private List<Project> mProjects;
	private PullToRefreshScrollView scview;
	private TextView count_fast, count_fasts;
	/**
	 * Read and written by onMove, and also set by the scroll-view touch listener.
	 */
	private boolean isShow = false;

	private ScrollView myscrollview;
	private myRLayout myRLayout;

	/**
	 * True only for pull-up loads; handler then leaves the views as they are.
	 */
	private boolean isPullUp = false;
	private View offlineBanner;
	/**
	 * False while the offline banner is up, which limits onMove to hiding the title.
	 */
	private boolean isinternet = true;
	private String type_ = "Project";
	private int currPage = 1;
	private int pagesize = 10;
	/**
	 * Total count from the last response with a positive total. Both count views show it.
	 */
	private String countZB;
	private View titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver lives from onCreate to onDestroy, longer than the view. That is why the
		// connectivity branches check offlineBanner for null.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refreshss");
		intentFilter.addAction("com.torritro.unInternet");
		intentFilter.addAction("com.torritro.hasInternet");
		intentFilter.addAction("com.torritro.add_groups");
		intentFilter.addAction("project_created");
		LocalBroadcastManager.getInstance(
				getActivity().getApplicationContext()).registerReceiver(
				mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mReceiver);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Like the branch below, this only resets to page 1; onSuccess clears the old list
			// once page 1 arrives.
			if (intent.getAction().equals("refreshss")) {
				isPullUp = false;
				currPage = 1;
				loadData(currPage, type_);
			} else if (intent.getAction().equals("com.torritro.add_groups")||
					intent.getAction().equals("project_created")) {
				isPullUp = false;
				currPage = 1;
				loadData(currPage, type_);
			} else if (intent.getAction().equals("com.torritro.unInternet")) {
				if (offlineBanner != null) {
					isinternet = false;
					titleView.setVisibility(View.GONE);
					offlineBanner.setVisibility(View.VISIBLE);
					scview.setVisibility(View.GONE);
					LoaDingDialog.dismissProcess();
					// The click listener is replaced on each offline broadcast. A click while the
					// network is still down does nothing.
					offlineBanner.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (NetworkUtil.isNetworkAvailable(getActivity())) {
								LoaDingDialog.showProcess(getActivity());
								// isinternet gates the title logic in onMove. While it is false,
								// only the hide branch can run.
								isinternet = true;
								Intent intents = new Intent();
								intents.setAction("com.torritro.add_groups");
								LocalBroadcastManager.getInstance(
										getActivity()
												.getApplicationContext())
										.sendBroadcast(intents);
							}
						}
					});
				}
			} else if (intent.getAction().equals("com.torritro.hasInternet")) {
				// titleView is not restored here; it stays hidden until onMove or the touch
				// listener shows it.
				if (offlineBanner != null) {
					isinternet = true;
					offlineBanner.setVisibility(View.GONE);
					scview.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.layout_looking_for_crowdsourcing,
				null);
		this.view.setFocusable(true);
		this.view.setFocusableInTouchMode(true);

		this.view.requestFocus();
		initview(view, inflater);
		myRLayout = (myRLayout)view.findViewById(R.id.layout_sssssssss);
		myRLayout.setMoveListener(new getMove(){

			@Override
			public void onMove(float distance) {
				// A positive distance shows the title once. For example, distance 12 while hidden
				// and online makes it visible and sets isShow; a later -5 hides it again.
				if(distance>0&&isShow==false&&isinternet){
					titleView.setVisibility(View.VISIBLE);
					isShow=true;
				}else if(distance==0&&isinternet){
					if(isShow==true){
						titleView.setVisibility(View.VISIBLE);
						isShow=true;
					}else{
						titleView.setVisibility(View.GONE);
						isShow=false;
					}
				}else{
					if(isShow==true&&distance<0){
						titleView.setVisibility(View.GONE);
						isShow=false;
					}
				}
			}
			
		});
		return this.view;
	}
	
	

	public void initview(View view, LayoutInflater inflater) {
		mProjects = new ArrayList<Project>();
		mAdapter = new ProjectListAdapter(getActivity());
		mlist = (myListview) view.findViewById(R.id.my_list);
		count_fast = (TextView) view.findViewById(R.id.count_fast);
		count_fasts = (TextView) view.findViewById(R.id.count_fasts);
		offlineBanner = view.findViewById(R.id.un_interNet);
		scview = (PullToRefreshScrollView) view.findViewById(R.id.sc);
		myscrollview = scview.getRefreshableView();
		epView = view.findViewById(R.id.layoutempty);
		epView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyhitDlog dialog = new MyhitDlog(getActivity());
				dialog.show();
			}
		});
		
		// This title tap and the one below both clear mProjects before reloading page 1.
		view.findViewById(R.id.layout_for_title).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPullUp=false;
				currPage=1;
				mProjects.clear();
				loadData(currPage, type_);
			}
		});

		titleView = view.findViewById(R.id.layout_titles);
		titleView.setVisibility(View.GONE);
		titleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPullUp = false;
				currPage = 1;
				mProjects.clear();
				loadData(currPage, type_);
			}
			
		});
		// BOTH enables both pull-down and pull-up refresh callbacks.
		scview.setMode(Mode.BOTH);
		mlist.setAdapter(mAdapter);
		scview.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						isPullUp = false;
						currPage = 1;
						mProjects.clear();
						loadData(currPage, type_);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						isPullUp = true;
						// Asks for the next page. The results are appended in onSuccess because
						// the page is not 1.
						currPage++;
						loadData(currPage, type_);
					}
				});
		scview.setOnTouchListener(new OnTouchListener() {
			// First_ScrollY_Move is the scroll offset at the first move of a gesture, and Cha is
			// the current offset minus it.
			private int First_ScrollY_Move, ScrollY_Move, ScrollY_Up, Cha;
			boolean isFirst = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:

					// isFirst is set again on ACTION_UP, so each gesture records its own start
					// offset.
					if (isFirst) {
						First_ScrollY_Move = v.getScrollY();
						isFirst = false;
					}
					ScrollY_Move = v.getScrollY();

					Cha = ScrollY_Move - First_ScrollY_Move;

					// A scroll past the start, or more than 200 px from it, hides the title. For
					// example, a start of 100 and a current offset of 350 give Cha 250.
					if (First_ScrollY_Move < ScrollY_Move || Cha > 200) {
						titleView.setVisibility(View.GONE);
						Log.e("tst", "进入第1类的隐藏");
					} else if (First_ScrollY_Move > ScrollY_Move || Cha < -200
							|| ScrollY_Move < 150) {
						titleView.setVisibility(View.GONE);
						Log.e("tst", "进入第二类的隐藏");
						if (!isShow) {
							titleView.setVisibility(View.GONE);
							isShow = true;
						}
					}
					break;
				// After the finger lifts with the view back at offset 0, the title is hidden.
				case MotionEvent.ACTION_UP:
					ScrollY_Up = v.getScrollY();
					isFirst = true;
					if(ScrollY_Up==0){
						titleView.setVisibility(View.GONE);
					}
					break;

				}
				// Returning false leaves the touch to the pull-to-refresh view, so scrolling and
				// refresh still work.
				return false;
			}
		});

		// First load, page 1, when the view is created.
		loadData(currPage, type_);

	}

	private void loadData(int page, String type) {
		Log.e("tst", "加载数据page=" + page);
		// currPage holds the page last asked for; the next pull-up asks for the one after it.
		currPage = page;
		KMHttpLib.my_publish_xuan(getActivity().getApplication(), page,
				pagesize, type, new KMHttpLibResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.e("tst",
								response.toString()
										+ "--------------取消进度条---------------");
						LoaDingDialog.dismissProcess();
						try {
							// On an unsuccessful reply mProjects stays unchanged, but handler and
							// the adapter still refresh the views.
							if (response.optBoolean("success")) {
								// A retry after onFailure can still bring the page.
								currPage = page;
								if (page == 1) {
									mProjects.clear();
								}
								// optString gives an empty string when "data" is absent, which
								// skips parsing.
								if (!TextUtils
										.isEmpty(response.optString("data"))) {
									JSONArray projectArray = response
											.optJSONObject("data").optJSONArray(
													"projects");
									if (projectArray != null
											&& projectArray.length() > 0) {
										for (int i = 0; i < projectArray.length(); i++) {
											// getJSONObject throws on a non-object item. The catch
											// below then stops parsing, and the projects added
											// before that item are kept.
											JSONObject itemJson = projectArray
													.getJSONObject(i);
											Project project = new Project();
											project.name = itemJson
													.optString("title");
											project.code = itemJson
													.optString("code");
											project.createTime = itemJson
													.optString("created_at");
											project.tasks_doned = itemJson
													.optInt("tasks_doned");
											project.tasks = itemJson
													.optInt("tasks");
											project.waitPay = itemJson
													.optInt("tasks_newed");
											project.waitCheck = itemJson
													.optInt("waitCheck");
											project.days = itemJson
													.optInt("days");
											project.finishPer = itemJson
													.optInt("progress");
											project.budget = itemJson
													.optString("budget");
											project.state = itemJson
													.optInt("state");
											project.pushing = itemJson
													.optString("pushing");
											project.remarks = itemJson
													.optString("remarks");
											project.type = itemJson
													.optString("type");
											project.is_fee = itemJson
													.optString("is_fee");
											project.description = itemJson
													.optString("description");
											project.user_id = itemJson
													.optString("user_id");
											project.types = itemJson
													.optString("types");
											project.status = itemJson
													.optString("status");
											project.category = itemJson
													.optString("category");
											project.skills = itemJson
													.optString("skills");
											project.state_text = itemJson
													.optString("state_text");
											// optString returns "" for a missing key, so the
											// "stateText" key is used when "state_text" is absent
											// or empty.
											if (project.state_text == null
													|| project.state_text
															.isEmpty()) {
												project.state_text = itemJson
														.optString("stateText");
											}

											project.price = itemJson
													.optString("price");
											project.deposit = itemJson
													.optInt("deposit");
											project.opt_time = itemJson
													.optString("opt_time");
											project.is_can_doc = itemJson
													.optString("is_can_doc");
											project.is_can_ui = itemJson
													.optString("is_can_ui");
											mProjects.add(project);
										}

									}
								}
								if (!TextUtils.isEmpty(response
										.optString("extra"))) {
									long total = response.optJSONObject(
											"extra").optLong("total");
									// A zero or missing total leaves countZB at its previous
									// value.
									if (total > 0) {
										countZB = total + "";
									}

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// handler updates the visibility first; then the adapter gets the list and
						// the refresh indicator is stopped.
						handler.sendEmptyMessage(0);
						mAdapter.setDatas(mProjects);
						scview.onRefreshComplete();
					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						// The next pull-up asks for the failed page again, and the adapter shows
						// mProjects as the reload left it.
						if (currPage == page) {
							// For example, when page 3 fails, currPage drops to 2 and the next
							// pull-up asks for 3 again.
							currPage = page - 1;
						}
						mAdapter.setDatas(mProjects);
						scview.onRefreshComplete();
						LoaDingDialog.dismissProcess();
					}

					@Override
					public void onStart() {
						// The dialog shown here is dismissed in both onSuccess and onFailure.
						LoaDingDialog.showProcess(getActivity());
					}

				});
	}

	/**
	 * Message 0 comes from onSuccess. For page reloads it shows the empty view when mProjects is
	 * empty, and otherwise the list with the total count. In both cases it scrolls back to the
	 * top.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (isPullUp == true) {

				} else {
					if (mProjects.size() == 0) {
						epView.setVisibility(View.VISIBLE);
						mlist.setVisibility(View.GONE);
						titleView.setVisibility(View.GONE);
					} else {
						epView.setVisibility(View.GONE);
						mlist.setVisibility(View.VISIBLE);
						titleView.setVisibility(View.GONE);
						count_fast.setText(countZB);
						count_fasts.setText(countZB);
					}
					myscrollview.smoothScrollTo(0, 0);

				}
			}
		};
	};
	
	float scrollOffset;

}
