/*
 * Supplies StatusSaxHandler with a fresh DeleteShareCodeResponse and adds no parsing of its own.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DeleteShareCodeResponse;

/**
 * Reads the <deletesharecode> reply into a DeleteShareCodeResponse.
 */
public class DeleteShareCode extends StatusSaxHandler {
	public DeleteShareCode() {
		super(new DeleteShareCodeResponse());
	}
}
