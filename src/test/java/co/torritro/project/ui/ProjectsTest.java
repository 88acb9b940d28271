/*
 * Exercises project lists, task lists, task logs, task fragments and the invite dialog against the
 * HTTP server that KMHttpLib reaches. Each test logs in through login, which holds the cookie
 * session that later requests use. It then builds screens with Robolectric and calls waitFor so
 * that replies arrive and the main looper runs their callbacks. The helpers list, rows, row, click
 * and text read lists and rows. rows counts only the wrapped adapter, so header and footer views
 * never count. Assertions check row counts, row text, the Intent a click starts, and toasts for
 * empty or refused answers.
 */
package co.torritro.project.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.torritro.AppStart;
import co.torritro.androidapp.ActivityForHtml;
import co.torritro.androidapp.AllListActivity;
import co.torritro.app.TaskDetailsActivity;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.project.adapter.ProjectListAdapterForLooking;
import co.torritro.project.bean.ProgressType;
import co.torritro.project.bean.Project;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import pager.ConversationActivity;

/** My project lists, a project's task list, task logs and the invite dialog, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class ProjectsTest {

    /** Logs in through KMHttpLib (a cookie session on the stand-in). */
    public static void login(String email, String password) throws Exception {
        // A one-element array, because the anonymous handler can only write to an effectively
        // final variable.
        final boolean[] done = new boolean[1];
        KMHttpLib.login(RuntimeEnvironment.getApplication(), email, password, new KMHttpLibResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(JSONObject response) {
                // Set only when the reply's "success" is true. Any other reply leaves it false, so
                // the loop runs to its limit and the assertion fails.
                done[0] = response.optBoolean("success");
            }

            public void onFailure(JSONObject errorResponse) {
            }
        });
        // Polls at most 100 × 50 ms, about 5 s, stopping as soon as the login succeeds.
        for (int i = 0; i < 100 && !done[0]; i++) {
            waitFor(50);
        }
        assertTrue(done[0]);
    }

    /** Lets the server answer and the main looper run (and lay out) for about ms. */
    public static void waitFor(int ms) throws InterruptedException {
        // Integer division: waitFor(1000) runs 20 steps, waitFor(200) runs 4, and anything under
        // 50 runs none. Each step sleeps real time so the server thread can answer, then moves the
        // paused main looper 50 ms ahead.
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger drags the view down from its top and lets go. */
    public static void pullDown(View view) throws InterruptedException {
        // All events share down time t. The moves run from y=40 to y=700 in 30 px steps, 23 moves,
        // a drag long enough to start the list's refresh, as the isRefreshing check later shows.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 40; y <= 700; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 700, 0));
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    private static int rows(ListView list) {
        // A list with headers or footers wraps its adapter. Counting the wrapped adapter leaves
        // the header and footer views out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        // Shifts by the header count so position 0 is the first data row. A null convertView
        // builds the row fresh from the current data.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static Intent click(Activity screen, View row, int id) {
        row.findViewById(id).performClick();
        // getNextStartedActivity removes the queued Intent, so each click reads only its own. It
        // gives null when the click started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Activity screen(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        // setup() runs create, start and resume and makes the screen visible. The 1 s wait lets
        // the first page load arrive.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(1000);
        return screen;
    }

    private static Activity taskList(String projectCode, String name, ProgressType type) throws InterruptedException {
        return screen(TakListActivity.class, new Intent().putExtra("projectCode", projectCode).putExtra("name", name)
                .putExtra("progressType", type));
    }

    @Test
    public void myPublishedProjectsLoadPagesAndReloadOnPullDown() throws Exception {
        login("company@torritro.test", "company123");
        // Sets the login flag directly so AppStart.launch() treats the user as logged in after the
        // KMHttpLib login.
        RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", 0).edit().putBoolean("islogin", true).commit();
        Activity main = AppStart.launch();
        main.findViewById(R.id.tb_publish).performClick();
        Activity screen = screen(AllListActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("我发布的", text(screen.getWindow().getDecorView(), R.id.title));
        ListView list = list(screen);
        assertEquals(7, rows(list));

        // Page 1 came back short of a page, so the last row in view asks for no more; the rows stay.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Lets the selection settle before the scroll state is fed straight to the pull list's
        // listener.
        waitFor(200);
        ((AbsListView.OnScrollListener) screen.findViewById(R.id.pull_refresh_list))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Any load-more request would have answered by now; the count must stay 7.
        waitFor(1000);
        assertEquals(7, rows(list));

        // Back at the top, so the drag starts from the list's first row.
        list.setSelection(0);
        waitFor(200);
        pullDown(screen.findViewById(R.id.pull_refresh_list));
        // A pull-down clears the rows at once, before the reply comes, so 0 is seen right after
        // the drag and 7 again after the wait.
        assertEquals(0, rows(list));
        waitFor(1000);
        assertEquals(7, rows(list));
        assertEquals("电商App", text(row(list, 0), R.id.projectNameTv));
    }

    @Test
    public void myReceivedProjectsListTheirRowsOrTheEmptyView() throws Exception {
        login("coder@torritro.test", "coder123");
        // The "type" extra "catch" opens the received list; the publish list is opened with
        // "publish" further down.
        Activity screen = screen(AllListActivity.class, new Intent().putExtra("type", "catch"));
        assertEquals("我接的", text(screen.getWindow().getDecorView(), R.id.title));
        ListView list = list(screen);
        List<String> codes = new ArrayList<>();
        for (int n = 0; n < rows(list); n++) {
            // getItem needs the header offset too; each item is a Project whose code is collected.
            codes.add(((Project) list.getAdapter().getItem(n + list.getHeaderViewsCount())).code);
        }
        // Tasks taken on the board by other tests of this run may come in too.
        assertTrue(codes.containsAll(Arrays.asList("T3", "T4", "A1")));
        assertEquals(View.GONE, screen.findViewById(R.id.emptyLayout).getVisibility());

        // The company account has received nothing, so the empty layout shows and the pull list is
        // hidden.
        login("company@torritro.test", "company123");
        screen = screen(AllListActivity.class, new Intent().putExtra("type", "catch"));
        assertEquals(0, rows(list(screen)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pull_refresh_list).getVisibility());
    }

    @Test
    public void projectRequestAndTaskRowsOpenTheirScreens() throws Exception {
        login("company@torritro.test", "company123");
        Activity screen = screen(AllListActivity.class, new Intent().putExtra("type", "publish"));
        ListView list = list(screen);

        View project = row(list, 0);
        assertEquals("1", text(project, R.id.waitPayTv));
        assertEquals("1", text(project, R.id.waitCheckTv));
        assertEquals("1", text(project, R.id.hasFinishTv));
        // Each pair is the expected ProgressType code and name for the layout at the same index in
        // ids. The whole row opens the unfiltered state, and each count layout opens its own
        // state.
        String[][] counts = { { "all", "全部" }, { "topay", "待付款" }, { "toreview", "开发完成" }, { "doned", "验收完成" } };
        int[] ids = { R.id.projectLayout, R.id.waitPayLayout, R.id.waitCheckLayout, R.id.hasFinishLayout };
        // The same row view is clicked four times. Each click queues one Intent, which click()
        // removes.
        for (int n = 0; n < ids.length; n++) {
            Intent opened = click(screen, project, ids[n]);
            assertEquals(TakListActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("P1", opened.getStringExtra("projectCode"));
            assertEquals(counts[n][0], ((ProgressType) opened.getSerializableExtra("progressType")).code);
            assertEquals(counts[n][1], ((ProgressType) opened.getSerializableExtra("progressType")).name);
        }

        // The list mixes row kinds: row 1 is a task row and row 4 is a request row, each with its
        // own buttons.
        View task = row(list, 1);
        assertEquals("远程开发", text(task, R.id.projectNametype));
        assertEquals("20天", text(task, R.id.projectDateTv));
        assertEquals("A1", click(screen, task, R.id.rizhi).getStringExtra("code"));
        Intent details = click(screen, task, R.id.to_task_xiangqing);
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("A1", details.getStringExtra("code"));

        View request = row(list, 4);
        assertEquals("有UI", text(request, R.id.can_ui));
        assertEquals("无产品原型", text(request, R.id.can_doc));
        details = click(screen, request, R.id.to_xianqing);
        assertEquals("request", details.getStringExtra("type"));
        // A request row hands over the whole Project as the serializable "proj" extra, with "type"
        // set to "request".
        assertEquals("R1", ((Project) details.getSerializableExtra("proj")).code);
    }

    @Test
    public void aProjectsTaskListShowsOneStateAtATimeAndReloads() throws Exception {
        login("company@torritro.test", "company123");
        // ProgressType takes an id, a code and a name; the title shown is built from the project
        // name passed in "name".
        Activity screen = taskList("P1", "电商App", new ProgressType(0, "all", "全部"));
        ListView list = list(screen);
        assertEquals("电商App任务列表", text(screen.getWindow().getDecorView(), R.id.titleTextTv));
        assertEquals(5, rows(list));
        assertEquals("开发中", text(row(list, 2), R.id.finishProgressStatus));

        screen.findViewById(R.id.progressTypeBtn).performClick();
        ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popupTypeList);
        // Position 12 with id 12 picks the state whose label matches ProgressType(12, "doned", …)
        // used in a later test.
        states.performItemClick(null, 12, 12);
        waitFor(1000);
        assertEquals("验收完成", text(screen.getWindow().getDecorView(), R.id.progressTypeBtn));
        assertEquals(1, rows(list));
        assertEquals("登录注册", text(row(list, 0), R.id.taskNameTv));

        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        pullDown(pull);
        // The refresh indicator stays on while the reload is pending and goes off once the reply
        // is handled.
        assertTrue(pull.isRefreshing());
        waitFor(1000);
        assertFalse(pull.isRefreshing());
        assertEquals(1, rows(list));
        // The broadcast makes the open list reload, and the count goes back to 5, the unfiltered
        // count seen on first load.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("project_task_created"));
        waitFor(1000);
        assertEquals(5, rows(list));

        // A state with no tasks for P1 gives an empty list and a toast instead of rows.
        screen = taskList("P1", "电商App", new ProgressType(2, "topush", "已付款待推送"));
        assertEquals(0, rows(list(screen)));
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aTaskListsPercentSlidesAlongTheRowAndAClosedListNoLongerReloads() throws Exception {
        login("company@torritro.test", "company123");
        // Keeps the controller so the activity can later be taken through pause, stop and destroy.
        ActivityController<TakListActivity> closed = Robolectric.buildActivity(TakListActivity.class, new Intent()
                .putExtra("projectCode", "P1").putExtra("name", "电商App").putExtra("progressType", new ProgressType(12, "doned", "验收完成")))
                .setup();
        waitFor(1000);
        ListView list = list(closed.get());
        assertEquals(1, rows(list));
        // At 100% the 45dp label ends where the bar does: the screen less 20dp and the 10dp margin.
        DisplayMetrics dm = closed.get().getResources().getDisplayMetrics();
        // scrollX is negative, so the label moves right. For example, a 640 px wide screen at
        // density 2 gives -(640 - 150) = -490.
        assertEquals(-(dm.widthPixels - Math.round(75 * dm.density)), row(list, 0).findViewById(R.id.finishPerLayout).getScrollX());

        // After destroy, the same broadcast must not reload; the list keeps its 1 row, unlike the
        // reload in the previous test.
        closed.pause().stop().destroy();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("project_task_created"));
        waitFor(1000);
        assertEquals(1, rows(list));
    }

    @Test
    public void taskRowsOpenTheirChatWhenTheGroupIsOpenTheirLogAndDetails() throws Exception {
        login("company@torritro.test", "company123");
        Activity screen = taskList("P1", "电商App", new ProgressType(0, "all", "全部"));
        ListView list = list(screen);

        // Row 2 is a task whose chat group is open (group 103). Row 0, checked below, starts
        // nothing and only shows a toast.
        View open = row(list, 2);
        Intent chat = click(screen, open, R.id.taskChatImage);
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("103", chat.getStringExtra("groupID"));
        assertEquals("T3", click(screen, open, R.id.taskLogTv).getStringExtra("code"));
        Intent details = click(screen, open, R.id.taskNameTv);
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("T3", details.getStringExtra("code"));

        // Null here means the chat click queued no Intent.
        assertEquals(null, click(screen, row(list, 0), R.id.taskChatImage));
        assertEquals("当前任务已经验收，聊天组已经取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaskLogListsItsRowsAsTheServerOrdersThem() throws Exception {
        login("company@torritro.test", "company123");
        Activity screen = screen(TaskLogActivity.class, new Intent().putExtra("code", "T3"));
        ListView list = list(screen);
        assertEquals(2, rows(list));
        assertEquals("完成接口设计", text(row(list, 0), R.id.logNameTv));
        assertEquals("2026-11-08 18:30", text(row(list, 0), R.id.createTimeTv));
        assertEquals("任务已接单", text(row(list, 1), R.id.logNameTv));

        // T5 has no log rows, which gives an empty list and a toast.
        screen = screen(TaskLogActivity.class, new Intent().putExtra("code", "T5"));
        assertEquals(0, rows(list(screen)));
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTaskListMenuOpensTheNewTaskPageAndTheInviteThatMakesAndSharesALink() throws Exception {
        login("company@torritro.test", "company123");
        Activity screen = taskList("P1", "电商App", new ProgressType(0, "all", "全部"));
        // The title button opens a popup menu: child 0 opens the new-task page and child 1 opens
        // the invite dialog.
        View menuButton = screen.findViewById(R.id.titleInviteBtn);
        menuButton.performClick();
        menu().getChildAt(0).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityForHtml.class.getName(), page.getComponent().getClassName());
        // The page URL ends with the project code taken from the intent extras.
        assertTrue(page.getStringExtra("baseurl").endsWith("/project-task-new/P1"));

        menuButton.performClick();
        menu().getChildAt(1).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof InviteFriendDialog && invite.isShowing());
        // The identity button chosen here leads to a link ending in "/CTO".
        invite.findViewById(R.id.selectIdentityBtn1).performClick();
        invite.findViewById(R.id.inviteNextStepBtn1).performClick();
        ((EditText) invite.findViewById(R.id.passwordEdit)).setText("6688");
        ((EditText) invite.findViewById(R.id.confirmPasswordEdit)).setText("6688");
        // With two matching passcodes the dialog asks the server for a link and then shows step
        // three.
        invite.findViewById(R.id.inviteNextStepBtn2).performClick();
        waitFor(1000);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.inviteStepThreeLayout).getVisibility());
        assertTrue(text(invite.findViewById(R.id.inviteStepThreeLayout), R.id.generateLinkTv).endsWith("/invite/P1/CTO"));

        // Sharing fails in the test environment, and the dialog reports this with a toast.
        invite.findViewById(R.id.inviteNextStepBtn3).performClick();
        waitFor(200);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLookingListOpensTheTaskListFromItsOwnScreen() throws Exception {
        // A plain Activity host. Each adapter gets a ContextWrapper that records its own tag with
        // the project code instead of starting anything.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> starters = new ArrayList<>();
        ProjectListAdapterForLooking[] adapters = new ProjectListAdapterForLooking[2];
        // Two adapters are built, so a start sent through any context but the first adapter's own
        // would show up as something other than "list0:P1".
        for (int n = 0; n < adapters.length; n++) {
            final String name = "list" + n;
            adapters[n] = new ProjectListAdapterForLooking(new ContextWrapper(screen) {
                @Override
                public void startActivity(Intent intent) {
                    starters.add(name + ":" + intent.getStringExtra("projectCode"));
                }
            });
        }
        adapters[0].setType("project");
        Project project = new Project();
        project.code = "P1";
        adapters[0].setDatas(Arrays.asList(project));
        // The FrameLayout only serves as the parent for inflating the row.
        adapters[0].getView(0, null, new FrameLayout(screen)).findViewById(R.id.waitPayLayout).performClick();
        assertEquals(Arrays.asList("list0:P1"), starters);
    }

    @Test
    public void theTaskFragmentsOpenATaskGoBackAndAreRebuiltWithTheActivity() throws Exception {
        login("company@torritro.test", "company123");
        // The fragment container with id realtabcontent is made in code and set as the host's
        // content.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout tabs = new FrameLayout(host.get());
        tabs.setId(R.id.realtabcontent);
        host.get().setContentView(tabs);
        FragmentManager fragments = host.get().getSupportFragmentManager();
        // A null ProgressType here; the back-stack entry makes the count 1 before any task is
        // opened.
        fragments.beginTransaction().add(R.id.realtabcontent, new TaskListFragment("P1", "电商App", null)).addToBackStack(null).commit();
        waitFor(1000);
        ListView list = (ListView) tabs.findViewById(android.R.id.list);
        // Clicking the first data row opens the task's info fragment in the same container. One
        // back press then leaves 1 entry and a second leaves 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        waitFor(1000);
        View info = fragments.findFragmentById(R.id.realtabcontent).getView();
        assertEquals("支付模块", text(info, R.id.taskNameTv));
        info.findViewById(R.id.titleBackImage).performClick();
        fragments.executePendingTransactions();
        assertEquals(1, fragments.getBackStackEntryCount());
        tabs.findViewById(R.id.titleBackImage).performClick();
        fragments.executePendingTransactions();
        assertEquals(0, fragments.getBackStackEntryCount());

        // Rotation: each fragment is rebuilt from its arguments.
        fragments.beginTransaction().add(android.R.id.content, new TaskLogFragment("T3"), "log")
                .add(android.R.id.content, new TaskInfoFragment("T3", "订单后台"), "info")
                .add(android.R.id.content, new TaskListFragment("P1", "电商App", new ProgressType(9, "doned", "开发完成")), "list").commit();
        // recreate() destroys and rebuilds the activity, and the fragment manager rebuilds each
        // fragment. Its values must therefore come back from its arguments, and the new manager is
        // fetched again below.
        host.recreate();
        waitFor(1000);
        fragments = host.get().getSupportFragmentManager();
        assertEquals(2, rows((ListView) fragments.findFragmentByTag("log").getView().findViewById(android.R.id.list)));
        assertEquals("订单后台", text(fragments.findFragmentByTag("info").getView(), R.id.titleTextTv));
        assertEquals("订单后台", text(fragments.findFragmentByTag("info").getView(), R.id.taskNameTv));
        View tasks = fragments.findFragmentByTag("list").getView();
        assertEquals("开发完成", text(tasks, R.id.progressTypeBtn));
        assertEquals(1, rows((ListView) tasks.findViewById(android.R.id.list)));
    }

    /**
     * Reads the content view of the latest popup window, which is the title menu.
     */
    private static ViewGroup menu() {
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theInviteChecksRoleAndPasscodesAndShowsTheServersError() throws Exception {
        login("company@torritro.test", "company123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A project code the server does not know, so the last step ends in an error toast and
        // step three stays hidden.
        InviteFriendDialog invite = new InviteFriendDialog(host, "P404");
        invite.show();
        // With no identity chosen, the first step stops with a toast and step two stays hidden.
        invite.findViewById(R.id.inviteNextStepBtn1).performClick();
        assertEquals("请选择您邀请的对象", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, invite.findViewById(R.id.inviteStepSecondLayout).getVisibility());

        invite.findViewById(R.id.selectIdentityBtn2).performClick();
        invite.findViewById(R.id.inviteNextStepBtn1).performClick();
        // Empty passcodes are refused first, then two passcodes that differ.
        invite.findViewById(R.id.inviteNextStepBtn2).performClick();
        assertEquals("请输入口令", ShadowToast.getTextOfLatestToast());
        ((EditText) invite.findViewById(R.id.passwordEdit)).setText("1234");
        ((EditText) invite.findViewById(R.id.confirmPasswordEdit)).setText("4321");
        invite.findViewById(R.id.inviteNextStepBtn2).performClick();
        assertEquals("您输入的两次口令不一致", ShadowToast.getTextOfLatestToast());

        ((EditText) invite.findViewById(R.id.confirmPasswordEdit)).setText("1234");
        // Now the passcodes match, so the request reaches the server, which answers with the error
        // that the toast shows.
        invite.findViewById(R.id.inviteNextStepBtn2).performClick();
        waitFor(1000);
        assertEquals("没有这个项目", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, invite.findViewById(R.id.inviteStepThreeLayout).getVisibility());
    }
}
