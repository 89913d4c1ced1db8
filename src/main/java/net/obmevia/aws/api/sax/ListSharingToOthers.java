/*
 * Reuses the ListAcls parsing into a ListSharingToOthersResponse, a subtype of ListAclsResponse.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListSharingToOthersResponse;

/**
 * Reads the <listsharingtoothers> reply into a ListSharingToOthersResponse.
 */
public class ListSharingToOthers extends ListAcls {
	public ListSharingToOthers() {
		super(new ListSharingToOthersResponse());
	}
}
