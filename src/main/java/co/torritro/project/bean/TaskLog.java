/*
 * Holds a log entry's name and creation time; the two-argument constructor leaves id at zero.
 */
package co.torritro.project.bean;

public class TaskLog {
	public int id;
	public String name;
	public String createTime;

	public TaskLog() {
	}

	public TaskLog(String name, String createTime) {
		this.name = name;
		this.createTime = createTime;
	}
}
