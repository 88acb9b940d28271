/*
 * Fetches a list of entries over HTTP, totals the days and price of entries whose state is "100",
 * and shows those totals on screen through a handler message. Four share buttons build text from
 * the same totals and share it to a ShareSDK platform, together with the screenshot file that
 * onPause writes to external storage. Share results reach SharePlatformActionListener, which posts
 * numbered messages to MyHandler, and MyHandler shows a toast for each. The HTTP callback writes
 * list, countDays and countPrice; the click handlers and MyHandler only read them.
 */
package co.torritro.myset.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.myset.util.ScreenShot;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogActivity extends Activity {
	/**
	 * Filled only by the HTTP success callback, which appends to it and then sums over the whole
	 * list.
	 */
	private List<DataListBean> list = new ArrayList<DataListBean>();
	/**
	 * Both totals start at zero, so a share made before the response arrives says 0 days and 0.0.
	 * Example: two entries with state "100" (3 days, 12.5 and 2 days, 7.5) give countDays 5 and
	 * countPrice 20.0, so the share text reads "我在示例平台5天挣了20.0元".
	 */
	private double countPrice = 0;
	private int countDays = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		ShareSDK.initSDK(this);
		// The request returns at once and the totals are filled later in the callback, so the
		// screen is updated through the handler rather than here.
		KMHttpLib.GetShareData(getApplication(), new KMHttpLibResponseHandler() {

			public void onSuccess(JSONObject response) {

				Log.e("tst", "项目列表信息" + response.toString());
				try {
					// 初始化数据
					JSONArray jsonArray = response.getJSONArray("data");

					// The opt getters return defaults for a missing key ("" for a string, 0 for an
					// int, NaN for a double), so a state-"100" entry with no price turns
					// countPrice into NaN. Only a missing "data" array or a non-object element
					// throws; that skips message 1, and the views keep their layout text.
					for (int i = 0; i < jsonArray.length(); i++) {
						DataListBean dataList = new DataListBean();
						JSONObject obj = jsonArray.getJSONObject(i);
						dataList.setCode(obj.optString("code"));
						dataList.setDays(obj.optInt("days"));
						dataList.setState(obj.optString("state"));
						dataList.setPrice(obj.optDouble("price"));
						list.add(dataList);
					}

					// The list is set when it is declared, so the null test never fails. An empty
					// array skips the summing, leaves the totals at 0, and message 1 is still
					// sent.
					if (list != null && list.size() > 0) { // 循环所有项目列表

						for (int j = 0; j < list.size(); j++) {

							DataListBean dataListBean = list.get(j);
							// Only entries whose state is 100 count toward the totals; a missing
							// or non-numeric state counts as not finished.
							if ("100".equals(dataListBean.getState())) {
								countDays += dataListBean.getDays(); // 统计总天数
								countPrice += dataListBean.getPrice(); // 统计总钱数
								Log.e("tst", countDays + "天" + countPrice + "钱");
							}

						}
					}
					// Message 1 tells MyHandler to copy the totals into the two TextViews on the
					// handler's thread.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			// A failed request sends no message, so the totals stay at zero and the views stay
			// unchanged.
			public void onFailure(JSONObject errorResponse) {

			}
		});
		// 分享cancel
		findViewById(R.id.tvShareCancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Closes the dialog without sharing and without posting any handler
						// message.
						ShareDialogActivity.this.finish();
					}
				});
		// 微信好友
		findViewById(R.id.llShareWeChat).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						dateFormat.format(date);
						String title = "我的成绩单";
						String content = "我在示例平台" + countDays + "天挣了" + countPrice
								+ "元  ";

						// This path must match the one onPause writes. The share reads whatever
						// file is there from an earlier pause, and the file may not exist yet.
						String stringPath = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + "shareBitmap.png";

						Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
						Platform.ShareParams wechatParams = new Platform.ShareParams();

						wechatParams.setTitle(title);
						wechatParams.setText(content);
						wechatParams.setShareType(4);
						wechatParams.setUrl("http://www.share-app.example");
						wechatParams.setImagePath(stringPath);
						// Each click sets a new listener on the platform, so that platform's
						// results come back to this activity's handler.
						wechat.setPlatformActionListener(new SharePlatformActionListener());
						wechat.share(wechatParams);

					}
				});
		// 微信朋友圈
		findViewById(R.id.llShareWeChatMoment).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						// Unlike the WeChat friends text, the moments text ends with the formatted
						// current time.
						String timeDate = dateFormat.format(date);

						String title = "我的成绩单";
						String content = "我在示例平台" + countDays + "天挣了" + countPrice
								+ "元  " + timeDate;
						String stringPath = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + "shareBitmap.png";

						Platform wechatMoment = ShareSDK
								.getPlatform(WechatMoments.NAME);
						Platform.ShareParams wechatMomentParams = new Platform.ShareParams();
						wechatMomentParams.setTitle(title);
						wechatMomentParams.setText(content);
						wechatMomentParams.setShareType(4);
						wechatMomentParams.setUrl("http://www.share-app.example");
						wechatMomentParams.setImagePath(stringPath);
						wechatMoment.setPlatformActionListener(new SharePlatformActionListener());
						wechatMoment.share(wechatMomentParams);
					}
				});

		// 分享新浪微博
		findViewById(R.id.llShareSina).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						String timeDate = dateFormat.format(date);

						String title = "我的成绩单";
						String content = "我在示例平台" + countDays + "天挣了" + countPrice
								+ "元 " + timeDate;
						String stringPath = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + "shareBitmap.png";
						// Weibo and QQ get their platform with the activity as context. They set a
						// title URL and a site name, not the share type and URL used by the two
						// WeChat buttons.
						Platform weibo = ShareSDK.getPlatform(
								ShareDialogActivity.this, SinaWeibo.NAME);
						SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
						shareParams.setTitle(title);
						shareParams.setTitleUrl("http://www.share-app.example");
						shareParams.setText(content);
						shareParams.setImagePath(stringPath);
						shareParams.setSite("示例平台");
						weibo.setPlatformActionListener(new SharePlatformActionListener());
						weibo.share(shareParams);
					}
				});

		// 分享给QQ
		findViewById(R.id.llShareQQ).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						String timeDate = dateFormat.format(date);

						String title = "我的成绩单";
						String content = "我在示例平台" + countDays + "天挣了" + countPrice
								+ "元  " + timeDate;
						String stringPath = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + "shareBitmap.png";
						Log.e("tst",new File(stringPath).toString());
						Platform qq = ShareSDK.getPlatform(
								ShareDialogActivity.this, QQ.NAME);
						QQ.ShareParams shareParamsQQ = new QQ.ShareParams();
						shareParamsQQ.setTitle(title);
						shareParamsQQ.setText(content);
						shareParamsQQ.setTitleUrl("http://www.share-app.example");
						shareParamsQQ.setImagePath(stringPath);
						shareParamsQQ.setSite("示例平台");
						qq.setPlatformActionListener(new SharePlatformActionListener());
						qq.share(shareParamsQQ);
					}
				});

	}

	/**
	 * Turns ShareSDK results into handler messages: 2 to 5 for a completed share on a known
	 * platform, 6 for any error, 7 for any cancel.
	 */
	private class SharePlatformActionListener implements
			PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int i,
				HashMap<String, Object> hashMap) {
			// These checks are separate ifs. On completion, a platform whose name matches none of
			// them sends no message and shows no toast.
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME + "onComplete ->");
				handler.sendEmptyMessage(2);
			}
			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME + "onComplete ->");
				handler.sendEmptyMessage(3);
			}
			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME + "onComplete ->");
				handler.sendEmptyMessage(4);
			}
			if (platform.getName().equals(QQ.NAME)) {
				Log.e("shareDialog", QQ.NAME + "onComplete ->");
				handler.sendEmptyMessage(5);
			}
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME + "onError ->"
						+ throwable.toString());
			}
			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME + "onError ->");
			}
			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME + "onError ->"
						+ throwable.toString());
			}
			if (platform.getName().equals(QQ.NAME)) {
				Log.e("shareDialog",
						QQ.NAME + "onError ->" + throwable.getMessage());
			}
			handler.sendEmptyMessage(6);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			// As in onError, the name checks only choose the log line, and message 7 is always
			// sent.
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

			handler.sendEmptyMessage(7);
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Every pause takes a new screenshot of this activity and overwrites the single shared
		// image file that all four share buttons point at.
		Bitmap bit = ScreenShot.takeScreenShot(this);
		String stringPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "shareBitmap.png";

		ScreenShot.savePic(bit, stringPath);
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive.
	 * Messages that arrive after the activity is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ShareDialogActivity> mActivityReference;

		MyHandler(ShareDialogActivity activity) {
			mActivityReference = new WeakReference<ShareDialogActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareDialogActivity activity = mActivityReference.get();

			if (activity != null) {

				// What codes mean: 1 is totals ready, 2 to 5 are success on WeChat friends, WeChat
				// moments, Weibo and QQ, 6 is failure and 7 is cancel. Any other code is ignored.
				if (msg.what == 1) {
					TextView daysView = (TextView) activity.findViewById(R.id.countDays);
					// The totals are shown with string concatenation, so the price appears as a
					// double, for example 20.0, and the days as a plain int.
					daysView.setText(activity.countDays + "");
					TextView priceView = (TextView) activity.findViewById(R.id.Countprice);
					priceView.setText(activity.countPrice + "");
				} else if (msg.what == 2) {
					Toast.makeText(activity, "已成功分享给微信好友", Toast.LENGTH_LONG)
							.show();
				} else if (msg.what == 3) {
					Toast.makeText(activity, "已成功分享到微信朋友圈",
							Toast.LENGTH_LONG).show();
				} else if (msg.what == 4) {
					Toast.makeText(activity, "已成功分享到新浪微博",
							Toast.LENGTH_LONG).show();
				} else if (msg.what == 5) {
					Toast.makeText(activity, "已成功分享给QQ好友",
							Toast.LENGTH_LONG).show();
				} else if (msg.what == 6) {
					Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
				} else if (msg.what == 7) {
					Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * This field is declared after the methods but is set when the activity is built, before
	 * onCreate runs. So the HTTP callback and the share listeners always find it set, and the
	 * no-argument Handler binds to the creating thread's looper.
	 */
	private Handler handler = new MyHandler(this);

}
