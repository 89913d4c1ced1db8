/*
 * StatusSaxHandler does all the work, keeping the <status> value and skipping the rest.
 */
package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.home.response.PnsSendMsgResponse;
import net.obmevia.aws.api.sax.StatusSaxHandler;

/**
 * Reads the <pns_sendmsg> reply into a PnsSendMsgResponse.
 */
public class PnsSendMsg extends StatusSaxHandler {
	public PnsSendMsg() {
		super(new PnsSendMsgResponse());
	}
}
