package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the HomeLogout call: only its status.
 */
public class HomeLogoutResponse extends ApiResponse {
}
