/*
 * Holds one task's details for display: the progress, invoice, settlement, state-text and
 * skill-level fields declared here, plus accessors over fields inherited from Task, such as code,
 * title, price and state. Values go in through the setters and come out through the getters
 * unchanged; no method computes or checks anything.
 */
package co.torritro.app;

import java.util.ArrayList;
import java.util.List;

import co.torritro.project.bean.Task;

/**
 * A task as TaskDetailsActivity shows it: Task with the progress, invoice and settlement fields,
 * and its skill levels.
 */
public class TaskDetailsInfo extends Task {
	private String progress;
	private int invoice;
	private int invoiceCost;
	private int settlementType;
	/**
	 * A display text for the state, kept apart from the inherited numeric state that getState
	 * returns.
	 */
	private String stateText;
	/**
	 * The task's skill levels; null until setList is called.
	 */
	private List<TaskDetailsLevel> list;

	public String getGroup_state() {
		return group_state;
	}

	public void setGroup_state(String group_state) {
		this.group_state = group_state;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * getDay and setDay read and write the inherited days field, so the accessor name is singular
	 * while the field is plural.
	 */
	public String getDay() {
		return days;
	}

	public void setDay(String day) {
		this.days = day;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getInvoice() {
		return invoice;
	}

	public void setInvoice(int invoice) {
		this.invoice = invoice;
	}

	public int getInvoiceCost() {
		return invoiceCost;
	}

	public void setInvoiceCost(int invoiceCost) {
		this.invoiceCost = invoiceCost;
	}

	public int getSettlementType() {
		return settlementType;
	}

	public void setSettlementType(int settlementType) {
		this.settlementType = settlementType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateText() {
		return stateText;
	}

	public void setStateText(String stateText) {
		this.stateText = stateText;
	}

	public List<TaskDetailsLevel> getList() {
		return list;
	}

	/**
	 * Takes an ArrayList but stores the caller's own list object, so getList returns that same
	 * list and later changes to it show through.
	 */
	public void setList(ArrayList<TaskDetailsLevel> list) {
		this.list = list;
	}
}
