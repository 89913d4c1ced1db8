package net.obmevia.aws.api.entity;

/**
 * Reply of the SendShareEmail call: only its status.
 */
public class SendShareEmailResponse extends ApiResponse {
}
