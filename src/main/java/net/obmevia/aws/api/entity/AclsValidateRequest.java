/*
 * Gson writes the private fields under their own names, so renaming one renames its JSON key;
 * fields BaseApiRequest declares are written too, and a null shareToUsers is left out.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

import com.google.gson.Gson;

/**
 * Asks whether an entry may be shared with the users (JSON).
 */
public class AclsValidateRequest extends BaseApiRequest {
	private long entryId;
	private boolean isFolder;
	private ArrayList<String> shareToUsers;

	public AclsValidateRequest(long entryId, boolean isFolder, ArrayList<String> shareToUsers) {
		this.entryId = entryId;
		this.isFolder = isFolder;
		this.shareToUsers = shareToUsers;
	}

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
