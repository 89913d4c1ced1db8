/*
 * Reuses the ListAcls parsing unchanged, into a plain ListAclsResponse.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListAclsResponse;

/**
 * Reads the <listacltoothers> reply into a ListAclsResponse.
 */
public class ListAclToOthers extends ListAcls {
	public ListAclToOthers() {
		super(new ListAclsResponse());
	}
}
