package net.obmevia.aws.api.entity;

/**
 * Reply of the OIDCLogin call: only its status.
 */
public class OIDCLoginResponse extends ApiResponse {
}
