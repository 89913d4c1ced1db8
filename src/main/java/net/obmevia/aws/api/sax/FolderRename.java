/*
 * Supplies StatusSaxHandler with a fresh FolderRenameResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FolderRenameResponse;

/**
 * Reads the <rename> reply into a FolderRenameResponse.
 */
public class FolderRename extends StatusSaxHandler {
	public FolderRename() {
		super(new FolderRenameResponse());
	}
}
