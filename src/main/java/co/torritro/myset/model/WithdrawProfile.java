/*
 * Holds a user's withdrawal account details read from one JSON object, with the nested bank parsed
 * into a Bank. parse fills this instance and returns it, or returns null for a null object.
 */
package co.torritro.myset.model;

import org.json.JSONObject;

public class WithdrawProfile extends BaseModel<WithdrawProfile> {

	private static final long serialVersionUID = 1L;
	
	public String city_id;
	public String id;
	public String bank_name;
	public String withdraw_type;
	public String updated_at;
	public String province_id;
	public String withdraw_account;
	public String idcard;
	public String created_at;
	public String user_id;
	public String withdraw_bank;
	
	public Bank bank;
	
	@Override
	public WithdrawProfile parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		
		city_id = json.optString("city_id");
		id = json.optString("id");
		bank_name = json.optString("bank_name");
		withdraw_type = json.optString("withdraw_type");
		updated_at = json.optString("updated_at");
		province_id = json.optString("province_id");
		withdraw_account = json.optString("withdraw_account");
		idcard = json.optString("idcard");
		created_at = json.optString("created_at");
		user_id = json.optString("user_id");
		withdraw_bank = json.optString("withdraw_bank");
		
		// bank is null when the "bank" key is missing or is not an object, because Bank.parse
		// returns null for null.
		bank = new Bank().parse(json.optJSONObject("bank"));
		
		return this;
	}
}
