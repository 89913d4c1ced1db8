package net.obmevia.aws.api.entity;

/**
 * Asks a server for its version; the call has no body.
 */
public class ServiceGatewayVersionRequest extends BaseApiRequest {
}
