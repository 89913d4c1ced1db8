// Stand-in for the Intel CrashTool client library (com.intel.ctgathering), which is not served anywhere: the CrashTool servers. The vendor's server list is not known, so there are none.
package com.intel.ctgathering.util;

public enum ServerUrlEnum {
	;

	private final String value;

	ServerUrlEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
