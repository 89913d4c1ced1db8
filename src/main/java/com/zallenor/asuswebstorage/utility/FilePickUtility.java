/*
 * Resolves a picked document uri to a file path through FilePickUtils, and tells whether a uri
 * comes from the downloads provider.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.net.Uri;

import com.brireria.webstorage.util.FilePickUtils;

/**
 * File paths behind the folders picked with the storage access framework (save-to-folder).
 */
public class FilePickUtility {

	/**
	 * The file path of uri as FilePickUtils finds it; a uri whose provider gives no path throws
	 * UnsupportedOperationException.
	 */
	public static String getSmartFilePath(Context context, Uri uri) {
		String path = FilePickUtils.getSmartFilePath(context, uri);
		if (path == null) {
			// A missing path ends in an exception, so callers catch it instead of checking for
			// null.
			throw new UnsupportedOperationException("no file path for " + uri);
		}
		return path;
	}

	/** Whether uri belongs to the downloads documents provider. */
	public static boolean isDownloadsDocument(Uri uri) {
		// A uri with no authority gives false.
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
}
