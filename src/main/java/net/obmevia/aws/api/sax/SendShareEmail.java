/*
 * Delegates to the inherited fromJson, passing the HTTP status, the JSON text and
 * SendShareEmailResponse.class as the type to bind.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SendShareEmailResponse;

/**
 * Reads the JSON reply into a SendShareEmailResponse.
 */
public class SendShareEmail extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, SendShareEmailResponse.class);
	}
}
