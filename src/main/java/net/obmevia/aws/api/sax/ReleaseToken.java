/*
 * Relies wholly on StatusSaxHandler, which keeps the <status> number and skips other elements.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ReleaseTokenResponse;

/**
 * Reads the <releasetoken> reply into a ReleaseTokenResponse.
 */
public class ReleaseToken extends StatusSaxHandler {
	public ReleaseToken() {
		super(new ReleaseTokenResponse());
	}
}
