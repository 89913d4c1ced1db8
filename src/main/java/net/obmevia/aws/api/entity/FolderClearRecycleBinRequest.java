/*
 * Only forwards to FileClearRecycleBinRequest, so it sends the same clearrecyclebin body, with the
 * token before the user id.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * Deletes folders from the recycle bin for good.
 */
public class FolderClearRecycleBinRequest extends FileClearRecycleBinRequest {
	public FolderClearRecycleBinRequest(String token, String userid, List<String> ids) {
		super(token, userid, ids);
	}
}
