package net.obmevia.aws.api.entity;

/**
 * Reply of the GetUserState call: only its status.
 */
public class GetUserStateResponse extends ApiResponse {
}
