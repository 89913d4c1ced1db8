package net.obmevia.aws.api.entity;

/**
 * Reply of the ResendRegistrationEmail call: only its status.
 */
public class ResendRegistrationEmailResponse extends ApiResponse {
}
