package net.obmevia.aws.api.entity;

/**
 * Reply of the Newregister call: only its status.
 */
public class NewregisterResponse extends ApiResponse {
}
