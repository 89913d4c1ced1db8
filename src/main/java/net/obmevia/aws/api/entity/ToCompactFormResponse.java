/*
 * Holds the single compactsharecode string, which is null until set; the accessor names spell it
 * CompactShareCode.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the ToCompactForm call.
 */
public class ToCompactFormResponse extends ApiResponse {
	private String compactsharecode;

	public String getCompactShareCode() {
		return compactsharecode;
	}

	public void setCompactShareCode(String compactsharecode) {
		this.compactsharecode = compactsharecode;
	}
}
