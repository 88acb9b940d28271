/*
 * Drives the main screen's side drawer under Robolectric, logged in and logged out. The first test
 * clears the avatar and logs in through the shared helper. It then sends the "refreshss" local
 * broadcast and waits for an avatar drawable before checking the header and the screen each entry
 * starts. The second test starts logged out, where every entry but help starts the login form. It
 * then writes the login flag and each set of role flags to shared preferences, rebroadcasts
 * "refreshss", and reads the five role entries' visibility as a V/- string.
 */
package co.torritro.androidapp;

import static co.torritro.client.SignInTest.logIn;
import static co.torritro.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.client.LoginActivity;
import co.torritro.client.R;
import co.torritro.myset.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer (MenuFragment) on the main screen, logged in and out. */
@RunWith(AppTestRunner.class)
public class SignInDrawerTest {
    /**
     * Shared preferences and local broadcasts both go through this Application, so the drawer sees
     * what the tests write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The order fixes each entry's position in the string that visibility returns.
     */
    private static final int[] ROLE_ENTRIES = {R.id.tb_programmer, R.id.tb_to_cto, R.id.tb_board, R.id.tb_catch, R.id.xian};

    /**
     * Gives one char per ROLE_ENTRIES id: 'V' for VISIBLE and '-' for both INVISIBLE and GONE. For
     * example, only tb_to_cto hidden gives "V-VVV".
     */
    private String visibility(MainTabActivity main) {
        StringBuilder shown = new StringBuilder();
        for (int id : ROLE_ENTRIES) {
            shown.append(main.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        }
        return shown.toString();
    }

    @Test
    public void loggedInTheHeaderShowsTheProfileAndEachEntryOpensItsScreen() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ImageView avatar = main.findViewById(R.id.my_picture);
        // Clearing the drawable first means the wait below can only end once an avatar is set
        // after the login.
        avatar.setImageDrawable(null);
        logIn("cto@torritro.test", "cto12345");
        // This broadcast is the cue the test gives the drawer to reload the logged-in profile.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refreshss"));
        waitFor(() -> avatar.getDrawable() != null);
        assertEquals("王总监", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
        assertEquals("cto@torritro.test", ((TextView) main.findViewById(R.id.my_email)).getText().toString());
        // Passes when no toast was shown at all, and also when the latest toast says something
        // else.
        assertNotEquals("头像获取失败", ShadowToast.getTextOfLatestToast());

        // Each row holds the entry id, the activity it must start, and the extra expected. A null
        // means the extra must be absent, because assertEquals(null, label) is strict.
        Object[][] entries = {
                {R.id.my_message, MineActivity.class, null}, {R.id.tb_publish, AllListActivity.class, "publish"},
                {R.id.tb_catch, AllListActivity.class, "catch"}, {R.id.tb_talent, ActivityForHtml.class, "我的人脉"},
                {R.id.tb_coupon, ActivityForHtml.class, "优惠"}, {R.id.tb_share, ActivityForHtml.class, "优惠开发机会"},
                {R.id.tb_board, TabHomeActivity.class, null}, {R.id.tb_programmer, ActivityForHtml.class, "程序员入驻"},
                {R.id.tb_to_cto, ActivityForHtml.class, "成为CTO"}, {R.id.tb_setting, SettingActivity.class, null},
                {R.id.help, ActivityForHtml.class, "帮助中心"}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
            // AllListActivity is told its variant through "type"; every other screen is checked
            // through "title".
            String label = entry[1] == AllListActivity.class ? opened.getStringExtra("type") : opened.getStringExtra("title");
            assertEquals(entry[2], label);
        }
    }

    @Test
    public void theEntriesFollowTheRoleFlagsAndLoggedOutOpenTheLoginFormButHelp() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // programmer, to_cto, board, catch, xian
        assertEquals("V-VVV", visibility(main));
        for (int id : new int[] {R.id.my_message, R.id.tb_publish, R.id.tb_catch, R.id.tb_talent, R.id.tb_coupon,
                R.id.tb_share, R.id.tb_board, R.id.tb_programmer, R.id.tb_to_cto, R.id.tb_setting}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Help is the one entry that opens its page while logged out.
        main.findViewById(R.id.help).performClick();
        assertEquals("帮助中心", shadowOf(main).getNextStartedActivity().getStringExtra("title"));

        // commit writes synchronously, so the flag is stored before the broadcast below is
        // handled.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        // For example, a coder who is not a CTO hides only the programmer entry ("-VVVV"), and a
        // company hides all five.
        Object[][] roles = { // iscompany, iscoder, iscto, what shows
                {true, false, false, "-----"}, {false, true, false, "-VVVV"},
                {false, true, true, "--VVV"}, {false, false, false, "VV--V"}};
        for (Object[] role : roles) {
            app.getSharedPreferences("Type", Context.MODE_PRIVATE).edit().putBoolean("iscompany", (Boolean) role[0])
                    .putBoolean("iscoder", (Boolean) role[1]).putBoolean("iscto", (Boolean) role[2]).commit();
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refreshss"));
            // The broadcast's work is queued on the paused main looper; idling runs it before
            // visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(role[3], visibility(main));
        }
    }
}
