/*
 * Builds a GetDocumentLinkResponse from a JSON reply by passing the status, the JSON text and the
 * target class to fromJson.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetDocumentLinkResponse;

/**
 * Reads the JSON reply into a GetDocumentLinkResponse.
 */
public class GetDocumentLink extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, GetDocumentLinkResponse.class);
	}
}
