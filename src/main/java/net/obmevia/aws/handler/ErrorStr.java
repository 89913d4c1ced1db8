/*
 * Holds string keys for error messages, grouped by connection, login, folder and file lookup, and
 * full-text failures. Callers compare or look up these keys rather than the literal message text.
 */
package net.obmevia.aws.handler;

public class ErrorStr {
	// err message
	public static final String ERR_CONNECTION = "err.connect";
	public static final String ERR_LOGIN_FREEZE = "err.login.freeze";
	public static final String ERR_LOGIN_FAIL = "err.login.fail";
	public static final String ERR_LOGIN_REJECT = "err.login.reject";
	public static final String ERR_SQL_FOLDERNULL = "err.sql.folder.null";
	public static final String ERR_SQL_FOLDERNGSTAT = "err.sql.folder.ngstatus";
	public static final String ERR_SQL_FILENULL = "err.sql.file.null";
	public static final String ERR_SQL_FILENGSTAT = "err.sql.file.ngstatus";
	public static final String ERR_FULLTEXT_NULL = "err.full.text.null";
	public static final String ERR_FULLTEXT_NGSTAT = "err.full.text.ngstatus";
}
