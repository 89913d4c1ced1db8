package net.obmevia.aws.api.entity;

/**
 * Reply of the ComparePassword call: only its status.
 */
public class ComparePasswordResponse extends ApiResponse {
}
