/*
 * Passes the command name hasprivilege with the account, the password, the activation code and the
 * provision to ActivationCodeRequest, which builds the request; no state is added.
 */
package net.obmevia.aws.api.entity;

/**
 * Asks whether the device (provision) with this activation code grants the account a privilege.
 */
public class HasPrivilegeRequest extends ActivationCodeRequest {
	public HasPrivilegeRequest(String userid, String password, String activationcode, Provision provision) {
		super("hasprivilege", userid, password, activationcode, provision);
	}
}
