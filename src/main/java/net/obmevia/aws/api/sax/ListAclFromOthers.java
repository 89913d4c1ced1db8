/*
 * Reuses the ListAcls parsing with a ListAclFromOthersResponse, which therefore must extend
 * ListAclsResponse.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListAclFromOthersResponse;

/**
 * Reads the <listaclfromothers> reply into a ListAclFromOthersResponse.
 */
public class ListAclFromOthers extends ListAcls {
	public ListAclFromOthers() {
		super(new ListAclFromOthersResponse());
	}
}
