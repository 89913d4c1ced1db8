package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the UserBindToDeviceList call: only its status.
 */
public class UserBindToDeviceListResponse extends ApiResponse {
}
