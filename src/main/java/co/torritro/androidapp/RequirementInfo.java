/*
 * Mutable record of one task row; by type, RequirementAdapter reads either the request fields
 * (types, budget, is_can_ui, is_can_doc, spare) or the award fields (title, cost, limit, lang).
 */
package co.torritro.androidapp;

public class RequirementInfo {
	
	public final static int STATUS_BEGINING = 1;
	public final static int STATUS_CAN_GRAB = 2;
	
	public String code; 
	//标题
	public String title;
	//开销
	public String cost;
	//时限
	public String limit;
	public String lang;
	//描述
	public String description;
	//消息
	public String notice;
	
	public int is_accept;
	
	/**
	 * 项目类型
	 * request为项目需求 iscto类型的
	 */
	public String type;
	
	public String types;
	public String budget;
	
	public String is_can_ui;
	public String is_can_doc;
	public boolean spare;
	
	public String tip_msg;
	
	public boolean developing;
	int downCount = 15;
	
	int status = STATUS_BEGINING;

	/**
	 * Keeps Object's default output. equals is not overridden either, so removing an entry from a
	 * list matches by identity.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

}
