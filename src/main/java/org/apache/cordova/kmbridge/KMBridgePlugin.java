/*
 * Bridges JavaScript calls from the web view to native Android behavior through Cordova's execute
 * entry point. It dispatches on the action string to one of four branches: reading text attached
 * to the launching intent, sending an in-app broadcast, starting a native or web-page activity, or
 * finishing the host activity. The last three branches post their work to the UI thread and report
 * success at once. Their callback therefore never reflects whether the posted work matched a known
 * name or succeeded. Arguments are read by position from the JSON array, and openActivity's second
 * element is parsed as a JSON string of parameters.
 */
package org.apache.cordova.kmbridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import co.torritro.androidapp.ActivityForHtml;
import co.torritro.pay.PayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.KuaimaCordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pager.ConversationActivity;
import pager.RequestConversationActivity;

public class KMBridgePlugin extends CordovaPlugin {

	/**
	 * Returns true for the four recognized actions and false for anything else, which Cordova
	 * treats as an unknown action and reports as an error to the JavaScript caller.
	 */
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
		boolean handled = true;
		// Captured once for the getExtra branch; the other branches fetch the activity again
		// inside their runnables.
		final Activity activity = cordova.getActivity();
		if(action.equals("getExtra")){
			// getIntent yields the intent that started the host activity, so the answer depends
			// only on what that starter attached, not on any argument passed here.
			Intent intent = activity.getIntent();
			if (intent.hasExtra(Intent.EXTRA_TEXT)){
				callbackContext.success(intent.getStringExtra(Intent.EXTRA_TEXT));
			}else {
				// An empty error message still routes the call to the JavaScript error callback,
				// which is how the caller learns the extra is absent.
				callbackContext.error("");
			}
		}
		else if(action.equals("broadcast")) {
			// optString returns an empty string instead of throwing when index 0 is absent, so a
			// missing name skips the broadcast and falls through to the success call.
			final String broadcast_name = args.optString(0);
			if (broadcast_name != null && !broadcast_name.isEmpty()) {
				// Cordova does not invoke execute on the UI thread, so building and sending the
				// broadcast is posted there.
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean canSend = false;
						// Only the eight listed names set an action on this intent; any other name
						// leaves canSend false, so nothing is sent.
						Intent intent = new Intent();
						if(broadcast_name.equals("project_created")) {
							intent.setAction("project_created");
							canSend = true;
						}
						else if(broadcast_name.equals("project_task_created")) {
							intent.setAction("project_task_created");
							canSend = true;
						}
						else if(broadcast_name.equals("outsource_created")) {
							intent.setAction("outsource_created");
							canSend = true;
						}
						else if(broadcast_name.equals("accelerator_created")) {
							intent.setAction("accelerator_created");
							canSend = true;
						}
						else if(broadcast_name.equals("field_development_created")) {
							intent.setAction("field_development_created");
							canSend = true;
						}
						else if(broadcast_name.equals("rapid_development_created")) {
							intent.setAction("rapid_development_created");
							canSend = true;
						}
						else if(broadcast_name.equals("pay_successed")) {
							intent.setAction("pay_successed");
							canSend = true;
						}
						else if(broadcast_name.equals("pay_failed")) {
							intent.setAction("pay_failed");
							canSend = true;
						}
						// LocalBroadcastManager delivers only inside this process, to receivers
						// registered with the same manager. The application context ties the
						// lookup to the process-wide instance rather than to one activity.
						if(canSend)
							LocalBroadcastManager.getInstance(KMBridgePlugin.this.cordova.getActivity().getApplicationContext()).sendBroadcast(intent);
					}
				});
			}
			// Sent before the posted runnable runs and regardless of whether the name was
			// recognized, so the caller cannot tell a sent broadcast from an ignored one.
			callbackContext.success();
		}
		else if(action.equals("openActivity")) {
			// Copied into a final local so the anonymous Runnable can capture the argument array.
			final JSONArray pluginArgs = args;
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty or missing name matches no branch below, so nothing opens, yet
					// success has already been reported.
					String act_name = pluginArgs.optString(0);
					if (act_name != null && !act_name.isEmpty()) {
						if (act_name.equals("outsource-new")) {
							// Each fixed-page entry starts ActivityForHtml with only two extras,
							// baseurl and title. The seven fixed entries differ only in those two
							// values.
							Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
							intent.putExtra("baseurl", "https://portal.example/request-new/default");
							intent.putExtra("title", "找外包");
							KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
						} else if (act_name.equals("accelerator-new")) {
							Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
							intent.putExtra("baseurl", "https://portal.example/accelerator/new/default");
							intent.putExtra("title", "远程开发");
							KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
						} else if (act_name.equals("field-development-new")) {
							Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
							intent.putExtra("baseurl", "https://portal.example/field-development/new/default");
							intent.putExtra("title", "驻场开发");
							KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
						} else if (act_name.equals("crowedsource-new")) {
							Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
							intent.putExtra("baseurl", "https://portal.example/project-new");
							intent.putExtra("title", "项目众包");
							KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
						} else if (act_name.equals("crowedsource-task-new")) {
							Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
							intent.putExtra("baseurl", "https://portal.example/project-task-new");
							intent.putExtra("title", "新建开发任务");
							KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
						} else if (act_name.equals("rapid-development-new")) {
							Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
							intent.putExtra("baseurl", "https://portal.example/rapid-development");
							intent.putExtra("title", "APP快速开发服务");
							KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
						} else if (act_name.equals("torritro-service")) {
							Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
							intent.putExtra("baseurl", "http://meiqia.com/chat/MEIQIA_CHAT_ID");
							intent.putExtra("title", "云帆客服");
							KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
						} else if (act_name.equals("chatroom-task")) {
							// The second argument must be a string containing JSON. Malformed text
							// throws inside the constructor and is caught below, so nothing opens
							// and the caller still sees the earlier success.
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										// optString turns absent keys into empty strings, so all
										// three extras are always set even when the JSON lacks
										// them.
										String taskCode = json.optString("taskCode");
										String groupID = json.optString("groupID");
										String title = json.optString("title");
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ConversationActivity.class);
										intent.putExtra("code", taskCode);
										intent.putExtra("groupID", groupID);
										intent.putExtra("title", title);
										KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else if (act_name.equals("chatroom-request")) {
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										String requestCode = json.optString("requestCode");
										String groupID = json.optString("groupID");
										String title = json.optString("title");
										// Uses the same extra keys as the task chat, with
										// requestCode stored under "code", but targets a different
										// conversation activity.
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), RequestConversationActivity.class);
										intent.putExtra("code", requestCode);
										intent.putExtra("groupID", groupID);
										intent.putExtra("title", title);
										KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else if (act_name.equals("task-pay-confirm")) {
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										String taskCode = json.optString("taskCode");
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
										// taskCode is appended as the last path segment without
										// encoding. For example, "T42" gives .../task-app-pay/T42,
										// while a missing key leaves the URL ending in a slash.
										intent.putExtra("baseurl", "https://portal.example/task-app-pay/" + taskCode);
										intent.putExtra("title", "支付");
										KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else if (act_name.equals("request-app-deposit-pay")) {
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										String requestCode = json.optString("requestCode");
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
										intent.putExtra("baseurl", "https://portal.example/request-app-deposit-pay/" + requestCode);
										intent.putExtra("title", "支付意向金");
										KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else if (act_name.equals("request-app-changcto-pay")) {
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										String requestCode = json.optString("requestCode");
										String ctoUserId = json.optString("cto_user_id");
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
										// Two path segments are appended. For example, requestCode
										// "R7" with cto_user_id "9" gives .../R7/9, and a missing
										// cto_user_id gives .../R7/ with an empty final segment.
										intent.putExtra("baseurl", "https://portal.example/request-app-changcto-pay/" + requestCode + "/" + ctoUserId);
										intent.putExtra("title", "支付");
										KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else if (act_name.equals("request-app-advance-pay")) {
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										String requestCode = json.optString("requestCode");
										String ctoUserId = json.optString("cto_user_id");
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
										intent.putExtra("baseurl", "https://portal.example/request-app-advance-pay/" + requestCode + "/" + ctoUserId);
										intent.putExtra("title", "支付预付款");
										KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else if (act_name.equals("request-app-installment-pay")) {
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										String requestCode = json.optString("requestCode");
										String paymentId = json.optString("paymentId");
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), ActivityForHtml.class);
										// Same two-segment pattern, with paymentId as the second
										// segment, so a missing paymentId also leaves a trailing
										// slash.
										intent.putExtra("baseurl", "https://portal.example/request-app-installment-pay/" + requestCode + "/" + paymentId);
										intent.putExtra("title", "支付开发费用");
										KMBridgePlugin.this.cordova.getActivity().startActivity(intent);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} else if (act_name.equals("pay")) {
							String params_str = pluginArgs.optString(1);
							if (params_str != null && !params_str.isEmpty()) {
								try {
									JSONObject json = new JSONObject(params_str);
									if (json != null) {
										// All eight payment fields are copied verbatim as string
										// extras, with no validation. price stays a string and
										// sign is passed through untouched.
										String trade_no = json.optString("trade_no");
										String subject = json.optString("subject");
										String body = json.optString("body");
										String price = json.optString("price");
										String notify_url = json.optString("notify_url");
										String return_url = json.optString("return_url");
										String extra_common_param = json.optString("extra_common_param");
										String sign = json.optString("sign");
										Intent intent = new Intent(KMBridgePlugin.this.cordova.getActivity(), PayActivity.class);
										intent.putExtra("trade_no", trade_no);
										intent.putExtra("subject", subject);
										intent.putExtra("body", body);
										intent.putExtra("price", price);
										intent.putExtra("notify_url", notify_url);
										intent.putExtra("return_url", return_url);
										intent.putExtra("extra_common_param", extra_common_param);
										intent.putExtra("sign", sign);
										// Started through the activity rather than through the
										// Cordova interface, so the payment result arrives in the
										// host activity's onActivityResult under
										// ACTIVITY_PAY_CODE, not in this plugin.
										KMBridgePlugin.this.cordova.getActivity().startActivityForResult(intent, KuaimaCordovaActivity.ACTIVITY_PAY_CODE);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
			});
			// As with broadcast, success is reported before the runnable runs, whether or not any
			// activity is started.
			callbackContext.success();
		}
		else if(action.equals("closeActivity")){
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Finishing the host activity also tears down the web view that made this
					// call. Success is therefore sent first, while the web view can still receive
					// it.
					KMBridgePlugin.this.cordova.getActivity().finish();
				}
			});
			callbackContext.success();
		}
		else{
			// Leaving handled false is the only path that makes execute report the action as
			// unrecognized.
			handled = false;
		}
		return handled;
	}

}
