package co.torritro.rongyun.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import co.torritro.client.LoginActivity;
import co.torritro.client.R;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

    private Context context;

    public MyReceivePushMessageListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {

        pushNotificationMessage.getMessageId();
        pushNotificationMessage.getConversationType();
        pushNotificationMessage.getPushContent();
        pushNotificationMessage.getTargetId();
        pushNotificationMessage.getPushData();
        pushNotificationMessage.getSenderPortraitUri();
        pushNotificationMessage.getTargetUserName();


        // Reads key "islogin" from the "isLogin" preferences, defaulting to false. Logged-in users
        // are sent to the conversation list, all others to LoginActivity.
        SharedPreferences ss = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        boolean isLogin = ss.getBoolean("islogin", false);
        if (isLogin) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setTicker("你有一条新消息");
            builder.setSmallIcon(R.drawable.ico_torritro);
            builder.setContentTitle("新消息");
            builder.setContentText("点击查看新消息");

            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_VIEW);
            Uri conversationListUri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
                    .appendPath("conversationlist").build();
            intent2.setData(conversationListUri);

            // FLAG_ONE_SHOT lets the tap intent be sent once, and auto-cancel removes the
            // notification after the tap.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            // DEFAULT_ALL applies the system default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
            notificationManager.notify(1, builder.build());
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setTicker("你有一条新消息");
            builder.setSmallIcon(R.drawable.ico_torritro);
            builder.setContentTitle("新消息");
            builder.setContentText("点击查看新消息");
            // An explicit intent to LoginActivity, so no URI routing is needed for users who are
            // not logged in.
            Intent intent2 = new Intent(context, LoginActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            notificationManager.notify(1, builder.build());
        }
        Log.e("tst", "走的是推送通道");
        return true;
    }
}
