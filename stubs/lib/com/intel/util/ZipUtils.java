// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: packs files into one zip archive.
package com.intel.util;

import com.intel.util.archive.ArchiveException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/** Writes each file (a folder with its contents) under its own name into zipPath. */
	public static void zip(String[] paths, String zipPath) throws ArchiveException {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
			try {
				for (String path : paths) {
					File f = new File(path);
					add(out, f, f.getName());
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new ArchiveException("Cannot write " + zipPath, e);
		}
	}

	private static void add(ZipOutputStream out, File f, String name) throws IOException {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, name + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
