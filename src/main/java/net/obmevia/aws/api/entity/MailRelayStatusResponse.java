package net.obmevia.aws.api.entity;

/**
 * Reply of the MailRelayStatus call: only its status.
 */
public class MailRelayStatusResponse extends ApiResponse {
}
