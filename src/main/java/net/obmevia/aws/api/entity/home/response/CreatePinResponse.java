package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the CreatePin call: only its status.
 */
public class CreatePinResponse extends ApiResponse {
}
