/*
 * Supplies StatusSaxHandler with a fresh FileRestoreResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileRestoreResponse;

/**
 * Reads the <restore> reply into a FileRestoreResponse.
 */
public class FileRestore extends StatusSaxHandler {
	public FileRestore() {
		super(new FileRestoreResponse());
	}
}
