/*
 * Groups local file work: getOfflineFileType maps ItemFormatUtility's kind onto AWSFileType by
 * constant name, createFile joins raw resources into one file, and deleteDir removes a tree depth
 * first.
 */
package com.brireria.webstorage.util;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.ItemFormatUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local file helpers: the kind of a file by its name, a file written from raw resources, and
 * removing folders with their content.
 */
public class FileUtil {

	/** The kind of a file by its extension, as ItemFormatUtility groups them. */
	public static AWSFileType getOfflineFileType(String fileName) {
		// valueOf needs every ItemFormatUtility constant name to exist in AWSFileType, otherwise
		// it throws IllegalArgumentException.
		return AWSFileType.valueOf(ItemFormatUtility.getOfflineFileType(fileName).name());
	}

	/**
	 * Writes the raw resources rawIds, one after the other, into the file at path (replacing it);
	 * the parent folder is created when missing.
	 */
	public static void createFile(String path, Context context, Integer[] rawIds) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (Integer rawId : rawIds) {
				InputStream in = context.getResources().openRawResource(rawId);
				try {
					int n;
					// Copies until read reports end of stream; the one 8 KB buffer is reused
					// across all resources.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes dir with everything in it (a plain file is just deleted); true when it is gone.
	 */
	public static boolean deleteDir(File dir) {
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion
		// there.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		// Children go first because delete fails on a non-empty folder; a path already gone also
		// counts as success.
		return dir.delete() || !dir.exists();
	}

	public static void deleteDirectory(File dir) {
		deleteDir(dir);
	}
}
