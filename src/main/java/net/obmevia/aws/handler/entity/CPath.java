/*
 * Pairs a display name with an id; both fields are public and may be null.
 */
package net.obmevia.aws.handler.entity;

public class CPath {
	public String disp = null;
	public String id = null;
	
	public CPath(String disp, String id) {
		this.disp = disp;
		this.id = id;
	}
}
