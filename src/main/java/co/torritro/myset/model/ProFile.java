/*
 * Holds a user's profile read from one JSON object. parse copies the notification and email
 * switches, the account, login and identity strings, and two received flags into public fields. It
 * then builds the nested withdrawal details from the "withdrawProfile" sub-object. parse fills
 * this instance in place and returns it; for a null object it returns null and changes no field.
 */
package co.torritro.myset.model;

import org.json.JSONObject;

public class ProFile extends BaseModel<ProFile> {

	private static final long serialVersionUID = 1L;
	
	public WithdrawProfile withdrawProfile;
	
	public boolean notif_task_invite;
	public boolean email_task_modify;
	public boolean email_task_new;
	public boolean notif_task_modify;
	public boolean email_follow_invite;
	public boolean notif_task_new;
	public boolean notif_follow_invite;
	public boolean email_task_invite;
	public boolean email_private_msg;
	public String moneyaccount;
	public String user_type;
	public String moneyaccount_last3;
	public String repository_user_id;
	public String code;
	public String last_login;
	public String id;
	public String wx_qrcode_ticket_update_time;
	public String email_new;
	public String email;
	public String admin;
	public String wx_openid;
	public String wx_qrcode_ticket;
	public String full_name;
	public String avator;
	
	public boolean received_task;
	
	public boolean received_request;
	
	@Override
	public ProFile parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		
		// optBoolean yields false for a missing key or one that can't be read as a boolean, so an
		// absent switch reads as off.
		notif_task_invite = json.optBoolean("notif_task_invite");
		email_task_modify = json.optBoolean("email_task_modify");
		email_task_new = json.optBoolean("email_task_new");
		notif_task_modify = json.optBoolean("notif_task_modify");
		email_follow_invite = json.optBoolean("email_follow_invite");
		notif_task_new = json.optBoolean("notif_task_new");
		notif_follow_invite = json.optBoolean("notif_follow_invite");
		email_task_invite = json.optBoolean("email_task_invite");
		email_private_msg = json.optBoolean("email_private_msg");
		
		// optString yields an empty string for a missing key, so a missing key does not leave
		// these fields null.
		moneyaccount = json.optString("moneyaccount");
		user_type = json.optString("user_type");
		moneyaccount_last3 = json.optString("moneyaccount_last3");
		repository_user_id = json.optString("repository_user_id");
		code = json.optString("code");
		last_login = json.optString("last_login");
		id = json.optString("id");
		wx_qrcode_ticket_update_time = json.optString("wx_qrcode_ticket_update_time");
		email_new = json.optString("email_new");
		email = json.optString("email");
		admin = json.optString("admin");
		wx_openid = json.optString("wx_openid");
		wx_qrcode_ticket = json.optString("wx_qrcode_ticket");
		full_name = json.optString("full_name");
		avator = json.optString("avator");
		
		// withdrawProfile is null when the key is missing or is not a JSON object, because
		// WithdrawProfile.parse returns null for null input; code that reads it must check for
		// null first.
		withdrawProfile = new WithdrawProfile().parse(json.optJSONObject("withdrawProfile"));
				
		received_task = json.optBoolean("received_task");
		received_request = json.optBoolean("received_request");
				
		return this;
		}
}
