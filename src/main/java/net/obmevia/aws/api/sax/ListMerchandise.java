/*
 * Passes a ListMerchandiseResponse to StatusSaxHandler, which handles every element of the reply.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ListMerchandiseResponse;

/**
 * Reads the <listmerchandise> reply into a ListMerchandiseResponse.
 */
public class ListMerchandise extends StatusSaxHandler {
	public ListMerchandise() {
		super(new ListMerchandiseResponse());
	}
}
