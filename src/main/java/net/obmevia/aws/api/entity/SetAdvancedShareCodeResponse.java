/*
 * Carries only the rejected user ids, in a list that starts empty, is never null, and is returned
 * by reference, so callers share it.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the SetAdvancedShareCode call.
 */
public class SetAdvancedShareCodeResponse extends ApiResponse {
	private ArrayList<String> invaliduserid = new ArrayList<String>();

	public ArrayList<String> getInvalidUserId() {
		return invaliduserid;
	}
}
