/*
 * Hands StatusSaxHandler a fresh AccumulatePrivilegeResponse to fill while the privilege reply is
 * parsed.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AccumulatePrivilegeResponse;

/**
 * Reads the <accumulateprivilege> reply into an AccumulatePrivilegeResponse.
 */
public class AccumulatePrivilege extends StatusSaxHandler {
	public AccumulatePrivilege() {
		super(new AccumulatePrivilegeResponse());
	}
}
