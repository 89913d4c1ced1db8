/*
 * Through StatusSaxHandler only the <status> value is stored; no other element of the reply is
 * read.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.FriendAclListResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <friendacl_list> reply into a FriendAclListResponse.
 */
public class FriendAclList extends StatusSaxHandler {
	public FriendAclList() {
		super(new FriendAclListResponse());
	}
}
