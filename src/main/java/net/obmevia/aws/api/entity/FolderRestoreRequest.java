/*
 * Both constructors forward to FileRestoreRequest; the first leaves parent null, which still sends
 * an empty parent element.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Restores folders from the recycle bin, into parent when given.
 */
public class FolderRestoreRequest extends FileRestoreRequest {
	public FolderRestoreRequest(String userid, String token, ArrayList<String> ids) {
		super(userid, token, ids);
	}

	public FolderRestoreRequest(String userid, String token, String parent, ArrayList<String> ids) {
		super(userid, token, parent, ids);
	}
}
