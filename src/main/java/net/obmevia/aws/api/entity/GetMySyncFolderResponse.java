/*
 * Holds the folder id of the reply as text; it is null unless set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetMySyncFolder call.
 */
public class GetMySyncFolderResponse extends ApiResponse {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
