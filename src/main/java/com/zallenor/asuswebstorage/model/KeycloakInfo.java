/*
 * Pairs the relay string with its host map. There are no setters, but getHostMapping returns the
 * stored HashMap itself, so a change a caller makes to that map shows up here.
 */
package com.zallenor.asuswebstorage.model;

import java.util.HashMap;

import net.obmevia.aws.api.entity.GetRelayResponse;

/**
 * The keycloak relay list ("@@"-joined host names) and each host's client id and secret, stored
 * as JSON under "keycloak_info".
 */
public class KeycloakInfo {
	private String relay;
	private HashMap<String, GetRelayResponse.Host> hostMapping;

	public KeycloakInfo(String relay, HashMap<String, GetRelayResponse.Host> hostMapping) {
		this.relay = relay;
		this.hostMapping = hostMapping;
	}

	public String getRelay() {
		return relay;
	}

	public HashMap<String, GetRelayResponse.Host> getHostMapping() {
		return hostMapping;
	}
}
