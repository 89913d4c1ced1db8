package net.obmevia.aws.api.entity;

/**
 * Reply of the UpdateLogin call: only its status.
 */
public class UpdateLoginResponse extends ApiResponse {
}
