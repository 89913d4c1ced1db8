/*
 * Only <status> is read, through StatusSaxHandler; other elements are ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SubmitJobResponse;

/**
 * Reads the <submitjob> reply into a SubmitJobResponse.
 */
public class SubmitJob extends StatusSaxHandler {
	public SubmitJob() {
		super(new SubmitJobResponse());
	}
}
