/*
 * Holds the entry a share code resolves to: its id, its type as text and the group flag as an int.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetInfoBySharecode call.
 */
public class GetInfoBySharecodeResponse extends ApiResponse {
	private String entryid;
	private String entrytype;
	/**
	 * Stays 0 when absent, so a missing flag and an explicit 0 look the same.
	 */
	private int isgroupaware;

	public String getEntryId() {
		return entryid;
	}

	public void setEntryId(String entryid) {
		this.entryid = entryid;
	}

	public String getEntryType() {
		return entrytype;
	}

	public void setEntryType(String entrytype) {
		this.entrytype = entrytype;
	}

	public int getIsgroupaware() {
		return isgroupaware;
	}

	public void setIsgroupaware(int isgroupaware) {
		this.isgroupaware = isgroupaware;
	}
}
