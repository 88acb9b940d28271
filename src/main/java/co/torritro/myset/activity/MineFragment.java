/*
 * Shows the signed-in user's profile. The view is built once, two saved role flags decide which
 * rows appear, and a profile request fills in nickname, email, balance and avatar. The response is
 * parsed into proFile, and only then are the row click listeners attached, so every row tap
 * handler can read proFile. Tapped rows open other screens, and the nickname screen sends the new
 * name back through onActivityResult. A local-broadcast receiver, registered from onCreate to
 * onDestroy, shows or hides the offline banner and reruns the profile request.
 */
package co.torritro.myset.activity;

import android.app.Activity;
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

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.async_http_util.APPAsyncHttpClient;
import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.async_http_util.NetworkUtil;
import co.torritro.client.R;
import co.torritro.myset.model.ProFile;
import co.torritro.myset.util.Constants;
import co.torritro.myset.util.FileUtils;
import co.torritro.myset.util.StringUtils;
import co.torritro.myset.view.ModifyImageDialog;
import co.torritro.myset.view.TopBar;
import co.torritro.rongyun.views.LoaDingDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Profile ("mine") screen. Its root view is cached in rootView, so inflation, the preference reads and
 * the first profile request run once per fragment instance. Later refreshes come through local
 * broadcasts.
 */
public class MineFragment extends Fragment implements View.OnClickListener{
	/**
	 * Arguments key written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private String mParam1;
	private ImageView ivHeadImg;
	private TextView tvNickname,tvEmail,tvBalance;
	private ModifyImageDialog modifyImageDialog;
	private RelativeLayout rlBalance,rlModifyPass,rlHeadImg,rlNickname,rlEmail;
	/**
	 * Null until the first successful profile response, and replaced by each later successful one.
	 */
	private ProFile proFile;
	private View rootView;
	private LinearLayout offlineBanner;
	private TopBar topBar;
	private TextView tv_programmers_rating;
	private  RelativeLayout cto_programmer;
	private RelativeLayout choosetype;
	/**
	 * Role flags read once from the "Type" preferences when the view is first built; preference
	 * changes made later are not seen by this instance.
	 */
	private boolean isCoder;
	private boolean iscto;
	/**
	 * Stays empty unless one of the role flags sets it in onCreateView.
	 */
	private String ratingUrl="";
	private String ratingTitle="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.torritro.add_groups");
		intentFilter.addAction("com.torritro.unInternet");
		intentFilter.addAction("com.torritro.hasInternet");
		intentFilter.addAction("com.kuai.set_empty_Message");
		intentFilter.addAction("com.torritro.set_Last_Message");
		intentFilter.addAction("refresh_mine");
		// Registered in onCreate rather than with the view, so refresh and network broadcasts
		// still arrive while the cached view is detached. Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
		// Arguments are absent when the fragment is built with the bare constructor instead of
		// newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
		}
		// One dialog per fragment, reused on every head-image tap.
		modifyImageDialog = new ModifyImageDialog(getActivity());
	}
	@Override
	public void onClick(View v) {
		// Row listeners are attached only in showData, after proFile has been parsed, so proFile
		// is non-null in each case below.
		switch (v.getId()) {
			case R.id.rlBalance://余额
				Intent intent = new Intent(getActivity(),BalanceActivity.class);
				intent.putExtra(Constants.INTENT_MONEY_ACCOUNT, proFile.moneyaccount);
				intent.putExtra(Constants.INTENT_MONEY_ACCOUNT_LAST, proFile.moneyaccount_last3);
				startActivity(intent);
				break;
			case R.id.rlHeadImg://头像
				modifyImageDialog.show();
				break;
			case R.id.rlNickname://昵称
				Intent nicknameIntent = new Intent(getActivity(),ModifyNicknameActivity.class);
				nicknameIntent.putExtra("nickName", proFile.full_name);
				nicknameIntent.putExtra("userId", proFile.id);
				// Request code 1. onActivityResult tests only the result code, which the nickname
				// screen sets to 1 on a successful save.
				startActivityForResult(nicknameIntent, 1);
				break;
			case R.id.programmers_rating://程序员评级
				Intent ratingIntent = new Intent(getActivity(),ActivityForHtml.class);
	            ratingIntent.putExtra("baseurl", ratingUrl);
				ratingIntent.putExtra("title", ratingTitle);
	            startActivity(ratingIntent);
				break;
			case R.id.choose_type:
				Intent typeIntent=new Intent(getActivity(),MineChooseType.class);
				typeIntent.putExtra("received_task", proFile.received_task);
				typeIntent.putExtra("received_request", proFile.received_request);
				startActivity(typeIntent);
				break;
			case R.id.rlModifyPass:
				startActivity(new Intent(getActivity(),ModifyPassWordActivity.class));
				break;
		}
	}
	
	/**
	 * Called from the avatar download's success callback with the scaled bitmap.
	 */
	public void setPhoto(Bitmap bitmap){
		ivHeadImg.setImageBitmap(bitmap);
	}
	
	/**
	 * The value goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static MineFragment newInstance(String param1) {
		MineFragment fragment = new MineFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}
/**
 * The framework recreates fragments through a public no-argument constructor, so this one has to
 * stay.
 */
public MineFragment() {
}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			Log.e("tst", "进来几次");
			// These preferences are read only on the first pass, while rootView is still null.
			SharedPreferences spf =getActivity().getSharedPreferences("Type", Context.MODE_PRIVATE);
			isCoder=spf.getBoolean("iscoder", false);
			iscto=spf.getBoolean("iscto", false);
			rootView = inflater.inflate(R.layout.fragment_mine, container, false);
			offlineBanner = (LinearLayout) rootView.findViewById(R.id.un_interNet);
			this.topBar=(TopBar) rootView.findViewById(R.id.topBar);
			this.rlBalance=(RelativeLayout) rootView.findViewById(R.id.rlBalance);
			this.cto_programmer=(RelativeLayout) rootView.findViewById(R.id.programmers_rating);
			this.tv_programmers_rating=(TextView) rootView.findViewById(R.id.tv_programmers_rating);
			this.tvBalance=(TextView) rootView.findViewById(R.id.tvBalance);
			this.rlHeadImg=(RelativeLayout) rootView.findViewById(R.id.rlHeadImg);
			this.ivHeadImg=(ImageView) rootView.findViewById(R.id.ivHeadImg);
			this.rlNickname=(RelativeLayout) rootView.findViewById(R.id.rlNickname);
			this.tvNickname=(TextView) rootView.findViewById(R.id.tvNickname);
			this.rlEmail=(RelativeLayout) rootView.findViewById(R.id.rlEmail);
			this.tvEmail=(TextView) rootView.findViewById(R.id.tvEmail);
			this.rlModifyPass=(RelativeLayout) rootView.findViewById(R.id.rlModifyPass);
			topBar.setTitleText(getResources().getString(R.string.title_mine));
			choosetype=(RelativeLayout) rootView.findViewById(R.id.choose_type);
			// iscto is tested after isCoder, so when both are true the CTO label and URL overwrite
			// the coder ones. When neither is true, the rating and type rows keep the visibility
			// the layout gives them.
			if(isCoder){
			  cto_programmer.setVisibility(View.VISIBLE);
			  choosetype.setVisibility(View.VISIBLE);
			  tv_programmers_rating.setText("程序员评级");
			  ratingUrl="https://app.example/resume";
			  // The title is taken from the label that was just set, so the opened page's title
			  // matches the row.
			  ratingTitle=tv_programmers_rating.getText().toString();
			}
			if(iscto){
			  cto_programmer.setVisibility(View.VISIBLE);
			  choosetype.setVisibility(View.VISIBLE);
			  tv_programmers_rating.setText("示例CTO");
			  ratingUrl="https://app.example/resume-cto";
			  ratingTitle=tv_programmers_rating.getText().toString();
			}
			topBar.setRightButtonOnClickListener(new TopBar.ButtonOnClick() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getActivity(),SettingActivity.class));
				}
			});
			topBar.setLeftButtonOnClickListener(new TopBar.ButtonOnClick() {
				@Override
				public void onClick(View view) {
					getActivity().finish();
				}
			});
			// The dialog opened here is closed in the request's success or failure callback.
			showProgressDialog();
			initData();
		}
		// A view can have only one parent. The cached view must leave its old container before the
		// framework attaches it again, or adding it throws.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			Log.e("tst", "进来几次");
			p.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Called at creation and again on "com.torritro.add_groups" and "refresh_mine". It does nothing
	 * once the fragment has no activity. The balance row is shown only for the coder flag.
	 */
	private void initData() {
		Activity act = getActivity();
		if(act != null){
			// Balance visibility is set again on every refresh, using the flag read when the view
			// was built.
			if(isCoder){
				Log.e("MineFragment", "INTENT_CODER");
				rlBalance.setVisibility(View.VISIBLE);
			}
			else{
				Log.e("MineFragment", "INTENT_PROJECT_MASTER");
				rlBalance.setVisibility(View.GONE);
			}
			// The application context is passed, so the request does not keep a reference to this
			// activity.
			KMHttpLib.profile(getActivity().getApplication(), new KMHttpLibResponseHandler(){
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onSuccess(JSONObject response) {
                  Log.e("tst",response.toString());
					closeProgressDialog();
					Log.e("tst", "取消进度条----------------------------------");
					// A missing or false "success" field falls through to the error toast, and
					// proFile keeps its previous value.
					if(response.optBoolean("success")){
						proFile = new ProFile().parse(response.optJSONObject("data"));
						// The answer can come after the user has left the screen; then there is
						// nothing to show it in.
						if (getActivity() != null) {
							showData();
						}
					}else {
						prompt(response.optString("msg"));//请求不成功回调
					}
					
				}
				@Override
				public void onFailure(JSONObject errorResponse) {
					closeProgressDialog();
					// On failure, the fields already shown and proFile are left as they are.
					prompt("请求失败");
				}
			});
		}
	}
	
	private void showData(){
		// This runs on every successful refresh. Each call replaces the view's previous listener,
		// so handlers do not pile up.
		cto_programmer.setOnClickListener(this);
		rlModifyPass.setOnClickListener(this);
		rlBalance.setOnClickListener(this);
		rlHeadImg.setOnClickListener(this);
		rlNickname.setOnClickListener(this);
		rlEmail.setOnClickListener(this);
		choosetype.setOnClickListener(this);
		// For example, a moneyaccount of 100 shows as "100元".
		tvBalance.setText(proFile.moneyaccount+"元");
		tvNickname.setText(proFile.full_name);
		tvEmail.setText(proFile.email);
		// With a blank avatar URL no download starts, and the image view keeps whatever it showed
		// before.
		if(!StringUtils.isBlank(proFile.avator)){
			AsyncHttpClient client = APPAsyncHttpClient.getInstance( getActivity().getApplication());
			client.get(proFile.avator, new FileAsyncHttpResponseHandler(getActivity()) {
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, File response) {
			    	Bitmap bitmap = FileUtils.getScaleBitmap(response, 60, 60);
			    	setPhoto(bitmap);
			    }
			    @Override
			    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			        prompt("头像获取失败");
			        // Falls back to the bundled default head image after the failure toast.
			        ivHeadImg.setImageResource(R.drawable.test_img_head);
			    }
			});
		}
	}
	public void showProgressDialog() {
		LoaDingDialog.showProcess(getActivity());
	}
	
	public void closeProgressDialog() {
		LoaDingDialog.dismissProcess();
	}
	
	protected void prompt(String msg) {
		// Response callbacks can arrive after the fragment has detached. Without an activity, the
		// toast is skipped.
		if(getActivity()!=null){
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The nickname screen returns result code 1 with the new name under "nickName". Leaving it
		// by back or close gives no such result, and the label stays unchanged.
		if(resultCode==1) {
			tvNickname.setText(data.getStringExtra("nickName"));
		}
	}
	/**
	 * Tapping the no-network banner sends "com.torritro.add_groups" when the network is back, and
	 * this receiver turns that into a reload.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){  
		public void onReceive(Context context, Intent intent) {
			// Registered actions that have no branch below, such as the two message actions, are
			// received and ignored.
			if (intent.getAction().equals("com.torritro.add_groups")) {
				initData();
			} else if (intent.getAction().equals("com.torritro.unInternet")) {
				// The receiver is live from onCreate, before onCreateView has found the banner, so
				// the banner can still be null here.
				if(offlineBanner!=null){
					offlineBanner.setVisibility(View.VISIBLE);
					LoaDingDialog.dismissProcess();
					// Each offline broadcast sets a new listener, which replaces the previous one.
					offlineBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							// While the network is still down a tap does nothing. Otherwise the
							// loading dialog shown here is closed by the reload's response
							// callbacks, reached through this same receiver.
							if(NetworkUtil.isNetworkAvailable(getActivity())){
								LoaDingDialog.showProcess(getActivity());
								Intent	intents = new Intent();
								intents.setAction("com.torritro.add_groups");
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intents);
							}
						}
					});
				}
			}else if(intent.getAction().equals("com.torritro.hasInternet")){
				if(offlineBanner!=null){
					offlineBanner.setVisibility(View.GONE);
				}
			}else if(intent.getAction().equals("refresh_mine")){
				initData();
			}
		}
	};
	@Override
	public void onDestroyView() {
		// Nothing is released here, so the next onCreateView reuses the cached rootView.
		super.onDestroyView();
		Log.e("tst", "销毁了这个view------------------------");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog in case a request was still pending when the fragment went
		// away.
		LoaDingDialog.dismissProcess();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}
}
