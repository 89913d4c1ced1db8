/*
 * Adds a public binaryData string to the status it inherits; null when absent.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the OIDCRegister call: only its status.
 */
public class OIDCRegisterResponse extends ApiResponse {
	public String binaryData;
}
