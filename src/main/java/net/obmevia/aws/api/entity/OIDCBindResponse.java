package net.obmevia.aws.api.entity;

/**
 * Reply of the OIDCBind call: only its status.
 */
public class OIDCBindResponse extends ApiResponse {
}
