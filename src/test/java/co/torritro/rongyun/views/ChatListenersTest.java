/*
 * Drives the instant-messaging listeners that the application sets up. Each test feeds them
 * messages from user 2 to group 104, after logging in as the company account and fetching a token.
 * Each handled message is expected to send a local "com.torritro.set_Last_Message" broadcast,
 * which the receiver registered in the setup captures into lastMessages. When the app is not in
 * front, or the client is logged out, the message is also expected to post notification 1, whose
 * content intent notified() reads back. The setup order matters: log out, clear the token, log in,
 * fetch the token, then listen.
 */
package co.torritro.rongyun.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static co.torritro.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import co.torritro.androidapp.MessageActivity;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.LoginActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import co.torritro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pager.ConversationActivity;

/** The IM listeners that MyAppCation registers, as the company user (id 1) in task group 104. */
@RunWith(AppTestRunner.class)
public class ChatListenersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Every last-message broadcast heard, oldest first; preview() takes the newest, so it needs
     * exactly one broadcast per message it sends.
     */
    private final List<Intent> lastMessages = new ArrayList<>();

    @Before
    public void logInAndConnect() throws Exception {
        // Logging out and nulling the static token first keeps an earlier test's connection or
        // token from meeting the token wait below.
        RongIM.getInstance().logout();
        MyAppCation.rongyuntoken = null;
        // A one-element array lets the anonymous handler set a flag that the waitFor lambda reads;
        // only onSuccess sets it, so a failed login never meets the wait.
        boolean[] done = { false };
        KMHttpLib.login(app, "company@torritro.test", "company123", new KMHttpLibResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(JSONObject response) {
                done[0] = true;
            }

            public void onFailure(JSONObject errorResponse) {
            }
        });
        waitFor(() -> done[0]);
        // The token is only requested after login has succeeded, and the test waits for the static
        // token before it starts listening.
        ConversationActivity.getRongToken(app);
        waitFor(() -> MyAppCation.rongyuntoken != null);
        // Registered last, so broadcasts sent during login are not captured; JUnit builds a new
        // instance per test, so each test starts with an empty list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastMessages.add(intent);
            }
        }, new IntentFilter("com.torritro.set_Last_Message"));
    }

    /**
     * Sends the content, drains the main looper so the broadcast is delivered, then removes and
     * answers the newest broadcast's "lastest_content" extra; with no broadcast, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    private String preview(MessageContent content) {
        RongIM.receiveMessage("2", Conversation.ConversationType.GROUP, "104", content);
        shadowOf(Looper.getMainLooper()).idle();
        return lastMessages.remove(lastMessages.size() - 1).getStringExtra("lastest_content");
    }

    /**
     * Answers the intent saved in the content PendingIntent of notification 1, or null when none
     * was posted.
     */
    private Intent notified() {
        Notification n = shadowOf(notifications).getNotification(1);
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Makes the activity manager report another package's activity as the top task, so the
     * listener sees the app as not in the foreground.
     */
    private void inBackground() {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
    }

    @Test
    public void aGroupMessageRefreshesTheSenderAndAnnouncesItsPreviewAndNotifiesInTheBackground() throws Exception {
        RongIM.receiveMessage("2", Conversation.ConversationType.GROUP, "104", new TextMessage("接口好了"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = lastMessages.get(0);
        assertEquals("104", last.getStringExtra("groupID"));
        assertEquals("2", last.getStringExtra("sendUserId"));
        assertEquals("李码农", last.getStringExtra("sendUserName"));
        assertEquals("接口好了", last.getStringExtra("lastest_content"));
        assertEquals("李码农", RongIM.getInstance().getUserInfo("2").getName());
        // With the app in front only the broadcast is sent, and no notification is posted.
        assertNull(notified());

        inBackground();
        RongIM.receiveMessage("2", Conversation.ConversationType.GROUP, "104", new TextMessage("在吗"));
        // The text is read without idling the looper, so the notification must be posted during
        // receiveMessage itself.
        assertEquals("李码农：在吗", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        Intent open = notified();
        // Resolving the intent, rather than reading its component, accepts both an implicit and an
        // explicit intent to the message list.
        assertEquals(MessageActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void thePreviewTextFollowsTheMessageType() {
        // Image, voice and rich content get fixed bracketed labels, and an information
        // notification shows its own text.
        assertEquals("[图片]", preview(new ImageMessage(null, Uri.parse("file:///a.jpg"), null)));
        assertEquals("[语音]", preview(new VoiceMessage(Uri.parse("file:///a.amr"), 3)));
        assertEquals("[图文]", preview(new RichContentMessage("标题", "内容", null)));
        assertEquals("张三加入了群组", preview(new InformationNotificationMessage("张三加入了群组")));
        // A content type the listener does not know still yields a broadcast, but with an empty
        // preview.
        assertEquals("", preview(new MessageContent() {
            @Override
            public byte[] encode() {
                return "{}".getBytes();
            }
        }));
    }

    @Test
    public void whileDisconnectedAMessageNotifiesToTheListWhenLoggedInElseToTheLoginForm() {
        // Logged out, the message is expected to notify even though the app is in front.
        RongIM.getInstance().logout();
        // The stored islogin flag chooses the screen the notification opens: true opens the
        // message list, false the login form.
        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        RongIM.receiveMessage("2", Conversation.ConversationType.GROUP, "104", new TextMessage("上线看看"));
        assertEquals(MessageActivity.class.getName(), app.getPackageManager().resolveActivity(notified(), 0).activityInfo.name);

        app.getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).commit();
        RongIM.receiveMessage("2", Conversation.ConversationType.GROUP, "104", new TextMessage("上线看看"));
        assertEquals(LoginActivity.class.getName(), notified().getComponent().getClassName());
        // After the looper is drained, no last-message broadcast has arrived, so a message
        // received while logged out updates no preview.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastMessages.isEmpty());
    }

    @Test
    public void theUserInfoProviderFetchesTheUserAndKeepsTheRow() {
        // The user info provider is expected both to answer the name and to store it in
        // my_user_info, keyed by the user id.
        assertEquals("赵架构", RongIM.getInstance().getUserInfo("5").getName());
        try (Cursor row = MyAppCation.db.rawQuery("select user_name from my_user_info where _id = ?", new String[] { "5" })) {
            assertTrue(row.moveToFirst());
            assertEquals("赵架构", row.getString(0));
        }
    }
}
