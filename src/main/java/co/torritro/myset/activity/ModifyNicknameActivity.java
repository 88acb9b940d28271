/*
 * Lets the user edit the nickname passed in the intent extras and save it with a server request.
 * After a successful save it shows a confirmation, returns result code 1 with the new name to the
 * caller, posts message 1 to its handler and finishes. The handler fetches the user's info by
 * userId and refreshes the chat library's cached user info with the returned id, name and avatar,
 * so chat views show the new name.
 */
package co.torritro.myset.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.myset.util.StringUtils;
import co.torritro.myset.view.TopBar;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNicknameActivity extends BaseActivity {
	private EditText etNickname;
	private ImageView ivNickname;
	private TextView tvPrompt;
	private TopBar topBar;
	/**
	 * Both extras come from the caller's intent. The cache refresh runs only when both are
	 * present.
	 */
	private String oldNickName;
    private String userId;

    /**
     * Built during construction on the main thread, so it uses the main looper and handleMessage
     * runs there.
     */
    private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				// If either extra was missing, the save still succeeds but the chat cache is not
				// refreshed.
				if (userId!=null&&oldNickName!=null) {
					KMHttpLib.userInfoMessage(getApplication(), userId,new KMHttpLibResponseHandler() {
						@Override
						public void onStart() {
						}
						@Override
						public void onSuccess(JSONObject response) {
							Log.e("tst","=================================================的得到数据啊"+response);
							try {
								// getJSONObject throws when "data" is missing; the exception is
								// caught and the cache is left untouched. The optString calls turn
								// missing fields into empty strings.
								JSONObject  jsonObject=response.getJSONObject("data");
								String  userImage=jsonObject.optString("avator");
								String  userName= jsonObject.optString("full_name");
								String  id=jsonObject.optString("id");
								RongIM.getInstance().refreshUserInfoCache(new UserInfo(id, userName, Uri.parse(userImage)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(JSONObject errorResponse) {
						}
					});
				}
			}
		};
	};

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent(); //得到名字
		// Null when the caller did not pass the extra; the edit field then starts empty.
		oldNickName = intent.getStringExtra("nickName");
		userId = intent.getStringExtra("userId");
		Log.e("tst", "得到的userId"+userId);
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_modify_nickname;
	}
	@Override
	protected void initView() {
		this.etNickname=(EditText) findViewById(R.id.etNickname);
		if (oldNickName!=null) {
			etNickname.setText(oldNickName);
		}
		this.ivNickname=(ImageView) findViewById(R.id.ivNickname);
		this.tvPrompt=(TextView) findViewById(R.id.tvPrompt);
		this.topBar=(TopBar) findViewById(R.id.topBar);
		topBar.setTitleText(getResources().getString(R.string.title_modify_nickname));
		topBar.setHiddenButton("left");
		topBar.setHiddenButton("right_img");
		topBar.setText("right", "保存");
		topBar.setLeftButtonOnClickListener(new TopBar.ButtonOnClick() { 
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		topBar.setRightButtonOnClickListener(new TopBar.ButtonOnClick() {
			@Override
			public void onClick(View view) {
				// Declared final so the response callback can put the same text into the result
				// intent.
				final String nickName = etNickname.getText().toString();
				// A blank name sends no request and shows an error prompt instead.
				if(!StringUtils.isBlank(nickName)){
					KMHttpLib.changeNickName(getApplication(), nickName, new KMHttpLibResponseHandler() {
						@Override
						public void onStart() {
						}
						@Override
						public void onSuccess(JSONObject response) {
								Log.e("tstt", "修改成功sdfdsfds"+response.toString());
							// success and message are read after the response has been passed to
							// BaseJsonData.
							BaseJsonData(response);
							// A refused save keeps the screen open with the server's message.
							if (!success) {
								tvPrompt.setText(message);
								tvPrompt.setTextColor(getResources().getColor(R.color.prompt_wrong));
								return;
							}
							tvPrompt.setText("昵称已经保存");
							tvPrompt.setTextColor(getResources().getColor(R.color.prompt_right));
							Intent intent = new Intent();
							intent.putExtra("nickName", nickName);
							// The result is set before finish so the caller receives code 1 and
							// the new name.
							setResult(1, intent);
							// Posted before finish. The message still reaches the handler, and the
							// info request runs after the screen has closed.
							handler.sendEmptyMessage(1);
							finish();
						}
						@Override
						public void onFailure(JSONObject errorResponse) {
							// On a network failure the screen stays open with the text unchanged,
							// so the user can try again.
							prompt("请求失败");
						}
					});
				}else{
					tvPrompt.setText("昵称为空");
					tvPrompt.setTextColor(getResources().getColor(R.color.prompt_wrong));
				}
			}
		});
	}
	@Override
	protected void initData() {
		ivNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear icon only empties the field. Saving an empty field is then refused by
				// the blank check.
				etNickname.setText("");
			}
		});
	}
	
}
