/*
 * Relies wholly on StatusSaxHandler: the <status> number is kept and everything else is skipped.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SetUserAgreementResponse;

/**
 * Reads the <setuseragreement> reply into a SetUserAgreementResponse.
 */
public class SetUserAgreement extends StatusSaxHandler {
	public SetUserAgreement() {
		super(new SetUserAgreementResponse());
	}
}
