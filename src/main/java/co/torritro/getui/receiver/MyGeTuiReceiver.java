/*
 * Handles push broadcasts by their int extra "action". Action 10001 with a byte payload either
 * posts a status-bar notification or starts DailogActivity, depending on
 * isApplicationBroughtToBackground. Action 10002 stores the pushed client id in private shared
 * preferences. Any other action value is ignored.
 */
package co.torritro.getui.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import co.torritro.androidapp.DailogActivity;
import co.torritro.androidapp.MainTabActivity;
import co.torritro.androidapp.PromptDlgsInstance;
import co.torritro.androidapp.TabHomeActivity;
import co.torritro.client.R;

import java.util.List;

public class MyGeTuiReceiver extends BroadcastReceiver {
	private PromptDlgsInstance promptDialog;
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e("tst", "onReceive() action=" + bundle.getInt("action"));
		Log.e("tst", "能进来 收到推送");
		// The action code decides the branch: 10001 carries a message payload and 10002 carries
		// the client id. Every other value falls through to the default case and does nothing.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传(payload)数据

			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The bytes are decoded with the platform default charset, and the text is only
				// logged; the notification and the dialog use fixed text either way.
				String data = new String(payload);

				Log.e("tst", "Got Payload:透传的消息" + data);

				// 应用在后台时，通过通知栏显示消息
				if (isApplicationBroughtToBackground(context
						.getApplicationContext())) {
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification.Builder builder = new Notification.Builder(context);
					builder.setTicker("来通知了...");
					builder.setSmallIcon(R.drawable.ico_torritro);
					builder.setContentTitle("新任务");
					builder.setContentText("你有一个新任务");
					Intent mainIntent = new Intent(context,MainTabActivity.class);
					mainIntent.putExtra("newWork", true);
					// Tapping the notification opens MainTabActivity with the extra "newWork" set
					// to true. FLAG_ONE_SHOT lets the pending intent fire only once.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
					builder.setContentIntent(pendingIntent);
					builder.setAutoCancel(true);
					builder.setDefaults(Notification.DEFAULT_ALL);
					// The fixed id 1 makes each new payload replace the earlier notification
					// instead of adding another.
					notificationManager.notify(1, builder.build());

				} else {
					Log.e("tst", "--------------------");
					Intent dialogIntent = new Intent(context,DailogActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// receiver context, not from an activity.
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(dialogIntent);
				}
			}

			break;
		case 10002:
			// 获取ClientID(CID)

			String cid = bundle.getString("clientid");

			Log.e("GetuiSdkDemo", "Got ClientID:" + cid);
			// commit() writes synchronously. Readers must use the file "getui" and the key
			// "cilentID" exactly as spelled here.
			SharedPreferences getTuiSp = context.getSharedPreferences("getui",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = getTuiSp.edit();
			edit.putString("cilentID", cid);
			edit.commit();
			break;
		default:
			break;
		}
	}
	WindowManager wm; 
	/**
	 * Asks for a single running task, the topmost, and returns true only when its top activity's
	 * package differs from this app's. An empty task list counts as foreground.
	 */
	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				Log.e("tst", "在后台运作===================================================");
				return true;
			}

		}
		Log.e("tst", "在前台运作===================================================");
		return false;
	}

	private void showDialogInBroadcastReceiver(final Context context,String msg) {

		promptDialog = PromptDlgsInstance.getDialog(
				context.getApplicationContext(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("tst", "---------------------------进来跳转啊----");
						Intent intent = new Intent(context,TabHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						promptDialog.dismiss();
					}
				});
		promptDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		promptDialog.show();
	}
}
