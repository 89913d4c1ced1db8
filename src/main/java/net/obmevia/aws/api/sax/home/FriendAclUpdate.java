/*
 * Adds no parsing: StatusSaxHandler keeps the <status> number and skips every other element.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.FriendAclUpdateResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <friendacl_update> reply into a FriendAclUpdateResponse.
 */
public class FriendAclUpdate extends StatusSaxHandler {
	public FriendAclUpdate() {
		super(new FriendAclUpdateResponse());
	}
}
