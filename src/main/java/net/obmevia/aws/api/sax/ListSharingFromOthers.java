/*
 * Reuses the ListAcls parsing with a ListSharingFromOthersResponse, so that type must extend
 * ListAclsResponse.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListSharingFromOthersResponse;

/**
 * Reads the <listsharingfromothers> reply into a ListSharingFromOthersResponse.
 */
public class ListSharingFromOthers extends ListAcls {
	public ListSharingFromOthers() {
		super(new ListSharingFromOthersResponse());
	}
}
