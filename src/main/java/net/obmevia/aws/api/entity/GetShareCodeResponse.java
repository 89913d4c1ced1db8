/*
 * Holds the uri the reply gave for the share code, as text; it is null unless set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetShareCode call.
 */
public class GetShareCodeResponse extends ApiResponse {
	private String uri;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
