/*
 * Only <status> is read, by StatusSaxHandler; other elements leave the response untouched.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ResumeBinaryUploadResponse;

/**
 * Reads the <resumebinaryupload> reply into a ResumeBinaryUploadResponse.
 */
public class ResumeBinaryUpload extends StatusSaxHandler {
	public ResumeBinaryUpload() {
		super(new ResumeBinaryUploadResponse());
	}
}
