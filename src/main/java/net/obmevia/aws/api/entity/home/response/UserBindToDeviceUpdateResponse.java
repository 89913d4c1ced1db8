package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the UserBindToDeviceUpdate call: only its status.
 */
public class UserBindToDeviceUpdateResponse extends ApiResponse {
}
