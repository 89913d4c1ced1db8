/*
 * Only the <status> element reaches the response; StatusSaxHandler drops every other element.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RejectSharingResponse;

/**
 * Reads the <rejectsharing> reply into a RejectSharingResponse.
 */
public class RejectSharing extends StatusSaxHandler {
	public RejectSharing() {
		super(new RejectSharingResponse());
	}
}
