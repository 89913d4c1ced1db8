package net.obmevia.aws.api.entity;

/**
 * Reply of the AcquireToken call: only its status.
 */
public class AcquireTokenResponse extends RequestTokenResponse {
}
