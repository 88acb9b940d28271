/*
 * Serializable record of one project: identity, money and scheduling fields, contact details, a
 * numeric state beside a separate state_text, and progress counters such as finishPer, waitCheck,
 * waitPay, tasks and tasks_doned. Only getFinshPer has any behaviour.
 */
package co.torritro.project.bean;

import java.io.Serializable;

public class Project implements Serializable {
	public int id;
	public String name;
	public String code;
	public String description;
	public String user_id;
	public int state;
	public String money;
	public String category;
	public int days;//参考工期
	public String type;//资源方式
	
	public String pushing;//推进方
	public String opt_time;//可以开始时间
	public String is_fee;//用户是否需要支付赞助费
	public String price;//收费类别
	public int  deposit;//保证金类别
	public int invoice;//发票类别
	public String status;//状态
	public String push_time;//推广时间
	
	public String updated_at;
	public String created_at;
	
	public String budget;//预算
	public String skills;//技能
	public String contact_person;//接洽人
	public String contact_time;//接洽时间
	public String remarks;//备注
	
	public String is_can_ui;
	public String is_can_doc;
	public int invoiceCost;//发票费用
	
	public String state_text;
	
	public String types;//项目开发类型
	
	public int finishPer;
	public String createTime;
	public int waitCheck;
	public int waitPay;
	public int tasks;
	public int tasks_doned;
	
	/**
	 * Returns finishPer unchanged; the field itself is also public.
	 */
	public int getFinshPer(){
		return finishPer;
	}
}
