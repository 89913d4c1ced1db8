/*
 * Supplies StatusSaxHandler with a fresh FileCopyResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileCopyResponse;

/**
 * Reads the <copy> reply into a FileCopyResponse.
 */
public class FileCopy extends StatusSaxHandler {
	public FileCopy() {
		super(new FileCopyResponse());
	}
}
