// Stand-in for the Umeng update SDK's UmengUpdateAgent: a plain update service with no server
// behind it. Each check reports "no update" (status 1) to the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener current = listener;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
			}
		});
	}

	/** Never reached here: the stand-in never reports a newer version to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
