/*
 * Supplies StatusSaxHandler with a fresh FolderRemoveResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FolderRemoveResponse;

/**
 * Reads the <remove> reply into a FolderRemoveResponse.
 */
public class FolderRemove extends StatusSaxHandler {
	public FolderRemove() {
		super(new FolderRemoveResponse());
	}
}
