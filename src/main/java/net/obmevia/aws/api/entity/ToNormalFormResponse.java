/*
 * Holds the normal-form share code and its service area as two independent strings; either stays
 * null if never set.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the ToNormalForm call.
 */
public class ToNormalFormResponse extends ApiResponse {
	private String sharecode;
	private String servicearea;

	public String getSharecode() {
		return sharecode;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}

	public String getServiceArea() {
		return servicearea;
	}

	public void setServiceArea(String servicearea) {
		this.servicearea = servicearea;
	}
}
