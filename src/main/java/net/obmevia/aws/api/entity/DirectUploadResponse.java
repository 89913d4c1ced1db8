/*
 * Adds the id of the uploaded file to the shared status; it stays null until set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the DirectUpload call.
 */
public class DirectUploadResponse extends ApiResponse {
	private String fileid;

	public String getFileId() {
		return fileid;
	}

	public void setFileId(String fileid) {
		this.fileid = fileid;
	}
}
