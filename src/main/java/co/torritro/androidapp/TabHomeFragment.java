/*
 * Shows a pull-to-refresh list of requirements fetched page by page from the server, with an
 * empty-state layout, an offline banner and a refresh button. Every reload path ends in loadData.
 * The refresh button and the offline banner do not call it directly: they send the
 * com.torritro.add_groups local broadcast, and mReceiver catches it, clears the list and calls
 * loadData. Pull-down calls loadData directly. The response goes through parseList, which fills
 * the shared list field. A handler message then swaps between the list and the empty layout.
 */
package co.torritro.androidapp;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.NetworkUtil;
import co.torritro.client.R;
import co.torritro.rongyun.views.LoaDingDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHomeFragment extends Fragment implements ShowFirstCallback {
    private static final String TAG = "TabHomeFragment";
    /**
     * This is the one backing list the adapter holds, so it is only ever cleared or added to in
     * place and never replaced. Each change is followed by notifyDataSetChanged.
     */
    ArrayList<RequirementInfo> list = new ArrayList<RequirementInfo>();


    private PullToRefreshListView pullRefreshListView;
    ListView actualListView;
    RequirementAdapter adapter;
    /**
     * Page size sent with every request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Blocks repeat taps on the refresh button until a load ends; onSuccess and onFailure set it
     * back to true.
     */
    private boolean canRefresh = true;

    /**
     * Page number that loadData sends. Pull-down resets it to 1, but a reload through the
     * broadcast reuses whatever value it already holds.
     */
    private int nextPageIndex = 1;

    private LinearLayout emptyLayout;
    private LinearLayout offlineBanner;
    private ImageView refreshBtn;

    /**
     * Message 0 shows emptyLayout when the list has no items and shows the list otherwise.
     * parseList posts it after each successful parse. The handler is created without a Looper, so
     * it runs on the thread that built the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (list.size() == 0) {
                    pullRefreshListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    pullRefreshListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 下面是监听
         */
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered here and removed in onDestroy, so it lives longer than the
        // view and can fire before onCreateView has run.
        intentFilter.addAction("com.torritro.add_groups");
        intentFilter.addAction("com.kuai.set_empty_Message");
        intentFilter.addAction("com.torritro.set_Last_Message");
        intentFilter.addAction("com.torritro.unInternet");
        intentFilter.addAction("com.torritro.hasInternet");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across calls, so listeners, the adapter and the first load
        // are set up only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tab_fragment_home, null);

            offlineBanner = (LinearLayout) view.findViewById(R.id.un_interNet);

            refreshBtn = (ImageView) view.findViewById(R.id.refresh);
            view.findViewById(R.id.backs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap is ignored until the current request ends. With no network
                    // nothing happens, and the flag stays true.
                    if (canRefresh) {
                        if (NetworkUtil.isNetworkAvailable(getActivity())) {
                            LoaDingDialog.showProcess(getActivity());
                            Intent intent = new Intent();
                            intent.setAction("com.torritro.add_groups");
                            // The reload goes through mReceiver, which empties the list before
                            // fetching.
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            canRefresh = false;
                        }
                    }
                }
            });
            pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
            pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Starting again from page 1 means the list is emptied and redrawn blank
                    // first, so the loading dialog shows over an empty list until the response
                    // arrives.
                    nextPageIndex = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    LoaDingDialog.showProcess(getActivity());
                    refreshProcess();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    nextPageIndex++;
                    refreshProcess();
                }
            });

            pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                    //do nothing
                }
            });

            actualListView = pullRefreshListView.getRefreshableView();
            registerForContextMenu(actualListView);

            // The adapter wraps the same list field, so what parseList adds or clears shows up
            // once notifyDataSetChanged runs.
            if (adapter == null) {
                adapter = new RequirementAdapter(list, getActivity(), this);
            }
            actualListView.setAdapter(adapter);

            LoaDingDialog.showProcess(getActivity());
            // The first fetch uses nextPageIndex as initialised, which is 1.
            loadData();

        }
        // A cached view returned from an earlier call may still be attached to its old container.
        // A View can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            Log.e("tst", "进来几次");
            parent.removeView(view);
        }
        return view;
    }


    /**
     * Requests page nextPageIndex with PAGE_SIZE items and does nothing while the fragment is
     * detached. Both callbacks set canRefresh back to true, end the pull-to-refresh animation and
     * close the loading dialog.
     */
    private void loadData() {
        Activity act = getActivity();
        if (act != null) {
            KMHttpLib.getRequirementList(getActivity().getApplication(), nextPageIndex, PAGE_SIZE, new KMHttpLibResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    canRefresh = true;
                    Log.e("tst", "onSuccess==" + response.toString() + "当前的页数" + nextPageIndex);
                    // The return value is ignored here, because parseList does its work by
                    // changing the list field.
                    parseList(response);
                    pullRefreshListView.onRefreshComplete();
                    LoaDingDialog.dismissProcess();
                }

                @Override
                public void onStart() {
                    Log.e("tst", "onStart==");
                }

                @Override
                public void onFailure(JSONObject errorResponse) {
                    Log.e("tst", "onFailure==");
                    if (errorResponse != null) {
                        Log.e("tst", "onFailure==" + errorResponse.toString());
                    }
                    canRefresh = true;
                    LoaDingDialog.dismissProcess();
                    // act, not getActivity(), which is null once the fragment is detached.
                    Toast.makeText(act, "返回的数据失败", Toast.LENGTH_SHORT).show();
                    pullRefreshListView.onRefreshComplete();
                }

            });
        }
    }


    /**
     * Expects a response shaped like {success, data: {develop or tasks: [...]}}. If success is not
     * the text "true", the list is left as it was. A non-empty develop array replaces the list
     * with items marked developing. Otherwise the tasks entries are appended with developing set
     * to false, without clearing the list first. A missing key throws JSONException, which is
     * printed, and any items already added stay in the list.
     */
    private ArrayList<RequirementInfo> parseList(JSONObject response) {
        try {
            String result = response.getString("success");
            if ("true".equals(result)) {
                JSONObject data = response.getJSONObject("data");
                JSONArray array = data.getJSONArray("develop");
                // Example: a develop array of 3 items leaves a list of exactly those 3. An empty
                // develop array plus 5 tasks adds 5 items to whatever the list already held.
                if (array != null && array.length() > 0) {
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = (JSONObject) array.get(i);
                        RequirementInfo requirementInfo = new RequirementInfo();
                        // The opt getters return defaults for missing fields instead of throwing,
                        // so one incomplete item does not abort the parse.
                        requirementInfo.title = jo.optString("title");
                        requirementInfo.lang = jo.optString("skills");
                        requirementInfo.cost = jo.optString("price");
                        requirementInfo.limit = jo.optString("days");
                        requirementInfo.code = jo.optString("code");
                        requirementInfo.spare = jo.optBoolean("spare");
                        requirementInfo.is_accept = jo.optInt("is_accept");
                        requirementInfo.type = jo.optString("type");
                        requirementInfo.types = jo.optString("types");
                        requirementInfo.budget = jo.optString("budget");
                        requirementInfo.is_can_doc = jo.optString("is_can_doc");
                        requirementInfo.is_can_ui = jo.optString("is_can_ui");
                        requirementInfo.description = jo.optString("description");
                        requirementInfo.tip_msg = jo.optString("tip_msg");
                        requirementInfo.developing = true;
                        list.add(requirementInfo);
                    }
                    // The posted message runs after this method returns, so the list-or-empty
                    // switch takes effect on a later turn of the message loop.
                    handler.sendEmptyMessage(0);
                    adapter.notifyDataSetChanged();
                } else {
                    array = data.getJSONArray("tasks");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = (JSONObject) array.get(i);
                        RequirementInfo requirementInfo = new RequirementInfo();
                        requirementInfo.title = jo.optString("title");
                        requirementInfo.lang = jo.optString("skills");
                        requirementInfo.cost = jo.optString("price");
                        requirementInfo.limit = jo.optString("days");
                        requirementInfo.code = jo.optString("code");
                        requirementInfo.spare = jo.optBoolean("spare");
                        requirementInfo.is_accept = jo.optInt("is_accept");
                        requirementInfo.type = jo.optString("type");
                        requirementInfo.tip_msg = jo.optString("tip_msg");
                        requirementInfo.types = jo.optString("types");
                        requirementInfo.budget = jo.optString("budget");
                        requirementInfo.is_can_doc = jo.optString("is_can_doc");
                        requirementInfo.is_can_ui = jo.optString("is_can_ui");
                        requirementInfo.description = jo.optString("description");
                        requirementInfo.developing = false;
                        list.add(requirementInfo);
                    }
                    handler.sendEmptyMessage(0);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * refresh
     */
    private void refreshProcess() {
        loadData();
    }


    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is reloaded only while the fragment is attached. It is emptied and redrawn
            // before the fetch starts.
            if (intent.getAction().equals("com.torritro.add_groups")) {
                Activity act = getActivity();
                if (act != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    LoaDingDialog.showProcess(getActivity());
                    // nextPageIndex is not reset on this path, so the request asks for the page
                    // that was last set.
                    loadData();
                }
            } else if (intent.getAction().equals("com.torritro.unInternet")) {
                // offlineBanner is null until the view is first created, so the banner is
                // skipped before then.
                if (offlineBanner != null) {
                    LoaDingDialog.dismissProcess();
                    offlineBanner.setVisibility(View.VISIBLE);
                    // This listener is replaced each time an unInternet broadcast arrives. When a
                    // tap finds the network back, it sends add_groups, which comes back into this
                    // receiver's first branch.
                    offlineBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                                LoaDingDialog.showProcess(getActivity());
                                Intent intent = new Intent();
                                intent.setAction("com.torritro.add_groups");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);//刷新data
                            }
                        }
                    });
                }
            } else if (intent.getAction().equals("com.torritro.hasInternet")) {
                if (offlineBanner != null) {
                    // Hiding the banner does not trigger a reload. The user still has to refresh.
                    offlineBanner.setVisibility(View.GONE);
                }
            }


        }
    };

    static final int MENU_MANUAL_REFRESH = 0;
    static final int MENU_DISABLE_SCROLL = 1;
    static final int MENU_SET_MODE = 2;
    static final int MENU_DEMO = 3;


    @Override
    public void showFirst() {
        // actualListView is only set in onCreateView, so this must not be called before the view
        // exists.
        actualListView.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog that a load still in progress left open, then removes the
        // receiver registered in onCreate.
        LoaDingDialog.dismissProcess();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
