/*
 * Supplies StatusSaxHandler with a fresh FolderRestoreResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FolderRestoreResponse;

/**
 * Reads the <restore> reply into a FolderRestoreResponse.
 */
public class FolderRestore extends StatusSaxHandler {
	public FolderRestore() {
		super(new FolderRestoreResponse());
	}
}
