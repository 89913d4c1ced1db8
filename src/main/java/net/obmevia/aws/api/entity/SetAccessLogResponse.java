package net.obmevia.aws.api.entity;

/**
 * Reply of the SetAccessLog call (JSON); the screens read its public status and the reply text.
 */
public class SetAccessLogResponse extends ApiResponse {
}
