/*
 * String keys for error conditions: login freeze, rejection and failure, connection errors, and
 * null or bad-status results for folder, file and full-text lookups. Each value is a dotted
 * lowercase key grouped by prefix, such as err.login or err.sql.
 */
package com.zallenor.asuswebstorage.handler;

public class ErrorStr {
    // Login相關
    public static final String ERR_LOGIN_FREEZE = "err.login.freeze";

    public static final String ERR_LOGIN_REJECT = "err.login.reject";

    public static final String ERR_LOGIN_FAIL = "err.login.fail";

    public static final String ERR_CONNECTION = "err.connect";

    public static final String ERR_SQL_FOLDERNGSTAT = "err.sql.folder.ngstatus";

    public static final String ERR_SQL_FOLDERNULL = "err.sql.folder.null";

    public static final String ERR_SQL_FILENGSTAT = "err.sql.file.ngstatus";

    public static final String ERR_SQL_FILENULL = "err.sql.file.null";

    public static final String ERR_FULLTEXT_NULL = "err.full.text.null";

    public static final String ERR_FULLTEXT_NGSTAT = "err.full.text.ngstatus";

}
