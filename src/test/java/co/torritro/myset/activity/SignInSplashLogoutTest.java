/*
 * Drives the app's start screen and the settings logout through the real app flow. The tests put
 * values into the shared preferences the app reads: "xinxi" holds the remembered name and
 * password, and "isLogin" holds the flag. They then launch through AppStart and check which screen
 * opens and what the start wrote back, including the static MyAppCation.iscompany. The logout test
 * first builds a live session: it logs in, fetches an IM token into the shared answers list,
 * connects, and turns push on. Then it quits from SettingActivity and checks each side effect in
 * turn.
 */
package co.torritro.myset.activity;

import static co.torritro.client.SignInTest.logIn;
import static co.torritro.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import co.torritro.AppStart;
import co.torritro.androidapp.MainTabActivity;
import co.torritro.async_http_util.IsLogin;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.LoginActivity;
import co.torritro.client.R;

import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The splash (RuKouActivity) from the app's start, and logout from the settings. */
@RunWith(AppTestRunner.class)
public class SignInSplashLogoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gets one entry for each reply to handler, success or failure, and readers remove index 0, so
     * replies are taken in the order they arrived.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final KMHttpLibResponseHandler handler = new KMHttpLibResponseHandler() {
        public void onStart() {
        }

        public void onSuccess(JSONObject response) {
            answers.add(response);
        }

        // A failure still adds an entry, an empty object, so a wait on answers being non-empty
        // also ends when the request fails.
        public void onFailure(JSONObject errorResponse) {
            answers.add(new JSONObject());
        }
    };

    /**
     * Uses commit() rather than apply() so both preferences are on disk before AppStart.launch()
     * reads them.
     */
    private void storeLogin(String email, String password) {
        app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit()
                .putString("userName", email).putString("passWord", password).commit();
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
    }

    @Test
    public void loggedInTheSplashLogsInAgainStoresTheRoleFlagsAndOpensTheMainScreen() throws Exception {
        storeLogin("company@torritro.test", "company123");
        // Resets the static flag first, so the later assertTrue shows the splash set it and not an
        // earlier test in the same process.
        MyAppCation.iscompany = false;

        Activity screen = AppStart.launch();

        assertTrue(screen instanceof MainTabActivity);
        assertTrue(MyAppCation.iscompany);
        assertTrue(app.getSharedPreferences("Type", Context.MODE_PRIVATE).getBoolean("iscompany", false));
    }

    @Test
    public void aReLoginThatFailsStillOpensTheMainScreen() throws Exception {
        // This password differs from the one the first test logs in with, so the re-login is
        // refused, yet the splash must still move on.
        storeLogin("company@torritro.test", "changed-elsewhere");
        assertTrue(AppStart.launch() instanceof MainTabActivity);
    }

    @Test
    public void loggedOutOrOfflineTheSplashOpensTheMainScreenAfterItsPauseWithoutALogin() throws Exception {
        // Two passes: nothing stored (logged out), then stored credentials but no active network,
        // made by clearing the shadow ConnectivityManager's active network info.
        for (boolean loggedIn : new boolean[] {false, true}) {
            if (loggedIn) {
                storeLogin("company@torritro.test", "company123");
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            long start = System.currentTimeMillis();
            Activity screen = AppStart.launch();
            assertTrue(screen instanceof MainTabActivity);
            // Both paths hold the splash for at least 1500 ms of wall time, measured around
            // launch().
            assertTrue(System.currentTimeMillis() - start >= 1500);
            // No "iscompany" key shows that no login reply was handled.
            assertFalse(app.getSharedPreferences("Type", Context.MODE_PRIVATE).contains("iscompany"));
        }
    }

    @Test
    public void logoutEndsTheSessionClearsTheFlagTellsImAndPushAndOpensTheLoginForm() throws Exception {
        logIn("company@torritro.test", "company123");
        KMHttpLib.getRongToken(app, handler);
        // The token fetch is asynchronous, so this polls until the handler has stored its reply.
        waitFor(() -> !answers.isEmpty());
        final List<ConnectionStatus> statuses = new ArrayList<>();
        // Records every connection status change. The last one after logout must be DISCONNECTED,
        // and the listener is cleared at the end so later tests add nothing here.
        RongIMClientWrapper.setConnectionStatusListener(statuses::add);
        RongIM.connect(answers.remove(0).optJSONObject("data").optString("token"), new RongIMClient.ConnectCallback() {
            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            public void onTokenIncorrect() {
            }
        });
        PushManager.getInstance().turnOnPush(app);
        // Built before logout so the test can check that logout also finishes the main screen.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.tvQuit).performClick();
        // Quitting asks for confirmation first. The confirm button of the latest dialog is what
        // runs the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPromptDialogConfirm).performClick();
        waitFor(settings::isFinishing);

        assertFalse(IsLogin.islogins(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
        assertEquals(ConnectionStatus.DISCONNECTED, statuses.get(statuses.size() - 1));
        RongIMClientWrapper.setConnectionStatusListener(null);

        // Started again, with the remembered names kept, the main pages list none of the company's rows.
        ViewPager pages = (ViewPager) AppStart.launch().findViewById(R.id.viewPager);
        // About 3 s (60 × 50 ms) with the main looper idled each step. That covers the splash
        // pause of at least 1500 ms and the page loads.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // All four pager pages are checked, each through the list inside its fragment's view.
        for (int i = 0; i < 4; i++) {
            View page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(i).getView();
            assertEquals(0, ((ListView) page.findViewById(R.id.my_list)).getAdapter().getCount());
        }
    }
}
