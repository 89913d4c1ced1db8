package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the GetssoFlag call: only its status.
 */
public class GetssoFlagResponse extends ApiResponse {
}
