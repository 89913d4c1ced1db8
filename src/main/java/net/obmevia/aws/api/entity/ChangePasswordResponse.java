package net.obmevia.aws.api.entity;

/**
 * Reply of the ChangePassword call: only its status.
 */
public class ChangePasswordResponse extends ApiResponse {
}
