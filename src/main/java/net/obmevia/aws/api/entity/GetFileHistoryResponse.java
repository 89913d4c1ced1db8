/*
 * Holds the file history reply: the owner, the owner's nickname and the versions as
 * HistoryFileInfo items.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the GetFileHistory call.
 */
public class GetFileHistoryResponse extends ApiResponse {
	private String owner;
	private String ownernickname;
	/**
	 * Created empty with no setter, so no method here makes it null, and the getter hands out the
	 * live list.
	 */
	private ArrayList<HistoryFileInfo> filehistory = new ArrayList<HistoryFileInfo>();

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerNickname() {
		return ownernickname;
	}

	public void setOwnerNickname(String ownernickname) {
		this.ownernickname = ownernickname;
	}

	public ArrayList<HistoryFileInfo> getFilehistory() {
		return filehistory;
	}
}
