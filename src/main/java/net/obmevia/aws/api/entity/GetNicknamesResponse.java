/*
 * Holds the nicknames the reply returned in a map created empty; a user id absent from the reply
 * gives null on lookup.
 */
package net.obmevia.aws.api.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of the nicknames call: the nickname of each user id asked for.
 */
public class GetNicknamesResponse extends ApiResponse {
	private Map<String, String> nicknames = new HashMap<String, String>();

	/** Nicknames keyed by user id. */
	public Map<String, String> getNicknames() {
		return nicknames;
	}
}
