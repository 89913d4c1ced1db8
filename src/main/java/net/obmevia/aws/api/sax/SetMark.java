/*
 * Only <status> is stored; StatusSaxHandler ignores every other element.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SetMarkResponse;

/**
 * Reads the <setmark> reply into a SetMarkResponse.
 */
public class SetMark extends StatusSaxHandler {
	public SetMark() {
		super(new SetMarkResponse());
	}
}
