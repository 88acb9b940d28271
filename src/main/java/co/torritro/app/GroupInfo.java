package co.torritro.app;

/**
 * One member of a task or request group, as listed by the group info screens.
 */
public class GroupInfo {
	private String id;
	private String role;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
