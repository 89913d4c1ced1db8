/*
 * Keeps Member entries in a list that starts empty, is never reassigned, and is returned by
 * reference.
 */
package net.obmevia.aws.api.entity.home.response;

import java.util.ArrayList;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.home.Member;

/**
 * Reply of the Listattachablemember call.
 */
public class ListattachablememberResponse extends ApiResponse {
	private ArrayList<Member> member = new ArrayList<Member>();

	public ArrayList<Member> getMember() {
		return member;
	}
}
