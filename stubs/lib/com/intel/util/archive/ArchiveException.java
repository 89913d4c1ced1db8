// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: the failure of building an archive.
package com.intel.util.archive;

public class ArchiveException extends Exception {
	public ArchiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
