package net.obmevia.aws.api.entity;

/**
 * Reply of the SelfActivation call: only its status.
 */
public class SelfActivationResponse extends ApiResponse {
}
