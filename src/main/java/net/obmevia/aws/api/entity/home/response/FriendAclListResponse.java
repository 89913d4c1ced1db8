package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the FriendAclList call: only its status.
 */
public class FriendAclListResponse extends ApiResponse {
}
