package net.obmevia.aws.api.entity;

/**
 * Reply of the FileCopy call: only its status.
 */
public class FileCopyResponse extends ApiResponse {
}
