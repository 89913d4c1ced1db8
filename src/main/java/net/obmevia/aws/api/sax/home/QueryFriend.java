/*
 * Adds no parsing: only the <status> element is stored, through StatusSaxHandler.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.QueryFriendResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <queryfriend> reply into a QueryFriendResponse.
 */
public class QueryFriend extends StatusSaxHandler {
	public QueryFriend() {
		super(new QueryFriendResponse());
	}
}
