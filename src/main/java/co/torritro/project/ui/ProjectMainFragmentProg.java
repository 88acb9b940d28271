/*
 * Shows the projects of one category in a pull-to-refresh list, filled page by page from a server
 * request. onCreateView builds the view only once and runs initView, initVaule, initEvent and the
 * first loadData in that order, because the adapter and listeners need the views found first.
 * Pulling down resets to page 1 and clears mProjects, while reaching the last row asks for the
 * next page. Each reply parses projects into the mProjects list that the adapter shows, and a
 * handler message then switches between the list and the empty layout.
 */
package co.torritro.project.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.BaseFragment;
import co.torritro.project.adapter.ProjectListAdapter;
import co.torritro.project.bean.Project;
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
 * 项目列表界面
 */
public class ProjectMainFragmentProg extends BaseFragment {
	private String category;//项目类型
	private RotateAnimation animation;
	private ListView actualListView;
	private ImageView titleRefreshImage;

	private static final String TAG="ProjectMainFragment";
	private PullToRefreshListView mPullRefreshListView;
	private ProjectListAdapter mAdapter;
	private List<Project> mProjects;
	private LinearLayout offlineBanner;
	private LinearLayout emtpylayout;
	private View rootView;
	private boolean isFirst=true;

	private Context mContext;
	/**
	 * 1-based page of the latest request. loadData overwrites it, and replies compare their own
	 * page against it so that stale ones are dropped.
	 */
	private int currPage=1;
	private int pagesize=10;
	// True while a page request is pending, and once a page came back with fewer than pagesize
	// rows.
	private boolean loading, lastPage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for loadData, which casts it to Activity to reach the Application, so requests need
		// the fragment attached.
		mContext=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// rootView is kept across view recreations, so the list, its data and the first load are
		// set up only once.
		if(rootView==null){
			Log.e("tst", "进来几次");
			rootView= inflater.inflate(R.layout.activity_project_main,container,false);
			// The fragment must be created with arguments; calling getString on null arguments
			// throws.
			category = getArguments().getString("category");
			initView();
			initVaule();
			initEvent();
			LoaDingDialog.showProcess(mContext);
			loadData(currPage);
		}
		// A cached rootView can still sit in the previous container, and returning a view that
		// already has a parent makes adding it throw IllegalStateException.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			Log.e("tst", "进来几次");
			p.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		offlineBanner=(LinearLayout)rootView.findViewById(R.id.un_interNet);
		emtpylayout=(LinearLayout)rootView.findViewById(R.id.emptyLayout);
		// BOTH allows pulling up too, but the pull-up handler only ends the refresh; paging comes
		// from the last-item listener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LoaDingDialog.dismissProcess();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initVaule() {
		mProjects = new ArrayList<Project>();
		mAdapter = new  ProjectListAdapter(mContext);
		mPullRefreshListView.setAdapter(mAdapter);
		// The adapter gets the same list instance, so clearing or appending to mProjects changes
		// what it shows.
		mAdapter.setDatas(mProjects);
		mAdapter.setType(category);
	}

	private void initEvent() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LoaDingDialog.showProcess(mContext);
				// Resetting before loadData makes a still-pending reply for a later page fail the
				// currPage check and be ignored.
				currPage=1;
				mProjects.clear();
				mAdapter.notifyDataSetChanged();
				loadData(currPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				mPullRefreshListView.onRefreshComplete();
			}

		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Each time the last item becomes visible, the next page is requested and appended
				// to mProjects, unless a page is pending or the last one came back short.
				if (!loading && !lastPage) {
					currPage++;
					loadData(currPage);
				}
			}
		});
	}

	/**
	 * What 0 is the only message handled, and it is sent after every reply that passes the page
	 * check.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(mProjects.size() == 0){
					mPullRefreshListView.setVisibility(View.GONE);
					emtpylayout.setVisibility(View.VISIBLE);
				}else{
					mPullRefreshListView.setVisibility(View.VISIBLE);
					emtpylayout.setVisibility(View.GONE);
				}
			}
		}
	};
	

	private void loadData(final int currPage) {
		Log.e("tst", "加载数据page="+currPage);
		// Assigning the field first marks this request as the one whose reply counts.
		this.currPage = currPage;
		loading = true;
		KMHttpLib.my_publish_xuan(((Activity) mContext).getApplication(), currPage, pagesize, category,new KMHttpLibResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.e("tst", response.toString()+"--------------取消进度条---------------");
				if (currPage != ProjectMainFragmentProg.this.currPage) {
					return; // a later page answering after a pull-down went back to page 1
				}
				loading = false;
				isFirst = true;
				LoaDingDialog.dismissProcess();
				try {
					if (response.optBoolean("success")) {
						// Page 1 replaces the list, and later pages append to it.
						if(ProjectMainFragmentProg.this.currPage == 1){
							mProjects.clear();
						}
						// If "data" is absent or not an object, or "projects" is missing or empty,
						// nothing is added, and the empty layout appears when the list is still empty.
						if (response.optJSONObject("data") != null) {
							JSONArray projectArray = response.optJSONObject("data").optJSONArray("projects");
							if(projectArray != null && projectArray.length()>0){
								for (int i = 0; i < projectArray.length(); i++) {
									JSONObject itemJson=projectArray.getJSONObject(i);
									Project project=new Project();
									project.name=itemJson.optString("title");
									project.code=itemJson.optString("code");
									project.createTime=itemJson.optString("created_at");
									project.tasks_doned=itemJson.optInt("tasks_doned");
									project.tasks=itemJson.optInt("tasks");
									project.waitPay=itemJson.optInt("tasks_newed");
									project.waitCheck=itemJson.optInt("waitCheck");
									project.days = itemJson.optInt("days");
									project.finishPer=itemJson.optInt("progress");
									project.budget=itemJson.optString("budget");
									project.opt_time=itemJson.optString("opt_time");
									project.state=itemJson.optInt("state");
									project.pushing=itemJson.optString("pushing");
									project.remarks=itemJson.optString("remarks");
									project.type=itemJson.optString("type");
									project.is_fee=itemJson.optString("is_fee");
									project.description=itemJson.optString("description");
									project.user_id=itemJson.optString("user_id");
									project.types=itemJson.optString("types");
									project.status=itemJson.optString("status");
									project.category=itemJson.optString("category");
									project.skills=itemJson.optString("skills");
									project.state_text=itemJson.optString("state_text");

									if (project.state_text == null || project.state_text.isEmpty()) {
										project.state_text = itemJson.optString("stateText");
									}
									project.price=itemJson.optString("price");

									project.deposit=itemJson.optInt("deposit");
									project.is_can_doc= itemJson.optString("is_can_doc");
									project.is_can_ui= itemJson.optString("is_can_ui");
									mProjects.add(project);
								}
							}
						}
						// With pagesize 10, page 2 leaving 17 projects gives 17 < 20, so lastPage
						// is true; exactly 20 keeps paging. A reply without success leaves
						// lastPage unchanged.
						lastPage = mProjects.size() < currPage * pagesize;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
				// Hands the list to the adapter again after the visibility switch is queued.
				mAdapter.setDatas(mProjects);
				mPullRefreshListView.onRefreshComplete();
			}
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				LogUtil.d(TAG, "进入此方法onFailure()");
				if (currPage == ProjectMainFragmentProg.this.currPage) {
					loading = false;
					// When page 3 fails, currPage drops to 2, so the next time the last item
					// becomes visible page 3 is requested again. Page 1 is never decremented below
					// 1.
					if (currPage > 1) {
						ProjectMainFragmentProg.this.currPage--; // the failed page is asked for again
					}
				}
				mPullRefreshListView.onRefreshComplete();
				LoaDingDialog.dismissProcess();
			}
		});
	}
}
