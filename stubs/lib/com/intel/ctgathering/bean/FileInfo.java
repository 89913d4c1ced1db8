// Stand-in for the Intel CrashTool client library (com.intel.ctgathering), which is not served anywhere: the description of a file sent with an event.
package com.intel.ctgathering.bean;

public class FileInfo {
	private String path;

	public String getPath() {
		return path;
	}
}
