/*
 * Reuses FileMoveResponse for folder moves, handed to StatusSaxHandler.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FileMoveResponse;

/**
 * Reads the <move> reply into a FileMoveResponse.
 */
public class FolderMove extends StatusSaxHandler {
	public FolderMove() {
		super(new FileMoveResponse());
	}
}
