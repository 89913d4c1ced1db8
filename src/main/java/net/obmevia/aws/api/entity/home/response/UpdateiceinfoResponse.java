package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the Updateiceinfo call: only its status.
 */
public class UpdateiceinfoResponse extends ApiResponse {
}
