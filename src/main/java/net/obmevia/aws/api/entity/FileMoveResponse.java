package net.obmevia.aws.api.entity;

/**
 * Reply of the FileMove call: only its status.
 */
public class FileMoveResponse extends ApiResponse {
}
