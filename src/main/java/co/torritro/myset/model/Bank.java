/*
 * Holds a bank's id, pinyin and name read from JSON. parse fills this instance and returns it, or
 * returns null for a null object.
 */
package co.torritro.myset.model;

import org.json.JSONObject;

public class Bank extends BaseModel<Bank> {

	private static final long serialVersionUID = 1L;

	public String id;
	
	public String bank_pinyin;
	public String bank_name;
	
	
	@Override
	public Bank parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		
		id = json.optString("id");
		bank_pinyin = json.optString("bank_pinyin");
		bank_name = json.optString("bank_name");
		
		return this;
	}
}
