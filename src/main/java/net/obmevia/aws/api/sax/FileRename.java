/*
 * Supplies StatusSaxHandler with a fresh FileRenameResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileRenameResponse;

/**
 * Reads the <rename> reply into a FileRenameResponse.
 */
public class FileRename extends StatusSaxHandler {
	public FileRename() {
		super(new FileRenameResponse());
	}
}
