package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the UnregisterDevice call: only its status.
 */
public class UnregisterDeviceResponse extends ApiResponse {
}
