/*
 * Holds the server's answer to opening an upload; its transaction id is the value a later
 * InitBinaryUploadRequest can carry to continue the same transfer.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the InitBinaryUpload call.
 */
public class InitBinaryUploadResponse extends ApiResponse {
	private String transactionid;
	private long offset;
	private String latestchecksum;
	/**
	 * Boxed Long so an absent file id stays null instead of reading as 0.
	 */
	private Long fileid;

	public String getTransactionId() {
		return transactionid;
	}

	public void setTransactionId(String transactionid) {
		this.transactionid = transactionid;
	}

	public long getOffSet() {
		return offset;
	}

	public void setOffSet(long offset) {
		this.offset = offset;
	}

	public String getLatestChecksum() {
		return latestchecksum;
	}

	public void setLatestChecksum(String latestchecksum) {
		this.latestchecksum = latestchecksum;
	}

	public Long getFileId() {
		return fileid;
	}

	public void setFileId(Long fileid) {
		this.fileid = fileid;
	}
}
