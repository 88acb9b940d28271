/*
 * Shows the details of either a task or a request, choosing the mode by whether the launching
 * intent carries a "type" extra. onCreate reads the code, group ID and title extras and binds the
 * views through initView, then fetches data with KMHttpLib. The success callbacks parse the JSON
 * into taskInfo, plus a Project in request mode, and pass it to setTaskValues or setRequestValues,
 * which fill the same layout and show or hide buttons. The isRequest and taskCode values fixed in
 * onCreate steer every later reload, whether it comes from pull-to-refresh or the local
 * "pay_successed" broadcast. The buttons open web pages or a chat screen, and the chat screen
 * needs taskInfo from a successful load whose group_state is 1.
 */
package co.torritro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.app.views.SaundProgressBar;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.bean.Project;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pager.ConversationActivity;
import pager.RequestConversationActivity;

/**
 * Acts as the click listener for its four buttons and as the pull-to-refresh listener; initView
 * registers it on each of them.
 */
public class TaskDetailsActivity extends TitleActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

    private TextView taskTitle;
    private TextView taskCosts;
    private TextView developmentTime;
    private TextView developmentLanguage;
    private TextView taskDescription;

    private TextView taskTitleLabel;
    private TextView taskCostsLabel;
    private TextView developmentTimeLabel;
    private TextView developmentLanguageLabel;

    private TextView taskInvoice;
    private TextView taskSettlement;
    private TextView taskSettlementLabel;

    private TextView taskStatus;
    private SaundProgressBar taskProgress;
    /**
     * Set from the "code" extra. It is the key for every fetch and is appended to the path of each
     * web page that onClick opens.
     */
    private String taskCode;
    private Button enterChatRoom;
    private Button payButton;
    private Button feeListButton;
    private Button ctoListButton;
    /**
     * groupID and titleExtra come straight from the intent and may be null; enterChatRoom uses
     * them only when taskCode is non-null as well.
     */
    private String groupID;
    private String titleExtra;
    /**
     * True when the intent had a "type" extra. It picks request or task mode for loading,
     * reloading, the pay page and the chat screen.
     */
    private boolean isRequest = false;

    /**
     * Reloads the details for the current mode whenever a local broadcast with action
     * "pay_successed" arrives, from onCreate until onDestroy.
     */
    BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 得到action
            if (action.equals("pay_successed")) {
                reload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so a payment finished in the web page
        // reloads this screen even while another activity is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay_successed");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(paySuccessReceiver, filter);

        setContentView(R.layout.activity_task_details);
        Intent intent = getIntent();
        taskCode = intent.getStringExtra("code");
        groupID = intent.getStringExtra("groupID");
        titleExtra = intent.getStringExtra("title");
        // Only whether "type" is present matters; its value is never read.
        String type = intent.getStringExtra("type");

        if (type != null) {
            isRequest = true;
            // initView must run before any values are set, because setRequestValues and
            // setTaskValues write into the fields it binds.
            initView();
            // getExtras() is non-null here because a "type" extra was just found. A passed Project
            // is shown directly; the request is fetched by code too, for its group.
            Project project = (Project) intent.getExtras().get("proj");
            if (project != null) {
                setRequestValues(project);
            }
            loadRequestData(taskCode);
        } else {
            isRequest = false;
            initView();
            loadData(taskCode);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the local broadcast manager would
        // keep holding this receiver, and through it the activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(paySuccessReceiver);
        super.onDestroy();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // Runs first because it binds rightBtn and the header title that setTitle below writes to.
        initTitleView();

        taskTitle = findView(R.id.fragment_task_details_task_title);
        taskCosts = findView(R.id.fragment_task_details_task_costs);
        developmentTime = findView(R.id.fragment_task_details_development_time);
        developmentLanguage = findView(R.id.fragment_task_details_development_language);
        taskDescription = findView(R.id.fragment_task_details_task_description);

        // These are the row labels, not values; setRequestValues rewrites them in request mode.
        taskTitleLabel = findView(R.id.task_title);
        taskCostsLabel = findView(R.id.cost_);
        developmentTimeLabel = findView(R.id.task_time);
        developmentLanguageLabel = findView(R.id.task_langguage);

        taskInvoice = findView(R.id.fragment_task_details_invoice);
        taskSettlementLabel = findView(R.id.task_settlement);
        taskSettlement = findView(R.id.fragment_task_details_settlement);

        taskStatus = findView(R.id.fragment_task_details_task_status);
        taskProgress = findView(R.id.fragment_task_details_development_progress);
        enterChatRoom = findView(R.id.fragment_task_details_enter_chat_room);
        enterChatRoom.setOnClickListener(this);

        payButton = findView(R.id.fragment_task_details_pay);
        payButton.setOnClickListener(this);

        feeListButton = findView(R.id.fragment_task_details_feelist);
        feeListButton.setOnClickListener(this);

        ctoListButton = findView(R.id.fragment_task_details_ctolist);
        ctoListButton.setOnClickListener(this);

        // A drawable with empty bounds draws nothing, so its bounds are set to its intrinsic size
        // before the progress bar gets it as its indicator.
        Drawable indicator = getResources().getDrawable(R.drawable.progress_indicator);
        Rect bounds = new Rect(0, 0, indicator.getIntrinsicWidth(),
                indicator.getIntrinsicHeight());
        indicator.setBounds(bounds);
        taskProgress.setProgressIndicator(indicator);
        taskProgress.setVisibility(View.VISIBLE);

        setTitle(R.string.title_task_details);
        // The right header button is hidden; its listener only shows a toast.
        rightBtn.setVisibility(View.INVISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "click 日志", Toast.LENGTH_SHORT).show();

            }
        });

        // Pulling this scroll view calls onRefresh on this activity.
        PullToRefreshScrollView pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pullRefreshScrollView.setOnRefreshListener(this);


    }

    /**
     * 控件点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Each branch matches one of the four buttons registered in initView. The pay page depends
        // on the mode: request mode opens the deposit payment page and task mode opens the task
        // payment page. The fee list and CTO list pages are opened whatever the mode, but only
        // setRequestValues ever makes those buttons visible.
        if (v.getId() == R.id.fragment_task_details_enter_chat_room) {
            enterChatRoom(v);
        } else if (v.getId() == R.id.fragment_task_details_pay) {
            Intent intent = new Intent(this, ActivityForHtml.class);
            if (isRequest) {
                intent.putExtra("baseurl", "https://app.example/request-app-deposit-pay/" + taskCode);
                intent.putExtra("title", "支付意向金");
            } else {
                intent.putExtra("baseurl", "https://app.example/task-app-pay/" + taskCode);
                intent.putExtra("title", "支付");
            }
            startActivity(intent);
        } else if (v.getId() == R.id.fragment_task_details_ctolist) {
            Intent intent = new Intent(this, ActivityForHtml.class);
            intent.putExtra("baseurl", "https://app.example/request-app-ctolist/" + taskCode);
            intent.putExtra("title", "ExampleCo CTO");
            startActivity(intent);
        } else if (v.getId() == R.id.fragment_task_details_feelist) {
            Intent intent = new Intent(this, ActivityForHtml.class);
            intent.putExtra("baseurl", "https://app.example/request-app-feelist/" + taskCode);
            intent.putExtra("title", "费用支付");
            startActivity(intent);
        }

    }

    /**
     * 进入任务聊天室，传递相应数据
     *
     * @param view
     */
    private void enterChatRoom(View view) {
        // taskInfo is only filled by a successful loadData or loadRequestData response; until
        // then the room is treated as closed.
        if (taskInfo == null) {
            Toast.makeText(TaskDetailsActivity.this, "当前的任务聊天室没有开启", Toast.LENGTH_SHORT).show();
        } else {
            // group_state is parsed as an integer, and only 1 opens the chat. For example, "1"
            // starts the conversation screen and "0" shows the closed-room toast.
            if (Integer.parseInt(taskInfo.getGroup_state()) == 1) {
                Intent intent;
                if (isRequest) {
                    intent = new Intent(this, RequestConversationActivity.class);
                } else {
                    intent = new Intent(this, ConversationActivity.class);
                }
                // The intent extras are used only when all three are non-null. If any one is
                // missing, all three come from taskInfo, so the chat screen never gets a mix of
                // the two sources.
                if (!(taskCode == null || groupID == null || titleExtra == null)) {
                    intent.putExtra("code", taskCode);
                    intent.putExtra("groupID", groupID);
                    intent.putExtra("title", titleExtra);
                } else {
                    intent.putExtra("code", taskInfo.getCode());
                    intent.putExtra("groupID", taskInfo.getGroupid());
                    intent.putExtra("title", taskInfo.getTitle());
                }
                startActivity(intent);
                // The screen finishes after opening the chat, so pressing back from the chat does
                // not return here.
                finish();
            } else {
                Toast.makeText(TaskDetailsActivity.this, "当前的任务聊天室没有开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Re-fetches using the mode and code fixed in onCreate. The pay broadcast and pull-to-refresh
     * both call it.
     */
    private void reload() {
        if (isRequest) {
            loadRequestData(taskCode);
        } else {
            loadData(taskCode);
        }
    }

    @Override
    public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {

        reload();

        // The spinner stops after a fixed 1000 ms rather than when the fetch returns, so a slow
        // response can still redraw the views after the spinner is gone.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Null until a task or request response with success true arrives; it is replaced on each later
     * success.
     */
    private TaskDetailsInfo taskInfo;

    /***
     * 加载数据
     *
     * @param code 项目号
     */
    private void loadData(final String code) {
        Log.e("tst", "加载任务详情进来此方法");
        // Each call starts an independent request, and a later response overwrites whatever an
        // earlier one drew.
        KMHttpLib.getTaskInfo(getApplication(), code,
                new KMHttpLibResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(JSONObject errorResponse) {
                        Log.e("tst", "进入此方法onFailure()");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.e("tst", "详情页面数据" + response.toString());
                        // When success is false, taskInfo keeps its previous value and
                        // setTaskValues redraws that value, or does nothing if it is null.
                        // onFailure changes no views.
                        if (response.optBoolean("success")) {
                            // A fresh object replaces taskInfo, so no field keeps a value from an
                            // earlier load. Keys missing from the data give "" through optString
                            // and 0 through optInt.
                            taskInfo = new TaskDetailsInfo();
                            JSONObject dataJson = response.optJSONObject("data");
                            Log.e("tst", "详情页面数据" + dataJson.toString());
                            taskInfo.setGroup_state(dataJson.optString("group_state"));
                            taskInfo.setCode(dataJson.optString("code"));
                            taskInfo.setDescription(dataJson
                                    .optString("description"));
                            taskInfo.setGroupid(dataJson.optString("groupid"));
                            taskInfo.setProgress(dataJson.optString("progress"));
                            taskInfo.setTitle(dataJson.optString("title"));
                            taskInfo.setDay(dataJson.optString("days"));
                            taskInfo.setPrice(dataJson.optString("price"));
                            // invoice, invoice_cost, settlement_type and state are read as ints;
                            // setTaskValues turns them into text and button visibility.
                            taskInfo.setInvoice(dataJson.optInt("invoice"));
                            taskInfo.setInvoiceCost(dataJson
                                    .optInt("invoice_cost"));
                            taskInfo.setSettlementType(dataJson
                                    .optInt("settlement_type"));
                            taskInfo.setState(dataJson.optInt("state"));
                            taskInfo.setStateText(dataJson.optString("state_text"));

                            Log.e("tst", "详情页面数据封装好后" + taskInfo.toString());

                            JSONArray levelArray = dataJson
                                    .optJSONArray("levels");
                            Log.e("tst", levelArray + "数组的长度");
                            // The list is only set when the array is non-empty, so getList() can
                            // stay null. setTaskValues guards against that.
                            if (levelArray != null && levelArray.length() > 0) {

                                ArrayList<TaskDetailsLevel> arrayList = new ArrayList<TaskDetailsLevel>();
                                // Null entries in the array are skipped. setTaskValues shows only
                                // the skill_name of the first level.
                                for (int i = 0; i < levelArray.length(); i++) {
                                    JSONObject levelJson = levelArray
                                            .optJSONObject(i);
                                    if (levelJson != null) {
                                        TaskDetailsLevel level = new TaskDetailsLevel();
                                        level.setLevel(levelJson
                                                .optString("level"));
                                        level.setSkill_name(levelJson
                                                .optString("skill_name"));
                                        level.setId(levelJson.optString("id"));
                                        arrayList.add(level);
                                        Log.e("tst", arrayList.toString() + "数组的长度");
                                    }

                                    taskInfo.setList(arrayList);
                                }

                            }
                        }

                        setTaskValues();
                    }
                });
    }

    /**
     * Fetches request details. A response without success passes null, and setRequestValues then
     * leaves the views unchanged.
     */
    private void loadRequestData(final String requestCode) {
        KMHttpLib.getRequestInfo(getApplication(), requestCode, new KMHttpLibResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                Log.e("tst", "进入此方法onFailure()");
            }

            @Override
            public void onSuccess(JSONObject response) {
                Project project = null;
                if (response.optBoolean("success")) {
                    project = new Project();
                    JSONObject dataJson = response.optJSONObject("data");
                    // types starts empty so that the += below builds a comma-joined list of each
                    // entry's type_show. For example, entries "iOS" and "Web" give "iOS,Web", and
                    // a missing array leaves "".
                    project.types = "";
                    JSONArray types = dataJson.optJSONArray("request_type");
                    if (types != null) {
                        int len = types.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject typeJson = types.optJSONObject(i);
                            project.types += typeJson.optString("type_show");
                            // A comma goes after every entry except the last, so there is never a
                            // trailing separator.
                            if (i < len - 1) {
                                project.types += ",";
                            }
                        }
                    }

                    // Missing keys give 0 for the int fields and "" for the strings, and
                    // setRequestValues treats those as the default branches.
                    project.invoice = dataJson.optInt("invoice");
                    project.invoiceCost = dataJson.optInt("invoice_cost");
                    project.code = dataJson.optString("code");
                    project.description = dataJson.optString("description");
                    project.is_can_ui = dataJson.optString("is_can_ui");
                    project.is_can_doc = dataJson.optString("is_can_doc");
                    project.budget = dataJson.optString("budget");
                    project.state_text = dataJson.optString("state_text");
                    project.state = dataJson.optInt("state");
                    project.deposit = dataJson.optInt("deposit");
                    // The request's group, as the task load keeps it, for enterChatRoom.
                    taskInfo = new TaskDetailsInfo();
                    taskInfo.setGroup_state(dataJson.optString("group_state"));
                    taskInfo.setCode(project.code);
                    taskInfo.setGroupid(dataJson.optString("groupid"));
                    taskInfo.setTitle(dataJson.optString("title"));
                }
                setRequestValues(project);
            }
        });
    }


    /***
     * 设置控件的值
     */
    private void setTaskValues() {
        // Nothing is drawn until a successful task response has set taskInfo.
        if (taskInfo != null) {
            taskTitle.setText(taskInfo.getTitle());
            developmentTime.setText(taskInfo.getDay() + "天");
            taskCosts.setText(taskInfo.getPrice());
            String invoice = "";
            // For example, invoice 1 with invoice_cost 1 shows that the CTO bears the invoice
            // cost. Invoice 1 with any other cost shows that the project side bears it. Any
            // invoice value other than 1, including the 0 given for a missing key, shows that no
            // invoice is needed.
            if (taskInfo.getInvoice() != 1) {
                invoice = "不需要发票";
            }
            if (taskInfo.getInvoice() == 1) {

                if (taskInfo.getInvoiceCost() == 1) {
                    invoice = "CTO承担";
                } else {
                    invoice = "项目方承担";
                }
            }

            taskInvoice.setText(invoice);
            // The settlement rows are shown again here because setRequestValues hides them.
            // settlement_type 1 shows settlement after project acceptance; any other value shows
            // settlement after task acceptance.
            taskSettlementLabel.setVisibility(View.VISIBLE);
            taskSettlement.setVisibility(View.VISIBLE);
            taskSettlement.setText(taskInfo.getSettlementType() == 1 ?
                    "项目验收后结算" :
                    "任务验收后结算");

            // The pay button is shown for states 0 to 9 inclusive. For example, state 10 or a
            // negative state hides it.
            if (taskInfo.getState() < 10 && taskInfo.getState() >= 0) {
                payButton.setVisibility(View.VISIBLE);
            } else {
                payButton.setVisibility(View.GONE);
            }

            // The fee list and CTO list buttons belong to request mode and are always hidden in
            // task mode.
            ctoListButton.setVisibility(View.GONE);
            feeListButton.setVisibility(View.GONE);

            // getList() is null when the response had no levels, so get(0) throws. The catch logs
            // the exception and leaves the language text as it was.
            try {
                developmentLanguage.setText(taskInfo.getList().get(0)
                        .getSkill_name());
            } catch (Exception e) {
                Log.e("tst", e + "");
            }

            taskStatus.setText(taskInfo.getStateText());
            taskDescription.setText(taskInfo.getDescription());
            // progress arrives as a string and is parsed to an int for the bar.
            taskProgress.setProgress(Integer.parseInt(taskInfo.getProgress()));
        }

    }

    /**
     * Reuses the task layout for a request by relabelling its rows. The title row shows the types,
     * the time row whether a prototype is provided, the language row whether UI is provided, and
     * the costs row the budget.
     */
    private void setRequestValues(final Project project) {
        if (project != null) {
            taskTitleLabel.setText("开发类型");
            developmentTimeLabel.setText("提供原型");
            developmentLanguageLabel.setText("提供UI");
            taskCostsLabel.setText("开发预算");
            taskTitle.setText(project.types);
            taskCosts.setText(project.budget + "(预算)");

            // Any value other than "0" counts as provided, including the "" that a missing key
            // gives.
            if (project.is_can_ui.equals("0")) {
                developmentLanguage.setText("无");
            } else {
                developmentLanguage.setText("有");
            }

            if (project.is_can_doc.equals("0")) {
                developmentTime.setText("无");
            } else {
                developmentTime.setText("有");
            }

            String invoice = "";
            if (project.invoice != 1) {
                invoice = "不需要发票";
            }
            if (project.invoice == 1) {

                if (project.invoiceCost == 1) {
                    invoice = "CTO承担";
                } else {
                    invoice = "项目方承担";
                }
            }

            taskInvoice.setText(invoice);

            // A request has no settlement, so both the label and the value are hidden;
            // setTaskValues shows them again.
            taskSettlementLabel.setVisibility(View.GONE);
            taskSettlement.setVisibility(View.GONE);

            taskStatus.setText(project.state_text);
            taskDescription.setText(project.description);

            // In states 0 to 9 the pay button is shown with its deposit label. Otherwise the fee
            // list button appears instead. This method never hides the fee list button, so once
            // shown it stays visible across reloads.
            if (project.state < 10 && project.state >= 0) {
                payButton.setVisibility(View.VISIBLE);
                payButton.setText("支付意向金");
            } else {
                payButton.setVisibility(View.GONE);
                feeListButton.setVisibility(View.VISIBLE);
            }

            // The CTO list is shown when deposit is 1, or when deposit is 0 and state is at least
            // 21. For example, deposit 0 with state 20 hides it, and so does any deposit value
            // other than 0 or 1.
            if (project.deposit == 1) {
                ctoListButton.setVisibility(View.VISIBLE);
            } else if (project.deposit == 0 && project.state >= 21) {
                ctoListButton.setVisibility(View.VISIBLE);
            } else {
                ctoListButton.setVisibility(View.GONE);
            }

        }
    }
}
