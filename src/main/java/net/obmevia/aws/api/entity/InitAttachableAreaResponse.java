package net.obmevia.aws.api.entity;

/**
 * Reply of the InitAttachableArea call: only its status.
 */
public class InitAttachableAreaResponse extends ApiResponse {
}
