/*
 * Handles incoming IM messages, acting only on group conversations. For each group message it
 * starts a server lookup of the sender's name and avatar and reduces the content to a short
 * preview. It then sends a local broadcast with action com.torritro.set_Last_Message carrying the
 * group ID, receive time, preview, sender ID and name. Finally it posts a system notification
 * built from the same fields when another package is in front. lastest_content and sendUserName
 * are instance fields shared by onReceived, the lookup callback and the notification code;
 * sendUserName is never reset between messages.
 */
package co.torritro.rongyun.views;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.MyAppCation;
import co.torritro.client.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    private Application application;
    private String lastest_content;
    private String sendUserName = "";

    public MyReceiveMessageListener(Application application) {
        this.application = application;
    }

    @Override
    public boolean onReceived(Message message, int left) {

        long receiveTime;
        // Only GROUP conversations get a preview, broadcast and notification; private and other
        // types fall through to the log and return.
        if (message.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            String groupID = message.getTargetId();
            Log.e("tst", groupID + "能得到groupID");
            receiveTime = message.getReceivedTime();
            Log.e("tst", receiveTime + "能得到时间");
            // Reset here so that a content type not matched below yields an empty preview rather
            // than the previous message's text.
            lastest_content = "";
            final String senderUserId = message.getSenderUserId();
            //主动向服务器发送请求用来取回用户的头像和姓名
            KMHttpLib.userInfoSync(application, senderUserId, new KMHttpLibResponseHandler() {
                @Override
                public void onStart() {

                }

                // On success, reads data.avator, data.full_name and data.id, refreshes the IM
                // user-info cache so the chat UI shows that name and portrait, and stores the
                // name. Missing keys become empty strings through optString, and a missing data
                // object is only printed.
                @Override
                public void onSuccess(JSONObject response) {

                    Log.e("tst", "=================================================的得到数据啊" + response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = response.getJSONObject("data");
                        String userImage = jsonObject.optString("avator");
                        String user_name = jsonObject.optString("full_name");

                        String userId = jsonObject.optString("id");
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, user_name, Uri.parse(userImage)));
                        // Only this callback sets sendUserName; the broadcast and notification
                        // below use whatever value it holds at the moment they run.
                        sendUserName = user_name;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject errorResponse) {

                }
            });

            MessageContent messageContent = message.getContent();
            // Text and gray-bar notification messages show their own text. Image, voice and rich
            // messages show a bracketed tag, and any other type leaves the preview empty.
            if (messageContent instanceof TextMessage) {//文本消息
                TextMessage textMessage = (TextMessage) messageContent;
                lastest_content = textMessage.getContent();
            } else if (messageContent instanceof ImageMessage) {//图片消息
                lastest_content = "[图片]";
            } else if (messageContent instanceof VoiceMessage) {//语音消息
                lastest_content = "[语音]";

            } else if (messageContent instanceof RichContentMessage) {//图文消息
                lastest_content = "[图文]";
            } else if (messageContent instanceof InformationNotificationMessage) { //小灰条消息
                InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
                lastest_content = informationNotificationMessage.getMessage();
            }
            // The encoded payload is only logged; the broadcast carries the preview, not the raw
            // content.
            byte[] encode = messageContent.encode();
            String encodedContent = new String(encode);
            Log.e("tst", "获取的内容是什么东西????????" + encodedContent);
            // Sent through LocalBroadcastManager, so only receivers registered with it in this
            // process see the update.
            Intent intent = new Intent();
            intent.setAction("com.torritro.set_Last_Message");
            intent.putExtra("groupID", groupID);
            intent.putExtra("receiveTime", receiveTime);
            intent.putExtra("lastest_content", lastest_content);
            intent.putExtra("sendUserId", senderUserId);
            intent.putExtra("sendUserName", sendUserName);
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);


            SharedPreferences ss = application.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
            ss.getBoolean("islogin", MyAppCation.isLogin);

            // The return value is ignored; the call is made so that a notification is posted when
            // the app is not in front.
            isApplicationBroughtToBackground(application);


        }
        Log.e("tst", application + "");
        return true;
    }

    private Vibrator vibrator;

    /**
     * Treats the app as backgrounded when the top task's top activity belongs to another package;
     * it then posts a notification and returns true. An empty task list or a top activity from
     * this package logs and returns false.
     */
    public boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for only the most recent task, so tasks.get(0) is the one in
        // front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {

                /**
                 * 发送通知栏消息
                 */
                NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(application);
                builder.setTicker("你有一条新消息");
                builder.setSmallIcon(R.drawable.ico_torritro);
                builder.setContentTitle("新消息");
                builder.setContentText(sendUserName + "：" + lastest_content);

                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                Uri conversationListUri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
                        .appendPath("conversationlist").build();
                intent2.setData(conversationListUri);

                // FLAG_ONE_SHOT lets the tap intent fire once. With notification ID 1 fixed, each
                // new message replaces the previous notification instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, intent2,PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);
                notificationManager.notify(1, builder.build());
                Log.e("tst", "在后台运作===================================================");
                return true;
            }
        }
        Log.e("tst", "在前台运作===================================================");
        return false;
    }
}
