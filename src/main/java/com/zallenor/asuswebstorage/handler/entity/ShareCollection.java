/*
 * Turns a colon-delimited string of share code and display text into a share entry, decoding the
 * share code with ShortenURL.shortenURLdec into entry id, area and entry type. The string
 * constructor decodes at once; after the no-arg constructor, fields keep their defaults (id -999,
 * area -1) until setShareCode65 is followed by processShareCode.
 */
package com.zallenor.asuswebstorage.handler.entity;

import com.brireria.sharecode.ShortenURL;

public class ShareCollection {
	
	public final static String delimiterStr = ":";
	
	private long entryId = -999;
	private FsInfo.EntryType entryType = FsInfo.EntryType.ShareCollection;
	private int area = -1;
	private String shareCode65 = null;
	private String display = "";
	private String collectionStr = null;
	
	public ShareCollection() {}

	public ShareCollection(String str) {
		
		collectionStr = str;
		
		// String.split drops trailing empty parts, so "abc:" yields one element and the display
		// lookup at index 1 becomes null rather than an empty string.
		String[] attrs = str.split(delimiterStr);
		this.shareCode65 = getKeywordAttr(attrs, 0);
		this.display = getKeywordAttr(attrs, 1);
		
		this.processShareCode();
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		
		concatenateFileName(sb, this.shareCode65);
		concatenateFileName(sb, this.display);

		return sb.toString();
	}
	
	private StringBuffer concatenateFileName(StringBuffer sb, String param) {

		if (param != null && param.trim().length() > 0)
			sb.append(param.trim());
		else
			sb.append(param).append(delimiterStr);

		return sb;
	}
	
	/**
	 * Returns null when the array lacks the index or the element is empty, otherwise the element
	 * unchanged.
	 */
	private static String getKeywordAttr(String[] attrs, int index) {

		String str = null;

		try {

			if (attrs != null) {
				str = attrs[index];

				if (str == null)
					str = "";

				if (str.length() > 0) {

				} else
					str = null;
			}
		} catch (IndexOutOfBoundsException e) {
			str = null;
		}

		return str;
	}

	public void processShareCode() {

		// The decoded array is read as entry id at index 0, area at 1 and type code at 2, so it
		// must hold at least three elements.
		Long[] shareInfo = ShortenURL.shortenURLdec(shareCode65);
		area = shareInfo[1].intValue();
		entryId = shareInfo[0];
		entryType = FsInfo.EntryType.getType(shareInfo[2].intValue());
	}
	
	public static String getDelimiterstr() {
		return delimiterStr;
	}

	public long getEntryId() {
		return entryId;
	}
	
	public FsInfo.EntryType getEntryType() {
		return entryType;
	}

	public int getArea() {
		return area;
	}

	public String getShareCode65() {
		return shareCode65;
	}

	public String getDisplay() {
		return display;
	}

	public String getCollectionStr() {
		return collectionStr;
	}

	public void setShareCode65(String shareCode65) {
		this.shareCode65 = shareCode65;
	}
	
	
}
