/*
 * Supplies StatusSaxHandler with a fresh FileMoveResponse and nothing more.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileMoveResponse;

/**
 * Reads the <move> reply into a FileMoveResponse.
 */
public class FileMove extends StatusSaxHandler {
	public FileMove() {
		super(new FileMoveResponse());
	}
}
