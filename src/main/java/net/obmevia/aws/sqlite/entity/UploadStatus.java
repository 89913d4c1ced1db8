/*
 * Codes for the status field of an upload item.
 */
package net.obmevia.aws.sqlite.entity;

public class UploadStatus {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_PAUSE = -2;
}
