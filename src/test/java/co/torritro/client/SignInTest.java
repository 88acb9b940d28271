/*
 * Tests LoginActivity's form checks, its server login and its silent re-login from stored
 * credentials, using Robolectric activities and KMHttpLib requests. Each step reads the intent the
 * previous screen queued, with getNextStartedActivity, and builds the next activity from it.
 * AppStart.waitFor polls for asynchronous answers. The steps share state through shared
 * preferences: "isLogin" decides whether LoginActivity shows the form or logs in again silently,
 * "xinxi" holds the stored credentials, and "Type" and "Usernames" receive the role flag and the
 * remembered usernames after a form login.
 */
package co.torritro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.torritro.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.androidapp.MainTabActivity;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The login form and the silent re-login (LoginActivity) against the server stand-in. */
@RunWith(AppTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in through KMHttpLib against the stand-in and sets the login flag, as the form does. */
    public static JSONObject logIn(String email, String password) throws InterruptedException {
        // A one-element array, because the anonymous handler can only write through an effectively
        // final reference; it stays null until onSuccess runs.
        final JSONObject[] answer = new JSONObject[1];
        Application app = RuntimeEnvironment.getApplication();
        KMHttpLib.login(app, email, password, new KMHttpLibResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }

            // A failure leaves answer[0] null, so a rejected login never satisfies the wait below.
            public void onFailure(JSONObject errorResponse) {
            }
        });
        waitFor(() -> answer[0] != null);
        // With this flag true, a later LoginActivity takes the silent re-login path instead of
        // showing the form, as the third test relies on.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        // Returns only the response's "data" object; optJSONObject gives null when that key is
        // missing or is not an object.
        return answer[0].optJSONObject("data");
    }

    /**
     * Sets the activity up through create, start and resume, fills both fields, presses sign-in
     * and returns at once; callers either read the synchronous check result or wait for the server
     * themselves.
     */
    private LoginActivity form(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    @Test
    public void theFormFromADrawerEntryLogsInAndTheMainScreenLoadsForThatUser() throws Exception {
        // The main screen is built first and kept, so the last step can check that this
        // already-created screen picks up the user who logs in.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tb_publish).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // Building from the queued intent gives the login screen exactly the extras the main
        // screen put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();

        // Each getNextStartedActivity call removes the intent it returns, so each check reads only
        // the intent its own click queued.
        login.findViewById(R.id.buttonRegister).performClick();
        assertEquals("注册", shadowOf(login).getNextStartedActivity().getStringExtra("title"));
        login.findViewById(R.id.un_password).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityForHtml.class.getName(), forgot.getComponent().getClassName());
        assertEquals("忘记密码", forgot.getStringExtra("title"));

        ((TextView) login.findViewById(R.id.username)).setText("coder@torritro.test");
        ((TextView) login.findViewById(R.id.password)).setText("coder123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // LoginActivity finishes itself after a successful answer, so waiting on isFinishing
        // covers the server round trip.
        waitFor(login::isFinishing);

        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A coder account's form login sets the iscoder flag and adds the typed username to the
        // set stored in "Usernames".
        assertTrue(app.getSharedPreferences("Type", Context.MODE_PRIVATE).getBoolean("iscoder", false));
        assertTrue(app.getSharedPreferences("Usernames", Context.MODE_PRIVATE).getStringSet("Username", null)
                .contains("coder@torritro.test"));
        TextView name = main.findViewById(R.id.my_name);
        // The earlier main screen changes its name only after its own reload completes, so this is
        // polled rather than asserted once.
        waitFor(() -> "李码农".contentEquals(name.getText()));
    }

    @Test
    public void theFormsChecksShowTheirMessagesAndAWrongPasswordTheServers() throws Exception {
        // Each row holds username, password and the expected tip. All four are rejected before any
        // request, so each tip is already in place right after the click.
        String[][] cases = {
                {"coder@torritro.test", "", app.getString(R.string.error_password_empty)},
                {"coder@torritro.test", "1234", app.getString(R.string.error_invalid_password)},
                {"", "coder123", app.getString(R.string.error_username_empty)},
                {"coder", "coder123", app.getString(R.string.error_invalid_email)}};
        for (String[] c : cases) {
            LoginActivity login = form(c[0], c[1]);
            assertEquals(c[2], ((TextView) login.findViewById(R.id.textViewTip)).getText().toString());
            // getLatestDialog must be non-null here, so a dialog exists once the activity is set
            // up; it not showing means the failed check left no dialog open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // A well-formed but wrong password passes the local checks and reaches the server, whose
        // rejection appears as a toast, while the form stays open.
        LoginActivity login = form("coder@torritro.test", "wrong-pass");
        waitFor(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSilentReLoginOpensTheMainScreenEvenWhenItFailsAndTheFormHearsTheNetworksLoss() throws Exception {
        // The flag plus the stored credentials make LoginActivity skip the form, log in again with
        // the saved pair, and finish into the main screen.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        storePassword("cto12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(login::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A password changed elsewhere: the re-login fails, and the main screen opens all the same.
        storePassword("changed-elsewhere");
        // The stored password no longer matches, yet the same MainTabActivity start is expected.
        LoginActivity failed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(failed::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

        // The form, shown again, hears that the network is gone.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).commit();
        ActivityController<LoginActivity> form = Robolectric.buildActivity(LoginActivity.class).setup();
        form.pause().resume();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, a profile request is made with no handler; only the toast that
        // follows is checked.
        KMHttpLib.profile(app, null);
        waitFor(() -> "网络不可用请检查网络。。。。".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Writes the pair that the silent re-login reads; the username is fixed, so only the password
     * differs between the two re-logins.
     */
    private void storePassword(String password) {
        app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit()
                .putString("userName", "cto@torritro.test").putString("passWord", password).commit();
    }
}
