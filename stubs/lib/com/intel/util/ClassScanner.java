// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: finds plugin classes in the dex, jar and apk files of a folder.
package com.intel.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

public class ClassScanner {
	/** One code file and the class names in it that end with the suffix. */
	public static class Entry {
		public String path;
		public List<String> classNames = new ArrayList<String>();
	}

	public List<Entry> scan(String suffix, String dir) {
		List<Entry> result = new ArrayList<Entry>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return result;
		}
		for (File f : files) {
			String name = f.getName();
			if (!name.endsWith(".dex") && !name.endsWith(".jar") && !name.endsWith(".apk")) {
				continue;
			}
			try {
				Entry entry = new Entry();
				entry.path = f.getAbsolutePath();
				Enumeration<String> classes = new DexFile(f).entries();
				while (classes.hasMoreElements()) {
					String c = classes.nextElement();
					if (c.endsWith(suffix)) {
						entry.classNames.add(c);
					}
				}
				result.add(entry);
			} catch (IOException e) {
				ErrorLogger.logException("ClassScanner", e);
			}
		}
		return result;
	}
}
