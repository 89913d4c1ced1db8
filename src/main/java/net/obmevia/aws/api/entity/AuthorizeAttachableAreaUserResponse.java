package net.obmevia.aws.api.entity;

/**
 * Reply of the AuthorizeAttachableAreaUser call: only its status.
 */
public class AuthorizeAttachableAreaUserResponse extends ApiResponse {
}
