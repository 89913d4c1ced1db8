/*
 * Reads an upload start reply into an InitBinaryUploadResponse. The transaction id and latest
 * checksum stay text, and status, offset and fileid are parsed as numbers.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.InitBinaryUploadResponse;

/**
 * Reads the <initbinaryupload> reply into an InitBinaryUploadResponse.
 */
public class InitBinaryUpload extends StatusSaxHandler {
	private final InitBinaryUploadResponse response;

	public InitBinaryUpload() {
		this(new InitBinaryUploadResponse());
	}

	/**
	 * One response object is shared by super and this field.
	 */
	private InitBinaryUpload(InitBinaryUploadResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("transactionid".equals(name)) {
			response.setTransactionId(value);
		} else if ("offset".equals(name)) {
			// Parsed with toLong, the same as fileid below.
			response.setOffSet(toLong(value));
		} else if ("latestchecksum".equals(name)) {
			response.setLatestChecksum(value);
		} else if ("fileid".equals(name)) {
			// The parsed value is wrapped with Long.valueOf before it is set.
			response.setFileId(Long.valueOf(toLong(value)));
		}
	}
}
