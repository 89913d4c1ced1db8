/*
 * Only <status> is stored; StatusSaxHandler ignores the rest of the reply.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SelfActivationResponse;

/**
 * Reads the <selfactivation> reply into a SelfActivationResponse.
 */
public class SelfActivation extends StatusSaxHandler {
	public SelfActivation() {
		super(new SelfActivationResponse());
	}
}
