package co.torritro.myset.model;

import org.json.JSONObject;

public class BalanceRecord extends BaseModel<BalanceRecord> {

	private static final long serialVersionUID = 1L;

	/**
	 * 余额说明
	 */
	public String balanceDesc;

	/**
	 * 余额数量
	 */
	public Long balanceMoney;

	/**
	 * 余额生成时间
	 */
	public String balanceTime;

	/**
	 * 余额标题:根据type选择
	 */
	public String balanceTitle;
	
	public String id;
	
	
	public String updated_at;
	
	public String user_id;
	
	/**
	 * type:
	 * -1 用户充值
	 * 2 提现
	 * 3 项目收入
	 */
	public String type;

	@Override
	public BalanceRecord parse(JSONObject json) {
		if (json == null) {
			return null;
		}

		balanceDesc = json.optString("note");
		balanceMoney = json.optLong("money");
		balanceTime = json.optString("created_at");
		updated_at= json.optString("updated_at");
		id = json.optString("id");
		user_id = json.optString("user_id");
		type = json.optString("type");
		

		// The title stays null for any type other than -1, 2 or 3, a missing or empty one too.
		switch (type) {
		case "-1":
			balanceTitle = "用户充值";
			break;
		case "2":
			balanceTitle = "提现";
			break;
		case "3":
			balanceTitle = "项目收入";
			break;
		}
		
		return this;
	}
}
