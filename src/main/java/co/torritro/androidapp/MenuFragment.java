/*
 * Builds the side drawer menu. init looks up the menu rows, shows or hides them from the role
 * flags stored in the "Type" preferences, attaches this fragment as their click handler and, for a
 * logged-in user, calls getPerson. getPerson loads the profile, showData writes the name and email
 * and downloads the avatar, and setPhoto puts the picture in place. onClick sends help to a web
 * page for anyone, and every other row to its screen only when logged in, or else to login.
 */
package co.torritro.androidapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.async_http_util.APPAsyncHttpClient;
import co.torritro.async_http_util.IsLogin;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.LoginActivity;
import co.torritro.client.R;
import co.torritro.myset.activity.SettingActivity;
import co.torritro.myset.model.ProFile;
import co.torritro.myset.util.FileUtils;
import co.torritro.myset.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private ImageView ivHeadImg;
	private ImageView ig_publish;
	private ImageView ig_catch;
	private TextView my_name;
	private TextView my_email;
	private RelativeLayout tb_publish;
	private RelativeLayout tb_catch;
	private RelativeLayout tb_talent;
	private RelativeLayout tb_coupon;
	private RelativeLayout tb_share;
	private RelativeLayout tb_board;
	private RelativeLayout tb_programmer;
	private RelativeLayout tb_to_cto;
	private RelativeLayout tb_setting;
	/**
	 * Filled only by a successful getPerson response and read by showData.
	 */
	private ProFile proFile;
	private LinearLayout my_message;
	private ImageView my_picture;
	private TextView help;
	/**
	 * Copies of the role flags from the "Type" preferences, refreshed on every init.
	 */
	private boolean iscompany, iscoder, iscto;
	private View xian;
	/**
	 * The inflated root is kept so that the broadcast receiver can run init again on the same view
	 * tree.
	 */
	private View view ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered in onCreate and unregistered in onDestroy, so it stays live while the view is
		// torn down and rebuilt. Only "refreshss" and "com.torritro.add_groups" are acted on.
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshss");
		filter.addAction("com.torritro.unInternet");
		filter.addAction("com.torritro.hasInternet");
		filter.addAction("com.torritro.add_groups");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 将布局文件转换为一个view对象
		
		view = inflater.inflate(R.layout.slidingm_layout, null);
		Log.e("tst", "执行new fragment");
		init(view);
		return view;

	}

	/**
	 * Re-running init applies the role visibility again, re-attaches the listeners and, when
	 * logged in, fetches the profile again.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals("refreshss"))) {
				Log.e("tst", "第一次更新界面？？？？？？？");
				init(view);
			} else if (intent.getAction().equals("com.torritro.add_groups")) {
				init(view);
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	/**
	 * Safe to call more than once on the same view: it only looks views up again, resets
	 * visibility and re-attaches listeners.
	 */
	public void init(View v) {
		ivHeadImg = (ImageView) v.findViewById(R.id.my_picture);
		ig_publish = (ImageView) v.findViewById(R.id.ig_publish);
		ig_catch = (ImageView) v.findViewById(R.id.ig_catch);
		my_name = (TextView) v.findViewById(R.id.my_name);
		my_email = (TextView) v.findViewById(R.id.my_email);

		tb_publish = (RelativeLayout) v.findViewById(R.id.tb_publish);
		tb_catch = (RelativeLayout) v.findViewById(R.id.tb_catch);
		tb_talent = (RelativeLayout) v.findViewById(R.id.tb_talent);
		tb_coupon = (RelativeLayout) v.findViewById(R.id.tb_coupon);
		tb_share = (RelativeLayout) v.findViewById(R.id.tb_share);

		tb_board = (RelativeLayout) v.findViewById(R.id.tb_board);
		tb_programmer = (RelativeLayout) v.findViewById(R.id.tb_programmer);
		tb_to_cto = (RelativeLayout) v.findViewById(R.id.tb_to_cto);
		tb_setting = (RelativeLayout) v.findViewById(R.id.tb_setting);
		my_message = (LinearLayout) v.findViewById(R.id.my_message);
		help = (TextView) v.findViewById(R.id.help);
		xian = v.findViewById(R.id.xian);

		if (IsLogin.islogins(getActivity())) {
			SharedPreferences ss = getActivity().getSharedPreferences(
					"Type", Context.MODE_PRIVATE);
			iscoder = ss.getBoolean("iscoder", false);
			iscompany = ss.getBoolean("iscompany", false);
			iscto = ss.getBoolean("iscto", false);
			Log.e("tst", "dsfsdfsf------------------------------------------------s" + iscoder + "---------" + iscompany
					+  "++++++" + iscto);
			
			// The four role blocks run in order, and a later block overrides an earlier one. With
			// iscompany and iscto both true, this block hides catch and board, and the iscto block
			// then shows them again.
			if (iscompany) {
				tb_programmer.setVisibility(View.GONE);
				tb_to_cto.setVisibility(View.GONE);
				tb_board.setVisibility(View.GONE);
				xian.setVisibility(View.GONE);
				tb_catch.setVisibility(View.GONE);
			}

			// The plain user case, neither coder nor company, offers both programmer sign-up and
			// the CTO page, but no task lists.
			if (!iscoder  && !iscompany) {
				tb_programmer.setVisibility(View.VISIBLE);
				xian.setVisibility(View.VISIBLE);
				tb_to_cto.setVisibility(View.VISIBLE);
				tb_catch.setVisibility(View.GONE);
				tb_board.setVisibility(View.GONE);
			}
			if (iscoder && !iscto) {
				tb_programmer.setVisibility(View.GONE);
				tb_to_cto.setVisibility(View.VISIBLE);
				xian.setVisibility(View.VISIBLE);
				tb_catch.setVisibility(View.VISIBLE);
				tb_board.setVisibility(View.VISIBLE);
			}
			if (iscto) {
				tb_catch.setVisibility(View.VISIBLE);
				tb_board.setVisibility(View.VISIBLE);
				tb_programmer.setVisibility(View.GONE);
				tb_to_cto.setVisibility(View.GONE);
				xian.setVisibility(View.VISIBLE);
			}

		} else {
			// Logged out, most rows stay visible so they can be tapped; onClick then routes every
			// one except help to the login screen.
			tb_programmer.setVisibility(View.VISIBLE);
			tb_catch.setVisibility(View.VISIBLE);
			tb_to_cto.setVisibility(View.GONE);
			tb_board.setVisibility(View.VISIBLE);
			xian.setVisibility(View.VISIBLE);
		}

		tb_publish.setOnClickListener(this);
		tb_catch.setOnClickListener(this);
		tb_talent.setOnClickListener(this);
		tb_coupon.setOnClickListener(this);
		tb_share.setOnClickListener(this);
		tb_board.setOnClickListener(this);
		tb_programmer.setOnClickListener(this);
		tb_to_cto.setOnClickListener(this);
		tb_setting.setOnClickListener(this);
		my_message.setOnClickListener(this);
		help.setOnClickListener(this);
		if (IsLogin.islogins(getActivity())) {
			getPerson();
		}

	}

	@Override
	public void onClick(View v) {
		// Help is checked before the login test, so it opens for everyone.
		if (v.getId() == R.id.help) {
			Intent intent4 = new Intent(getActivity(), ActivityForHtml.class);
			intent4.putExtra("baseurl", "http://m.portal.example/help/index.html");
			intent4.putExtra("title", "帮助中心");
			startActivity(intent4);
		} else {
			// All other rows require a login; without one, any tap opens LoginActivity instead.
			if (IsLogin.islogins(getActivity())) {
				switch (v.getId()) {

				case R.id.my_message: {
					startActivity(new Intent(getActivity(), MineActivity.class));
					break;
				}
				case R.id.tb_publish: {
					// The "type" extra picks the fragment that AllListActivity shows; "publish"
					// lists the user's published projects.
					Intent intents = new Intent(getActivity(), AllListActivity.class);
					intents.putExtra("type", "publish");
					startActivity(intents);
					break;
				}
				case R.id.tb_catch: {

					Intent intent3 = new Intent(getActivity(), AllListActivity.class);
					intent3.putExtra("type", "catch");
					startActivity(intent3);
					break;
				}
				case R.id.tb_talent: {
					Intent intent_talent = new Intent(getActivity(), ActivityForHtml.class);
					intent_talent.putExtra("baseurl", "https://i.portal.example/my-talents");
					intent_talent.putExtra("title", "我的人脉");
					startActivity(intent_talent);
					break;
				}
				case R.id.tb_coupon: {
					Intent intent_coupon = new Intent(getActivity(), ActivityForHtml.class);
					intent_coupon.putExtra("baseurl", "https://i.portal.example/my-coupons");
					intent_coupon.putExtra("title", "优惠");
					startActivity(intent_coupon);
					break;
				}
				case R.id.tb_share: {
					Intent intent_share = new Intent(getActivity(), ActivityForHtml.class);
					intent_share.putExtra("baseurl", "https://i.portal.example/invite-friends");
					intent_share.putExtra("title", "优惠开发机会");
					startActivity(intent_share);
					break;
				}
				case R.id.tb_board: {
					startActivity(new Intent(getActivity(), TabHomeActivity.class));
					break;
				}
				case R.id.tb_programmer: {
					Intent intent5 = new Intent(getActivity(), ActivityForHtml.class);
					intent5.putExtra("baseurl", "http://portal.example/developer.html");
					intent5.putExtra("title", "程序员入驻");
					startActivity(intent5);
					break;
				}
				case R.id.tb_to_cto: {
					Intent intent6 = new Intent(getActivity(), ActivityForHtml.class);
					intent6.putExtra("baseurl", "http://portal.example/portal-cto.html");
					intent6.putExtra("title", "成为CTO");
					startActivity(intent6);
					break;
				}
				case R.id.tb_setting: {
					startActivity(new Intent(getActivity(), SettingActivity.class));

					break;
				}
				case R.id.help: {
					Intent intent4 = new Intent(getActivity(), ActivityForHtml.class);
					intent4.putExtra("baseurl", "http://m.portal.example/help/index.html");
					intent4.putExtra("title", "帮助中心");
					startActivity(intent4);
					break;
				}
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * On a success flag the "data" object is parsed into proFile and shown; otherwise the server's
	 * "msg" is toasted. A transport failure is ignored, so the menu keeps its previous contents.
	 */
	public void getPerson() {

		KMHttpLib.profile(getActivity().getApplication(), new KMHttpLibResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject response) {
				Log.e("tst", response.toString());
				Log.e("tst", "取消进度条----------------------------------");
				if (response.optBoolean("success")) {
					proFile = new ProFile().parse(response.optJSONObject("data"));
					showData();
				} else {
					prompt(response.optString("msg"));
				}
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
			}

		});

	}

	/**
	 * The avatar is fetched only for a non-blank URL and while the fragment is attached, because
	 * the client and the file handler both need the activity.
	 */
	private void showData() {
		my_name.setText(proFile.full_name);
		my_email.setText(proFile.email);
		if (!StringUtils.isBlank(proFile.avator)) {
			Log.e("tst", "+++++++++++__________________________++++++++++++++为空？？" + getActivity());
			if (getActivity() != null) {
				AsyncHttpClient client = APPAsyncHttpClient.getInstance(getActivity().getApplication());
				client.get(proFile.avator, new FileAsyncHttpResponseHandler(getActivity()) {

					@Override
					public void onSuccess(final int statusCode, final Header[] headers, final File response) {
						// The downloaded file is scaled to 60 by 60 before it is shown.
						Bitmap bitmap = FileUtils.getScaleBitmap(response, 60, 60);
						setPhoto(bitmap);
					}

					@Override
					public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable,
                                          final File file) {
						prompt("头像获取失败");
						// On a download failure the default picture replaces whatever was shown
						// before.
						ivHeadImg.setImageResource(R.drawable.img_mr);

					}
				});

			}
		}
	}

	public void setPhoto(Bitmap bitmap) {
		ivHeadImg.setImageBitmap(bitmap);

	}

	/**
	 * Skips the toast when the fragment is detached, since a network reply can arrive after the
	 * activity is gone.
	 */
	protected void prompt(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

}
