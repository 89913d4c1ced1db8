/*
 * Gives StatusSaxHandler a new response; only the <status> element is stored and the rest of the
 * reply is ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ResendRegistrationEmailResponse;

/**
 * Reads the <resendregistrationemail> reply into a ResendRegistrationEmailResponse.
 */
public class ResendRegistrationEmail extends StatusSaxHandler {
	public ResendRegistrationEmail() {
		super(new ResendRegistrationEmailResponse());
	}
}
