package net.obmevia.aws.api.entity;

/**
 * Reply of the FileConvertFormat call.
 */
public class FileConvertFormatResponse extends ApiResponse {
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
