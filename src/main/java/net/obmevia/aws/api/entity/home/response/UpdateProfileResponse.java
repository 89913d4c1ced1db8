package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the UpdateProfile call: only its status.
 */
public class UpdateProfileResponse extends ApiResponse {
}
