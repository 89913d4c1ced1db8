/*
 * Only forwards all seven arguments to FileCopyRequest, so its body is the same copy element,
 * including the group flag and both the provider and receiver ids.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Copies folders into parent, possibly between users (provider to receiver).
 */
public class FolderCopyRequest extends FileCopyRequest {
	public FolderCopyRequest(String userid, String token, ArrayList<String> ids, String parent, boolean isGroupAware, String providerUserId, String receiverUserId) {
		super(userid, token, ids, parent, isGroupAware, providerUserId, receiverUserId);
	}
}
