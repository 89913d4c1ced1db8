/*
 * Each constant carries a fixed int code that value() returns; OTHER uses -1, outside the 0 to 3
 * range of the media kinds.
 */
package com.brireria.webstorage.util;

/**
 * The kind of a file by its name (FileUtil.getOfflineFileType), with the same codes as
 * ItemFormatUtility.FileTypeModel; the code is what the offline list stores as media type.
 */
public enum AWSFileType {
	DOCUMENT(0),
	IMAGE(1),
	VIDEO(2),
	AUDIO(3),
	OTHER(-1);

	private final int value;

	AWSFileType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
