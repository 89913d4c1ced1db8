package net.obmevia.aws.api.entity;

/**
 * Reply of the FolderRestore call: only its status.
 */
public class FolderRestoreResponse extends ApiResponse {
}
