package net.obmevia.aws.api.entity;

/**
 * Reply of the GetSharedFolderList call: only its status.
 */
public class GetSharedFolderListResponse extends ApiResponse {
}
