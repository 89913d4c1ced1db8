/*
 * Holds one memo attachment as four strings. MemoData.toXml writes them as Aid, MemoId, Media and
 * Fid elements inside an Attachment element.
 */
package net.obmevia.aws.handler.entity;

public class MemoAttachment {
	private String aid;
	private String memoId;
	private String media;
	private String fid;

	/**
	 * All four values are stored as given, with no null or format check.
	 */
	public MemoAttachment(String aid, String memoId, String media, String fid) {
		this.aid = aid;
		this.memoId = memoId;
		this.media = media;
		this.fid = fid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getMemoId() {
		return memoId;
	}

	public void setMemoId(String memoId) {
		this.memoId = memoId;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

}
