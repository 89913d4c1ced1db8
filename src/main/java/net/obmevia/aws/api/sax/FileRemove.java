/*
 * Supplies StatusSaxHandler with a fresh FileRemoveResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileRemoveResponse;

/**
 * Reads the <remove> reply into a FileRemoveResponse.
 */
public class FileRemove extends StatusSaxHandler {
	public FileRemove() {
		super(new FileRemoveResponse());
	}
}
