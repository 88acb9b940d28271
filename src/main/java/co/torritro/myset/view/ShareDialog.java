/*
 * Full-screen share sheet with four targets through ShareSDK. Each tap initializes the SDK, gets
 * the platform, fills share params with fixed title, text and site strings, and shares with a new
 * SharePlatformActionListener. The QQ target also attaches an image file from the app's files
 * directory. The listener logs the outcome per platform. It dismisses the dialog when a share
 * completes, and on error or cancel it shows a toast and leaves the dialog open for another try.
 */
package co.torritro.myset.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import co.torritro.client.R;

import java.io.File;
import java.util.HashMap;

public class ShareDialog extends Dialog {
	/**
	 * Kept so the inner listener can build toasts after a share returns.
	 */
	private Context context;

	public ShareDialog(Context context) {
		super(context, R.style.MyDialogTheme);
		init(context);
	}

	private void init(final Context context) {
		this.context = context;
		setContentView(R.layout.dialog_share);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		findViewById(R.id.tvShareCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		findViewById(R.id.llShareWeChat).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The SDK is initialized on every tap, before getPlatform, rather than
						// once in init; each target repeats this order.
						ShareSDK.initSDK(context);
						Platform weChat = ShareSDK.getPlatform(context,
								Wechat.NAME);
						Wechat.ShareParams weChatParams = new Wechat.ShareParams();
						weChatParams.setTitle("标题");
						weChatParams.setText("内容");
						weChatParams.setSite("详情");
						// Each share gets its own listener instance. All of them act on this same
						// dialog and context.
						weChat.setPlatformActionListener(new SharePlatformActionListener());
						weChat.share(weChatParams);
					}
				});

		findViewById(R.id.llShareWeChatMoment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareSDK.initSDK(context);

						Platform weChatMoment = ShareSDK.getPlatform(context,
								WechatMoments.NAME);
						WechatMoments.ShareParams weShareParams = new WechatMoments.ShareParams();
						weShareParams.setTitle("标题");
						weShareParams.setText("内容");
						weShareParams.setSite("详情");
						weChatMoment
								.setPlatformActionListener(new SharePlatformActionListener());
						weChatMoment.share(weShareParams);
					}
				});

		findViewById(R.id.llShareSina).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareSDK.initSDK(context);

						Platform sina = ShareSDK.getPlatform(context,
								SinaWeibo.NAME);
						SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
						sinaParams.setTitle("标题");
						sinaParams.setText("内容");
						sinaParams.setSite("详情");
						sina.setPlatformActionListener(new SharePlatformActionListener());
						sina.share(sinaParams);
					}
				});

		findViewById(R.id.llShareQQ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is rebuilt on every tap, in the app's files, where BalanceActivity saves
				// its screenshot. Nothing in this class writes the file, and the path is passed to
				// QQ as both the title URL and the image path.
				String stringPath = context.getFilesDir()
						.getAbsolutePath()
						+ File.separator
						+ "shareScreen.png";

				// Logs the path at error level under tag "tst". File.toString returns the path
				// string, so this does not check that the file exists.
				Log.e("tst", new File(stringPath).toString());

				ShareSDK.initSDK(context);
				Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
				QQ.ShareParams qqParams = new QQ.ShareParams();
				qqParams.setTitle("标题");
				qqParams.setTitleUrl(stringPath);
				qqParams.setText("内容");
				qqParams.setImagePath(stringPath);
				qqParams.setSite("详情");
				qq.setPlatformActionListener(new SharePlatformActionListener());
				qq.share(qqParams);
			}
		});
	}

	/**
	 * The name checks only choose which log line is written. Each callback's final step runs for
	 * every platform, including any not listed here.
	 */
	private class SharePlatformActionListener implements PlatformActionListener {
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME + "onComplete ->");
			}

			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME + "onComplete ->");
			}

			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME + "onComplete ->");
			}

			if (platform.getName().equals(QQ.NAME)) {
				Log.e("shareDialog", QQ.NAME + "onComplete ->");
			}

			// Only a completed share closes the dialog.
			dismiss();
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME + "onError ->");
			}

			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME + "onError ->");
			}

			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME + "onError ->");
			}

			if (platform.getName().equals(QQ.NAME)) {
				// For QQ the error log also appends the throwable's message, which is added as
				// "null" when there is none.
				Log.e("shareDialog", QQ.NAME + "onError ->"
						+ throwable.getMessage());
			}

			// After an error the dialog stays open, so the user can pick another target.
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME + "onCancel ->");
			}

			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME + "onCancel ->");
			}

			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME + "onCancel ->");
			}

			if (platform.getName().equals(QQ.NAME)) {
				Log.e("shareDialog", QQ.NAME + "onCancel ->");
			}

			// A cancelled share also leaves the dialog open.
			Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
		}
	}
}
