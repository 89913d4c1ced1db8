/*
 * Checked crash-tool client exception that also holds a reference to the exception it reports.
 */
package com.intel.ctgathering.util;

/**
 * Checked exception - it must be handled
 *
 */
public class CrashToolClientException extends Exception {

	private static final long serialVersionUID = -1490790176647256192L;
	/**
	 * Holds the wrapped exception, or this instance for the message-only constructor; the
	 * message-and-cause constructor leaves it null.
	 */
	private Exception exception;

	public CrashToolClientException(Exception e) {
		super();
		this.exception = e;
	}

	public CrashToolClientException (String msg) {
		super(msg);
		this.exception = this;
	}

	public Exception getE() {
		return exception;
	}
	public void setE(Exception exception) {
		this.exception = exception;
	}
	public CrashToolClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
