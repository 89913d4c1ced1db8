/*
 * Plain holder of id, display, accesscontrol and an Attribute. All four are references, so each is
 * null until its setter runs, and accesscontrol is kept as text rather than parsed.
 */
package net.obmevia.aws.api.entity;

/**
 * A folder another user shares with this one.
 */
public class UserSharedFolderInfo {
	private String id;
	private String display;
	private String accesscontrol;
	private Attribute attribute;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getAccesscontrol() {
		return accesscontrol;
	}

	public void setAccesscontrol(String accesscontrol) {
		this.accesscontrol = accesscontrol;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}
}
