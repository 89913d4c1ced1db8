// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: reads one value from a sysfs file.
package com.intel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SysFSReader {
	private String path;

	/** Points the reader at path (index is kept for several files of one metric); true when it can be read. */
	public boolean open(String path, int index) {
		this.path = path;
		return new File(path).canRead();
	}

	/** The first line of the file, trimmed; null when it cannot be read. */
	public String readValue() {
		try {
			BufferedReader r = new BufferedReader(new FileReader(path));
			try {
				String line = r.readLine();
				return line == null ? null : line.trim();
			} finally {
				r.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
