/*
 * Fixes the first ActivationCodeRequest argument to "accumulateprivilege" and passes user,
 * password, code and provision on unchanged.
 */
package net.obmevia.aws.api.entity;

/**
 * Adds the privilege an activation code grants to the account, for the device in provision.
 */
public class AccumulatePrivilegeRequest extends ActivationCodeRequest {
	public AccumulatePrivilegeRequest(String userid, String password, String activationcode, Provision provision) {
		super("accumulateprivilege", userid, password, activationcode, provision);
	}
}
