/*
 * Shows a paged list of projects for one of two task types, chosen by two pairs of tabs: one pair
 * in the page and one in the floating titleView. init requests the per-type totals and the first
 * page, binds the views and wires pull-to-refresh. Pull-down reloads page 1 and pull-up requests
 * the next page. loadData parses each reply into mProjects, hands the list to mAdapter and posts
 * message 0, so that handler can switch between the empty view and the list. Local broadcasts
 * registered in onCreate switch tabs or show the offline banner, and isinternet gates whether
 * onMove may reveal titleView.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookingForProgrammer extends Fragment implements
		View.OnClickListener {
	private View view;
	float offset;
	private PullToRefreshScrollView myscro;
	private ProjectListAdapter mAdapter;
	private List<Project> mProjects;
	private myListview mlist;
	private LinearLayout yckf;
	private LinearLayout zckf;
	private LinearLayout yckfs;
	private LinearLayout zckfs;
	private TextView count_smxbg;
	private TextView count_yckf;
	private TextView count_zckf;
	private TextView count_smxbgs;
	private TextView count_yckfs;
	private TextView count_zckfs;

	private TextView count_xmzb;
	private TextView count_xmzbs;
	private ScrollView refreshableView;
	private myRLayout rlayout;
	/**
	 * Tracks whether onMove last showed titleView. onMove compares against it so it only changes
	 * visibility when the state flips.
	 */
	private boolean isShow = false;
	/**
	 * Set by pull-up and cleared by pull-down or a tab tap. While true, handler leaves the
	 * empty/list views and the scroll position alone, so an appended page doesn't jump back to the
	 * top.
	 */
	private boolean isPullUp = false;
	/**
	 * Cleared by the offline broadcast. While false, onMove never makes titleView visible.
	 */
	private boolean isinternet = true;
	private View title_layout;
	/**
	 * Page numbers start at 1. A response for page 1 replaces mProjects; any other page appends to
	 * it.
	 */
	private int currPage = 1;
	private View titleView;
	private View epView;
	/**
	 * Number of projects asked for per request.
	 */
	private int pagesize = 10;
	/**
	 * Type of the selected tab, either "AcceleratorTask" or "FieldDevelopmentTask". loadData's
	 * success handler keeps a reply only when its type still equals this.
	 */
	private String type_;
	/**
	 * Totals from loadAllTask, stored as strings. They stay null until that request succeeds.
	 */
	private String countYC;
	private String countZC;
	private View offlineBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here, before any view exists, is why the receiver's offline branches check
		// offlineBanner for null.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refreshss");
		intentFilter.addAction("com.torritro.unInternet");
		intentFilter.addAction("com.torritro.hasInternet");
		intentFilter.addAction("com.torritro.add_groups");
		intentFilter.addAction("accelerator_created");
		intentFilter.addAction("field_development_created");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
				.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// LocalBroadcastManager.getInstance returns one process-wide manager for any context, so
		// this removes the receiver registered in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_for_looking_pg, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		// init assigns yckf, zckf, yckfs and zckfs, so the listeners below can only be attached
		// after it returns.
		init(view);

		yckf.setOnClickListener(this);
		zckf.setOnClickListener(this);
		yckfs.setOnClickListener(this);
		zckfs.setOnClickListener(this);
		return view;
	}

	/**
	 * The two requests go out before mProjects, mAdapter and the count views are assigned. Their
	 * handlers depend on those fields being set by the time a reply is handled.
	 */
	public void init(View view) {

		loadAllTask();
		type_ = "AcceleratorTask";
		loadData(currPage, type_);

		mProjects = new ArrayList<Project>();
		mAdapter = new ProjectListAdapter(getActivity());

		title_layout = view.findViewById(R.id.titles_layout);

		offlineBanner = view.findViewById(R.id.un_interNet);

		yckf = (LinearLayout) view.findViewById(R.id.yckf);
		zckf = (LinearLayout) view.findViewById(R.id.zckf);

		count_yckf = (TextView) view.findViewById(R.id.count_yckf);
		count_zckf = (TextView) view.findViewById(R.id.count_zc);

		rlayout = (myRLayout) view.findViewById(R.id.layout_pg);

		titleView = view.findViewById(R.id.titles);
		yckfs = (LinearLayout) titleView.findViewById(R.id.yckfs);

		zckfs = (LinearLayout) titleView.findViewById(R.id.zckfs);

		count_yckfs = (TextView) titleView.findViewById(R.id.count_yckfs);
		count_zckfs = (TextView) titleView.findViewById(R.id.count_zcs);

		// The first highlight matches type_ set above: the accelerator tabs are selected and the
		// other pair is white.
		yckf.setBackgroundResource(R.drawable.backgroup_color);
		zckf.setBackgroundResource(R.color.white);
		yckfs.setBackgroundResource(R.drawable.backgroup_color);
		zckfs.setBackgroundResource(R.color.white);

		myscro = (PullToRefreshScrollView) view
				.findViewById(R.id.layout_sc_pg);
		// BOTH enables the pull-down and pull-up gestures that the OnRefreshListener2 below
		// handles.
		myscro.setMode(PullToRefreshBase.Mode.BOTH);

		refreshableView = myscro.getRefreshableView();
		refreshableView.smoothScrollTo(0, 0);

		mlist = (myListview) view.findViewById(R.id.my_list);
		epView = view.findViewById(R.id.layout_ep);
		// epView is the empty-state view that handler shows when a page-1 reply leaves mProjects
		// empty. Tapping it opens MyhitDlog.
		epView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyhitDlog dialog = new MyhitDlog(getActivity());
				dialog.show();

			}
		});

		// mAdapter receives the same mProjects instance through setDatas after each reply, so
		// clearing or appending to mProjects changes what the list shows.
		mlist.setAdapter(mAdapter);

		// A positive distance shows titleView, and a negative distance hides it. Zero keeps the
		// current state. When offline, only the hide branch can apply.
		rlayout.setMoveListener(new getMove() {
			@Override
			public void onMove(float distance) {

				if (distance > 0 && !isShow && isinternet) {
					titleView.setVisibility(View.VISIBLE);
					isShow = true;

				} else if (distance == 0 && isinternet) {
					if (isShow) {
						titleView.setVisibility(View.VISIBLE);
						isShow = true;
					} else {
						titleView.setVisibility(View.GONE);
						isShow = false;
					}

				} else {
					if (isShow) {
						if (distance < 0) {
							titleView.setVisibility(View.GONE);
							isShow = false;
						}

					}
				}

			}

		});

		myscro.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isPullUp = false;
				// Counts are refetched too, since a fresh reload may change the totals on both
				// tabs.
				loadAllTask();
				currPage = 1;
				mProjects.clear();
				loadData(currPage, type_);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Each pull advances one page. The response is appended, not cleared, because
				// the page is not 1.
				isPullUp = true;
				currPage += 1;
				loadData(currPage, type_);

			}

		});

		// Tracks one drag gesture. The scroll position at the first MOVE becomes the baseline, and
		// ACTION_UP resets isFirst so the next gesture takes a new one.
		myscro.setOnTouchListener(new View.OnTouchListener() {
			private int First_ScrollY_Move;
			private int ScrollY_Move;
			private int ScrollY_Up;
			private int Cha;
			boolean isFirst = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (isFirst) {
						First_ScrollY_Move = v.getScrollY();
						isFirst = false;
					}
					ScrollY_Move = v.getScrollY();

					// Example: a baseline of 300 and a current 550 give Cha 250. That takes the
					// first branch, since 300 < 550.
					Cha = ScrollY_Move - First_ScrollY_Move;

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
				case MotionEvent.ACTION_UP:

					ScrollY_Up = v.getScrollY();
					isFirst = true;
					if (ScrollY_Up == 0) {
						titleView.setVisibility(View.GONE);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// and the pull-to-refresh gestures still work.
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// The in-page tabs and the floating tabs in titleView map to the same two handlers, so
		// both pairs always act alike.
		switch (v.getId()) {
		case R.id.yckf:
		case R.id.yckfs:
			yckfClick();
			break;
		case R.id.zckf:
		case R.id.zckfs:
			zckfClick();
			break;
		}

	}

	/**
	 * Sets currPage before the request. The success handler reads the page argument, and drops a
	 * reply for a tab no longer shown.
	 */
	private void loadData(int page, String type) {
		Log.e("tst", "加载数据page=" + page);
		currPage = page;
		KMHttpLib.my_publish_xuan(getActivity().getApplication(), page,
				pagesize, type, new KMHttpLibResponseHandler() {
					@Override
					public void onStart() {
						// Each request opens the shared progress dialog. onSuccess and onFailure
						// both dismiss it.
						LoaDingDialog.showProcess(getActivity());
					}

					@Override
					public void onSuccess(JSONObject response) {
						Log.e("tst", response.toString() + "--------------取消进度条---------------");
						LoaDingDialog.dismissProcess();
						try {
							// Example: tapping the other tab while an "AcceleratorTask" request is
							// pending changes type_, so that reply is dropped and mProjects keeps
							// the new tab's data.
							if (response.optBoolean("success") && type.equals(type_)) {
								// A retry after onFailure can still bring the page.
								currPage = page;
								if (page == 1) {
									mProjects.clear();
								}

								// optString gives "" for a missing or null "data", which skips
								// parsing. The list is still refreshed below.
								String data = response.optString("data");
								if (!TextUtils.isEmpty(data)) {
									JSONObject dataObject = response
											.optJSONObject("data");
									JSONArray projectArray = dataObject
											.optJSONArray("projects");
									if (projectArray != null
											&& projectArray.length() > 0) {
										// Several JSON keys map to fields with other names: title
										// to name, created_at to createTime, tasks_newed to
										// waitPay and progress to finishPer.
										for (int i = 0; i < projectArray.length(); i++) {
											// getJSONObject throws JSONException when an element
											// is not an object. The catch below then ends the
											// loop, and projects added before it stay in
											// mProjects.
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
											// The state text is read from "state_text" first, then
											// from "stateText" when the first is empty.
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
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent on every success, whether or not anything was parsed. The handler
						// decides between the empty view and the list from mProjects' size.
						handler.sendEmptyMessage(0);
						mAdapter.setDatas(mProjects);
						// Ends the pull-down or pull-up animation that started this load.
						myscro.onRefreshComplete();
					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						// The next pull-up asks for the failed page again, and the adapter shows
						// mProjects as the reload left it.
						if (currPage == page) {
							currPage = page - 1;
						}
						mAdapter.setDatas(mProjects);
						myscro.onRefreshComplete();
						LoaDingDialog.dismissProcess();
					}
				});
	}

	/**
	 * Fetches the per-type totals shown on the tabs. They are stored in countYC and countZC and
	 * written to the tabs here and by handleMessage.
	 */
	private void loadAllTask() {
		KMHttpLib.getAllCount(getActivity().getApplication(),
				new KMHttpLibResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(JSONObject response) {
						Log.e("tst", response.toString() + "--------------取消进度条---------------");
						// The same totals are written to both the in-page tabs and the floating
						// tabs, so the two pairs always show the same numbers.
						String data = response.optString("data");
						if (!TextUtils.isEmpty(data)) {
							countYC = response.optJSONObject("data").optString(
									"acceleratorTask");
							String countSM = response.optJSONObject("data")
									.optString("quickService");

							countZC = response.optJSONObject("data").optString(
									"fieldDevelopmentTask");
							count_yckf.setText(countYC);
							count_zckf.setText(countZC);
							count_yckfs.setText(countYC);
							count_zckfs.setText(countZC);

						}
					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						// Closes any pull-down refresh in progress, since that gesture also calls
						// this method.
						myscro.onRefreshComplete();
						LoaDingDialog.dismissProcess();
					}
				});

	}

	/**
	 * Selecting a tab restarts at page 1 with isPullUp cleared. This lets the response replace the
	 * list and update the empty view.
	 */
	private void yckfClick() {
		// Clearing isPullUp here lets handler reset the empty view and scroll to the top for the
		// new tab.
		isPullUp = false;
		yckf.setBackgroundResource(R.drawable.backgroup_color);
		zckf.setBackgroundResource(R.color.white);

		yckfs.setBackgroundResource(R.drawable.backgroup_color);
		zckfs.setBackgroundResource(R.color.white);

		currPage = 1;
		type_ = "AcceleratorTask";
		loadData(currPage, type_);
	}

	/**
	 * Mirror of yckfClick for the "FieldDevelopmentTask" tab. It highlights the second pair of
	 * tabs and reloads page 1.
	 */
	private void zckfClick() {
		isPullUp = false;
		yckf.setBackgroundResource(R.color.white);
		zckf.setBackgroundResource(R.drawable.backgroup_color);

		yckfs.setBackgroundResource(R.color.white);
		zckfs.setBackgroundResource(R.drawable.backgroup_color);

		currPage = 1;
		type_ = "FieldDevelopmentTask";
		loadData(currPage, type_);

	}

	/**
	 * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
	 * creates the fragment, and loadData's success path posts message 0 to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && !isPullUp) {

				// Example: an empty page-1 reply hides the list and shows epView. A non-empty one
				// does the reverse and rewrites the tab counts.
				if (mProjects.size() == 0) {
					epView.setVisibility(View.VISIBLE);
					mlist.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
				} else {

					epView.setVisibility(View.GONE);
					mlist.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.GONE);
					Log.e("tst", "-----------------------------");

					count_yckf.setText(countYC);
					count_zckf.setText(countZC);

					count_yckfs.setText(countYC);
					count_zckfs.setText(countZC);

				}

				// Returns to the top after a reload or a tab switch. This step is skipped during
				// pull-up paging.
				refreshableView.smoothScrollTo(0, 0);
			}
		}
	};

	/**
	 * Creation broadcasts switch to the tab of the new project's type. "refreshss" and
	 * "com.torritro.add_groups" reload the "AcceleratorTask" tab.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refreshss")) {
				yckfClick();
			} else if (intent.getAction().equals("com.torritro.add_groups")
					|| intent.getAction().equals("accelerator_created")) {
				// 加载急先锋的数据
				yckfClick();
			} else if (intent.getAction().equals("field_development_created")) {
				zckfClick();
			} else if (intent.getAction().equals("com.torritro.unInternet")) {
				// The receiver is registered in onCreate, before onCreateView binds the views, so
				// offlineBanner can still be null here.
				if (offlineBanner != null) {
					// While isinternet is false, onMove can only hide titleView.
					isinternet = false;
					titleView.setVisibility(View.GONE);
					offlineBanner.setVisibility(View.VISIBLE);
					myscro.setVisibility(View.GONE);
					LoaDingDialog.dismissProcess();
					offlineBanner
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (NetworkUtil
											.isNetworkAvailable(getActivity())) {

										LoaDingDialog
												.showProcess(getActivity());
										// A retry tap re-sends "com.torritro.add_groups", which this
										// receiver handles by reloading the "AcceleratorTask" tab.
										// Nothing happens while the network is still unavailable.
										Intent intents = new Intent();
										intents.setAction("com.torritro.add_groups");
										LocalBroadcastManager
												.getInstance(
														getActivity()
																.getApplicationContext())
												.sendBroadcast(intents);
									}
								}
							});
				}

			} else if (intent.getAction().equals("com.torritro.hasInternet")) {
				// Restores the list once the network returns but does not reload it. The data is
				// refreshed by the banner tap or by a pull.
				if (offlineBanner != null) {
					isinternet = true;
					offlineBanner.setVisibility(View.GONE);
					myscro.setVisibility(View.VISIBLE);
				}

			}

		}
	};

}
