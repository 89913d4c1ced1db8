package net.obmevia.aws.api.entity;

/**
 * Reply of the Register call: only its status.
 */
public class RegisterResponse extends ApiResponse {
}
