// Stand-in for the cloud service: one HTTP(S) call as the handlers see it (path, query, headers,
// body read as XML, JSON or form text) and the ways to answer it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

final class Req {
	final HttpExchange ex;
	final String method;
	final String path;
	/** Whether the call came to a home-cloud device (its /sg or /ir paths). */
	final boolean device;
	final Map<String, String> query;
	private byte[] body;
	private Element xml;
	private boolean answered;
	private InputStream answerBody;
	private long answerLength;

	Req(HttpExchange ex) {
		this.ex = ex;
		String m = ex.getRequestMethod();
		String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		this.method = override != null ? override.toUpperCase() : m.toUpperCase();
		// a home-cloud device (reached through the NAT tunnel or on the LAN) serves the gateway under
		// /sg and the info relay under /ir: the same calls
		String raw = ex.getRequestURI().getRawPath();
		this.device = raw.startsWith("/sg/") || raw.startsWith("/ir/");
		this.path = device ? raw.substring(3) : raw;
		this.query = form(ex.getRequestURI().getRawQuery());
	}

	String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	String queryParam(String name) {
		return query.get(name);
	}

	InputStream stream() {
		return ex.getRequestBody();
	}

	byte[] body() throws IOException {
		if (body == null) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(b);
			body = b.toByteArray();
		}
		return body;
	}

	String text() throws IOException {
		return new String(body(), StandardCharsets.UTF_8);
	}

	/** The request XML: the body, or for path-XML calls the URL-decoded rest of the path after prefix. */
	Element xml(String prefix) throws IOException {
		if (xml == null) {
			String t = text();
			if (t.isBlank() && prefix != null && path.length() > prefix.length()) {
				t = decode(path.substring(prefix.length()));
			}
			xml = Xml.parse(t);
		}
		return xml;
	}

	Element xml() throws IOException {
		return xml((String) null);
	}

	/** Text of the request XML's element name (any depth), "" when absent. */
	String xmlText(String name) throws IOException {
		String v = Xml.text(xml(), name);
		return v == null ? "" : v;
	}

	List<String> xmlTexts(String name) throws IOException {
		return Xml.texts(xml(), name);
	}

	long xmlLong(String name) throws IOException {
		return num(xmlText(name));
	}

	boolean xmlFlag(String name) throws IOException {
		String v = xmlText(name);
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	Map<String, Object> json() throws IOException {
		return Xml.jsonObject(text());
	}

	Map<String, String> formBody() throws IOException {
		return form(text());
	}

	/** The path segment right after prefix (up to the next '/'), "" when none. */
	String segment(String prefix) {
		if (!path.startsWith(prefix)) return "";
		String rest = path.substring(prefix.length());
		int slash = rest.indexOf('/');
		return decode(slash < 0 ? rest : rest.substring(0, slash));
	}

	// ---------------------------------------------------------------- answers

	void xml(Xml reply) throws IOException {
		send(200, "text/xml; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	void json(Object reply) throws IOException {
		send(200, "application/json; charset=utf-8", Xml.json(reply).getBytes(StandardCharsets.UTF_8));
	}

	void status(int code, String message) throws IOException {
		send(code, "text/plain; charset=utf-8", (message == null ? "" : message).getBytes(StandardCharsets.UTF_8));
	}

	void redirect(String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(302, "text/plain", new byte[0]);
	}

	void send(int code, String type, byte[] data) throws IOException {
		answered = true;
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/**
	 * Answers with the given HTTP code (200 or 206) and length bytes from in, which this request now owns.
	 * The bytes are sent by finish(), once the dispatcher has left the state lock: a client that stops
	 * reading (a paused download) then holds up only its own answer.
	 */
	void stream(int code, String type, InputStream in, long length) throws IOException {
		answered = true;
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, length == 0 ? -1 : length);
		answerBody = in;
		answerLength = length;
	}

	/** Sends the bytes of a streamed answer, if any. */
	void finish() throws IOException {
		if (answerBody == null) return;
		try (InputStream in = answerBody; OutputStream out = ex.getResponseBody()) {
			answerBody = null;
			byte[] buf = new byte[16384];
			long left = answerLength;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	boolean answered() {
		return answered;
	}

	// ---------------------------------------------------------------- small helpers

	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			m.putIfAbsent(k, v);
		}
		return m;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static long num(String s) {
		try {
			return s == null || s.isBlank() ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
