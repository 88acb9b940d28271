/*
 * Tests the profile screen and the screens it opens (nickname, password, balance, order types,
 * settings, push switch, feedback) against real KMHttpLib requests. Most tests start with login,
 * which also writes the preference flags the screens read. They then build activities with
 * Robolectric and poll with the local waitFor, which alternates a short sleep with running the
 * main looper so that background answers reach the UI. Screens built through show are destroyed
 * after every test. Tests that change server data undo it in a finally block with a direct
 * KMHttpLib call, because later tests log into the same accounts.
 */
package co.torritro.myset.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.androidapp.MainTabActivity;
import co.torritro.androidapp.MineActivity;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.R;
import co.torritro.myset.util.Constants;
import co.torritro.myset.view.PromptDialog;
import co.torritro.myset.view.ShareDialogActivity;

import com.igexin.sdk.PushManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The profile and its screens, against the server stand-in, logged in for real. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> shown = new ArrayList<>();

    /** Their fragments keep their receivers, which would answer later tests' broadcasts. */
    @After
    public void destroyTheScreensThatListen() {
        for (ActivityController<?> screen : shown) {
            screen.destroy();
        }
    }

    @Test
    public void theProfileFromTheDrawerShowsACodersBalanceNameEmailAvatarAndRating() throws Exception {
        login("coder@torritro.test", "coder123");
        // Built with a null intent; pressing my_message queues the MineActivity intent that the
        // next line builds from.
        Activity main = show(MainTabActivity.class, null);
        main.findViewById(R.id.my_message).performClick();
        MineActivity mine = show(MineActivity.class, shadowOf(main).getNextStartedActivity());
        // The email field fills only once the profile answer is applied, so a non-empty email
        // marks the screen as loaded.
        waitFor(() -> text(mine, R.id.tvEmail).length() > 0);
        assertEquals("李码农", text(mine, R.id.tvNickname));
        assertEquals("coder@torritro.test", text(mine, R.id.tvEmail));
        assertEquals("5200元", text(mine, R.id.tvBalance));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rlBalance).getVisibility());
        ImageView avatar = mine.findViewById(R.id.ivHeadImg);
        // Clearing the avatar first means its reappearance proves that the refresh_mine broadcast
        // reloaded it.
        avatar.setImageDrawable(null);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh_mine"));
        waitFor(() -> avatar.getDrawable() != null);
        assertFalse(ShadowToast.showedToast("头像获取失败"));

        // The rating row opens the HTML screen with the resume page's address and its title as
        // extras.
        mine.findViewById(R.id.programmers_rating).performClick();
        Intent page = shadowOf(mine).getNextStartedActivity();
        assertEquals(ActivityForHtml.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/resume", page.getStringExtra("baseurl"));
        assertEquals("程序员评级", page.getStringExtra("title"));
    }

    @Test
    public void offlineTheProfileShowsTheBannerWhoseTapReloadsOnceTheNetworkIsBack() throws Exception {
        // A company account hides both the balance row and the programmer rating.
        MineActivity mine = profileOf("company@torritro.test", "company123");
        assertEquals(View.GONE, mine.findViewById(R.id.rlBalance).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.programmers_rating).getVisibility());
        TextView name = mine.findViewById(R.id.tvNickname);
        View banner = mine.findViewById(R.id.un_interNet);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later; setting it to null makes the app
        // see no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Emptying the name lets a later non-empty name prove that a reload happened.
        name.setText("");

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh_mine"));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A tap while still offline must not reload, so the name stays empty.
        banner.performClick();
        idle();
        assertEquals("", name.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the same tap reloads the profile, filling the name and hiding the
        // banner.
        banner.performClick();
        waitFor(() -> name.length() > 0);
        assertEquals("星河科技", name.getText().toString());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aNewAvatarFromTheGalleryOrTheCameraIsCroppedShownAndUploaded() throws Exception {
        // Marks external storage as mounted before the profile is built; the saved avatar is then
        // looked for under Constants.PATH_HEADPHOTO_IMG.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MineActivity mine = profileOf("cto2@torritro.test", "cto23456");

        mine.findViewById(R.id.rlHeadImg).performClick();
        // The avatar row opens a chooser dialog; tvCamera starts an image-capture intent that
        // carries an EXTRA_OUTPUT uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        Intent camera = shadowOf(mine).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the crop works on the file named in EXTRA_OUTPUT:
        // the crop intent's data is that uri.
        shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(mine).getNextStartedActivity().getData());

        mine.findViewById(R.id.rlHeadImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvThumb).performClick();
        Intent gallery = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A gallery result carries the picked uri as its data, and that uri goes to the crop
        // intent unchanged.
        shadowOf(mine).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(mine).getNextStartedActivity();
        assertEquals(picked, crop.getData());

        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The crop returns its bitmap under the "data" extra. The avatar shows that very object,
        // and exactly one IMG_-prefixed file is written.
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ImageView avatar = mine.findViewById(R.id.ivHeadImg);
        assertSame(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        File[] saved = new File(Constants.PATH_HEADPHOTO_IMG).listFiles((dir, n) -> n.startsWith("IMG_"));
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        // The upload is asynchronous, so the avatar server is polled until its copy for user id 5
        // has the saved file's length, and then the bytes are compared one for one.
        waitFor(() -> served("5").length == bytes.length);
        assertArrayEquals(bytes, served("5"));
    }

    @Test
    public void theNicknameOpensWithTheCurrentNameAndASaveReturnsTheNewOneToTheProfile() throws Exception {
        MineActivity mine = profileOf("guest@torritro.test", "guest123");
        // The nickname row passes the current name through the intent, so the field opens with it.
        mine.findViewById(R.id.rlNickname).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        ModifyNicknameActivity edit = Robolectric.buildActivity(ModifyNicknameActivity.class, open).setup().get();
        EditText field = edit.findViewById(R.id.etNickname);
        assertEquals("游客", field.getText().toString());
        try {
            field.setText("新游客");
            topBarButton(edit, 4).performClick();
            // The save waits for the server, and the screen finishes only after it answers.
            waitFor(edit::isFinishing);
            // A successful save finishes with result code 1. Handing that result to the profile
            // through receiveResult updates its name, and a direct profile request confirms that
            // the server stored it.
            assertEquals(1, shadowOf(edit).getResultCode());
            shadowOf(mine).receiveResult(open, 1, shadowOf(edit).getResultIntent());
            assertEquals("新游客", text(mine, R.id.tvNickname));
            assertEquals("新游客", call(h -> KMHttpLib.profile(app, h)).getJSONObject("data").getString("full_name"));
        } finally {
            // Restores the original nickname even when an assertion failed, since later tests use
            // the same account.
            call(h -> KMHttpLib.changeNickName(app, "游客", h));
        }
    }

    @Test
    public void theNicknameAndPasswordFormsCheckTheirFieldsBeforeSending() throws Exception {
        ModifyNicknameActivity nickname = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        // An empty nickname is rejected locally with a prompt, and the screen stays open.
        topBarButton(nickname, 4).performClick();
        assertEquals("昵称为空", text(nickname, R.id.tvPrompt));
        assertFalse(nickname.isFinishing());

        ModifyPassWordActivity password = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
        ((EditText) password.findViewById(R.id.etOldPass)).setText("old");
        ((EditText) password.findViewById(R.id.etNewPass)).setText("new1");
        // With old and new passwords but no confirmation, the prompt reports the empty field;
        // after a different confirmation, it reports the mismatch.
        topBarButton(password, 4).performClick();
        assertEquals("密码为空", text(password, R.id.tvPrompt));
        ((EditText) password.findViewById(R.id.etConfirmNewPss)).setText("new2");
        topBarButton(password, 4).performClick();
        assertEquals("两次输入的密码不一致", text(password, R.id.tvPrompt));
        // Runs any posted work first, then checks that no dialog was ever created, so neither form
        // sent a request.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPasswordChangeChecksTheOldOneAndStoresTheNewForTheNextLogin() throws Exception {
        login("guest@torritro.test", "guest123");
        ModifyPassWordActivity form = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.etOldPass)).setText("wrong");
        ((EditText) form.findViewById(R.id.etNewPass)).setText("guest456");
        ((EditText) form.findViewById(R.id.etConfirmNewPss)).setText("guest456");
        // The wrong old password passes the local checks and is refused by the server; the prompt
        // is filled asynchronously, hence the wait.
        topBarButton(form, 4).performClick();
        waitFor(() -> text(form, R.id.tvPrompt).length() > 0);
        assertEquals("原密码错误", text(form, R.id.tvPrompt));
        try {
            ((EditText) form.findViewById(R.id.etOldPass)).setText("guest123");
            topBarButton(form, 4).performClick();
            waitFor(form::isFinishing);
            assertEquals("新密码已经保存", text(form, R.id.tvPrompt));
            // The new password replaces the one in "xinxi", which the silent re-login reads, and a
            // fresh login with it succeeds.
            String stored = app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).getString("passWord", "");
            assertEquals("guest456", stored);
            assertTrue(call(h -> KMHttpLib.login(app, "guest@torritro.test", stored, h)).getBoolean("success"));
        } finally {
            // Puts the account back to its original password so that later logins keep working.
            call(h -> KMHttpLib.password(app, "guest456", "guest123", "guest123", h));
        }
    }

    @Test
    public void theBalanceListsTheHistoryByPageAndItsShareSumsTheFinishedTasks() throws Exception {
        MineActivity mine = profileOf("coder@torritro.test", "coder123");
        mine.findViewById(R.id.rlBalance).performClick();
        // Built from the intent the balance row queued, which carries the amounts shown at the
        // top.
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("5200", text(balance, R.id.tvBalanceMoney));
        assertEquals("1200", text(balance, R.id.tvGetMoney));
        PullToRefreshListView list = balance.findViewById(R.id.listBalance);
        ListView rows = list.getRefreshableView();
        // Rows load asynchronously, and the adapter also counts the header and footer views, so
        // data is present only once the count exceeds both.
        waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        ListAdapter adapter = rows.getAdapter();
        // Data rows start after the header views, so positions are offset by their count.
        int first = rows.getHeaderViewsCount();
        assertEquals("项目收入 任务T4结算 +2500 2026-11-21", row(adapter, first, rows));
        assertEquals("提现 提现 -1000 2026-11-25", row(adapter, first + 1, rows));
        assertEquals("用户充值 充值 +200 2026-12-01", row(adapter, first + 2, rows));
        View income = adapter.getView(first, null, rows), cash = adapter.getView(first + 1, null, rows);
        // Income rows and withdrawal rows get different amount colours.
        assertEquals(app.getResources().getColor(R.color.get_money),
                ((TextView) income.findViewById(R.id.tvBalanceMoney)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.get_cash),
                ((TextView) cash.findViewById(R.id.tvBalanceMoney)).getCurrentTextColor());

        int count = adapter.getCount();
        for (int i = 0; i < 2; i++) {
            // Reports the last row as visible (first 0, visible and total both equal to count) and
            // then scroll state 0, which is idle, so that the list asks for more. Each round waits
            // until hasMorePages is false.
            list.onScroll(rows, 0, count, count);
            list.onScrollStateChanged(rows, 0);
            waitFor(() -> !balance.hasMorePages);
        }
        assertEquals("没有了", ShadowToast.getTextOfLatestToast());
        // pullDown drags from the top past the header, so the list starts refreshing and then goes
        // idle after reloading.
        pullDown(list);
        assertTrue(list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
        // The refreshed list has as many rows as before paging, so a refresh does not append the
        // first page again.
        assertEquals(count, adapter.getCount());

        // The top bar's image opens ShareDialogActivity.
        topBarButton(balance, 3).performClick();
        Intent share = shadowOf(balance).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, share).setup().get();
        // The share screen loads the finished tasks itself, and the wait ends when it reports 4
        // days; the total is 2500.0.
        waitFor(() -> "4".equals(text(dialog, R.id.countDays)));
        assertEquals("2500.0", text(dialog, R.id.Countprice));
        for (int id : new int[] { R.id.llShareWeChat, R.id.llShareWeChatMoment, R.id.llShareSina, R.id.llShareQQ }) {
            // Resetting the toasts before each click means each wait sees only the toast from its
            // own click. Every share target is expected to fail here.
            ShadowToast.reset();
            dialog.findViewById(id).performClick();
            waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void eachOrderTypeSwitchFlipsIsSentAndReloadsTheProfile() throws Exception {
        MineActivity mine = profileOf("cto2@torritro.test", "cto23456");
        // This account has both order types enabled, and the choose_type row passes both as true
        // extras.
        assertEquals("示例CTO", text(mine, R.id.tv_programmers_rating));
        mine.findViewById(R.id.choose_type).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("received_task", false) && open.getBooleanExtra("received_request", false));
        MineChooseType types = Robolectric.buildActivity(MineChooseType.class, open).setup().get();
        TextView name = mine.findViewById(R.id.tvNickname);
        try {
            // Each On switch hides itself when pressed, sends the change and makes the profile
            // reload, which refills the emptied name.
            for (int id : new int[] { R.id.developing_taskhOn, R.id.developing_requirementOn }) {
                name.setText("");
                types.findViewById(id).performClick();
                assertEquals(View.GONE, types.findViewById(id).getVisibility());
                waitFor(() -> name.length() > 0);
            }
            assertEquals(View.VISIBLE, types.findViewById(R.id.developing_requirementOff).getVisibility());
            mine.findViewById(R.id.choose_type).performClick();
            Intent again = shadowOf(mine).getNextStartedActivity();
            // Reopened after both switches, both extras are false, so the profile took the new
            // values from the server.
            assertFalse(again.getBooleanExtra("received_task", true) || again.getBooleanExtra("received_request", true));
        } finally {
            // Turns both order types back on on the server.
            call(h -> KMHttpLib.setReceivedOrderType(app, "1", "1", h));
        }
    }

    @Test
    public void settingsShowTheVersionCheckForAnUpdateAndOpenPushAndFeedback() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version row shows 1.0, and the update check against the server gives the
        // latest-version toast.
        assertEquals("1.0", text(settings, R.id.tvVersion));
        settings.findViewById(R.id.rlVersion).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.rlPush).performClick();
        assertEquals(SettingPushActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rlFeedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** MyAppCation.ID is set here as the login sets it (the chat issue's fetch of the IM token). */
    @Test
    public void thePushSwitchIsStoredPerUserAndTurnsPushOffAndOn() {
        // MyAppCation.ID is static and outlives this test, so its value is saved here and restored
        // in finally.
        String id = MyAppCation.ID;
        try {
            MyAppCation.ID = "2";
            SettingPushActivity push = Robolectric.buildActivity(SettingPushActivity.class).setup().get();
            // User 2 turns push off: the Off switch appears, and the push SDK reports push as off.
            push.findViewById(R.id.rlPushSwitchOn).performClick();
            assertEquals(View.VISIBLE, push.findViewById(R.id.rlPushSwitchOff).getVisibility());
            assertFalse(PushManager.getInstance().isPushTurnedOn(app));

            MyAppCation.ID = "3";
            // User 3 has no stored choice, so its screen opens with push on, and building it turns
            // push on for the SDK.
            push = Robolectric.buildActivity(SettingPushActivity.class).setup().get();
            assertEquals(View.VISIBLE, push.findViewById(R.id.rlPushSwitchOn).getVisibility());
            assertTrue(PushManager.getInstance().isPushTurnedOn(app));

            MyAppCation.ID = "2";
            // Back as user 2, the stored off choice is applied again, and pressing Off switches
            // push back on.
            push = Robolectric.buildActivity(SettingPushActivity.class).setup().get();
            assertEquals(View.GONE, push.findViewById(R.id.rlPushSwitchOn).getVisibility());
            assertFalse(PushManager.getInstance().isPushTurnedOn(app));
            push.findViewById(R.id.rlPushSwitchOff).performClick();
            assertEquals(View.VISIBLE, push.findViewById(R.id.rlPushSwitchOn).getVisibility());
            assertTrue(PushManager.getInstance().isPushTurnedOn(app));
        } finally {
            MyAppCation.ID = id;
        }
    }

    @Test
    public void feedbackAsksForATextThenSendsItAndClosesAfterTheThanks() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty submission shows a PromptDialog asking for text instead of sending.
        feedback.findViewById(R.id.tvFeedbackSubmit).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请填写您的宝贵意见。", text(prompt.getWindow().getDecorView(), R.id.tvPromptDialogContent));
        prompt.findViewById(R.id.tvPromptDialogConfirm).performClick();

        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.tvFeedbackSubmit).performClick();
        // Waits for a new PromptDialog, distinct from the first: the thanks shown after the
        // feedback was sent. Confirming it closes the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog() instanceof PromptDialog);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("感谢您的建议，我们会仔细评估。", text(thanks.getWindow().getDecorView(), R.id.tvPromptDialogContent));
        thanks.findViewById(R.id.tvPromptDialogConfirm).performClick();
        waitFor(feedback::isFinishing);
    }

    /** Logs in as the splash does: the session, the stored credentials and the role flags. */
    private void login(String email, String password) throws Exception {
        // Logs in through call, then writes the session flag and the role flags from the
        // response's "data"; optBoolean gives false for a missing flag.
        JSONObject data = call(h -> KMHttpLib.login(app, email, password, h)).getJSONObject("data");
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        app.getSharedPreferences("Type", Context.MODE_PRIVATE).edit().putBoolean("iscoder", data.optBoolean("isCoder"))
                .putBoolean("iscompany", data.optBoolean("isCompany")).putBoolean("iscto", data.optBoolean("isCto")).commit();
    }

    /** The profile as the drawer opens it, once it has loaded. */
    private MineActivity profileOf(String email, String password) throws Exception {
        login(email, password);
        // Built with no intent and registered for destruction.
        MineActivity mine = show(MineActivity.class, null);
        waitFor(() -> text(mine, R.id.tvEmail).length() > 0);
        return mine;
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; recording the controller lets the @After method
        // destroy the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    private JSONObject call(Consumer<KMHttpLibResponseHandler> request) throws Exception {
        // A list, because the anonymous handler can only add through an effectively final
        // reference.
        List<JSONObject> answers = new ArrayList<>();
        request.accept(new KMHttpLibResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(JSONObject response) {
                answers.add(response);
            }

            // Failures are ignored, so a failed request leaves the list empty, and waitFor's final
            // assertion then fails.
            public void onFailure(JSONObject errorResponse) {
            }
        });
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static byte[] served(String userId) {
        // The avatar server's base URL comes from the torritro.avatars system property, and a
        // user's file is /avatar/<id>.jpg.
        try (InputStream in = new URL(System.getProperty("torritro.avatars") + "/avatar/" + userId + ".jpg").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1.
            for (int b; (b = in.read()) >= 0;) {
                out.write(b);
            }
            return out.toByteArray();
        } catch (Exception e) {
            // Any error, such as a file not uploaded yet, yields an empty array, so a caller's
            // wait keeps polling instead of throwing.
            return new byte[0];
        }
    }

    /** The TopBar's children: 3 is the "right_img" image, 4 the "right" button. */
    private static View topBarButton(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.topBar)).getChildAt(index);
    }

    /** A finger pulling the list down from its top, past its header, and letting go. */
    private static void pullDown(View list) {
        // Down at y 10, moves to 60, 70 and 600, then up at 600, all at x 100 and 20 ms apart: a
        // 590-pixel drag that starts near the top.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP };
        float[] ys = { 10, 60, 70, 600, 600 };
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
        }
    }

    private static String row(ListAdapter adapter, int position, ViewGroup parent) {
        // With no recycled view, getView inflates a new row each time. An empty field still leaves
        // its separator, so a row with no title starts with a space.
        View v = adapter.getView(position, null, parent);
        return text(v, R.id.tvBalanceTitle) + " " + text(v, R.id.tvBalanceDesc) + " " + text(v, R.id.tvBalanceMoney) + " "
                + text(v, R.id.tvBalanceTime);
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view covers every view in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background request threads time to answer before the main looper runs
        // what they posted.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of at least 50 ms each, so at least 10 seconds of sleep before giving
        // up; the loop stops as soon as the condition holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
        }
        // Checks once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The guest's record without a type and task without a state; the balance's screenshot stays with the app. */
    @Test
    public void aRecordWithoutATypeIsListedTheShotStaysPrivateAndATaskWithoutAStateIsNotSummed() throws Exception {
        login("guest@torritro.test", "guest123");
        // Opened with the amount extras set directly. The guest's record has no type, so its title
        // is empty and the row begins with a space.
        ActivityController<BalanceActivity> balance = Robolectric.buildActivity(BalanceActivity.class, new Intent()
                .putExtra("INTENT_MONEY_ACCOUNT", "50").putExtra("INTENT_MONEY_ACCOUNT_LAST", "0")).setup();
        ListView rows = ((PullToRefreshListView) balance.get().findViewById(R.id.listBalance)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        assertEquals(" 活动奖励 +50 2026-12-05", row(rows.getAdapter(), rows.getHeaderViewsCount(), rows));
        // Pausing writes the screenshot, which must land in the app's files directory and not on
        // external storage.
        balance.pause();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "shareScreen.png").exists());
        assertTrue(new File(app.getFilesDir(), "shareScreen.png").exists());

        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class).setup().get();
        // Built with no intent, the share screen sums the guest's finished tasks. The task without
        // a state is not counted, so the total stays 0.0.
        waitFor(() -> "0.0".equals(text(share, R.id.Countprice)));
    }

    @Test
    public void aProfileLeftBeforeItsAnswerNeitherCrashesNorAnswersLaterBroadcasts() throws Exception {
        login("coder@torritro.test", "coder123");
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class).setup();
        View banner = mine.get().findViewById(R.id.un_interNet);
        // The profile is destroyed right after setup, before its request can answer.
        mine.pause().stop().destroy();
        // The test then waits for a profile request of its own and idles, giving a late answer the
        // chance to reach the destroyed screen; the test must not crash.
        call(h -> KMHttpLib.profile(app, h));
        idle();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.torritro.unInternet"));
        idle();
        // The banner stays hidden because the destroyed screen no longer reacts to the no-network
        // broadcast.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aNicknameSaveThatFailsSaysSoAndKeepsTheScreen() throws Exception {
        // No login is made in this test. The save is expected to fail with a toast, and the screen
        // must stay open without the saved prompt.
        ModifyNicknameActivity edit = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.etNickname)).setText("新游客");
        topBarButton(edit, 4).performClick();
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("昵称已经保存".equals(text(edit, R.id.tvPrompt)) || edit.isFinishing());
    }
}
