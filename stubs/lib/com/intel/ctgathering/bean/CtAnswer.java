// Stand-in for the Intel CrashTool client library (com.intel.ctgathering), which is not served anywhere: the server's answer (read from its JSON reply).
package com.intel.ctgathering.bean;

public class CtAnswer {
	private boolean success;
	private String message;
	private int httpStatus;

	public CtAnswer(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}
}
