/*
 * Plain holder for a task's data, pairing string fields with a list of TaskLevel entries and a
 * completion value.
 */
package co.torritro.project.bean;

import java.util.List;

public class Task {
	public int id;
	public String name;
	public String progressType;
	public String code;
	public String title;
	public String description;
	public String groupid;
	public int state;
	public String group_state;
	public String days;
	public String price;
	public List<TaskLevel> levels;
	public String skills;
	public int finishPer;//完成度
	public String createTime;
}
