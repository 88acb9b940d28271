/*
 * Shows a paged list of the user's projects under one of three status tabs ("conversations",
 * "develop", "complete"), always requested with the category held in types. Two tab rows, one
 * inside the scroll content and a floating copy inside titleView, are kept in step: each tab click
 * highlights the same tab in both rows, resets to page 1, clears mProjects and calls loadData.
 * loadData's callback parses the reply into mProjects and the three counters, then posts message 0
 * to the handler, which writes the counters into both rows and switches between the list and the
 * empty view. Pull-down reloads page 1 and pull-up appends the next page, while local broadcasts
 * trigger reloads or swap the list for an offline banner. The floating header is shown or hidden
 * from myRLayout move distances and scroll touches, through the shared isShow and isinternet
 * flags.
 */
package co.torritro.view.fragment;

import android.app.Activity;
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
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class LookingForOutsourcing extends Fragment {
	private View rootView;
	private Context mContext;
	private PullToRefreshScrollView scview;
	private ScrollView myscrollview;
	private myListview mlist;
	private myRLayout myRLayout;
	private LinearLayout layout_conversations_;
	private LinearLayout layout_develops_;
	private LinearLayout layout_complete_;
	private TextView number_conversations_;
	private TextView number_develops_;
	private TextView number_complete_;
	private View titleView;
	private ProjectListAdapter mAdapter;
	private List<Project> mProjects;
	private TextView number_conversations;
	private TextView number_develops;
	private TextView number_complete;
	private int conversations;
	private int develop;
	private int complete;
	private LinearLayout layout_conversationss;
	private LinearLayout layout_developss;
	private LinearLayout layout_completes;
	/**
	 * Whether the floating header titleView is shown; both the move listener and the touch
	 * listener read and write it.
	 */
	private boolean isShow = false;
	private boolean isFirst = true;
	/**
	 * currPage is the last page requested (loadData writes it and onFailure steps it back); each
	 * request asks for pagesize rows.
	 */
	private int currPage = 1, pagesize = 10;
	/**
	 * The tab now selected; onSuccess keeps a reply only when its type equals this value, so a
	 * slow reply for an earlier tab is ignored.
	 */
	private String type_;
	/**
	 * True only for an appending pull-up load; the handler then refreshes only the counters and
	 * leaves visibility and scroll position alone.
	 */
	private boolean isPullUp = false;
	private View epView;
	/**
	 * Category sent with every request; nothing in this class changes it.
	 */
	private String types = "request";
	/**
	 * Cleared by the offline broadcast, set again by the online broadcast or by a banner tap when
	 * the network is back; the move listener shows the header only while it is true.
	 */
	private boolean isinternet = true;
	private ListView actualListView;
	private RotateAnimation animation;
	private View offlineBanner;
	private ImageView titleRefreshImage;
	
	/**
	 * Handles only message 0, which loadData's onSuccess sends after mProjects and the counters
	 * have been updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (isPullUp) {
					number_conversations.setText(conversations + "");
				number_develops.setText(develop + "");
				number_complete.setText(complete + "");

				number_conversations_.setText(conversations + "");
				number_develops_.setText(develop + "");
				number_complete_.setText(complete + "");
				} else {
					// On a fresh load an empty result shows epView and hides the list; on pull-up
					// an empty page keeps the rows already shown.
					if (mProjects.size() == 0) {
						epView.setVisibility(View.VISIBLE);
						mlist.setVisibility(View.GONE);
						titleView.setVisibility(View.GONE);
					} else {
						epView.setVisibility(View.GONE);
						mlist.setVisibility(View.VISIBLE);
						titleView.setVisibility(View.GONE);
						//原来的三个按钮
						number_conversations.setText(conversations + "");
						number_develops.setText(develop + "");
						number_complete.setText(complete + "");

						number_conversations_.setText(conversations + "");
						number_develops_.setText(develop + "");
						number_complete_.setText(complete + "");
					}
					// Every non-append load scrolls back to the top, so a newly chosen tab starts
					// at its first row.
					myscrollview.smoothScrollTo(0, 0);

				}

			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built once and cached, so inflation, listener wiring and the first load
		// of page 1 for the conversations tab happen only on the first call.
		if (rootView == null) {
			Log.e("tst", "进来几次");
			rootView = inflater.inflate(
					R.layout.layout_for_outsourcing, container, false);
			initView(inflater);
			initValue();
			initEvent();
			LoaDingDialog.showProcess(mContext);
			conversationClick();
		}
		// A reused rootView can still be attached to its old container, and a view with a parent
		// cannot be added again, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			Log.e("tst", "进来几次");

			parent.removeView(rootView);
		}
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		return rootView;
	}

	/**
	 * Creates mProjects and mAdapter and finds both tab rows; this must run before
	 * conversationClick, which uses all of them.
	 */
	private void initView(LayoutInflater inflater) {
		mProjects = new ArrayList<Project>();
		mAdapter = new ProjectListAdapter(mContext);
		titleView = rootView.findViewById(R.id.layout_hear_view);
		epView = rootView.findViewById(R.id.emptyLayout);
		epView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the empty layout opens a MyhitDlog.
				MyhitDlog dialog = new MyhitDlog(mContext);
				dialog.show();
			}
		});
		offlineBanner = rootView.findViewById(R.id.un_interNet);
		initFloatingTabs(rootView);
		mlist = (myListview) rootView.findViewById(R.id.my_list);
		mlist.setAdapter(mAdapter);
		scview = (PullToRefreshScrollView) rootView.findViewById(R.id.sc);
		myscrollview = scview.getRefreshableView();
		// BOTH enables both the pull-down and the pull-up callbacks set in initEvent.
		scview.setMode(PullToRefreshBase.Mode.BOTH);
		myRLayout = (myRLayout) rootView.findViewById(R.id.layout_for_wb);
		number_conversations = (TextView) rootView
				.findViewById(R.id.number_conversationss);
		number_develops = (TextView) rootView
				.findViewById(R.id.number_develops);
		number_complete = (TextView) rootView
				.findViewById(R.id.number_completes);
		layout_conversationss = (LinearLayout) rootView
				.findViewById(R.id.conversationss);
		layout_developss = (LinearLayout) rootView.findViewById(R.id.develops);
		layout_completes = (LinearLayout) rootView.findViewById(R.id.completes);
		// The in-content tabs mirror the floating ones: each highlights its own tab in both rows
		// with backgroup_color, turns the other two white, and reloads from page 1.
		layout_conversationss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conversationClick();

			}
		});
		layout_developss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPullUp = false;
				layout_conversationss.setBackgroundResource(R.color.white);
				layout_developss
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_completes.setBackgroundResource(R.color.white);
				layout_conversations_.setBackgroundResource(R.color.white);
				layout_develops_
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_complete_.setBackgroundResource(R.color.white);
				type_ = "develop";
				currPage = 1;
				mProjects.clear();
				loadData(currPage, types, type_);

			}
		});
		layout_completes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPullUp = false;
				layout_conversationss.setBackgroundResource(R.color.white);
				layout_developss.setBackgroundResource(R.color.white);
				layout_completes
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_conversations_.setBackgroundResource(R.color.white);
				layout_develops_.setBackgroundResource(R.color.white);
				layout_complete_
						.setBackgroundResource(R.drawable.backgroup_color);
				type_ = "complete";
				currPage = 1;
				mProjects.clear();
				loadData(currPage, types, type_);

			}
		});
	}

	/**
	 * The same steps as a click on the conversations tab, used for the first load and for the
	 * add_groups and outsource_created broadcasts.
	 */
	private void conversationClick() {
		isPullUp = false;
		layout_conversations_
				.setBackgroundResource(R.drawable.backgroup_color);
		layout_develops_.setBackgroundResource(R.color.white);
		layout_complete_.setBackgroundResource(R.color.white);
		layout_conversationss
				.setBackgroundResource(R.drawable.backgroup_color);
		layout_developss.setBackgroundResource(R.color.white);
		layout_completes.setBackgroundResource(R.color.white);
		type_ = "conversations";
		currPage = 1;
		mProjects.clear();
		loadData(currPage, types, type_);
	}

	/**
	 * Finds the floating tab row in the given view and wires its three tabs to the same behaviour
	 * as the in-content row.
	 */
	public void initFloatingTabs(View v) {
		number_conversations_ = (TextView) v
				.findViewById(R.id.number_conversations_);
		number_develops_ = (TextView) v.findViewById(R.id.number_develop_);
		number_complete_ = (TextView) v.findViewById(R.id.number_complete_);
		layout_conversations_ = (LinearLayout) v
				.findViewById(R.id.conversations_);
		layout_develops_ = (LinearLayout) v.findViewById(R.id.develop_);
		layout_complete_ = (LinearLayout) v.findViewById(R.id.complete_);
		layout_conversations_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPullUp = false;
				layout_conversations_
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_develops_.setBackgroundResource(R.color.white);
				layout_complete_.setBackgroundResource(R.color.white);
				layout_conversationss
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_developss.setBackgroundResource(R.color.white);
				layout_completes.setBackgroundResource(R.color.white);
				type_ = "conversations";
				currPage = 1;
				mProjects.clear();
				loadData(currPage, types, type_);

			}
		});
		layout_develops_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPullUp = false;
				layout_conversations_.setBackgroundResource(R.color.white);
				layout_develops_
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_complete_.setBackgroundResource(R.color.white);
				layout_conversationss.setBackgroundResource(R.color.white);
				layout_developss
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_completes.setBackgroundResource(R.color.white);
				type_ = "develop";
				currPage = 1;
				mProjects.clear();
				loadData(currPage, types, type_);

			}
		});
		layout_complete_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPullUp = false;
						layout_conversations_
						.setBackgroundResource(R.color.white);
				layout_develops_.setBackgroundResource(R.color.white);
				layout_complete_
						.setBackgroundResource(R.drawable.backgroup_color);
				layout_conversationss.setBackgroundResource(R.color.white);
				layout_developss.setBackgroundResource(R.color.white);
				layout_completes
						.setBackgroundResource(R.drawable.backgroup_color);
				type_ = "complete";
				currPage = 1;
				mProjects.clear();
				loadData(currPage, types, type_);

			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LoaDingDialog.dismissProcess();
		Log.e("tst", "当前的fragment是否已经被销毁-----------------------------------------------------------");
		// LocalBroadcastManager.getInstance returns one manager per application context, so this
		// reaches the manager the receiver was registered with through getApplicationContext.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The receiver is registered in onCreate and removed in onDestroy, so it lives across view
    	// recreations while the fragment exists.
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshss");
        intentFilter.addAction("com.torritro.add_groups");
        intentFilter.addAction("com.torritro.unInternet");
        intentFilter.addAction("com.torritro.hasInternet");
		intentFilter.addAction("outsource_created");
        // Registration happens before onCreateView, so broadcasts can arrive before any view
        // exists. The receiver guards against that with its offlineBanner null checks.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mReceiver, intentFilter);
	}
    /**
     * Dispatches on the action name; reloads keep the current tab, while add_groups and
     * outsource_created switch back to conversations.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 of the current tab without changing the tab highlight.
			if(intent.getAction().equals("refreshss")){
				isPullUp = false;
				currPage = 1;
				mProjects.clear();
				loadData(currPage, types, type_);
			}else if(intent.getAction().equals("com.torritro.add_groups") || intent.getAction().equals("outsource_created")){
				conversationClick();
			}else if(intent.getAction().equals("com.torritro.unInternet")){
				if(offlineBanner != null){
					offlineBanner.setVisibility(View.VISIBLE);
					scview.setVisibility(View.GONE);
					isinternet = false;
					titleView.setVisibility(View.GONE);
					LoaDingDialog.dismissProcess();
					// The banner tap does nothing while the network is still down; otherwise it
					// sends add_groups, which this same receiver turns into a conversations reload
					// from page 1.
					offlineBanner.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(NetworkUtil.isNetworkAvailable(getActivity())){
								LoaDingDialog.showProcess(getActivity());
								isinternet = true;
								Intent intents = new Intent();
								intents.setAction("com.torritro.add_groups");
								LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intents);
							}
						}
					});
				
				}
			}else if(intent.getAction().equals("com.torritro.hasInternet")){
				if(offlineBanner != null){
					isinternet = true;
					offlineBanner.setVisibility(View.GONE);
					scview.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	private void initValue() {
	}

	private void initEvent() {
		// A positive distance shows the header once, zero keeps the current state, and a negative
		// distance hides it. For example, distance 12 with isShow false while online shows it and
		// sets isShow, and a later -5 hides it; while offline, a positive distance changes
		// nothing.
		myRLayout.setMoveListener(new getMove() {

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
				} else if (isShow && distance < 0) {
					// 滑动隐藏的情况
					titleView.setVisibility(View.GONE);
					isShow = false;
				}
			}
		});
		// Pull-down starts again at page 1 of the current tab; pull-up requests the page after
		// currPage.
		scview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isPullUp = false;
				currPage = 1;
				mProjects.clear();
				loadData(currPage, types, type_);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The list is not cleared here. onSuccess clears only when the page is 1, so later
				// pages are appended.
				isPullUp = true;
				currPage++;
				loadData(currPage, types, type_);
			}
		});
		/**
		 * 当滑动一段距离的时候，根据滑动距离隐藏掉头部view
		 */
		scview.setOnTouchListener(new View.OnTouchListener() {
			// First_ScrollY_Move is the offset at the first MOVE of a gesture; this listener's own
			// isFirst is reset on UP so the next gesture takes a fresh start value.
			private int ScrollY_Move;
			private int ScrollY_Up;
			private int First_ScrollY_Move;
			private int Cha;
			boolean isFirst = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:
					// 是否是第一次获取值

					if (isFirst) {
						First_ScrollY_Move = v.getScrollY();
						isFirst = false;
					}
					// 获取当前的高度
					ScrollY_Move = v.getScrollY();

					// 获取差值，判断用户是向上推还是向下拉
					Cha = ScrollY_Move - First_ScrollY_Move;
					// The header stays untouched only when the offset has not changed and is at
					// least 150. Example: start 300, now 300 gives Cha 0 and breaks; start 300,
					// now 250 gives Cha -50, fails the inner check and hides; start 100, now 400
					// goes to the else branch and hides.
					if (First_ScrollY_Move >= ScrollY_Move && Cha <= 200) {
						if (First_ScrollY_Move <= ScrollY_Move && Cha >= -200
								&& ScrollY_Move >= 150) {
							break;
						}
						titleView.setVisibility(View.GONE);
						Log.e("tst", "进入第二类的隐藏");

						if (!isShow) {
							titleView.setVisibility(View.GONE);
							isShow = true;
						}
					} else {
						titleView.setVisibility(View.GONE);
						Log.e("tst", "进入第1类的隐藏");
					}
					break;
				case MotionEvent.ACTION_UP:
					// 获取当前的高度
					ScrollY_Up = v.getScrollY();
					isFirst = true;
					// A gesture that ends at offset 0 hides the header.
					if (ScrollY_Up == 0) {
						titleView.setVisibility(View.GONE);
					}

				case MotionEvent.ACTION_OUTSIDE:

					break;
				}
				// Returning false leaves the event to the pull-to-refresh view, so scrolling and
				// pulling still work.
				return false;
			}

		});
	}

	/**
	 * category and type are sent to the server as given. The page also overwrites currPage, so the
	 * next pull-up asks for the page after it. A reply for a tab no longer shown is dropped.
	 */
	private void loadData(final int page, String category, String type) {
		Log.e("tst", "加载数据page=" + page + "当前的types" + types + "--------------"
				+ type);
		currPage = page;
		// Casting mContext assumes onAttach has run with an Activity; the request goes through the
		// application context.
		KMHttpLib.my_publish_forwaibao(((Activity) mContext).getApplication(), page,
				pagesize, category, type, new KMHttpLibResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.e("tst",
								response.toString() + "--------------取消进度条---------------");
						isFirst = true;
						LoaDingDialog.dismissProcess();
						try {
							// A reply is applied only when the server reports success and it
							// belongs to the tab still selected.
							if (response.optBoolean("success") && type.equals(type_)) {
								// A retry after onFailure can still bring the page.
								currPage = page;
								if (page == 1) {
									mProjects.clear();
								}
								String result = response.optString("data");
								// Counters and projects are read only when data is non-empty;
								// otherwise the list keeps what the tab change or reload left in
								// it.
								if (!TextUtils.isEmpty(result)) {
									JSONObject extra = response
											.optJSONObject("extra");
									conversations = extra.optInt("conversations");
									develop = extra.optInt("develop");
									complete = extra.optInt("complete");
									Log.e("tst", "能否解析出来这几个数据==========================================" + conversations+ "_________"+ develop+"++++++++++++"+complete);
									JSONArray projectArray = response.optJSONObject(
											"data").optJSONArray("projects");
									if (projectArray != null && projectArray.length() > 0) {
										for (int i = 0; i < projectArray.length(); i++) {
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
											// optString yields an empty string for a missing key,
											// so an empty state_text falls back to the stateText
											// key.
											if(project.state_text == null || project.state_text.isEmpty()){
												project.state_text = itemJson
														.optString("stateText");
											}
											project.price = itemJson
													.optString("price");
											project.deposit = itemJson.optInt("deposit");
											project.opt_time = itemJson.optString("opt_time");			
											project.is_can_doc = itemJson.optString("is_can_doc");	
											project.is_can_ui = itemJson.optString("is_can_ui");	
											mProjects.add(project);
										}
									}
								}
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
						// These run for rejected replies too, so the adapter shows the current
						// mProjects and the refresh animation always ends.
						handler.sendEmptyMessage(0);
						mAdapter.setDatas(mProjects);
						scview.onRefreshComplete();

					}

					@Override
					public void onStart() {
						// Each request shows the progress dialog; onSuccess and onFailure dismiss
						// it.
						LoaDingDialog.showProcess(mContext);

					}

					@Override
					public void onFailure(JSONObject errorResponse) {
						// The next pull-up asks for the failed page again, and the adapter shows
						// mProjects as the tab change or reload left it. The counters are unchanged.
						if (currPage == page) {
							currPage = page - 1;
						}
						mAdapter.setDatas(mProjects);
						scview.onRefreshComplete();
						LoaDingDialog.dismissProcess();
					}
				});
	}

}
