package net.obmevia.aws.api.entity.home.response;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reply of the FriendAclUpdate call: only its status.
 */
public class FriendAclUpdateResponse extends ApiResponse {
}
