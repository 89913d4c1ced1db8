package net.obmevia.aws.api.entity;

/**
 * Reply of the OpenIdConnectToken call: only its status.
 */
public class OpenIdConnectTokenResponse extends ApiResponse {
}
