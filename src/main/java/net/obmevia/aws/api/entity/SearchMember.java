/*
 * A read-only record of one search hit: it has getters but no setters, so its four strings are set
 * only by whatever builds it from the reply, and otherwise stay null.
 */
package net.obmevia.aws.api.entity;

/**
 * A member found by the member search (JSON); email "n/a" when hidden.
 */
public class SearchMember {
	private String accountId;
	private String email;
	private String nickname;
	private String userId;

	public String getAccountId() {
		return accountId;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserId() {
		return userId;
	}
}
