/*
 * Reads the token reply through RequestToken and adds diskfreespace, parsed with toLong; every
 * other element is left to RequestToken.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ObtainTokenResponse;

/**
 * Reads the <aaa> reply into an ObtainTokenResponse.
 */
public class ObtainToken extends RequestToken {
	public ObtainToken() {
		super(new ObtainTokenResponse());
	}

	@Override
	protected void readField(String name, String value) {
		// The cast relies on the constructor having passed an ObtainTokenResponse up to
		// RequestToken.
		if ("diskfreespace".equals(name)) {
			((ObtainTokenResponse) response).setDiskFreeSpace(toLong(value));
		} else {
			super.readField(name, value);
		}
	}
}
