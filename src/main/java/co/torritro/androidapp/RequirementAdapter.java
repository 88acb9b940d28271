/*
 * Binds each task entry of a shared list to a row view, choosing fields, labels and buttons by the
 * entry's type, developing flag and acceptance state, and by a stored CTO flag. Tapping the grab
 * button opens a PromptDialog. Its confirm button sends an accept, request or spare call through
 * KMHttpLib, then dismisses that dialog and starts ResultDialogActivity with the outcome. Tapping
 * ignore sends an ignore call; on success the row fades out, its entry is removed from the list
 * and the callback is asked to show the first remaining task. The promptDialog field is shared by
 * all rows and is overwritten on each grab tap.
 */
package co.torritro.androidapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.myset.view.PromptDialog;
import co.torritro.myset.view.PromptDialog.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequirementAdapter extends BaseAdapter {
	
	static final String LOG_TAG = RequirementAdapter.class.getSimpleName();
	
	/**
	 * Held by reference as passed to the constructor, so removals made in disappear also change
	 * the caller's list; getCount and getItem read it directly.
	 */
	ArrayList<RequirementInfo> list;
	Activity activity;
	/**
	 * Asked to show the first task after every removal that finishes in disappear.
	 */
	ShowFirstCallback callback;
	
	Map<Integer, AnimExecutor> animExecutorMap = new HashMap<Integer, AnimExecutor>();
	
	private LayoutInflater mInflater;
	
	/**
	 * Only the most recently created dialog is kept here; a confirm keeps its own dialog, so a
	 * pending response dismisses the dialog that sent it.
	 */
	private PromptDialog promptDialog;

	/**
	 * The inflater is taken from the activity once here. The activity also serves as the Context
	 * for preferences, toasts, dialogs and started activities.
	 */
	public RequirementAdapter(ArrayList<RequirementInfo> infoList,
			Activity activity, ShowFirstCallback callback) {
		super();
		this.list = infoList;
		this.activity = activity;
		this.callback = callback;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position past the current size, as ArrayList.get
		// does.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a removal the ids of all later rows shift down by
		// one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final RequirementInfo info = list.get(position);

		// The holder is filled but never stored as a tag, and convertView is overwritten, so every
		// call inflates and binds a fresh row.
		RecentViewHolder viewHolder = new RecentViewHolder();
			convertView = this.mInflater
					.inflate(R.layout.tab_home_item_view, null);
			viewHolder.parent = (RelativeLayout) convertView.findViewById(R.id.tab_home_item_parent);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.costTextView = (TextView) convertView.findViewById(R.id.cost);
			viewHolder.limitTextView = (TextView) convertView.findViewById(R.id.limit);
			viewHolder.langTextView = (TextView) convertView.findViewById(R.id.lang);
			viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.description);
			viewHolder.noticeTextView = (TextView) convertView.findViewById(R.id.notice);
			viewHolder.countdownAnimImageView = (ImageView) convertView.findViewById(R.id.countdown_anim_view);
			viewHolder.rotationAnimImageView = (ImageView) convertView.findViewById(R.id.rotation_anim_view);
			viewHolder.ignoreBtn = (Button) convertView.findViewById(R.id.ignore_btn);
			viewHolder.grabBtn = (ImageView) convertView.findViewById(R.id.grab_btn);
			viewHolder.title_lx=(TextView)convertView.findViewById(R.id.title_lx);
			viewHolder.cost_yx=(TextView)convertView.findViewById(R.id.cost_yx);
			viewHolder.limit_yx=(TextView)convertView.findViewById(R.id.limit_yx);
			viewHolder.lang_ui=(TextView)convertView.findViewById(R.id.lang_ui);
			viewHolder.grabBtnContainerView = (RelativeLayout) convertView.findViewById(R.id.grab_btn_container);
			viewHolder.bgView=(LinearLayout)convertView.findViewById(R.id.top_layout);
			viewHolder.developing_tips = (TextView) convertView.findViewById(R.id.developing_tips);
			// The notice text is set for every row before the type split.
			viewHolder.noticeTextView.setText(info.tip_msg);
			if(info!=null){
					// Rows of type request show types, budget and two flag fields under replaced
					// labels; every other type is shown as an award row.
					if(info.type.equals("request")){
						
						viewHolder.title_lx.setText("开发类型");
						viewHolder.cost_yx.setText("开发预算");
						viewHolder.limit_yx.setText("提供UI");
						viewHolder.lang_ui.setText("提供原型");
						viewHolder.titleTextView.setText(info.types);
						// is_can_doc drives langTextView and is_can_ui drives limitTextView. The
						// string "0" picks the first text and any other value picks the second.
						if(info.is_can_doc.equals("0")){
							viewHolder.langTextView.setText("没有");
						}else{
							viewHolder.langTextView.setText("有");
						}
						viewHolder.descriptionTextView.setText(info.description);
						viewHolder.costTextView.setText(info.budget);
						if(info.is_can_ui.equals("0")){
							viewHolder.limitTextView.setText("没有");
						}else{
							viewHolder.limitTextView.setText("有");
						}
						
						// A developing task hides the whole grab container and shows the alternate
						// background and tips text; no listeners are attached in this case.
						if (info.developing) {
							viewHolder.grabBtnContainerView.setVisibility(View.GONE);
							viewHolder.bgView.setBackgroundResource(R.drawable.requirement_bg2);
							viewHolder.developing_tips.setVisibility(View.VISIBLE);
						} else {
							// is_accept 2 gets the same locked look with its own tips text, and
							// again no listeners are attached.
							if(info.is_accept == 2){
								viewHolder.grabBtnContainerView.setVisibility(View.GONE);
								viewHolder.bgView.setBackgroundResource(R.drawable.requirement_bg2);
								viewHolder.developing_tips.setVisibility(View.VISIBLE);
								viewHolder.developing_tips.setText("你已经加入此备选");
							}else{
								// The CTO flag is read from the "Type" preferences on each bind
								// and is false when it was never stored.
								SharedPreferences shared = activity.getSharedPreferences("Type", Context.MODE_PRIVATE);  
								
								boolean iscto=shared.getBoolean("iscto", false);
								// With the flag set, only is_accept 0 attaches a grab listener: a
								// spare entry gets the spare look and its prompt, and a non-spare
								// entry gets the plain prompt. Any other is_accept value, for
								// example 1, leaves the grab button without a listener.
								if(iscto){
									if(info.spare==true&&info.is_accept==0){
										viewHolder.grabBtn.setBackgroundResource(R.drawable.img_btn_beixuan);
										convertView.findViewById(R.id.bbbbbbbbbb).setVisibility(View.INVISIBLE);
										viewHolder.countdownAnimImageView.setVisibility(View.INVISIBLE);
										// Confirming this prompt leads setConfirmClick to send
										// requestSpare, since spare is true and is_accept is 0.
										Prompt p =new Prompt("提示","确定要加入备选吗？", true);
										setConfirmClick(viewHolder.grabBtn,position,iscto, info, p);
									}else if(info.spare==false&&info.is_accept==0){
										
										// Confirming this prompt leads setConfirmClick to send a
										// grab request.
										Prompt p =new Prompt("提示","确定要接此任务吗？", true);
										setConfirmClick(viewHolder.grabBtn,position,iscto, info, p);
									}
								}else{
									// Without the flag the row takes the same look as a spare
									// entry, whatever spare and is_accept hold.
									viewHolder.grabBtn.setBackgroundResource(R.drawable.img_btn_beixuan);
									convertView.findViewById(R.id.bbbbbbbbbb).setVisibility(View.INVISIBLE);
									viewHolder.countdownAnimImageView.setVisibility(View.INVISIBLE);
									// For a non-CTO user the prompt only informs. Confirming it
									// just dismisses the dialog in setConfirmClick.
									Prompt p =new Prompt("提示","你还没有申请CTO请到网址申请", true);
									setConfirmClick(viewHolder.grabBtn,position,iscto, info, p);
								}
								
								// 接单事件 - 子定义类
								viewHolder.grabBtn.setTag(position);
					
								// 忽略事件
								viewHolder.ignoreBtn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										Log.d(LOG_TAG, "onClick.ignore.begin.");
										
										// This listener is only attached inside the request
										// branch, where type already equals "request", so the
										// ignoreRequest call is the one reached.
										if(info.type.equals("request")){
											//项目需求
											KMHttpLib.ignoreRequest(activity.getApplication(), info.code, new KMHttpLibResponseHandler() {
												
												@Override
												public void onSuccess(JSONObject rsp) {
													Log.d(LOG_TAG, "ignore.onSuccess==" + rsp.toString());
													// Only a successful ignore removes the row; the
													// failure path leaves the row in place and shows a
													// toast.
													disappear(info, viewHolder);
												}
												
												@Override
												public void onStart() {
													Log.d(LOG_TAG, "ignore.onStart==");
												}
												
												@Override
												public void onFailure(JSONObject rsp) {
													Log.d(LOG_TAG, "ignore.onFailure==");
													
													// rsp may be null on failure, so it is logged only
													// when present.
													if(rsp != null)
														Log.d(LOG_TAG, "ignore.onFailure==" + rsp.toString());
													
													Toast.makeText(activity, "忽略任务操作失败了", Toast.LENGTH_SHORT).show();
												}
											});
										}else{
											//发单
											KMHttpLib.ignore(activity.getApplication(), info.code, new KMHttpLibResponseHandler() {
												
												@Override
												public void onSuccess(JSONObject rsp) {
													Log.d(LOG_TAG, "ignore.onSuccess==" + rsp.toString());
													disappear(info, viewHolder);
												}
												
												@Override
												public void onStart() {
													Log.d(LOG_TAG, "ignore.onStart==");
												}
												
												@Override
												public void onFailure(JSONObject rsp) {
													Log.d(LOG_TAG, "ignore.onFailure==");
													
													if(rsp != null)
														Log.d(LOG_TAG, "ignore.onFailure==" + rsp.toString());
													
													Toast.makeText(activity, "忽略任务操作失败了", Toast.LENGTH_SHORT).show();
												}
											});
										}
										
									}
								});
								
								// 忽略事件
								viewHolder.ignoreBtn.setTag(position);
							}
						}

					}else{
					//award
					viewHolder.titleTextView
							.setText(info.title);
					viewHolder.langTextView
							.setText(info.lang);
					viewHolder.descriptionTextView
							.setText(info.description);
					viewHolder.costTextView
							.setText(info.cost);
					// The limit string is shown with a unit character appended, e.g. "7" becomes
					// "7天".
					viewHolder.limitTextView
							.setText(info.limit + "天");
					
					// As in the request branch, a developing award task gets the locked look and
					// no listeners.
					if (info.developing) {
						
						viewHolder.grabBtnContainerView.setVisibility(View.GONE);
						viewHolder.bgView.setBackgroundResource(R.drawable.requirement_bg2);
						viewHolder.developing_tips.setVisibility(View.VISIBLE);
						
					} else {
						// 接单事件 - 子定义类
						viewHolder.grabBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// A new prompt and dialog are built on every tap, replacing
								// whatever the promptDialog field held.
								Prompt p =new Prompt("提示","确定要接此任务吗？", true);
								promptDialog=new PromptDialog(activity, p, new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										final PromptDialog promptDialog = RequirementAdapter.this.promptDialog;
										Log.e("tst","能被点击了++++++++++++++++++++++++++++++++++++++++++++++++++++++");
										KMHttpLib.accept(activity.getApplication(), info.code, new KMHttpLibResponseHandler(){
											@Override
											public void onSuccess(JSONObject rsp) {
												promptDialog.dismiss();
												Log.e("tst","onSuccess==" + rsp.toString());
												
												// optString yields an empty string and optBoolean
												// yields false for a missing key, so a response
												// without "success" counts as a refusal.
												String alert = rsp.optString("alert");
												String message = rsp.optString("message");
												boolean success = rsp.optBoolean("success");
												
												// Worked cases: {"success":true} passes because
												// alert is empty;
												// {"alert":"error","success":true,"message":"m"}
												// fails, and the result screen shows m.
												if(!alert.equals("error") && success){
													Intent intent = new Intent(); 
													intent.setClass(activity, ResultDialogActivity.class);
													intent.putExtra(ResultDialogActivity.RESULT, "恭喜您");
													intent.putExtra(ResultDialogActivity.DESCRIPTION, "抢到了一个新任务，请尽快开发哈 ！");
													
													activity.startActivity(intent);
												}else{
													Intent intent = new Intent(); 
													intent.setClass(activity, ResultDialogActivity.class);
													intent.putExtra(ResultDialogActivity.RESULT, "很抱歉");
													intent.putExtra(ResultDialogActivity.DESCRIPTION, message);
													
													activity.startActivity(intent);
												}
											}
											
											@Override
											public void onStart() {
												Log.d(LOG_TAG, "onStart==");
												
											}
											
											@Override
											public void onFailure(JSONObject rsp) {
												Log.d(LOG_TAG, "onFailure==" + (rsp == null));
												// Every failure, with or without a body, gets the
												// same fixed result text; rsp is only checked for
												// null in the log.
												promptDialog.dismiss();
												
												Intent intent = new Intent(); 
												intent.setClass(activity, ResultDialogActivity.class);
												intent.putExtra(ResultDialogActivity.RESULT, "您晚了一步");
												intent.putExtra(ResultDialogActivity.DESCRIPTION, "往下还有更多任务，再接再厉哦！");
												
												activity.startActivity(intent);
											}
											
											
										});
										
									}
									
									
								});
								// Nothing is sent until the dialog's confirm button is pressed;
								// the tap itself only shows the dialog.
								promptDialog.show();
								
							}
						});
						
						// 接单事件
						viewHolder.grabBtn.setTag(position);

						// 忽略事件
						viewHolder.ignoreBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Log.d(LOG_TAG, "onClick.ignore.begin.");
								
								// This listener runs only for non-request types, so the ignore
								// call below is the one reached.
								if(info.type.equals("request")){
									//项目需求
									KMHttpLib.ignoreRequest(activity.getApplication(), info.code, new KMHttpLibResponseHandler() {
										
										@Override
										public void onSuccess(JSONObject rsp) {
											Log.d(LOG_TAG, "ignore.onSuccess==" + rsp.toString());
											disappear(info, viewHolder);
										}
										
										@Override
										public void onStart() {
											Log.d(LOG_TAG, "ignore.onStart==");
										}
										
										@Override
										public void onFailure(JSONObject rsp) {
											Log.d(LOG_TAG, "ignore.onFailure==");
											
											if(rsp != null)
												Log.d(LOG_TAG, "ignore.onFailure==" + rsp.toString());
											
											Toast.makeText(activity, "忽略任务操作失败了", Toast.LENGTH_SHORT).show();
										}
									});
								}else{
									//发单
									KMHttpLib.ignore(activity.getApplication(), info.code, new KMHttpLibResponseHandler() {
										
										@Override
										public void onSuccess(JSONObject rsp) {
											Log.d(LOG_TAG, "ignore.onSuccess==" + rsp.toString());
											disappear(info, viewHolder);
										}
										
										@Override
										public void onStart() {
											Log.d(LOG_TAG, "ignore.onStart==");
										}
										
										@Override
										public void onFailure(JSONObject rsp) {
											Log.d(LOG_TAG, "ignore.onFailure==");
											
											if(rsp != null)
												Log.d(LOG_TAG, "ignore.onFailure==" + rsp.toString());
											
											Toast.makeText(activity, "忽略任务操作失败了", Toast.LENGTH_SHORT).show();
										}
									});
								}
								
							}
						});
						
						// 忽略事件
						viewHolder.ignoreBtn.setTag(position);
						
					}
				}
			}

		return convertView;
	}
	
	/**
	 * Holds the row's child views. It is filled once per getView call and captured by the click
	 * listeners, so disappear can reach the row's parent layout.
	 */
	class RecentViewHolder {
		RelativeLayout parent;
		TextView titleTextView;
		TextView costTextView;
		TextView limitTextView;
		TextView langTextView;
		TextView descriptionTextView;
		TextView noticeTextView;
		Button ignoreBtn;
		ImageView grabBtn;

		ImageView countdownAnimImageView;
		ImageView rotationAnimImageView;
		
		RelativeLayout grabBtnContainerView;
		
		LinearLayout bgView;
		
		TextView developing_tips;
		
		TextView title_lx;
		TextView cost_yx;
		TextView limit_yx;
		TextView lang_ui;
	}
	
	/**
	 * Fades the row from its current alpha to 0 over 900 ms, then removes the entry and asks the
	 * callback to show the next task. The entry is removed as itself, not by the index it had when
	 * the row was bound, since an earlier removal may have shifted the list meanwhile.
	 */
	private void disappear(final RequirementInfo info, final RecentViewHolder viewHolder){
		
		// The row's root layout is the view that is faded, and its current alpha is the starting
		// value.
		RelativeLayout layout = viewHolder.parent;
		
		// 消失
		AlphaAnimation aa = new AlphaAnimation(layout.getAlpha(), 0f);
		aa.setDuration(900);
		aa.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				// RequirementInfo does not override equals, so remove matches this exact object.
				// If the entry is already gone the list stays the same, but notifyDataSetChanged
				// and showFirst still run.
				list.remove(info);
				// The animation does not set fillAfter, so the row is fully visible again when it
				// ends. Refreshing here rebuilds the list without the removed entry.
				notifyDataSetChanged();
				// 显示 '下一个任务'
				callback.showFirst();
			}
		});
		
		// The entry stays in the list for the whole fade, so getCount still includes it until
		// onAnimationEnd.
		layout.startAnimation(aa);
	}
	
	/**
	 * Attaches a grab listener that shows a confirm dialog for the given prompt. On confirm with
	 * iscto true, spare and is_accept choose requestSpare or request; with iscto false the dialog
	 * is only dismissed.
	 */
	public void setConfirmClick(View v, final int position, final boolean iscto, final RequirementInfo info, final Prompt prompt){

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			
			public void onClick(View v) {
				// position is used only in this log line.
				Log.e("tst", "++++++++++++++++++++++++++当前的postion"+position);
				promptDialog=new PromptDialog(activity, prompt, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final PromptDialog promptDialog = RequirementAdapter.this.promptDialog;
						Log.e("tst", "点击后调用?????????????????????????"+iscto+"==="+info.spare+"??"+info.is_accept);
						// iscto is the value read at bind time; it is not read again from
						// preferences on confirm.
						if(iscto){
							//项目需求
							if(info.spare==true&&info.is_accept==0){
								Log.e("tst","能被点击了++++++++++++++++++++++++++++++++++++++++++++++++++++++加入需求备选");
								KMHttpLib.requestSpare(activity.getApplication(), info.code, new KMHttpLibResponseHandler(){
									@Override
									public void onSuccess(JSONObject rsp) {
										promptDialog.dismiss();
										Log.e("tst","onSuccess==" + rsp.toString());
										
										String alert = rsp.optString("alert");
										String message = rsp.optString("message");
										boolean success = rsp.optBoolean("success");
										
										// Same outcome test as the accept flow: alert is not
										// "error" and success is true; otherwise the server
										// message is shown.
										if(!alert.equals("error") && success){
											Intent intent = new Intent(); 
											intent.setClass(activity, ResultDialogActivity.class);
											intent.putExtra(ResultDialogActivity.RESULT, "恭喜您");
											intent.putExtra(ResultDialogActivity.DESCRIPTION, "您已经成功加入需求备选！");
											
											activity.startActivity(intent);
										}else{
											Intent intent = new Intent(); 
											intent.setClass(activity, ResultDialogActivity.class);
											intent.putExtra(ResultDialogActivity.RESULT, "很抱歉");
											intent.putExtra(ResultDialogActivity.DESCRIPTION, message);
											
											activity.startActivity(intent);
										}
									}
									
									@Override
									public void onStart() {
										Log.d(LOG_TAG, "onStart==");
										
									}
									
									@Override
									public void onFailure(JSONObject rsp) {
										Log.d(LOG_TAG, "onFailure==" + (rsp == null));
										promptDialog.dismiss();
										
										Intent intent = new Intent(); 
										intent.setClass(activity, ResultDialogActivity.class);
										intent.putExtra(ResultDialogActivity.RESULT, "您晚了一步");
										intent.putExtra(ResultDialogActivity.DESCRIPTION, "往下还有更多任务，再接再厉哦！");
										
										activity.startActivity(intent);
									}
									
									
								});
							}else if(info.spare==false&&info.is_accept==0){
								// A non-spare entry sends a grab request instead of joining the
								// spare list.
								Log.e("tst","能被点击了++++++++++++++++++++++++++++++++++++++++++++++++++++++调取了需求抢单");
								KMHttpLib.request(activity.getApplication(), info.code, new KMHttpLibResponseHandler(){
									@Override
									public void onSuccess(JSONObject rsp) {
										promptDialog.dismiss();
										Log.e("tst","onSuccess==" + rsp.toString());
										
										String alert = rsp.optString("alert");
										String message = rsp.optString("message");
										boolean success = rsp.optBoolean("success");
										
										if(!alert.equals("error") && success){
											Intent intent = new Intent(); 
											intent.setClass(activity, ResultDialogActivity.class);
											intent.putExtra(ResultDialogActivity.RESULT, "恭喜您");
											intent.putExtra(ResultDialogActivity.DESCRIPTION, "抢到了一个新任务，请尽快开发哈 ！");
											
											activity.startActivity(intent);
										}else{
											Intent intent = new Intent(); 
											intent.setClass(activity, ResultDialogActivity.class);
											intent.putExtra(ResultDialogActivity.RESULT, "很抱歉");
											intent.putExtra(ResultDialogActivity.DESCRIPTION, message);
											
											activity.startActivity(intent);
										}
									}
									
									@Override
									public void onStart() {
										Log.d(LOG_TAG, "onStart==");
										
									}
									
									@Override
									public void onFailure(JSONObject rsp) {
										Log.d(LOG_TAG, "onFailure==" + (rsp == null));
										promptDialog.dismiss();
										Intent intent = new Intent(); 
										intent.setClass(activity, ResultDialogActivity.class);
										intent.putExtra(ResultDialogActivity.RESULT, "您晚了一步");
										intent.putExtra(ResultDialogActivity.DESCRIPTION, "往下还有更多任务，再接再厉哦！");
										
										activity.startActivity(intent);
									}
								});
							}
						}else{
							// Without the CTO flag the confirm button only closes the dialog.
							promptDialog.dismiss();
						}
					}
					
				});
				promptDialog.show();
			}
		});
	}
}
