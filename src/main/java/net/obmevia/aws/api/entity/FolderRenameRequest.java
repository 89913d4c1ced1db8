/*
 * Only forwards to FileRenameRequest, so it sends the identical rename body with the same argument
 * order.
 */
package net.obmevia.aws.api.entity;

/**
 * Renames a folder to display.
 */
public class FolderRenameRequest extends FileRenameRequest {
	public FolderRenameRequest(String userid, String token, String id, boolean isEncrypted, boolean isSharing, String display, boolean isGroupAware) {
		super(userid, token, id, isEncrypted, isSharing, display, isGroupAware);
	}
}
