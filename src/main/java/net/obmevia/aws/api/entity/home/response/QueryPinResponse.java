package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the QueryPin call: only its status.
 */
public class QueryPinResponse extends ApiResponse {
}
