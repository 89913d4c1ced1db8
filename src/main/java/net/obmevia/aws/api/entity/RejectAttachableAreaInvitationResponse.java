package net.obmevia.aws.api.entity;

/**
 * Reply of the RejectAttachableAreaInvitation call: only its status.
 */
public class RejectAttachableAreaInvitationResponse extends ApiResponse {
}
