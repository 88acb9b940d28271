package co.torritro.app;

import co.torritro.project.bean.TaskLevel;

/**
 * A task's skill level, read by TaskDetailsActivity: TaskLevel with accessors.
 */
public class TaskDetailsLevel extends TaskLevel {

	public void setId(String id) {
		this.id = id;
	}

	public String getSkill_name() {
		return skill_name;
	}

	public void setSkill_name(String skill_name) {
		this.skill_name = skill_name;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
