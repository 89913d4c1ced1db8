package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the HomeLogin call: only its status.
 */
public class HomeLoginResponse extends ApiResponse {
}
