/*
 * Holds the file id as a boxed Long, so it stays null, not 0, until set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the FinishBinaryUpload call.
 */
public class FinishBinaryUploadResponse extends ApiResponse {
	private Long fileid;

	public Long getFileId() {
		return fileid;
	}

	public void setFileId(Long fileid) {
		this.fileid = fileid;
	}
}
