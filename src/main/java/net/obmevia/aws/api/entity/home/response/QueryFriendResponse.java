package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the QueryFriend call: only its status.
 */
public class QueryFriendResponse extends ApiResponse {
}
