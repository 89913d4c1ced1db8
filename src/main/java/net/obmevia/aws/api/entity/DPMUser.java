/*
 * Carries only the user id, as a public field.
 */
package net.obmevia.aws.api.entity;

/**
 * A user named in a file-sharing application (JSON).
 */
public class DPMUser {
	public String userId;
}
