package net.obmevia.aws.api.entity;

/**
 * Reply of the SubmitJob call: only its status.
 */
public class SubmitJobResponse extends ApiResponse {
}
