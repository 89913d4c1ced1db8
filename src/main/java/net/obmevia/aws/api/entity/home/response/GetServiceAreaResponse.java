package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the GetServiceArea call: only its status.
 */
public class GetServiceAreaResponse extends ApiResponse {
}
