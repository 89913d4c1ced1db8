/*
 * Reuses RequestToken's parsing, with an AcquireTokenResponse as the object to fill.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AcquireTokenResponse;

/**
 * Reads the <aaa> reply into an AcquireTokenResponse.
 */
public class AcquireToken extends RequestToken {
	public AcquireToken() {
		super(new AcquireTokenResponse());
	}
}
