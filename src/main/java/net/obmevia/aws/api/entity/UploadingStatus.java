/*
 * A single static flag shared by the whole process, not one per instance; it starts false.
 */
package net.obmevia.aws.api.entity;

/**
 * Whether an upload is running now; set by the upload service, read by the screens.
 */
public class UploadingStatus {
	public static boolean isUploading = false;
}
