/*
 * Holds the new folder's id as a primitive long, 0 until set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the FolderCreate call.
 */
public class FolderCreateResponse extends ApiResponse {
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
