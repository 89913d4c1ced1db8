/*
 * Plain int constants rather than an enum, so callers can compare them directly with the int
 * status the SAX handlers store through setStatus(toInt(...)).
 */
package net.obmevia.aws.api.status;

/**
 * Outcome codes of a login or account call as the models report them: SUCCESS is the server's
 * status 0, LOGIN_FAIL its status 2 (authentication failed), UNKNOW_ERR its status 999, and
 * CONNECTION_FAIL a call that never got an answer.
 */
public class APIStatus {
	public static final int SUCCESS = 0;
	public static final int LOGIN_FAIL = 2;
	public static final int CONNECTION_FAIL = -1;
	public static final int UNKNOW_ERR = 999;
}
