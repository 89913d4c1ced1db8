/*
 * Holds the folder id the reply returned, as text; it is null unless set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetPersonalSystemFolder call.
 */
public class GetPersonalSystemFolderResponse extends ApiResponse {
	private String folderid;

	public String getFolderId() {
		return folderid;
	}

	public void setFolderId(String folderid) {
		this.folderid = folderid;
	}
}
