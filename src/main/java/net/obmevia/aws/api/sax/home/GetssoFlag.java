/*
 * Relies wholly on StatusSaxHandler, which keeps <status> and ignores everything else.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.GetssoFlagResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <getssoflag> reply into a GetssoFlagResponse.
 */
public class GetssoFlag extends StatusSaxHandler {
	public GetssoFlag() {
		super(new GetssoFlagResponse());
	}
}
