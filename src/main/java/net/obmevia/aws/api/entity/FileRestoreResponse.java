package net.obmevia.aws.api.entity;

/**
 * Reply of the FileRestore call: only its status.
 */
public class FileRestoreResponse extends ApiResponse {
}
