package net.obmevia.aws.api.entity;

/**
 * Reply of the ResumeBinaryUpload call: only its status.
 */
public class ResumeBinaryUploadResponse extends ApiResponse {
}
