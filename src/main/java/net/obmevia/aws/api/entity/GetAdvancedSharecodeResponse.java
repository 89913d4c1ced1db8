/*
 * Holds the share code reply: the code, its expiry text, the folder quota, two integer flags and
 * the user ids the entry is shared for.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the GetAdvancedSharecode call.
 */
public class GetAdvancedSharecodeResponse extends ApiResponse {
	private String sharecode;
	private String expiredtime;
	private long folderquota;
	/**
	 * isgroupaware and ispasswordneeded are kept as ints, not booleans, so the raw numbers of the
	 * reply stay as they came; both start at 0.
	 */
	private int isgroupaware;
	private int ispasswordneeded;
	/**
	 * Has no setter; the list is created empty here, and the getter returns this same live list
	 * for callers to read or fill.
	 */
	private ArrayList<String> shareforuserid = new ArrayList<String>();

	public String getSharecode() {
		return sharecode;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}

	public String getExpiredtime() {
		return expiredtime;
	}

	public void setExpiredtime(String expiredtime) {
		this.expiredtime = expiredtime;
	}

	public long getFolderquota() {
		return folderquota;
	}

	public void setFolderquota(long folderquota) {
		this.folderquota = folderquota;
	}

	public int getIsgroupaware() {
		return isgroupaware;
	}

	public void setIsgroupaware(int isgroupaware) {
		this.isgroupaware = isgroupaware;
	}

	public int getIspasswordneeded() {
		return ispasswordneeded;
	}

	public void setIspasswordneeded(int ispasswordneeded) {
		this.ispasswordneeded = ispasswordneeded;
	}

	public ArrayList<String> getShareforuserid() {
		return shareforuserid;
	}
}
