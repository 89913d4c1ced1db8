/*
 * Only forwards to FileRemoveRequest, so the ids are split the same way and the body is the same
 * remove element.
 */
package net.obmevia.aws.api.entity;

/**
 * Removes the folders whose ids are given comma-separated (isforce: at once, not into the recycle bin).
 */
public class FolderRemoveRequest extends FileRemoveRequest {
	public FolderRemoveRequest(String userid, String token, String ids, boolean isForce) {
		super(userid, token, ids, isForce);
	}
}
