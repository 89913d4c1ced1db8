/*
 * Gives StatusSaxHandler a DirectUploadResponse and keeps a typed reference, so readField can also
 * store the uploaded file's id.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DirectUploadResponse;

/**
 * Reads the <directupload> reply into a DirectUploadResponse.
 */
public class DirectUpload extends StatusSaxHandler {
	private final DirectUploadResponse response;

	public DirectUpload() {
		this(new DirectUploadResponse());
	}

	private DirectUpload(DirectUploadResponse response) {
		super(response);
		this.response = response;
	}

	/** Sets the reply field the element names. */
	@Override
	protected void readField(String name, String value) {
		// This does not call super, so status is set here. fileid is kept as text, unlike
		// FinishBinaryUpload, which reads it as a number.
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("fileid".equals(name)) {
			response.setFileId(value);
		}
	}
}
