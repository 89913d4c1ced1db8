package net.obmevia.aws.api.entity;

/**
 * Reply of the DeleteShareCode call: only its status.
 */
public class DeleteShareCodeResponse extends ApiResponse {
}
