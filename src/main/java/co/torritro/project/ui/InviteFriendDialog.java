/*
 * Three-step invite dialog: step one picks a role, step two takes a passphrase typed twice and
 * asks the server through KMHttpLib.MakeLink to create a link, and step three shares the invite
 * URL to QQ through ShareSDK. All three step layouts sit in one inflated view, and the next-step
 * listener moves between them by swapping visibility, so each step is reached only from the one
 * before. typle, projectCode and inviteUrl are the state the steps share, with inviteUrl written
 * by step two's success callback and read by step three.
 */
package co.torritro.project.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.HashMap;

import org.json.JSONObject;

public class InviteFriendDialog extends Dialog {

	/**
	 * Role string sent to the server and appended to the invite URL; it stays null until a role
	 * button is pressed.
	 */
	private String typle;//CTO,PM, UI
	private String password;

	private Context mContext;
	private View rootView;
	
	/**
	 * context must be an Activity: it is cast for setOwnerActivity here and again in
	 * hideSoftKeyBoard, and the owner activity's Application is what MakeLink receives.
	 */
	public InviteFriendDialog(Context context,String projectCode) {
		super(context, R.style.MyDialog);
		mContext = context;
		this.projectCode = projectCode;
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_invite_friend, null);
		setContentView(rootView);
		setProperty(context);
		setOwnerActivity((Activity)context);
		initView();
	}
	private ImageView closeDialogIv;
	private Button selectIdentityBtn1 ;
	private Button selectIdentityBtn2;
	private Button selectIdentityBtn3;
	private Button inviteNextStepBtn1;
	private Button inviteNextStepBtn2 ;
	private Button inviteNextStepBtn3;
	private View inviteStepOneLayout;
	private View inviteStepSecondLayout;
	private View inviteStepThreeLayout;
	/**
	 * Index of the chosen role, 0 to 2 in button order, or -1 before any choice; kept in step with
	 * typle.
	 */
	private int selectIdentityPosition=-1;
	/**
	 * Makes the three role buttons act as one choice: the pressed one is selected, the other two
	 * cleared, and typle and selectIdentityPosition set to match, e.g. the second button gives PM
	 * and 1.
	 */
	private View.OnClickListener selectIdentityClickListener = new View.OnClickListener() {//选择身份的Btn的监听器
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.selectIdentityBtn1){
				selectIdentityBtn1.setSelected(true);
				selectIdentityBtn2.setSelected(false);
				selectIdentityBtn3.setSelected(false);
				selectIdentityPosition=0;
				typle="CTO";
			}else if(v.getId() == R.id.selectIdentityBtn2){
				selectIdentityBtn1.setSelected(false);
				selectIdentityBtn2.setSelected(true);
				selectIdentityBtn3.setSelected(false);
				selectIdentityPosition=1;
				typle ="PM";
			}else if(v.getId() == R.id.selectIdentityBtn3){
				selectIdentityBtn1.setSelected(false);
				selectIdentityBtn2.setSelected(false);
				selectIdentityBtn3.setSelected(true);
				selectIdentityPosition=2;
				typle="UI";
			}
		}
	};
	
	private View.OnClickListener nextStepClickListener = new View.OnClickListener() {//下一步按钮监听器
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.inviteNextStepBtn1){//第一步中下一步按钮的动作
				if(selectIdentityBtn1.isSelected() || selectIdentityBtn2.isSelected() || selectIdentityBtn3.isSelected()){
					inviteStepOneLayout.setVisibility(View.GONE);
					inviteStepSecondLayout.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(mContext, "请选择您邀请的对象", Toast.LENGTH_LONG).show();
				}
			}else if(v.getId() == R.id.inviteNextStepBtn2){//第二步中下一步按钮的动作，生成链接
				if(validPasswordEdit()){
					hideSoftKeyBoard();
					String password = passwordEdit.getText().toString();
					String confpassword = confirmPasswordEdit.getText().toString();
					// Both entries go to the server along with projectCode and typle; nothing on
					// this step changes until the handler below runs.
					KMHttpLib.MakeLink(getOwnerActivity().getApplication(),projectCode , typle, password, confpassword, new KMHttpLibResponseHandler() {
						
						@Override
						public void onSuccess(JSONObject response) {
							Log.e("tst","生成链接的啊"+response.toString());
							// Only success with an alert other than "error" moves on to step
							// three. success false only stays on step two, and a failed request
							// shows a toast.
							if(response.optBoolean("success")){
								// For this refusal the user sees the server's own message text.
								if(response.optString("alert").equals("error")){
									Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_LONG).show();
								}else{
									// The link is built locally from the fixed invite base,
									// projectCode and typle rather than read from the response;
									// for projectCode P01 and role PM the path ends in
									// /invite/P01/PM.
									inviteUrl = new StringBuilder("http://www.app.example/invite/").append(projectCode).append("/").append(typle).toString();
									generateLinkTv.setText(inviteUrl);
									inviteStepSecondLayout.setVisibility(View.GONE);
									inviteStepThreeLayout.setVisibility(View.VISIBLE);
								}
							}
						}
						
						@Override
						public void onFailure(JSONObject errorResponse) {
							Log.e("tst","生成链失败了的啊");
							Toast.makeText(mContext, "生成链接失败", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onStart() {
							
						}
					});

				}
			}else if(v.getId() == R.id.inviteNextStepBtn3){//第三步中下一步按钮的动作，分享到QQ
				// inviteUrl is set only by a successful step two, which is also the only way step
				// three becomes visible.
				ShareSDK.initSDK(mContext);
				// The same inviteUrl is used as URL, body text and site URL, so the share carries
				// just the link under a fixed title and site label.
				Platform qq = ShareSDK.getPlatform(mContext, QQ.NAME);
				QQ.ShareParams qqParams = new QQ.ShareParams();
				qqParams.setTitle("体验示例");
				qqParams.setUrl(inviteUrl);
				qqParams.setText(inviteUrl);
				qqParams.setSiteUrl(inviteUrl);
				qqParams.setSite("详情");
				qq.setPlatformActionListener(new SharePlatformActionListener());
				qq.share(qqParams);
			}
		}
	};
	
	/**
	 * Handles share outcomes by matching the platform name against four platforms and logging;
	 * only onError also tells the user, while completion and cancellation just log.
	 */
	private class SharePlatformActionListener implements PlatformActionListener{

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME+"onComplete ->");
			}
			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME+"onComplete ->");
			}
			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME+"onComplete ->");
			}
			if (platform.getName().equals(QQ.NAME)) {
				Log.e("shareDialog", QQ.NAME+"onComplete ->"+platform.toString());
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME+"onError ->");
			}
			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME+"onError ->");
			}
			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME+"onError ->");
			}
			if (platform.getName().equals(QQ.NAME)) {
				Log.e("shareDialog", QQ.NAME+"onError ->"+throwable.getMessage());
			}
			// The toast sits outside the name checks, so it shows for an error from any platform,
			// including one no branch matches.
			Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (platform.getName().equals(Wechat.NAME)) {
				Log.e("shareDialog", Wechat.NAME+"onCancel ->");
			}
			if (platform.getName().equals(WechatMoments.NAME)) {
				Log.e("shareDialog", WechatMoments.NAME+"onCancel ->");
			}
			if (platform.getName().equals(SinaWeibo.NAME)) {
				Log.e("shareDialog", SinaWeibo.NAME+"onCancel ->");
			}
			if (platform.getName().equals(QQ.NAME)) {
				Log.e("shareDialog", QQ.NAME+"onCancel ->");
			}
		}
		
	}
	
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private TextView generateLinkTv;
	/**
	 * Set once by the constructor; it goes into the MakeLink request and into the invite URL path.
	 */
	private String projectCode;
	/**
	 * Null until step two succeeds; after that it is shown in generateLinkTv and shared by step
	 * three.
	 */
	private String inviteUrl;

	/**
	 * Looks up every view in the already inflated rootView and wires the listeners; the listener
	 * fields are set by then because field initializers run before the constructor body.
	 */
	private void initView() {
		closeDialogIv = (ImageView) rootView.findViewById(R.id.closeDialogIv);
		closeDialogIv.setOnClickListener(new View.OnClickListener() {//x号的退出监听
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		selectIdentityBtn1 = (Button) rootView.findViewById(R.id.selectIdentityBtn1);
		selectIdentityBtn2 = (Button) rootView.findViewById(R.id.selectIdentityBtn2);
		selectIdentityBtn3 = (Button) rootView.findViewById(R.id.selectIdentityBtn3);
		selectIdentityBtn1.setOnClickListener(selectIdentityClickListener);
		selectIdentityBtn2.setOnClickListener(selectIdentityClickListener);
		selectIdentityBtn3.setOnClickListener(selectIdentityClickListener);
		
		
		inviteNextStepBtn1 = (Button) rootView.findViewById(R.id.inviteNextStepBtn1);
		inviteNextStepBtn2 = (Button) rootView.findViewById(R.id.inviteNextStepBtn2);
		inviteNextStepBtn3 = (Button) rootView.findViewById(R.id.inviteNextStepBtn3);
		inviteNextStepBtn1.setOnClickListener(nextStepClickListener);
		inviteNextStepBtn2.setOnClickListener(nextStepClickListener);
		inviteNextStepBtn3.setOnClickListener(nextStepClickListener);
		
		inviteStepOneLayout = rootView.findViewById(R.id.inviteStepOneLayout);
		inviteStepSecondLayout = rootView.findViewById(R.id.inviteStepSecondLayout);
		inviteStepThreeLayout = rootView.findViewById(R.id.inviteStepThreeLayout);
		
		passwordEdit = (EditText) rootView.findViewById(R.id.passwordEdit);
		confirmPasswordEdit = (EditText) rootView.findViewById(R.id.confirmPasswordEdit);
		
		generateLinkTv = (TextView) rootView.findViewById(R.id.generateLinkTv);
		
	}


	private void setProperty(Context context) {
		// setCanceledOnTouchOutside(true) also makes the dialog cancelable, so the
		// setCancelable(false) after it decides the final state: the back key does not cancel the
		// dialog, leaving the close icon as the way out.
		setCanceledOnTouchOutside(true);
		setCancelable(false);
	}
	
	/**
	 * Returns true only when the first entry is non-empty and both match; an empty first entry is
	 * reported before any mismatch, and an empty confirm entry next to a non-empty first one fails
	 * as a mismatch.
	 */
	private boolean validPasswordEdit(){
		boolean flag =false;
		if(TextUtils.isEmpty(passwordEdit.getText())){
			Toast.makeText(mContext, "请输入口令", Toast.LENGTH_LONG).show();
		}else if(!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())){
			Toast.makeText(mContext, "您输入的两次口令不一致", Toast.LENGTH_LONG).show();
		}else{
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Hides the keyboard for the activity's focused view and keeps it hidden for the window; any
	 * exception, such as when no view has focus and getCurrentFocus gives null, is caught and
	 * printed, so the request still goes out.
	 */
	private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder token = ((Activity) mContext).getCurrentFocus()
                    .getWindowToken();
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            ((Activity) mContext).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
