package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the ListProfile call: only its status.
 */
public class ListProfileResponse extends ApiResponse {
}
