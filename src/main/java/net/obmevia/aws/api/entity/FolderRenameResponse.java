package net.obmevia.aws.api.entity;

/**
 * Reply of the FolderRename call: only its status.
 */
public class FolderRenameResponse extends ApiResponse {
}
