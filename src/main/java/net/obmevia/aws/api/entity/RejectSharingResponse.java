package net.obmevia.aws.api.entity;

/**
 * Reply of the RejectSharing call: only its status.
 */
public class RejectSharingResponse extends ApiResponse {
}
