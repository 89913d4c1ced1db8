package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the WakeupDevice call: only its status.
 */
public class WakeupDeviceResponse extends ApiResponse {
}
