/*
 * Hands an InviteToAttachableAreaResponse to StatusSaxHandler and adds no element handling of its
 * own.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.InviteToAttachableAreaResponse;

/**
 * Reads the <invitetoattachablearea> reply into an InviteToAttachableAreaResponse.
 */
public class InviteToAttachableArea extends StatusSaxHandler {
	public InviteToAttachableArea() {
		super(new InviteToAttachableAreaResponse());
	}
}
