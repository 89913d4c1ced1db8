package android.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Helpers for files handed over as content URIs (shares, pickers, downloads): the file path
 * behind a URI where the provider tells it, the content as a stream, and the display name.
 */
public class AndroidContentFileUtils {

	private static final String TAG = "AndroidContentFileUtils";

	/**
	 * The local file path of uri: the path of a file URI; for a documents-provider URI of the
	 * downloads or media providers and for other content URIs the provider's _data column.
	 * Null when the provider does not give one.
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (docId.startsWith("raw:"))
					return docId.substring(4);
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				String[] split = docId.split(":");
				Uri contentUri;
				if ("image".equals(split[0]))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(split[0]))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(split[0]))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				else
					return null;
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()))
			return getDataColumn(context, uri, null, null);
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		final String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0)
					return cursor.getString(index);
			}
		} catch (Exception e) {
			Log.w(TAG, "no path for " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * The content of uri, or null when it cannot be opened.
	 */
	public static InputStream getInputSteam(Context context, Uri uri) {
		try {
			return context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException | SecurityException e) {
			Log.w(TAG, "cannot open " + uri + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The display name the provider gives for uri, or null.
	 */
	public static String getContentName(ContentResolver resolver, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (index >= 0)
					return cursor.getString(index);
			}
		} catch (Exception e) {
			Log.w(TAG, "no name for " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
