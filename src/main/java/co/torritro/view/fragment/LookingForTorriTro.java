/*
 * Shows a paged list of the user's projects of one type, fetched ten at a time inside a
 * pull-to-refresh scroll view. Pull-down, taps on either title area and several local broadcasts
 * reset to page 1 and reload, while pull-up requests the next page and appends it. Each successful
 * response fills the shared mProjects list and hands it to the adapter. A Handler message then
 * switches between the empty state and the list, sets the count labels and scrolls to the top,
 * unless the load came from pull-up. Offline and online broadcasts swap the list for a banner and
 * back, but only after onCreateView has bound the views.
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

public class LookingForTorriTro extends Fragment
{
    /**
     * Whether the floating title bar counts as shown; onMove and the touch listener both read and
     * set it.
     */
    private boolean isShow = false;
    /**
     * True only while the latest load came from pull-up; the handler reads it to skip the
     * empty-state check and the scroll reset.
     */
    private boolean isPullUp = false;
    /**
     * The one list given to the adapter after each response; page-1 loads clear it, and later
     * pages append to it.
     */
    private List<Project> mProjects;
    private ProjectListAdapter mAdapter;
    private myListview mlist;

    private PullToRefreshScrollView scview;
    private View epView;
    private ScrollView myscrollview;
    /**
     * False from an offline broadcast until an online broadcast or a banner tap with network;
     * onMove only shows the title or keeps its state while this is true.
     */
    private boolean isinternet = true;
    private View offlineBanner;
    private View titleView;
    private TextView count_fast;
    private TextView count_fasts;
    private String type_ = "quickService";
    /**
     * One-based page number. Pull-up increments it before loading and resets set it to 1, so after
     * pages 1 and 2 have loaded it is 2, and the next pull-up requests page 3.
     */
    private int currPage = 1;
    private int pagesize = 10;
    private myRLayout myRLayout;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh action and the two create/join actions below do the same thing: leave
            // pull-up mode and reload page 1, whose success clears mProjects before refilling it.
            if (intent.getAction().equals("refreshss"))
            {
                isPullUp=false;
                currPage=1;
                loadData(currPage, type_);

            } else if (intent.getAction().equals("com.torritro.add_groups") || intent.getAction().equals("rapid_development_created"))
            {
                isPullUp=false;
                currPage=1;
                loadData(currPage, type_);

            } else if (intent.getAction().equals("com.torritro.unInternet"))
            {
                // offlineBanner is null until onCreateView runs, so connectivity broadcasts that
                // arrive earlier are ignored.
                if (offlineBanner != null)
                {
                    isinternet = false;
                    titleView.setVisibility(View.GONE);
                    offlineBanner.setVisibility(View.VISIBLE);
                    scview.setVisibility(View.GONE);
                    LoaDingDialog.dismissProcess();
                    // The tap does nothing without network; with network it shows the loading
                    // dialog and sends the add_groups action, which this same receiver answers by
                    // reloading page 1.
                    offlineBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtil.isNetworkAvailable(getActivity()))
                            {
                                LoaDingDialog.showProcess(getActivity());
                                isinternet = true;
                                Intent intents = new Intent();
                                intents.setAction("com.torritro.add_groups");
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intents);
                            }
                        }
                    });
                }
            } else if (intent.getAction().equals("com.torritro.hasInternet"))
            {
                if (offlineBanner != null)
                {
                    // Coming back online shows the list again but does not reload it and leaves
                    // titleView hidden.
                    isinternet = true;
                    offlineBanner.setVisibility(View.GONE);
                    scview.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate rather than with the view, so it stays active
        // across view recreation until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshss");
        intentFilter.addAction("com.torritro.unInternet");
        intentFilter.addAction("com.torritro.hasInternet");
        intentFilter.addAction("com.torritro.add_groups");
        intentFilter.addAction("rapid_development_created");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // getInstance resolves to the application context, so this reaches the same manager the
        // receiver was registered with in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);

    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_looking_for_torritro_scro2, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // initview binds the views and also starts the first load, so a request is already in
        // flight when this method returns.
        initview(view, inflater);

        myRLayout=(myRLayout) view.findViewById(R.id.layout_sssssssss);
        // A positive offset shows the title once, zero keeps the current state, and a negative
        // offset hides it if shown. For offsets 5, 0 and -3 the title is shown, stays shown, then
        // hides. The negative branch does not check isinternet.
        myRLayout.setMoveListener(new getMove() {
            @Override
            public void onMove(float scrollOffset) {
                if (scrollOffset>0&&!isShow&&isinternet)
                {
                    titleView.setVisibility(View.VISIBLE);
                    isShow=true;
                }else if (scrollOffset==0&&isinternet)
                {

                    if (isShow)
                    {
                        titleView.setVisibility(View.VISIBLE);
                        isShow = true;
                    } else
                    {
                        titleView.setVisibility(View.GONE);
                        isShow = false;
                    }
                }else if (isShow&&scrollOffset<0)
                {
                    titleView.setVisibility(View.GONE);
                    isShow = false;
                }
            }
        });
        return view;
    }

    float scrollOffset;
    /**
     * Must run before any response arrives, because the load callbacks use mAdapter, scview and
     * the views found here.
     */
    public void initview(View view, LayoutInflater inflater) {
        mProjects = new ArrayList<Project>();
        mAdapter = new ProjectListAdapter( getActivity());
        mlist = (myListview) view.findViewById(R.id.my_list);

        count_fast = (TextView) view.findViewById(R.id.count_fast);
        count_fasts = (TextView) view.findViewById(R.id.count_fasts);
        offlineBanner = view.findViewById(R.id.un_interNet);

        scview = (PullToRefreshScrollView) view.findViewById(R.id.sc);
        myscrollview=scview.getRefreshableView();
        epView = view.findViewById(R.id.layoutempty);
        epView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyhitDlog dialog = new MyhitDlog(getActivity());
                dialog.show();
            }
        });
        // Tapping either title area behaves like a pull-down: page 1 is reloaded and the list is
        // rebuilt from scratch.
        view.findViewById(R.id.layout_for_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPullUp = false;
                currPage = 1;
                mProjects.clear();
                loadData(currPage, type_);
            }
        });
        titleView = view.findViewById(R.id.layout_titles);
        titleView.setVisibility(View.GONE);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPullUp = false;
                currPage = 1;
                mProjects.clear();
                loadData(currPage, type_);
            }
        });
        // BOTH enables the pull-down and pull-up gestures that the listener below turns into
        // page-1 reloads and next-page loads.
        scview.setMode(PullToRefreshBase.Mode.BOTH);
        mlist.setAdapter(mAdapter);

        scview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isPullUp = false;
                currPage = 1;
                mProjects.clear();
                loadData(currPage, type_);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // isPullUp makes the handler skip the empty-state check and scroll-to-top, so
                // appending a page keeps the user's position.
                isPullUp = true;
                currPage++;
                loadData(currPage, type_);

            }
        });
        // Records the scroll Y at the first move of each gesture and compares later moves against
        // it. It returns false, so the scroll view still handles the touch itself.
        scview.setOnTouchListener(new View.OnTouchListener() {
            private int ScrollY_Up, First_ScrollY_Move, ScrollY_Move, Cha;
            boolean isFirst = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        if (isFirst)
                        {
                            First_ScrollY_Move = v.getScrollY();
                            isFirst = false;
                        }

                        ScrollY_Move = v.getScrollY();

                        Cha = ScrollY_Move - First_ScrollY_Move;//滚动差值

                        // Starting at 300 and moving to 520 gives Cha 220 and takes this branch.
                        // Moving back to 100 instead takes the next branch, because the first
                        // value is larger. Both branches hide the title.
                        if (First_ScrollY_Move < ScrollY_Move || Cha > 200)
                        {
                            titleView.setVisibility(View.GONE);
                            Log.e("tst", "进入第1类的隐藏");
                        }
                        else if (First_ScrollY_Move > ScrollY_Move
                                || Cha < -200 || ScrollY_Move < 150)
                        {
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

                        // Cleared on finger lift so the next gesture takes a fresh baseline.
                        isFirst = true;

                        if (ScrollY_Up == 0) {
                            titleView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        // Requests currPage, which is 1 when the fragment is first created.
        loadData(currPage, type_);
    }

    /**
     * The page argument is captured by the callbacks, so each response is checked against the page
     * it asked for even if currPage has moved on.
     */
    private void loadData(int page, String type) {
        Log.e("tst", "加载数据page=" + page);
        // Keeps currPage in step with the page actually requested, since the next pull-up asks for
        // the page after it.
        currPage = page;
        KMHttpLib.my_publish_xuan(getActivity().getApplication(), page, pagesize, type,  new KMHttpLibResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("tst",response.toString()+"--------------取消进度条---------------");
                LoaDingDialog.dismissProcess();
                try {
                // If the success flag is false or missing, mProjects keeps its contents, yet the
                // handler message and adapter update below still run.
                if(response.optBoolean("success")){
                    // A retry after onFailure can still bring the page.
                    currPage = page;
                    // Page 1 replaces the list and later pages append to it; a pull-up for page 3
                    // adds up to ten items after the twenty already shown.
                    if (page == 1) {
                        mProjects.clear();
                    }

                    // optString returns an empty string for a missing key, so an absent data
                    // field, or an empty or missing projects array, adds nothing.
                    if(!TextUtils.isEmpty(response.optString("data"))){
                        JSONArray projectArray=response.optJSONObject("data").optJSONArray("projects");
                        if(projectArray!=null&&projectArray.length()>0){
                            for(int i=0;i<projectArray.length();i++){
                                JSONObject itemJson=projectArray.getJSONObject(i);
                                Project project = new Project();


                                // The opt getters return an empty string or 0 for missing fields,
                                // so a partial item still becomes a Project.
                                project.name=itemJson.optString("title");
                                project.code=itemJson.optString("code");
                                project.createTime=itemJson.optString("created_at");
                                project.tasks_doned=itemJson.optInt("tasks_doned");
                                project.tasks=itemJson.optInt("tasks");

                                project.waitPay=itemJson.optInt("tasks_newed");
                                project.waitCheck=itemJson.optInt("waitCheck");
                                project.days=itemJson.optInt("days");
                                project.finishPer=itemJson.optInt("progress");
                                project.budget=itemJson.optString("budget");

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
                                // Falls back to the camelCase key when the snake_case one is empty
                                // or absent.
                                if (project.state_text==null||project.state_text.isEmpty())
                                    project.state_text=itemJson.optString("stateText");
                                project.price=itemJson.optString("price");
                                project.deposit=itemJson.optInt("deposit");
                                project.opt_time=itemJson.optString("opt_time");
                                project.is_can_doc=itemJson.optString("is_can_doc");
                                project.is_can_ui=itemJson.optString("is_can_ui");

                                mProjects.add(project);

                            }
                        }
                    }
                    // countks changes only for a positive total. A total of 37 becomes the text
                    // "37", while zero or a missing extra leaves the previous text, which is null
                    // before the first positive total.
                    if(!TextUtils.isEmpty(response.optString("extra"))){
                        long total=response.optJSONObject("extra").optLong("total");
                        if(total>0){
                            countks=total+"";
                        }
                    }
                }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The message is handled on a later turn of the looper, so setDatas and
                // onRefreshComplete below run before the visibility switch.
                handler.sendEmptyMessage(0);
                mAdapter.setDatas(mProjects);
                scview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                LoaDingDialog.showProcess(getActivity());
            }

            // If pull-up raised currPage from 2 to 3 and page 3 fails, currPage drops back to 2.
            // When another load has already changed currPage, it is left alone.
            @Override
            public void onFailure(JSONObject errorResponse) {
                // The next pull-up asks for the failed page again, and the adapter shows mProjects
                // as the reload left it. The empty state is not touched.
                if (currPage == page) {
                    currPage = page - 1;
                }
                mAdapter.setDatas(mProjects);
                scview.onRefreshComplete();
                LoaDingDialog.dismissProcess();
            }
        });
    }

    /**
     * Text for both count labels, holding the last positive total the server reported.
     */
    private String countks;
    /**
     * Handles only what 0. Pull-up loads skip it entirely. Otherwise it shows the empty state or
     * the list, hides the title either way, and scrolls back to the top.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (isPullUp) {
                } else {
                    if (mProjects.size() == 0) {
                        epView.setVisibility(View.VISIBLE);
                        mlist.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                    } else {
                        epView.setVisibility(View.GONE);
                        mlist.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.GONE);
                        count_fast.setText(countks);
                        count_fasts.setText(countks);
                    }
                    myscrollview.smoothScrollTo(0,0);
                }
            }
        };
    };



}
