package net.obmevia.aws.api.entity;

/**
 * Reply of the ListAttachableArea call: only its status.
 */
public class ListAttachableAreaResponse extends ApiResponse {
}
