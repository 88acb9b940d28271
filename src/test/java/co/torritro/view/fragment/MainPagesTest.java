/*
 * Stores credentials where the splash screen reads them, launches the main screen, then drives its
 * four pager pages through their lists, tabs, pull gestures and local broadcasts. Page views come
 * from the pager's FragmentPagerAdapter. Row views are rebuilt from each list's adapter, and the
 * screens a tap starts are taken from the activity's shadow. Loads finish asynchronously, so all
 * checks go through waitFor, which polls a condition while the main looper runs. One test adds a
 * request interceptor to the app's shared HTTP client, to record the page numbers requested and to
 * make chosen requests fail.
 */
package co.torritro.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.torritro.AppStart;
import co.torritro.async_http_util.APPAsyncHttpClient;
import co.torritro.client.R;
import co.torritro.myset.view.MyhitDlog;
import co.torritro.project.bean.ProgressType;
import co.torritro.project.ui.TakListActivity;
import co.torritro.app.TaskDetailsActivity;
import co.torritro.project.ui.TaskLogActivity;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.RequestWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The four pages of the main screen (LookingFor*), logged in, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class MainPagesTest {
    /**
     * Set by launchAs; page() and opened() read it, so launchAs must run first in every test.
     */
    private Activity main;

    @Test
    public void eachPageListsThePublishedItemsOfItsCategoryAndARowOpensWhatItsCategorySays() throws Exception {
        launchAs("company@torritro.test", "company123");
        // The variable names follow adapter positions 0 to 3.
        View crowd = page(0), out = page(1), programmer = page(2), quick = page(3);
        // rows() answers -1 while a list is hidden, so the wait continues until each list is
        // visible with exactly one row.
        waitFor(() -> rows(crowd) == 1 && rows(out) == 1 && rows(programmer) == 1 && rows(quick) == 1);
        // The programmer tabs show getAllCount's counts when a load follows its answer.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("accelerator_created"));
        // The programmer page is reloaded by the broadcast and waited on, while the other pages'
        // counts are read at once as already set.
        waitFor(() -> rows(programmer) == 1 && text(programmer, R.id.count_zc).equals("1"));
        assertEquals("1", text(crowd, R.id.count_fast));
        assertEquals("1", text(quick, R.id.count_fast));
        assertEquals("1", text(programmer, R.id.count_yckf));
        // The three outsourcing counts are joined so that a single assertion shows all three when
        // one is wrong.
        assertEquals("1 1 1", text(out, R.id.number_conversationss) + " " + text(out, R.id.number_develops) + " "
                + text(out, R.id.number_completes));

        // A project opens its task list, filtered at TakListActivity's own positions.
        View project = row(crowd);
        assertEquals("电商App", text(project, R.id.projectNameTv));
        // opened() consumes each started activity, so the check after every click sees only the
        // start that this click made.
        project.findViewById(R.id.waitCheckLayout).performClick();
        assertProgress(opened(TakListActivity.class), 11, "toreview");
        project.findViewById(R.id.hasFinishLayout).performClick();
        assertProgress(opened(TakListActivity.class), 12, "doned");
        // A request opens its details; a task its log or its details.
        row(out).findViewById(R.id.to_xianqing).performClick();
        assertEquals("R1", opened(TaskDetailsActivity.class).getStringExtra("code"));
        row(programmer).findViewById(R.id.rizhi).performClick();
        assertEquals("A1", opened(TaskLogActivity.class).getStringExtra("code"));
        row(programmer).findViewById(R.id.to_task_xiangqing).performClick();
        assertEquals("A1", opened(TaskDetailsActivity.class).getStringExtra("code"));

        // The outsourcing tabs and the second programmer tab list their own items.
        out.findViewById(R.id.completes).performClick();
        // Switching tabs triggers a load, and the rebuilt row's status text shows which tab's list
        // is now shown.
        waitFor(() -> rows(out) == 1 && text(row(out), R.id.finishProgressStatus).equals("已完成"));
        programmer.findViewById(R.id.zckf).performClick();
        waitFor(() -> rows(programmer) == 1 && text(row(programmer), R.id.projectNameTv).equals("驻场开发：ERP"));
        // A page's own "created" broadcast reloads it on its first tab.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("accelerator_created"));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("outsource_created"));
        // Both broadcasts are sent before the wait: the outsourcing page goes back from its
        // completed tab to the first one, and the programmer page from its second tab to its
        // first.
        waitFor(() -> rows(programmer) == 1 && rows(out) == 1 && text(row(programmer), R.id.projectNameTv).equals("远程开发：小程序")
                && text(row(out), R.id.finishProgressStatus).equals("洽谈中"));
    }

    @Test
    public void pagesPullBroadcastAndOfflineReload() throws Exception {
        // As the coder account the crowdsourcing page has no items, so its empty layout shows, and
        // a tap on it opens a MyhitDlog.
        launchAs("coder@torritro.test", "coder123");
        View crowd = page(0);
        View empty = crowd.findViewById(R.id.layoutempty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyhitDlog);

        // Pulling down reloads page 1, pulling up asks for the next page and keeps what is shown.
        PullToRefreshScrollView pull = (PullToRefreshScrollView) crowd.findViewById(R.id.sc);
        // Hiding the empty layout before a drag lets the wait tell that a reload really ran and
        // showed it again.
        empty.setVisibility(View.GONE);
        drag(pull, 400);
        // Waiting for the scroll to return to 0 makes the next drag start from rest.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && !pull.isRefreshing() && pull.getScrollY() == 0);
        empty.setVisibility(View.GONE);
        drag(pull, -400);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        // The pull-up finished without showing the empty layout again, so loading a next page does
        // not reset what is shown.
        assertEquals(View.GONE, empty.getVisibility());

        // Offline the banner shows; a tap reloads only once the network is back.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later; a null active network makes the app see
        // itself as offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast starts a reload while offline, and that reload is what shows the banner
        // and hides the scroll view.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("project_created"));
        View banner = crowd.findViewById(R.id.un_interNet);
        waitFor(() -> banner.getVisibility() == View.VISIBLE && pull.getVisibility() == View.GONE);
        banner.performClick();
        idle();
        // A tap while still offline leaves the banner up, so the tap checks the network before it
        // reloads.
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        banner.performClick();
        waitFor(() -> banner.getVisibility() == View.GONE && pull.getVisibility() == View.VISIBLE
                && empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedPullIsAskedForAgainByTheNextPullUp() throws Exception {
        launchAs("company@torritro.test", "company123");
        // The pages each page asks of the server; while down, the server answers 404.
        List<String> asked = new CopyOnWriteArrayList<>();
        AtomicBoolean down = new AtomicBoolean();
        HttpRequestInterceptor server = (request, context) -> {
            // Group 2 is the page= value anywhere in the query; the optional group 1 allows other
            // parameters before it.
            Matcher page = Pattern.compile("my-published\\?(.*&)?page=(\\d+)").matcher(request.getRequestLine().getUri());
            if (page.find()) {
                asked.add(page.group(2));
                if (down.get()) {
                    ((RequestWrapper) request).setURI(URI.create("/down"));
                }
            }
        };
        // The interceptor goes on the app's shared client, so the finally block removes it again
        // by the lambda's own class, to keep it out of later tests.
        AbstractHttpClient http = (AbstractHttpClient) APPAsyncHttpClient.getInstance(main.getApplication()).getHttpClient();
        http.addRequestInterceptor(server);
        try {
            for (int index : new int[] { 0, 1, 3 }) {
                View shown = page(index);
                waitFor(() -> rows(shown) == 1);
                PullToRefreshScrollView pull = (PullToRefreshScrollView) shown.findViewById(R.id.sc);
                // Cleared after the first load, so only the four pulls below are recorded.
                asked.clear();
                // A failed pull-up leaves page 2 to the next one; a failed pull-down leaves it page 1.
                down.set(true);
                pull(pull, -400);
                down.set(false);
                pull(pull, -400);
                down.set(true);
                pull(pull, 400);
                down.set(false);
                pull(pull, -400);
                // Expected order: 2 from the failed pull-up, 2 again from the next pull-up, 1 from
                // the failed pull-down, and 1 from the final pull-up; the single row stays shown
                // throughout.
                assertEquals("page " + index, "2 2 1 1", String.join(" ", asked));
                assertEquals("page " + index, 1, rows(shown));
            }
        } finally {
            http.removeRequestInterceptorByClass(server.getClass());
        }
    }

    /** Pulls the page from its end (dy > 0 from the top) and waits for the answer. */
    private static void pull(PullToRefreshScrollView pull, int dy) throws Exception {
        // The pull only refreshes from the matching edge, so the view scrolls to its top for a
        // pull-down, or far past its bottom for a pull-up, using a quarter of Integer.MAX_VALUE.
        pull.getRefreshableView().scrollTo(0, dy > 0 ? 0 : Integer.MAX_VALUE >> 2);
        drag(pull, dy);
        // Checked right after the drag, so that the gesture itself must have started the refresh.
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing() && pull.getScrollY() == 0);
        idle();
    }

    /** A finger's drag down (dy > 0) or up on the view, in steps. */
    private static void drag(View view, int dy) {
        // All events share the down time t; the moves are 10 ms apart, so 20 steps span 200 ms and
        // the release comes at 300 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            // For dy = 400, step 10 is 200 pixels below the centre and step 20 reaches y + dy.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Logs in as the splash does from stored credentials, and opens the main screen. */
    private void launchAs(String email, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The islogin flag and the stored email and password are what the splash uses to log in
        // without the form.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit().putString("userName", email)
                .putString("passWord", password).commit();
        main = AppStart.launch();
    }

    private View page(int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static int rows(View page) {
        ListView list = (ListView) page.findViewById(R.id.my_list);
        // -1 marks a hidden list, which sets it apart from a visible empty list that answers 0.
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : -1;
    }

    private static View row(View page) {
        ListView list = (ListView) page.findViewById(R.id.my_list);
        // Builds a fresh view for item 0, with no view to reuse, instead of looking for an
        // attached child.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent opened(Class<?> screen) {
        // Takes the next started activity off the shadow's queue, so each call consumes one start.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertProgress(Intent intent, int position, String code) {
        ProgressType type = (ProgressType) intent.getSerializableExtra("progressType");
        assertEquals(position, type.postion);
        assertEquals(code, type.code);
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Checks once, then for up to 200 rounds sleeps 50 ms and idles the looper: about 10 s of real
     * time and 20 s of looper time before the assertion fails.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            idle();
            met = condition.call();
        }
        assertTrue(met);
    }
}
