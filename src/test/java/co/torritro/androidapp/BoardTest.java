/*
 * Drives TabHomeActivity and its TabHomeFragment with real logins and HTTP calls, and checks both
 * the fragment's list of RequirementInfo and the ListView rows drawn from it. Each test logs in
 * through logIn, opens the board through open, which sets the shared board and home fields, then
 * taps row buttons and confirms dialogs through grab. Answers arrive on other threads and are
 * posted to the main looper, so every check polls through waitFor. call runs a KMHttpLib request
 * directly and blocks until it answers, which changes the account's state behind the screen. row
 * and code map a task code to its shown view or to its index in the list.
 */
package co.torritro.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.torritro.AppStart;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;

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
import java.util.concurrent.Callable;

/**
 * The requirement board (TabHomeActivity) against the server stand-in. Its own seed rows B1 (the
 * coder grabs it), B2 and B3 (the guest grabs them) and B4 (ignored by all; the CTO takes it) keep
 * the other rows as they were; only the CTO ignores the other rows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class BoardTest {
    /**
     * The screen under test. open sets it, and so does the recreation test. Tests read its started
     * activities and views through it.
     */
    private Activity board;
    /**
     * The board's fragment. row maps an adapter position, less the header views, to an index of
     * its list, so list order and row order must agree.
     */
    private TabHomeFragment home;

    @Test
    public void theBoardFromTheDrawerListsIgnoresGrabsAndReloads() throws Exception {
        // With launch set, the coder goes through the splash to the main screen, whose board
        // button starts the intent that open checks.
        Activity main = logIn("coder@torritro.test", "coder123", true);
        main.findViewById(R.id.tb_board).performClick();
        // The tap only records a started intent. open asserts that the intent targets
        // TabHomeActivity and then builds the screen from it.
        open(shadowOf(main).getNextStartedActivity());
        assertEquals("板上任务：客服页", text(row("B1"), R.id.title));
        View request = row("R1");
        assertEquals("提供UI 有, 提供原型 没有", text(request, R.id.limit_yx) + " " + text(request, R.id.limit) + ", "
                + text(request, R.id.lang_ui) + " " + text(request, R.id.lang));

        // The ignore removes F1 once its answer arrives. B1 must still be listed, so nothing but
        // the tapped row goes.
        row("F1").findViewById(R.id.ignore_btn).performClick();
        waitFor(() -> code("F1") < 0 && code("B1") >= 0);

        // grab returns the ResultDialogActivity intent. Building the activity from it checks the
        // text that the screen actually shows, not just the extras.
        Intent won = grab("B1", "确定要接此任务吗？");
        Activity result = Robolectric.buildActivity(ResultDialogActivity.class, won).setup().get();
        assertEquals("恭喜您", ((TextView) result.findViewById(R.id.result)).getText().toString());
        // The view tapped is the last child of the description's parent. The tap must finish the
        // result screen.
        ViewGroup dialog = (ViewGroup) result.findViewById(R.id.description).getParent();
        dialog.getChildAt(dialog.getChildCount() - 1).performClick();
        assertTrue(result.isFinishing());
        // The board reloads: the grabbed task is now the coder's, shown as in development.
        waitFor(() -> home.list.size() == 1 && home.list.get(0).developing);
        assertEquals(View.GONE, row("B1").findViewById(R.id.grab_btn_container).getVisibility());

        // Clearing the list first means the wait can only pass after the refresh has loaded B1
        // again as the first row.
        home.list.clear();
        board.findViewById(R.id.refresh).performClick();
        waitFor(() -> code("B1") == 0);

        // Offline the banner shows; a tap on it reloads once the network is back.
        ConnectivityManager cm = (ConnectivityManager) board.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored. Setting it to null makes the screen
        // see no connection when the reload broadcast arrives.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // This broadcast asks the screen to reload. With no network, the wait expects the banner
        // shown and the list emptied.
        LocalBroadcastManager.getInstance(board).sendBroadcast(new Intent("com.torritro.add_groups"));
        View banner = board.findViewById(R.id.un_interNet);
        waitFor(() -> banner.getVisibility() == View.VISIBLE && home.list.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, the banner tap must hide it and load B1 again at index 0.
        banner.performClick();
        waitFor(() -> banner.getVisibility() == View.GONE && code("B1") == 0);
    }

    @Test
    public void aGrabTakesTheActionOfTheRoleFlagAndTheRow() throws Exception {
        // The guest logs in without launching, and the board is opened by a direct intent instead
        // of through the drawer.
        logIn("guest@torritro.test", "guest123", false);
        open(new Intent(RuntimeEnvironment.getApplication(), TabHomeActivity.class));

        // Without the CTO flag a request only prompts to apply: confirming sends nothing.
        assertNull(grab("R1", "你还没有申请CTO请到网址申请"));

        // A request held by another: a spare row joins as a spare; taken as a plain row, the
        // server's refusal is shown.
        home.list.get(code("R2")).spare = false;
        // setCto writes the flag and then invalidates the ListView. The rows are bound again, so
        // the next tap reads the new flag and the changed spare field.
        setCto(true);
        // With spare false, the grab sends a plain take. Another user holds R2, so the answer is a
        // refusal, and its texts reach the result screen as extras.
        Intent refused = grab("R2", "确定要接此任务吗？");
        assertEquals("很抱歉", refused.getStringExtra(ResultDialogActivity.RESULT));
        assertEquals("已经被别人接走了", refused.getStringExtra(ResultDialogActivity.DESCRIPTION));
        // Setting spare back and rebinding through setCto makes the same row ask to join as a
        // spare. The join then succeeds.
        home.list.get(code("R2")).spare = true;
        setCto(true);
        assertEquals("您已经成功加入需求备选！", grab("R2", "确定要加入备选吗？").getStringExtra(ResultDialogActivity.DESCRIPTION));
        // After this reload, R2's row comes from the answer, not from the flags set above. Its
        // hidden button and its tip therefore show the joined state as loaded.
        home.list.clear();
        board.findViewById(R.id.refresh).performClick();
        waitFor(() -> code("R2") >= 0);
        View spare = row("R2");
        assertEquals(View.GONE, spare.findViewById(R.id.grab_btn_container).getVisibility());
        assertEquals("你已经加入此备选", ((TextView) spare.findViewById(R.id.developing_tips)).getText().toString());

        // B3 is a task row, grabbed while the CTO flag is still on.
        assertEquals("抢到了一个新任务，请尽快开发哈 ！", grab("B3", "确定要接此任务吗？").getStringExtra(ResultDialogActivity.DESCRIPTION));
        // A task row is accepted whatever the flag.
        setCto(false);
        assertEquals("恭喜您", grab("B2", "确定要接此任务吗？").getStringExtra(ResultDialogActivity.RESULT));
    }

    @Test
    public void aGrabThatFailsShowsYouWereLate() throws Exception {
        logIn("company@torritro.test", "company123", false);
        open(new Intent(RuntimeEnvironment.getApplication(), TabHomeActivity.class));
        String task = null;
        // The ternary keeps the first code whose type is not "request" and leaves task unchanged
        // once it is set.
        for (RequirementInfo info : home.list) {
            task = task == null && !info.type.equals("request") ? info.code : task;
        }
        // The server session ends and the saved credentials are cleared, so the grab below fails
        // without a way to sign in again.
        call(h -> KMHttpLib.logout(board.getApplication(), h));
        RuntimeEnvironment.getApplication().getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit().clear().commit();

        // The prompt is not the apply prompt, so grab waits for a started screen even though the
        // take fails.
        Intent late = grab(task, "确定要接此任务吗？");

        assertEquals("您晚了一步", late.getStringExtra(ResultDialogActivity.RESULT));
        assertEquals("往下还有更多任务，再接再厉哦！", late.getStringExtra(ResultDialogActivity.DESCRIPTION));

        // A load that fails after its screen has closed crashes nothing.
        int toasts = ShadowToast.shownToastCount();
        // The screen is destroyed right after start, so its load answers only after the screen is
        // gone. The snapshot in toasts makes the wait need a new failure toast, not an earlier
        // one.
        Robolectric.buildActivity(TabHomeActivity.class).create().start().destroy();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "返回的数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // A reload that fails shows no stale rows, and the refresh button works again after it.
        board.findViewById(R.id.refresh).performClick();
        // shownRows counts only views with a grab button container, so header views do not keep
        // the count above zero.
        waitFor(() -> shownRows() == 0);
        // Signing back in restores the session, so a later refresh can load rows again.
        call(h -> KMHttpLib.login(board.getApplication(), "company@torritro.test", "company123", h));
        // Without remembered names a late 401 can't sign in again and resend the failed load.
        RuntimeEnvironment.getApplication().getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit().clear().commit();
        // Each poll with an empty list taps refresh. performClick returns true when a listener
        // ran, so the negated term stays false and polling goes on. The wait passes only once a
        // load fills the list.
        waitFor(() -> !home.list.isEmpty() || !board.findViewById(R.id.refresh).performClick());
    }

    @Test
    public void ignoredRowsGoAndTheBoardShowsWhatEachLoadBrings() throws Exception {
        // Only the CTO ignores other users' rows, so every row can be ignored below.
        logIn("cto@torritro.test", "cto12345", false);
        // The controller is kept so that recreate can rebuild the screen as a configuration change
        // would.
        ActivityController<TabHomeActivity> screen = Robolectric.buildActivity(TabHomeActivity.class).setup();
        // Recreated, as on a rotation, the screen still holds one board.
        board = screen.recreate().get();
        assertEquals(1, ((ViewGroup) board.findViewById(R.id.for_all)).getChildCount());
        // After recreate, screen.get() returns the new activity, so the fragment is read from it
        // and not from the one that was destroyed.
        home = (TabHomeFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.for_all);
        // More than two rows are needed so that three codes can be read.
        waitFor(() -> home.list.size() > 2);

        // Two rows ignored before the first has faded both go, and only they.
        String first = home.list.get(0).code, second = home.list.get(1).code, third = home.list.get(2).code;
        // Both taps come before the first removal ends. The row lookups run while index shifts are
        // still pending.
        row(first).findViewById(R.id.ignore_btn).performClick();
        row(second).findViewById(R.id.ignore_btn).performClick();
        waitFor(() -> code(first) < 0 && code(second) < 0);
        // Rows at 0, 1 and 2 leave the third at index 0 only if exactly the first two went.
        assertEquals(0, code(third));

        // With every row ignored the board shows it is empty; a task then taken shows again.
        for (RequirementInfo info : new ArrayList<>(home.list)) {
            // The loop runs over a copy because call idles the main looper, which can run the
            // board's own updates to home.list.
            call(h -> {
                // Request rows and task rows are ignored through different calls.
                if (info.type.equals("request")) {
                    KMHttpLib.ignoreRequest(board.getApplication(), info.code, h);
                } else {
                    KMHttpLib.ignore(board.getApplication(), info.code, h);
                }
            });
        }
        View empty = board.findViewById(R.id.emptyLayout);
        board.findViewById(R.id.refresh).performClick();
        // With nothing left to list, the refresh must show the empty layout.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Accepting B4 directly makes it the CTO's task, so the next load brings it back.
        call(h -> KMHttpLib.accept(board.getApplication(), "B4", h));
        board.findViewById(R.id.refresh).performClick();
        // B4 must be both the first list item and the only row on screen.
        waitFor(() -> code("B4") == 0 && shownRows() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void theBoardDialogsConfirmWithTheListenerOfTheScreenThatAsked() {
        // Records which listener each confirm reached, in call order.
        StringBuilder taps = new StringBuilder();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // A PromptDlg built directly confirms through its own listener.
        new PromptDlg(first.get(), v -> taps.append("dlg ")).findViewById(R.id.jiedan).performClick();
        // Both dialogs are first asked for on behalf of the first screen, with listeners that
        // write "old". That screen is then destroyed.
        PromptDlgsInstance.getDialog(first.get(), v -> taps.append("old "));
        PromptDlgsInstanceSys.getDialog(first.get(), v -> taps.append("old "));
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Asked for again with the second screen, each dialog's confirm must reach the new
        // listener. The expected string therefore holds no "old".
        PromptDlgsInstance.getDialog(second, v -> taps.append("new ")).findViewById(R.id.jiedan).performClick();
        PromptDlgsInstanceSys.getDialog(second, v -> taps.append("new ")).findViewById(R.id.jiedan).performClick();
        assertEquals("dlg new new ", taps.toString());
    }

    /** Logs in for real (no CTO flag) and stores what the sign-in keeps; with launch, opens the main screen. */
    private Activity logIn(String email, String password, boolean launch) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The login flag is set and the CTO flag is cleared before any screen reads them.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        app.getSharedPreferences("Type", Context.MODE_PRIVATE).edit().putBoolean("iscto", false).commit();
        if (launch) {
            // The launched screens read the saved name and password. Without launch, the login
            // runs directly and nothing is saved.
            app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit().putString("userName", email)
                    .putString("passWord", password).commit();
            return AppStart.launch();
        }
        call(h -> KMHttpLib.login(RuntimeEnvironment.getApplication(), email, password, h));
        return null;
    }

    private void setCto(boolean cto) {
        // The flag is read while the rows are bound, so the ListView is invalidated to rebind
        // them.
        board.getSharedPreferences("Type", Context.MODE_PRIVATE).edit().putBoolean("iscto", cto).commit();
        home.actualListView.invalidateViews();
    }

    private void open(Intent intent) throws Exception {
        assertEquals(TabHomeActivity.class.getName(), intent.getComponent().getClassName());
        board = Robolectric.buildActivity(TabHomeActivity.class, intent).setup().get();
        home = (TabHomeFragment) ((TabHomeActivity) board).getSupportFragmentManager().findFragmentById(R.id.for_all);
        // The wait passes once the first load has filled the list.
        waitFor(() -> !home.list.isEmpty());
    }

    /** Taps the row's grab button, checks the prompt, confirms, and returns the outcome screen. */
    private Intent grab(String code, String prompt) throws Exception {
        row(code).findViewById(R.id.grab_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(prompt, ((TextView) dialog.findViewById(R.id.tvPromptDialogContent)).getText().toString());
        dialog.findViewById(R.id.tvPromptDialogConfirm).performClick();
        // A one-slot array lets the lambda keep the intent that it polls.
        Intent[] next = new Intent[1];
        // Only the apply prompt, shown without the CTO flag, starts no request and no screen.
        boolean sends = !prompt.startsWith("你还没有");
        // getNextStartedActivity takes the intent off Robolectric's queue, so the assignment keeps
        // the first non-null one that it sees.
        waitFor(() -> !dialog.isShowing() && (!sends || (next[0] = shadowOf(board).getNextStartedActivity()) != null));
        // In the no-send case this returns whatever was started, which the caller expects to be
        // null.
        return sends ? next[0] : shadowOf(board).getNextStartedActivity();
    }

    /** How many task rows the list shows. */
    private int shownRows() {
        // Idling first lets pending list updates lay out before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int rows = 0;
        for (int i = 0; i < home.actualListView.getChildCount(); i++) {
            rows += home.actualListView.getChildAt(i).findViewById(R.id.grab_btn_container) != null ? 1 : 0;
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int code(String code) {
        for (int i = 0; i < home.list.size(); i++) {
            if (home.list.get(i).code.equals(code)) {
                return i;
            }
        }
        // -1 means the code is not in the list, which the tests use to check for removal.
        return -1;
    }

    /** The shown row of the item with that code. */
    private View row(String code) {
        // Idling lays the ListView out for the current data. Only attached children are searched,
        // so a row scrolled off screen throws.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.actualListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // ListView positions count header views, so these are taken off to get an index into
            // home.list.
            int position = list.getPositionForView(list.getChildAt(i)) - list.getHeaderViewsCount();
            if (position >= 0 && position < home.list.size() && home.list.get(position).code.equals(code)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + code);
    }

    /**
     * Checks once before waiting. Each round sleeps 50 ms and advances the looper clock by 100 ms,
     * so delayed posts run, with at most 200 rounds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            met = condition.call();
        }
        assertTrue(met);
    }

    private interface Call {
        void with(KMHttpLibResponseHandler handler);
    }

    /**
     * Blocks until the handler gets an answer. A failure is stored as an empty object, so it ends
     * the wait, and the answer is never checked.
     */
    private static void call(Call call) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        call.with(new KMHttpLibResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }

            public void onFailure(JSONObject errorResponse) {
                answer[0] = new JSONObject();
            }
        });
        waitFor(() -> answer[0] != null);
    }
}
