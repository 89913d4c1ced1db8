/*
 * Gives StatusSaxHandler a HasPrivilegeResponse; this class adds no parsing of its own.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.HasPrivilegeResponse;

/**
 * Reads the <hasprivilege> reply into a HasPrivilegeResponse.
 */
public class HasPrivilege extends StatusSaxHandler {
	public HasPrivilege() {
		super(new HasPrivilegeResponse());
	}
}
