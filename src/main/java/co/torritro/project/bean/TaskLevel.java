/*
 * String-only holder for a skill name, its level, ids and timestamps.
 */
package co.torritro.project.bean;

public class TaskLevel {
	public String id;
	public String project_task_id;
	public String skill_name;
	public String level;
	public String updated_at;
	public String created_at;
}
