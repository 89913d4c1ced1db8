package net.obmevia.aws.api.entity;

/**
 * Reply of the FolderRemove call: only its status.
 */
public class FolderRemoveResponse extends ApiResponse {
}
