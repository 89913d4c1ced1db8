/*
 * Carries the host and the access token as public fields, with no toXml or toJson of its own.
 */
package net.obmevia.aws.api.entity;

/**
 * Asks for the state of an identity provider user; both values travel as query arguments.
 */
public class GetUserStateRequest extends BaseApiRequest {
	public String host;
	public String accesstoken;
}
