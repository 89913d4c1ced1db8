// Stand-in for the Go2Reach SDK's common library (com.common.util), not served anywhere: files under the app's files folder, unzip.
package com.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	public static File getFile(Context context, String path) {
		return new File(context.getFilesDir(), path);
	}

	/** Unpacks a zip stream into dir. */
	public static void unzip(InputStream in, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					int n;
					while ((n = zip.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
