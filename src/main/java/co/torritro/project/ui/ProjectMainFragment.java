/*
 * Shows the projects fetched page by page through KMHttpLib.my_publish in a pull-to-refresh list,
 * and swaps in an empty layout when nothing is loaded. onCreateView builds and wires the view only
 * once, then asks for page 1. Pulling down restarts from page 1, and scrolling to the last row
 * asks for the next page. loadData records the requested page in currPage and sets loading, and
 * its callback ignores any reply whose page is no longer currPage. A current successful reply
 * turns each JSON entry into a Project in the shared mProjects list, recomputes lastPage, hands
 * the list to the adapter and queues a message for the handler, which picks the list or the empty
 * layout.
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

public class ProjectMainFragment extends BaseFragment {
    private static final String TAG = "ProjectMainFragment";

    private boolean isFirst = true;

    private ImageView titleRefreshImage;
    private RotateAnimation animation;

    private Context mContext;

    private View rootView;

    private PullToRefreshListView mPullRefreshListView;// 下拉刷新

    private List<Project> mProjects;

    /**
     * Page numbers start at 1. currPage holds the page of the newest request, except after a
     * failed reply steps it back; it is moved by loadData, the pull-down listener, the last-row
     * listener and onFailure.
     */
    private int currPage = 1;
    /**
     * Rows asked for per request. It is also the threshold for lastPage, since a full result on
     * page n holds n * pagesize rows.
     */
    private int pagesize = 10;
    // True while a page request is pending, and once a page came back with fewer than pagesize
    // rows.
    private boolean loading, lastPage;
    private LinearLayout offlineBanner;
    private LinearLayout emtpylayout;
    private ListView actualListView;

    /**
     * Acts only on what == 0, which is sent at the end of each current onSuccess: an empty
     * mProjects hides the list and shows the empty layout, otherwise the reverse.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mProjects.size() == 0) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    emtpylayout.setVisibility(View.VISIBLE);
                } else {
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                    emtpylayout.setVisibility(View.GONE);
                }
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the loading dialog and the adapter, and cast to Activity in loadData to reach
        // the Application, so it must be the Activity passed in here.
        mContext = activity;
    }

    private ProjectListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so setup and the first request
        // happen only once, and the loaded rows and paging state stay when the view is shown
        // again.
        if (rootView == null) {
            Log.e("tst", "进来几次");
            rootView = inflater.inflate(R.layout.activity_project_main_mypublished, container, false);
            initView();
            initVaule();
            initEvent();
            LoaDingDialog.showProcess(mContext);
            loadData(currPage);

        }
        // A kept view may still hang on its earlier parent, and a View can have only one parent,
        // so it is detached before the container adds it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            Log.e("tst", "进来几次");
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        offlineBanner = (LinearLayout) rootView.findViewById(R.id.un_interNet);
        emtpylayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
        // BOTH enables both pull gestures, but pull-up only stops the indicator; further pages
        // come from the last-row listener instead.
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

    /**
     * Must run after initView because it uses mPullRefreshListView. mProjects is the list that
     * loadData's callback fills and passes to setDatas again after each reply.
     */
    private void initVaule() {
        mProjects = new ArrayList<Project>();
        mAdapter = new ProjectListAdapter(mContext);
        mPullRefreshListView.setAdapter(mAdapter);
        mAdapter.setDatas(mProjects);// 设置数据
    }

    private void initEvent() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is cleared and the adapter notified before the request, so old rows
                // vanish at once. lastPage keeps its old value until the reply for page 1
                // recomputes it.
                LoaDingDialog.showProcess(mContext);
                currPage = 1; // 跳到第一页
                mProjects.clear();
                mAdapter.notifyDataSetChanged();
                loadData(currPage);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullRefreshListView.onRefreshComplete();
            }
        });

        // 设置到最后一个item滑动加载更多
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Runs each time the last row comes into view and requests the next page, which is
                // appended to what is shown, unless a page is pending or the last one came back
                // short.
                if (!loading && !lastPage) {
                    // currPage is advanced before the call. If that page fails, onFailure steps it
                    // back so that the next scroll asks for the same page.
                    currPage++; // 页加1
                    loadData(currPage);
                }
            }
        });
    }

    /**
     * 请求网络加载数据
     */
    private void loadData(final int page) {
        Log.e("tst", "加载数据page=" + page);
        // Setting currPage here lets both callbacks tell a stale reply from the newest one.
        // loading keeps the last-row listener from sending a second request meanwhile.
        currPage = page;
        loading = true;
        KMHttpLib.my_publish(((Activity) mContext).getApplication(), page, pagesize, new KMHttpLibResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.e("tst", response.toString() + "--------------取消进度条---------------");
                if (page != currPage) {
                    return; // a later page answering after a pull-down went back to page 1
                }
                loading = false;
                isFirst = true;

                LoaDingDialog.dismissProcess();
                    try {

                        if (response.optBoolean("success")) {
                            // Page 1 replaces the list rather than appending to it, so the list
                            // holds only the newest first page.
                            if (currPage == 1) {
                                mProjects.clear();
                            }
                            // optJSONObject returns null for a missing data or one that is not an
                            // object, so such a response adds nothing.
                            if (response.optJSONObject("data") != null) {
                                JSONArray projectArray = response.optJSONObject("data").optJSONArray("projects");
                                if (projectArray != null && projectArray.length() > 0) {
                                    for (int i = 0; i < projectArray.length(); i++) {
                                        // getJSONObject throws JSONException when an entry is not
                                        // an object. The catch below then keeps the rows already
                                        // added but skips the lastPage update for this reply.
                                        JSONObject itemJson = projectArray.getJSONObject(i);
                                        Project project = new Project();
                                        // Missing keys give "" from optString and 0 from optInt.
                                        // Some fields read keys with other names: name from title,
                                        // waitPay from tasks_newed, finishPer from progress.
                                        project.name = itemJson.optString("title");
                                        project.code = itemJson.optString("code");
                                        project.createTime = itemJson.optString("created_at");
                                        project.tasks_doned = itemJson.optInt("tasks_doned");
                                        project.tasks = itemJson.optInt("tasks");
                                        project.waitPay = itemJson.optInt("tasks_newed");
                                        project.waitCheck = itemJson.optInt("waitCheck");
                                        project.days = itemJson.optInt("days");
                                        project.finishPer = itemJson.optInt("progress");
                                        project.budget = itemJson.optString("budget");
                                        project.opt_time = itemJson.optString("opt_time");
                                        project.state = itemJson.optInt("state");
                                        project.pushing = itemJson.optString("pushing");

                                        project.remarks = itemJson.optString("remarks");
                                        project.type = itemJson.optString("type");

                                        project.is_fee = itemJson.optString("is_fee");

                                        project.description = itemJson.optString("description");
                                        project.user_id = itemJson.optString("user_id");
                                        project.types = itemJson.optString("types");
                                        project.status = itemJson.optString("status");
                                        project.category = itemJson.optString("category");
                                        project.skills = itemJson.optString("skills");
                                        project.state_text = itemJson.optString("state_text");
                                        // An empty state_text falls back to the key stateText, so
                                        // either spelling from the server fills the field.
                                        if (project.state_text == null || project.state_text.isEmpty()) {
                                            project.state_text = itemJson.optString("stateText");
                                        }

                                        project.price = itemJson.optString("price");
                                        project.deposit = itemJson.optInt("deposit");
                                        project.invoice = itemJson.optInt("invoice");
                                        project.invoiceCost = itemJson.optInt("invoice_cost");
                                        project.is_can_doc = itemJson.optString("is_can_doc");
                                        project.is_can_ui = itemJson.optString("is_can_ui");
                                        mProjects.add(project);

                                    }
                                }
                            }
                            // Worked example: on page 3 with pagesize 10, a full list holds 30
                            // rows. With 27 rows lastPage becomes true and paging stops. With 30
                            // it stays false and the next scroll asks for page 4, which ends
                            // paging if it adds fewer than 10 rows.
                            lastPage = mProjects.size() < currPage * pagesize;
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                // The message is only queued, so the handler runs after setDatas and
                // onRefreshComplete below. A reply with success false also reaches here, with the
                // list unchanged.
                handler.sendEmptyMessage(0);
                mAdapter.setDatas(mProjects);// 设置数据
                mPullRefreshListView.onRefreshComplete(); // 完成刷新
            }

            public void onStart() {

            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                LogUtil.d(TAG, "进入此方法onFailure()");
                // Only a failure of the newest request clears loading and steps currPage back, and
                // page 1 is never stepped below 1. Example: page 3 fails, currPage becomes 2, and
                // the next last-row view asks for page 3 again.
                if (page == currPage) {
                    loading = false;
                    if (page > 1) {
                        currPage--; // the failed page is asked for again
                    }
                }
                // These run even for a stale failure, so the indicator and the dialog close
                // whichever request failed.
                mPullRefreshListView.onRefreshComplete();
                LoaDingDialog.dismissProcess();
            }

        });

    }

}
