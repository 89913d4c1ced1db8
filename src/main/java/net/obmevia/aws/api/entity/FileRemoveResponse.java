package net.obmevia.aws.api.entity;

/**
 * Reply of the FileRemove call: only its status.
 */
public class FileRemoveResponse extends ApiResponse {
}
