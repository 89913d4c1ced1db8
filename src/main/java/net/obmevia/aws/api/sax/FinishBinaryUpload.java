/*
 * Gives StatusSaxHandler a FinishBinaryUploadResponse and keeps a typed reference, so readField
 * can store the new file's id.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FinishBinaryUploadResponse;

/**
 * Reads the <finishbinaryupload> reply into a FinishBinaryUploadResponse.
 */
public class FinishBinaryUpload extends StatusSaxHandler {
	private final FinishBinaryUploadResponse response;

	public FinishBinaryUpload() {
		this(new FinishBinaryUploadResponse());
	}

	private FinishBinaryUpload(FinishBinaryUploadResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("fileid".equals(name)) {
			// fileid is parsed as a long and boxed, so missing or malformed text stores 0 rather
			// than null.
			response.setFileId(Long.valueOf(toLong(value)));
		}
	}
}
