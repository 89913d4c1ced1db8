package net.obmevia.aws.api.entity;

/**
 * Asks the portal for its time; nothing is appended to the path.
 */
public class GetServerTimeRequest extends BaseApiRequest {
}
