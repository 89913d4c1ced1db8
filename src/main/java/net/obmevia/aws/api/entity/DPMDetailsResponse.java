/*
 * Adds the details in public fields to the shared status; the access settings sit in the nested
 * Acl object.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * Reply of one file-sharing application (JSON). filename and note are Base64; acl.password is
 * encrypted with the program key.
 */
public class DPMDetailsResponse extends ApiResponse {
	public String filename;
	public String type;
	public String state;
	public String note;
	public String shareUrl;
	public long createdDttmMillis;
	public Acl acl;

	/**
	 * Users come as DPMUser objects, each holding only a user id.
	 */
	public static class Acl {
		public String password;
		public List<DPMUser> users;
		public long expiryDttmMillis;
		public int countToClose;
	}
}
