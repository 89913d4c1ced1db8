package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the KeepAliveNIC call: only its status.
 */
public class KeepAliveNICResponse extends ApiResponse {
}
