package co.torritro.async_http_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** KMHttpLib against the server stand-in that the test run starts (stubs.server.ServerForTests). */
@RunWith(AppTestRunner.class)
public class KMHttpLibServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<JSONObject> answers = new ArrayList<>();
    private int failures;

    private final KMHttpLibResponseHandler handler = new KMHttpLibResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(JSONObject response) {
            answers.add(response);
        }

        @Override
        public void onFailure(JSONObject errorResponse) {
            failures++;
        }
    };

    private JSONObject answer() throws InterruptedException {
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.remove(0);
    }

    @Test
    public void loginChecksThePasswordAndAnswersTheRoleFlags() throws Exception {
        KMHttpLib.login(app, "coder@torritro.test", "wrong-pass", handler);
        JSONObject wrong = answer();
        assertFalse(wrong.getBoolean("success"));
        assertFalse(wrong.optString("message").isEmpty());

        KMHttpLib.login(app, "coder@torritro.test", "coder123", handler);
        JSONObject right = answer();
        assertTrue(right.getBoolean("success"));
        assertTrue(right.getJSONObject("data").optBoolean("isCoder"));
        assertFalse(right.getJSONObject("data").optBoolean("isCto"));
    }

    @Test
    public void aLoggedInCallWithoutASessionMeets401AndLogsInAgainFromTheStoredCredentials() throws Exception {
        KMHttpLib.logout(app, handler);
        answer();
        app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit()
                .putString("userName", "cto@torritro.test").putString("passWord", "cto12345").commit();
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();

        KMHttpLib.profile(app, handler);
        JSONObject profile = answer();

        assertEquals(1, failures);
        assertTrue(profile.getBoolean("success"));
        assertEquals("cto@torritro.test", profile.getJSONObject("data").getString("email"));
    }
}
