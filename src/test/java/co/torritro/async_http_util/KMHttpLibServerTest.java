/*
 * Exercises KMHttpLib against the HTTP server named by the "torritro.server" system property. It
 * covers login, logging in again after a 401, token renewal, one dropped connection, and the
 * RongIM user info provider. A single handler queues successful answers and counts failures, and
 * answer polls the main looper until a success arrives. Some tests point the private static
 * BaseAddress at a local HttpServer by reflection. The @After method stops that server and
 * restores the address, token, connectRetries and the client's retry settings.
 */
package co.torritro.async_http_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/** KMHttpLib against the server stand-in that the test run starts (stubs.server.ServerForTests). */
@RunWith(AppTestRunner.class)
public class KMHttpLibServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onSuccess on the main looper and emptied in order by answer.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private int failures;
    /**
     * Incremented on the HttpServer's thread and read from the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer own;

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
        // Polls up to 200 × 50 ms = 10 s. If nothing arrives, remove(0) throws
        // IndexOutOfBoundsException and fails the test.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.remove(0);
    }

    @Test
    public void loginChecksThePasswordAndAnswersTheRoleFlags() throws Exception {
        // A wrong password still reaches onSuccess, with success false and a nonempty message.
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
        // Ends the session; the logout answer is taken off the queue and ignored.
        KMHttpLib.logout(app, handler);
        answer();
        // KMHttpLib uses these stored credentials and the login flag to log in again. The first
        // 401 is expected to reach onFailure once, and the retried profile then arrives as a
        // success.
        app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit()
                .putString("userName", "cto@torritro.test").putString("passWord", "cto12345").commit();
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();

        KMHttpLib.profile(app, handler);
        JSONObject profile = answer();

        assertEquals(1, failures);
        assertTrue(profile.getBoolean("success"));
        assertEquals("cto@torritro.test", profile.getJSONObject("data").getString("email"));
    }

    @Test
    public void aStaleTokenIsRenewedAndTheCallerHearsOnlyTheRetriedAnswer() throws Exception {
        KMHttpLib.login(app, "coder@torritro.test", "coder123", handler);
        answer();
        // Overwrites the private static token so the next call is made with a token the server
        // will reject.
        setStatic("_token", "stale");
        KMHttpLib.profile(app, handler);
        assertTrue(answer().getBoolean("success"));
        assertEquals(0, failures);
    }

    @Test
    public void aConnectionCutOnceIsTriedAgainAndTheCallerHearsOnlyTheAnswer() throws Exception {
        // With the client's own retries off, only KMHttpLib's connectRetries counter can cause the
        // second attempt. The server drops the connection while that counter is 0.
        APPAsyncHttpClient.getInstance(app).setMaxRetriesAndTimeout(0, 0); // KMHttpLib's own retry alone
        serve(200, () -> KMHttpLib.connectRetries == 0 ? null : "{\"success\":true}");
        KMHttpLib.profile(app, handler);
        assertTrue(answer().getBoolean("success"));
        assertEquals(0, failures);
    }

    @Test
    public void aLoginAnswering401IsNotSentAgainAndAgain() throws Exception {
        app.getSharedPreferences("xinxi", Context.MODE_PRIVATE).edit()
                .putString("userName", "cto@torritro.test").putString("passWord", "cto12345").commit();
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        // Every request gets 401, including the attempt to log in again. The count of 2 is the
        // profile call plus one login, with no further loop.
        serve(401, () -> "{\"success\":false}");
        KMHttpLib.profile(app, handler);
        // No answer is expected, so the test just lets 20 × 50 ms of callbacks run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, requests.get());
    }

    @Test
    public void theUserInfoProviderGivesAnUnknownUserNoOtherUsersName() throws Exception {
        KMHttpLib.login(app, "coder@torritro.test", "coder123", handler);
        answer();
        assertEquals("王总监", RongIM.getInstance().getUserInfo("3").getName());
        // An id the server doesn't know must give an empty name, not the name of a user already
        // seen.
        assertEquals("", RongIM.getInstance().getUserInfo("404").getName());
    }

    @After
    public void backToTheStandIn() throws Exception {
        if (own != null) {
            own.stop(0);
        }
        setStatic("BaseAddress", System.getProperty("torritro.server"));
        setStatic("_token", "");
        KMHttpLib.connectRetries = 0;
        APPAsyncHttpClient.getInstance(app).setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES,
                AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
    }

    /**
     * Points KMHttpLib at a server of the test's own that answers each request, counted, with status
     * and body; a null body closes the connection unanswered.
     */
    private void serve(int status, Supplier<String> body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when BaseAddress is set.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", ex -> {
            requests.incrementAndGet();
            String text = body.get();
            if (text != null) {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, bytes.length);
                ex.getResponseBody().write(bytes);
            }
            // With a null body, closing without sending headers drops the connection unanswered.
            ex.close();
        });
        own.start();
        setStatic("BaseAddress", "http://127.0.0.1:" + own.getAddress().getPort());
    }

    private static void setStatic(String name, Object value) throws Exception {
        // The field is private and static, so it needs setAccessible, and set takes a null target.
        Field field = KMHttpLib.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
