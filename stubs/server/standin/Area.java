// Stand-in for the cloud service: what every area handler shares (the state, routing, checking the
// caller's token and answering with the status the app reacts to).
package standin;

import java.io.IOException;

abstract class Area {
	final CloudStandIn server;
	final State state;

	Area(CloudStandIn server) {
		this.server = server;
		this.state = server.state;
	}

	void on(String path, CloudStandIn.Handler h) {
		server.on(path, h);
	}

	void prefix(String path, CloudStandIn.Handler h) {
		server.prefix(path, h);
	}

	/**
	 * The account of token; when the token is unknown, released (status 2) or expired (403) the
	 * call is answered with an XML reply of that status under root, and null comes back.
	 */
	State.User session(Req r, String root, String token) throws IOException {
		int status = state.tokenStatus(token);
		if (status != 0) {
			r.xml(new Xml(root, status));
			return null;
		}
		return state.byToken(token);
	}

	/** As above, with the token taken from the request XML's token element. */
	State.User session(Req r, String root) throws IOException {
		return session(r, root, r.xmlText("token"));
	}

	/** The token of a REST call: x-asc-token header, else the token element / parameter. */
	static String restToken(Req r) {
		String t = r.header("x-asc-token");
		return t != null ? t : r.queryParam("token");
	}
}
