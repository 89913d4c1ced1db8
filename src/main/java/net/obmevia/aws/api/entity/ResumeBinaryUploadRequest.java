/*
 * Carries the query values of a resumed upload through plain getters and setters; it adds no toXml
 * or toJson of its own.
 */
package net.obmevia.aws.api.entity;

/**
 * The query of a resumed binary upload (token, transaction, sid) and the offset to send from; the
 * body is the file's bytes, so there is no XML.
 */
public class ResumeBinaryUploadRequest extends BaseApiRequest {
	private String token;
	private String transactionId;
	private long offset;
	private String sid;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * offset is a long, so positions past Integer.MAX_VALUE bytes fit; it stays 0 until set.
	 */
	public void setOffset(long offset) {
		this.offset = offset;
	}

	public String getSID() {
		return sid;
	}

	public void setSID(String sid) {
		this.sid = sid;
	}
}
