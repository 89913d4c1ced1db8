/*
 * Only the <status> element is read, through StatusSaxHandler; the rest is skipped.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.GetWebPathResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <getwebpath> reply into a GetWebPathResponse.
 */
public class GetWebPath extends StatusSaxHandler {
	public GetWebPath() {
		super(new GetWebPathResponse());
	}
}
