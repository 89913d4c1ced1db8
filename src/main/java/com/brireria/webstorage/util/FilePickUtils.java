/*
 * Turns a picked content URI into a file system path. Ids from the external storage provider are
 * mapped to paths directly, other URIs go to AndroidContentFileUtils, and getRealPathFromURI reads
 * one column of a content query.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.AndroidContentFileUtils;

/**
 * File paths behind the URIs the pickers hand back (documents, trees, media), so the file can be
 * read or written in place; null where the provider does not tell a path (the caller then copies
 * the content through a stream).
 */
public class FilePickUtils {

	/**
	 * For the external storage provider the path comes from the document id ("primary:DCIM/a.jpg"
	 * is DCIM/a.jpg on the primary storage, another volume id lies under /storage); for a picked
	 * folder (tree URI) it is the folder's path. Other URIs are resolved by AndroidContentFileUtils.
	 */
	public static String getSmartFilePath(Context context, Uri uri) {
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			String docId = DocumentsContract.isDocumentUri(context, uri)
					? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
			// Limit 2 keeps any further colons inside the relative path; an id without a colon
			// gives a one-element array, which maps to the volume root.
			String[] split = docId.split(":", 2);
			String root = "primary".equalsIgnoreCase(split[0])
					? Environment.getExternalStorageDirectory().getPath() : "/storage/" + split[0];
			// A root id such as "primary:" has an empty relative part, so the bare root is
			// returned without a trailing slash.
			return split.length > 1 && split[1].length() > 0 ? root + "/" + split[1] : root;
		}
		return AndroidContentFileUtils.getPath(context, uri);
	}

	/** The value of column (e.g. "_data") for uri, or null when the provider has none. */
	public static String getRealPathFromURI(Context context, Uri uri, String column) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int index = cursor.getColumnIndex(column);
			// Only the first row is read; a column the provider lacks gives index -1 and so null.
			return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
		} finally {
			cursor.close();
		}
	}
}
