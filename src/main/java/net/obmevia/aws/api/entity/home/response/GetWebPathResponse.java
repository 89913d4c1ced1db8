package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the GetWebPath call: only its status.
 */
public class GetWebPathResponse extends ApiResponse {
}
