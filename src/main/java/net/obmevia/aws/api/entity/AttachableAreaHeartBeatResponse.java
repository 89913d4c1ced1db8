package net.obmevia.aws.api.entity;

/**
 * Reply of the AttachableAreaHeartBeat call: only its status.
 */
public class AttachableAreaHeartBeatResponse extends ApiResponse {
}
