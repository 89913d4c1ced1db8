package net.obmevia.aws.api.entity;

/**
 * Reply of the SetMark call: only its status.
 */
public class SetMarkResponse extends ApiResponse {
}
