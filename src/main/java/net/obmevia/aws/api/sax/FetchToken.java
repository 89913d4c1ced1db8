/*
 * Supplies RequestToken with a fresh FetchTokenResponse and adds no parsing of its own.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FetchTokenResponse;

/**
 * Reads the <aaa> reply into a FetchTokenResponse.
 */
public class FetchToken extends RequestToken {
	public FetchToken() {
		super(new FetchTokenResponse());
	}
}
