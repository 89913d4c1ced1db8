/*
 * Adds a single int version to the common reply fields; it stays 0 until set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the FileConvertFormat call.
 */
public class FileConvertFormatResponse extends ApiResponse {
	private int version;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
