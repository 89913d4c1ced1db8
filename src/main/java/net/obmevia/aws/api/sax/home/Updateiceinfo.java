/*
 * Through StatusSaxHandler only <status> is stored; other elements leave the response unchanged.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.UpdateiceinfoResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <updateiceinfo> reply into an UpdateiceinfoResponse.
 */
public class Updateiceinfo extends StatusSaxHandler {
	public Updateiceinfo() {
		super(new UpdateiceinfoResponse());
	}
}
