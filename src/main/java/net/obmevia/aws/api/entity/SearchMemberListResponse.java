/*
 * data is null when absent, and the getter returns the stored list itself, not a copy.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * Reply of the SearchMemberList call.
 */
public class SearchMemberListResponse extends ApiResponse {
	private List<SearchMember> data;

	public List<SearchMember> getData() {
		return data;
	}
}
