/*
 * Holds progressstate as a string, not a number, so checks against it compare text; it is null
 * until set.
 */
package net.obmevia.aws.api.entity;

/**
 * A converted video of a file (<video>); progressstate "0" = done.
 */
public class Video {
	private String progressstate;

	public String getProgressstate() {
		return progressstate;
	}

	public void setProgressstate(String progressstate) {
		this.progressstate = progressstate;
	}
}
