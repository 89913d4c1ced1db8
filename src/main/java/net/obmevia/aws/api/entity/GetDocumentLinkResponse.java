/*
 * Holds the client URL of the reply; there is no setter, and it is null unless the reply set it.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetDocumentLink call.
 */
public class GetDocumentLinkResponse extends ApiResponse {
	private String clientUrl;

	public String getClientUrl() {
		return clientUrl;
	}
}
