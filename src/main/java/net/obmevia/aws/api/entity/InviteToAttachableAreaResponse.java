package net.obmevia.aws.api.entity;

/**
 * Reply of the InviteToAttachableArea call: only its status.
 */
public class InviteToAttachableAreaResponse extends ApiResponse {
}
