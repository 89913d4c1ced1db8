/*
 * Returns a fixed, empty getsharedtoken element, so every instance yields the same XML body.
 */
package net.obmevia.aws.api.entity;

/**
 * Gets a token for the shared (business) area; the command carries no fields.
 */
public class GetSharedTokenRequest extends BaseApiRequest {
	@Override
	public String toXml() {
		return "<getsharedtoken></getsharedtoken>";
	}
}
