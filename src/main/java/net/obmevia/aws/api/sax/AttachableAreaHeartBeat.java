/*
 * Gives StatusSaxHandler a fresh AttachableAreaHeartBeatResponse, so each handler instance fills
 * its own response object.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AttachableAreaHeartBeatResponse;

/**
 * Reads the <attachableareaheartbeat> reply into an AttachableAreaHeartBeatResponse.
 */
public class AttachableAreaHeartBeat extends StatusSaxHandler {
	public AttachableAreaHeartBeat() {
		super(new AttachableAreaHeartBeatResponse());
	}
}
