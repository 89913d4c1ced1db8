package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Fills a response entity from a JSON reply, given the HTTP status and the reply's text.
 */
public abstract class BaseJsonHandler {
	public abstract ApiResponse getResponse(int status, String json);
}
