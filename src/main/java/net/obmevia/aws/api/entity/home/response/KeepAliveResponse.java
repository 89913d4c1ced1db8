package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the KeepAlive call: only its status.
 */
public class KeepAliveResponse extends ApiResponse {
}
