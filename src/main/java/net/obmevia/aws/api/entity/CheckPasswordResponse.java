/*
 * Adds one flag to the status: ifpasswd, false until the reply sets it.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the CheckPassword call.
 */
public class CheckPasswordResponse extends ApiResponse {
	private boolean ifpasswd;

	public boolean getIfpasswd() {
		return ifpasswd;
	}

	public void setIfpasswd(boolean ifpasswd) {
		this.ifpasswd = ifpasswd;
	}
}
