/*
 * Passes a ListAttachableAreaResponse to StatusSaxHandler, which handles every element of the
 * reply.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListAttachableAreaResponse;

/**
 * Reads the <listattachablearea> reply into a ListAttachableAreaResponse.
 */
public class ListAttachableArea extends StatusSaxHandler {
	public ListAttachableArea() {
		super(new ListAttachableAreaResponse());
	}
}
