/*
 * Supplies a GetSharedFolderListResponse and leaves all element handling to StatusSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetSharedFolderListResponse;

/**
 * Reads the <getsharedfolderlist> reply into a GetSharedFolderListResponse.
 */
public class GetSharedFolderList extends StatusSaxHandler {
	public GetSharedFolderList() {
		super(new GetSharedFolderListResponse());
	}
}
