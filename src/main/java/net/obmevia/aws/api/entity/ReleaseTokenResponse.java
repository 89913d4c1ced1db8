package net.obmevia.aws.api.entity;

/**
 * Reply of the ReleaseToken call: only its status.
 */
public class ReleaseTokenResponse extends ApiResponse {
}
