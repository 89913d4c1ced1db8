/*
 * Gives StatusSaxHandler a plain ApiResponse, with no reply-specific fields.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * Reads the <clearrecyclebin> reply into an ApiResponse.
 */
public class FolderClearRecycleBin extends StatusSaxHandler {
	public FolderClearRecycleBin() {
		super(new ApiResponse());
	}
}
