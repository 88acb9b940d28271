/*
 * Drives the push receiver with the broadcast that the push service sends, after faking the
 * running-task list so the app looks either in front or in the background. In front, a payload
 * starts DailogActivity directly from the application. In the background, it posts notification 1,
 * whose content intent opens MainTabActivity, which then forwards to TabHomeActivity. Other tests
 * check that LoginActivity stores the push client id, that the notice's buttons work, and that
 * after a login the main screen hands the stored client id to the server, read back through
 * KMHttpLib.profile.
 */
package co.torritro.getui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import co.torritro.AppStart;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import co.torritro.androidapp.DailogActivity;
import co.torritro.androidapp.MainTabActivity;
import co.torritro.androidapp.TabHomeActivity;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.SignInTest;
import co.torritro.client.LoginActivity;
import co.torritro.client.R;

/** The GeTui receiver as the push service calls it (its manifest entry), the notice and newWork. */
@RunWith(AppTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the push service's broadcast, with the app's top task from topPackage, and delivers it. */
    private void push(int action, byte[] payload, String topPackage) {
        // One running task whose top activity is in topPackage. Per the tests below, the app's own
        // package makes the payload open the notice, and another package makes it post the
        // notification.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(topPackage, "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // The action string matches the receiver's filter, and setPackage limits delivery to this
        // app. "action" is an int, and "payload" is a byte array that may be null.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.co.torritro.client").setPackage(app.getPackageName())
                .putExtra("action", action).putExtra("payload", payload));
        // Runs the main looper so the broadcast is delivered and handled before push returns,
        // letting callers assert right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginScreenStartsPushAndTheClientIdIsStored() {
        // Setting up the login screen starts push, and idling lets the client id callback run.
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The client id as written to the "igexin_stub" preferences; the same 32-character value
        // must also appear under the "cilentID" key, spelt as the code spells it, in "getui".
        String given = app.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE).getString("clientid", null);
        assertEquals(32, given.length());
        assertEquals(given, app.getSharedPreferences("getui", Context.MODE_PRIVATE).getString("cilentID", null));
    }

    @Test
    public void payloadInFrontOpensTheNotice() {
        push(10001, "{\"id\":1}".getBytes(), app.getPackageName());
        // The notice is started from the application, not from an activity, so its intent is
        // queued on the application's shadow. It must carry FLAG_ACTIVITY_NEW_TASK, which Android
        // requires for an activity started outside an activity context.
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(DailogActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue((notice.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void noPayloadOrOtherActionDoesNothing() {
        // A null payload with the app in the background, and action 10003 with a payload and the
        // app in front: neither one starts an activity or posts notification 1.
        push(10001, null, "com.android.launcher");
        push(10003, "x".getBytes(), app.getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void noticeShowsAndItsButtonsWork() {
        // Built with no intent, the notice shows its new-task text and hides the view cb.
        DailogActivity notice = Robolectric.buildActivity(DailogActivity.class).setup().get();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.new_tongzhi).getVisibility());
        assertEquals("有新的任务发布了，快去接单吧！", ((TextView) notice.findViewById(R.id.context)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.context).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.cb).getVisibility());
        // Pressing jiedan opens TabHomeActivity and finishes the notice; the close icon below only
        // finishes it.
        notice.findViewById(R.id.jiedan).performClick();
        assertEquals(TabHomeActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());

        DailogActivity closed = Robolectric.buildActivity(DailogActivity.class).setup().get();
        closed.findViewById(R.id.closeDialogIv).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void payloadInBackgroundPostsTheNotificationThatOpensTheBoard() throws Exception {
        push(10001, "{\"id\":1}".getBytes(), "com.android.launcher");
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("新任务", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你有一个新任务", posted.extras.getString(Notification.EXTRA_TEXT));

        // Firing the PendingIntent queues the MainTabActivity start on the application.
        posted.contentIntent.send();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // A main screen built from the notification's intent forwards to TabHomeActivity, while
        // one built with no intent starts nothing, so the forwarding depends on what that intent
        // carries.
        MainTabActivity screen = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
        assertEquals(TabHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(Robolectric.buildActivity(MainTabActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void afterALoginTheMainScreenHandsTheServerTheStoredClientId() throws Exception {
        SignInTest.logIn("guest@torritro.test", "guest123");
        // The id is written after the login, so the main screen built next finds it and sends it.
        app.getSharedPreferences("getui", Context.MODE_PRIVATE).edit().putString("cilentID", "cid-guest").commit();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        final String[] onServer = new String[1];
        // Set while a profile request is outstanding, so each poll starts a new request only after
        // the last one has answered; without it, every poll would stack another request.
        final boolean[] asking = new boolean[1];
        AppStart.waitFor(() -> {
            if (!asking[0]) {
                asking[0] = true;
                KMHttpLib.profile(app, new KMHttpLibResponseHandler() {
                    public void onStart() {
                    }

                    public void onSuccess(JSONObject response) {
                        // The server's copy of the client id; once it equals the stored value, the
                        // wait ends.
                        onServer[0] = response.optJSONObject("data").optString("getui_clientid");
                        asking[0] = false;
                    }

                    public void onFailure(JSONObject errorResponse) {
                        // A failed request clears the flag, so the next poll asks again.
                        asking[0] = false;
                    }
                });
            }
            return "cid-guest".equals(onServer[0]);
        });
    }
}
