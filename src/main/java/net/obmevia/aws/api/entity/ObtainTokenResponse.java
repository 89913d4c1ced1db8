/*
 * Extends the token reply, which itself extends PlanResponse, with the free disk space held as a
 * long that stays 0 until set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the ObtainToken call.
 */
public class ObtainTokenResponse extends RequestTokenResponse {
	private long diskfreespace;

	public long getDiskFreeSpace() {
		return diskfreespace;
	}

	public void setDiskFreeSpace(long diskfreespace) {
		this.diskfreespace = diskfreespace;
	}
}
