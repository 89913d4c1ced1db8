/*
 * Passes an InitAttachableAreaResponse to StatusSaxHandler, which does all the parsing for this
 * reply.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.InitAttachableAreaResponse;

/**
 * Reads the <initattachablearea> reply into an InitAttachableAreaResponse.
 */
public class InitAttachableArea extends StatusSaxHandler {
	public InitAttachableArea() {
		super(new InitAttachableAreaResponse());
	}
}
