/*
 * Mirrors the relay list JSON as nested types: data holds the relays, each relay a name and its
 * hosts, and each host an address with a client id and secret. Nothing here checks the lists, so
 * any of them may be null.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * Reply of the relay list (JSON): each relay by name with its hosts and their client credentials.
 */
public class GetRelayResponse extends ApiResponse {
	/**
	 * Public and with no initializer, so data is null unless the reply filled it.
	 */
	public Data data;

	public static class Data {
		private List<Relay> relays;

		public List<Relay> getRelays() {
			return relays;
		}
	}

	public static class Relay {
		private String name;
		private List<Host> hosts;

		public String getName() {
			return name;
		}

		public List<Host> getHosts() {
			return hosts;
		}
	}

	public static class Host {
		private String host;
		private String clientId;
		private String clientSecret;

		public String getHost() {
			return host;
		}

		public String getClientId() {
			return clientId;
		}

		public String getClientSecret() {
			return clientSecret;
		}
	}
}
