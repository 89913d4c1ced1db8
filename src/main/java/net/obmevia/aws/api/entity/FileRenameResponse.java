package net.obmevia.aws.api.entity;

/**
 * Reply of the FileRename call: only its status.
 */
public class FileRenameResponse extends ApiResponse {
}
