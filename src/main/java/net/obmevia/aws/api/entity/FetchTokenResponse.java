package net.obmevia.aws.api.entity;

/**
 * Reply of the FetchToken call: only its status.
 */
public class FetchTokenResponse extends RequestTokenResponse {
}
