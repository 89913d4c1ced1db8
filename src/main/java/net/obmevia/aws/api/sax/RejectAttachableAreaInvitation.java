/*
 * Adds no parsing of its own: StatusSaxHandler stores the <status> value in the new response and
 * skips all other elements.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RejectAttachableAreaInvitationResponse;

/**
 * Reads the <rejectattachableareainvitation> reply into a RejectAttachableAreaInvitationResponse.
 */
public class RejectAttachableAreaInvitation extends StatusSaxHandler {
	public RejectAttachableAreaInvitation() {
		super(new RejectAttachableAreaInvitationResponse());
	}
}
