package net.obmevia.aws.api.entity;

/**
 * Reply of the GetServerTime call: only its status.
 */
public class GetServerTimeResponse extends ApiResponse {
}
