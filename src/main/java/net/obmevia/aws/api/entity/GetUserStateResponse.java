/*
 * Holds the user state under data; data and its fields are public, and data stays null unless the
 * reply filled it.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetUserState call: only its status.
 */
public class GetUserStateResponse extends ApiResponse {
	public Data data;

	public static class Data {
		public int existence;
		public String userId;
		public String idP;
		public int googlessoState;
		public int facebookssoState;
	}
}
