/*
 * Builds a MailRelayStatusResponse from a JSON reply by handing the status, the JSON text and the
 * class to fromJson.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.MailRelayStatusResponse;

/**
 * Reads the JSON reply into a MailRelayStatusResponse.
 */
public class MailRelayStatus extends BaseJsonHandler {
	@Override
	public ApiResponse getResponse(int status, String json) {
		return fromJson(status, json, MailRelayStatusResponse.class);
	}
}
