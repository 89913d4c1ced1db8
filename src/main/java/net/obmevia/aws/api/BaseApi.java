/*
 * Every request takes the same path. url joins scheme, host and uri; openConnection sets the
 * timeouts and the Authorization and Cookie headers; exchange writes the body; readReply returns
 * the reply text or throws HttpStatusError; parse then hands the text to the caller's handler. The
 * request families differ only in method, content type and extra headers: XML posts, JSON or form
 * posts, x-asc REST calls, ChameleonDB posts, multipart uploads and raw uploads. Client identity
 * is read at call time from the static fields of ApiCookies, so a change there applies to every
 * later request.
 */
package net.obmevia.aws.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.KeycloakHostResponse;
import net.obmevia.aws.api.sax.BaseJsonHandler;
import net.obmevia.aws.api.sax.BaseSaxHandler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import android.os.Build;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * HTTP client under every Api class: builds https://host+uri, adds the client's Authorization and
 * Cookie headers, sends XML, JSON or form bodies and hands the reply to the parser the caller gives
 * (a SAX handler for XML replies, a BaseJsonHandler for JSON ones). Certificates are verified with
 * the platform trust store unless isPrivate (private cloud) is set, which accepts any certificate.
 */
public class BaseApi {
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so a stalled request fails
	 * with a timeout IOException after 30 seconds.
	 */
	private static final int TIMEOUT = 30 * 1000;
	/**
	 * Put in front of XML bodies that have no declaration of their own.
	 */
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Written as --BOUNDARY before each part and --BOUNDARY-- at the end of the body; the
	 * Content-Type header names the same value.
	 */
	private static final String BOUNDARY = "*****";

	/**
	 * Joined to the scheme and the uri with no separator, so it must hold no scheme, and the uri
	 * supplies any leading slash.
	 */
	protected String host;
	/** The approxy/gateway address the helpers pass; kept as given, URLs are built from host. */
	protected String proxy;
	protected boolean isPrivate;

	/** An HTTP answer whose code is not 2xx; code is that HTTP code. */
	public static class HttpStatusError extends IOException {
		private static final long serialVersionUID = 1L;
		/**
		 * Keeps the status so callers can tell, for example, 401 from 500 without parsing the
		 * message.
		 */
		public final int code;

		public HttpStatusError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Told the upload progress of a binary upload, in whole percent of the file. */
	public interface ProgressListener {
		void onProgress(int percent);
	}

	public BaseApi(String host, String proxy, boolean isPrivate) {
		this.host = host;
		this.proxy = proxy;
		this.isPrivate = isPrivate;
	}

	public BaseApi(String host, boolean isPrivate) {
		this(host, null, isPrivate);
	}

	// ------------------------------------------------------------------ XML calls

	protected ApiResponse getResponse(String uri, String xml, Object parser) throws IOException, SAXException {
		// Same as the scope form with a null scope, so the reply is not saved.
		return getResponse(uri, xml, parser, (String) null);
	}

	/** POSTs the XML and, when scope is a path, keeps the reply there for offline use. */
	protected ApiResponse getResponse(String uri, String xml, Object parser, String scope) throws IOException, SAXException {
		HttpURLConnection conn = openConnection(url(uri, true), "POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The declaration is added only when the caller's XML lacks one, so it never appears
		// twice.
		String body = xml.startsWith("<?xml") ? xml : XML_HEADER + xml;
		String reply = exchange(conn, body.getBytes("UTF-8"));
		// Only a 2xx reply reaches this point, because readReply throws otherwise; commons-io
		// creates missing parent folders and overwrites an older copy.
		if (scope != null && scope.length() > 0) {
			FileUtils.writeStringToFile(new File(scope), reply, "UTF-8");
		}
		return parse(parser, conn.getResponseCode(), reply);
	}

	/**
	 * isPlainText and iPValid come from the registration screen; the body is sent as the request
	 * built it either way.
	 */
	protected ApiResponse getResponse(String uri, String xml, Object parser, boolean isPlainText, boolean iPValid) throws IOException, SAXException {
		return getResponse(uri, xml, parser, (String) null);
	}

	/** The request travels in the path (already URL-encoded by the request): a bodiless GET. */
	protected ApiResponse getResponse(String uri, Object parser) throws IOException, SAXException {
		HttpURLConnection conn = openConnection(url(uri, true), "GET");
		String reply = exchange(conn, null);
		return parse(parser, conn.getResponseCode(), reply);
	}

	/**
	 * The general form: method (POST, PUT or PATCH), the x-asc headers when ascHeaders is set, extra
	 * headers, a body in the given format (JSON or XML). PATCH goes as POST with
	 * X-HTTP-Method-Override, since HttpURLConnection does not send PATCH.
	 */
	protected ApiResponse getResponse(String uri, String method, String service, boolean ascHeaders, boolean https,
			Map<String, String> headers, String body, String format, Object parser) throws IOException, SAXException {
		String verb = "PATCH".equals(method) ? "POST" : method;
		HttpURLConnection conn = openConnection(url(uri, https), verb);
		if ("PATCH".equals(method)) {
			conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
		}
		if (ascHeaders) {
			// The x-asc headers are set before the caller's headers, so a caller header with the
			// same name replaces them.
			addAscHeaders(conn, null);
		}
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		// Set after the caller's headers, so it overrides any Content-Type given there; every
		// format other than JSON counts as XML.
		conn.setRequestProperty("Content-Type", "JSON".equals(format) ? "application/json; charset=utf-8" : "text/xml; charset=utf-8");
		String reply = exchange(conn, body == null ? null : body.getBytes("UTF-8"));
		return parse(parser, conn.getResponseCode(), reply);
	}

	/** Parses an XML reply kept earlier at scope, with no network call. */
	protected ApiResponse getOfflineFileResponse(Object parser, String scope) throws IOException, SAXException {
		// Status 200 is assumed for the saved text; a missing file ends in an IOException from
		// commons-io.
		return parse(parser, 200, FileUtils.readFileToString(new File(scope), "UTF-8"));
	}

	// ------------------------------------------------------------------ JSON calls

	/**
	 * GET when there is no body; otherwise POST of the body, as JSON when it is a JSON object and as
	 * a form (k=v&...) when not.
	 */
	protected ApiResponse getJsonResponse(String uri, String body, Object handler, boolean https) throws IOException {
		// Example: body "a=1&b=2" goes as a form post, "{"a":1}" as a JSON post, and "" as a GET.
		if (body == null || body.length() == 0) {
			HttpURLConnection conn = openConnection(url(uri, https), "GET");
			String reply = exchange(conn, null);
			return parseJson(handler, conn.getResponseCode(), reply);
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
		return getPostJsonResponse(uri, body, handler, headers, https);
	}

	/** As the 4-argument form; the last flag is accepted for the callers' sake and changes nothing. */
	protected ApiResponse getJsonResponse(String uri, String body, Object handler, boolean https, boolean unused) throws IOException {
		return getJsonResponse(uri, body, handler, https);
	}

	protected ApiResponse getPostJsonResponse(String uri, String json, Object handler, boolean https) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		return getPostJsonResponse(uri, json, handler, headers, https);
	}

	/** POSTs content with the given headers (Content-Type among them). */
	protected ApiResponse getPostJsonResponse(String uri, String content, Object handler, Map<String, String> headers, boolean https) throws IOException {
		HttpURLConnection conn = openConnection(url(uri, https), "POST");
		for (Map.Entry<String, String> h : headers.entrySet()) {
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		String reply = exchange(conn, content == null ? null : content.getBytes("UTF-8"));
		return parseJson(handler, conn.getResponseCode(), reply);
	}

	// ------------------------------------------------------------------ REST calls (iam)

	protected ApiResponse postAWSResponse(String uri, String json, Object handler, boolean https, String service) throws IOException {
		return sendAWS("POST", uri, json, handler, https);
	}

	protected ApiResponse putAWSResponse(String uri, String json, Object handler, boolean https, String service) throws IOException {
		return sendAWS("PUT", uri, json, handler, https);
	}

	/** GET with the token in x-asc-token and the arguments as query (each value repeated). */
	protected ApiResponse getAWSResponse(String uri, String token, Map<String, ArrayList<String>> query, Object handler,
			boolean https, String service) throws IOException {
		StringBuilder target = new StringBuilder(url(uri, https));
		if (query != null) {
			// sep turns into & after the first pair, so query {k: [a, b]} gives ?k=a&k=b, and an
			// empty map leaves the URL without a query.
			char sep = '?';
			for (Map.Entry<String, ArrayList<String>> q : query.entrySet()) {
				for (String v : q.getValue()) {
					// Keys and values are form-encoded, so a space becomes + and & becomes %26.
					target.append(sep).append(encode(q.getKey())).append('=').append(encode(v));
					sep = '&';
				}
			}
		}
		HttpURLConnection conn = openConnection(target.toString(), "GET");
		addAscHeaders(conn, token);
		String reply = exchange(conn, null);
		return parseJson(handler, conn.getResponseCode(), reply);
	}

	/**
	 * Shared by postAWSResponse and putAWSResponse: the x-asc sid and date with no token, then a
	 * JSON body.
	 */
	private ApiResponse sendAWS(String method, String uri, String json, Object handler, boolean https) throws IOException {
		HttpURLConnection conn = openConnection(url(uri, https), method);
		addAscHeaders(conn, null);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		String reply = exchange(conn, json == null ? null : json.getBytes("UTF-8"));
		return parseJson(handler, conn.getResponseCode(), reply);
	}

	private void addAscHeaders(HttpURLConnection conn, String token) {
		// A new SimpleDateFormat on each call, since its instances are not thread-safe; the zone
		// is set to GMT so the literal Z suffix is accurate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		conn.setRequestProperty("x-asc-sid", ApiCookies.sid);
		conn.setRequestProperty("x-asc-date", sdf.format(new Date()));
		if (token != null) {
			conn.setRequestProperty("x-asc-token", token);
		}
	}

	// ------------------------------------------------------------------ ChameleonDB

	/**
	 * POSTs the payload to the ChameleonDB host with the X-Omni headers; the reply is a JSON object
	 * whose fields come back in the map: "status" as Integer, plain values as text, nested values
	 * (such as "result") as their JSON text. extraArgs name the fields to return (query calls).
	 */
	protected HashMap getChameleonDbResponse(Chameleon chameleon, boolean https, String... extraArgs) throws IOException {
		// Unlike the other calls, this ignores host and goes to the address the Chameleon object
		// carries.
		String target = (https ? "https://" : "http://") + chameleon.getChameleonDBuri() + "/chameleondb/";
		if (extraArgs != null && extraArgs.length > 0) {
			StringBuilder fields = new StringBuilder();
			for (String f : extraArgs) {
				// Example: extraArgs "a" and "b" give fields "a,b", sent encoded as a%2Cb.
				fields.append(fields.length() == 0 ? "" : ",").append(f);
			}
			target += "?fields=" + encode(fields.toString());
		}
		HttpURLConnection conn = openConnection(target, "POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		conn.setRequestProperty("X-Omni-Target", chameleon.getxOmniTarget());
		conn.setRequestProperty("X-Omni-ClientSet", chameleon.getxOmniClientSet());
		// String.valueOf turns the token, whatever its type, into header text.
		conn.setRequestProperty("X-Omni-Token", String.valueOf(chameleon.getxOmniToken()));
		conn.setRequestProperty("X-Omni-Sid", chameleon.getSid());
		conn.setRequestProperty("X-Omni-ProgKey", chameleon.getProgroamKey());
		String reply = exchange(conn, chameleon.getPayload() == null ? null : chameleon.getPayload().getBytes("UTF-8"));
		HashMap<String, Object> result = new HashMap<String, Object>();
		// The reply must be a JSON object; anything else makes Gson throw an unchecked exception
		// rather than IOException.
		JsonObject obj = new JsonParser().parse(reply).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
			JsonElement v = e.getValue();
			if ("status".equals(e.getKey())) {
				// status must be numeric, or getAsInt throws.
				result.put("status", Integer.valueOf(v.getAsInt()));
			} else if (v.isJsonPrimitive()) {
				result.put(e.getKey(), v.getAsString());
			} else {
				// Objects, arrays and JSON null keep their JSON text here, so a JSON null arrives
				// as the text "null".
				result.put(e.getKey(), v.toString());
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ uploads

	/** Multipart upload of a local file (field pa = parent id) to an absolute web relay URL. */
	protected ApiResponse fileUpload(String url, String file, String parentId, Object parser) {
		try {
			Map<String, String> fields = new HashMap<String, String>();
			// pa carries the parent folder id and is the only text field.
			fields.put("pa", parentId);
			File f = new File(file);
			InputStream in = new FileInputStream(f);
			try {
				return multipartUpload(url, fields, f.getName(), in, parser);
			} finally {
				// The file stream is closed even when the upload throws.
				in.close();
			}
		} catch (Exception e) {
			// Any failure, from a missing file to an HTTP error, comes back as null rather than an
			// exception, so the result needs a null check.
			return null;
		}
	}

	/**
	 * Multipart/form-data POST: the text fields in order, then the "file" part with the data.
	 */
	protected ApiResponse multipartUpload(String url, Map<String, String> fields, String fileName, InputStream data, Object parser) throws IOException, SAXException {
		HttpURLConnection conn = openConnection(url, "POST");
		String cookie = cookieHeader();
		conn.setRequestProperty("extension-pragma", cookie);
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		conn.setDoOutput(true);
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> f : fields.entrySet()) {
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n");
			// writeBytes keeps only the low byte of each char, so it is used just for the ASCII
			// framing, while field values and the file name are written as UTF-8 bytes.
			dos.write(f.getValue().getBytes("UTF-8"));
			dos.writeBytes("\r\n");
		}
		dos.writeBytes("--" + BOUNDARY + "\r\n");
		dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"");
		dos.write(fileName.getBytes("UTF-8"));
		dos.writeBytes("\"\r\n\r\n");
		// data is read to its end but not closed here; fileUpload closes its own stream.
		IOUtils.copy(data, dos);
		// The closing boundary ends with "--", which marks that no part follows.
		dos.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
		dos.flush();
		dos.close();
		// Reading the reply completes the request, and a non-2xx code throws before the parser
		// runs.
		String reply = readReply(conn);
		return parse(parser, conn.getResponseCode(), reply);
	}

	/** POSTs a whole local file as raw bytes to https://host+url. */
	protected ApiResponse BinaryUpload(String url, Object parser, String file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			// Passes offset 0 and the file's length as size; the null listener means no progress
			// is reported.
			return streamUpload(url, in, 0, new File(file).length(), null, parser);
		} finally {
			in.close();
		}
	}

	/**
	 * POSTs the bytes of in (chunked) to https://host+uri after skipping offset bytes, telling
	 * listener each whole percent of size sent.
	 */
	protected ApiResponse streamUpload(String uri, InputStream in, long offset, long size, ProgressListener listener, Object parser) throws IOException, SAXException {
		HttpURLConnection conn = openConnection(url(uri, true), "POST");
		conn.setRequestProperty("extension-pragma", cookieHeader());
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		// A chunk length of 0 asks for the default chunk size, so the body is streamed rather than
		// held in memory, and no Content-Length is sent.
		conn.setChunkedStreamingMode(0);
		conn.setDoOutput(true);
		long skipped = 0;
		// skip may move fewer bytes than asked, so it repeats until offset is reached or the
		// stream stops moving.
		while (skipped < offset) {
			long n = in.skip(offset - skipped);
			if (n <= 0) break;
			skipped += n;
		}
		OutputStream out = conn.getOutputStream();
		byte[] buf = new byte[8192];
		// Progress counts from offset, so a resumed upload reports its share of the whole size,
		// not of the remainder.
		long sent = offset;
		int lastPercent = -1;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			sent += n;
			if (listener != null && size > 0) {
				// Multiplying by 100 before dividing keeps whole percents in long arithmetic: with
				// size 100000, one 8192-byte read gives 819200 / 100000 = 8; the size > 0 check
				// prevents division by zero.
				int percent = (int) (sent * 100 / size);
				// Only a changed percent is reported, so several small reads within one percent
				// produce a single call.
				if (percent != lastPercent) {
					listener.onProgress(percent);
					lastPercent = percent;
				}
			}
		}
		// Closing the stream ends the chunked body; readReply then waits for the answer.
		out.close();
		String reply = readReply(conn);
		return parse(parser, conn.getResponseCode(), reply);
	}

	// ------------------------------------------------------------------ Keycloak probe

	/**
	 * Returns the first of the given Keycloak hosts that answers on its realm path (any HTTP
	 * code), status 0; status 999 when none answers.
	 */
	public KeycloakHostResponse getKeycloakHost(ArrayList<String> azs) {
		KeycloakHostResponse response = new KeycloakHostResponse();
		response.setStatus(999);
		// Hosts are tried one at a time in list order, each limited by the 30-second timeouts.
		for (String az : azs) {
			try {
				HttpURLConnection conn = openConnection("https://" + az + "/auth/realms/omnistor/", "GET");
				// Only an IOException here, such as a refused connection or a timeout, moves on to
				// the next host.
				conn.getResponseCode();
				conn.disconnect();
				response.setHost(az);
				response.setStatus(0);
				break;
			} catch (IOException e) {
				// try the next host
			}
		}
		return response;
	}

	// ------------------------------------------------------------------ headers

	/**
	 * The developer Authorization header: a fresh nonce and time stamp signed with HMAC-SHA1 under
	 * the program key.
	 */
	public String composeAuthorizationHeader() {
		String nonce = UUID.randomUUID().toString();
		// Milliseconds since the epoch, not seconds.
		String timestamp = String.valueOf(System.currentTimeMillis());
		// The signed text and the returned header carry the same nonce and timestamp values.
		String text = "nonce=" + nonce + "&signature_method=HMAC-SHA1&timestamp=" + timestamp;
		String signature;
		try {
			// A null or empty program key signs with "-" instead, since SecretKeySpec throws on an
			// empty key.
			String key = ApiCookies.progKey == null || ApiCookies.progKey.length() == 0 ? "-" : ApiCookies.progKey;
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// The MAC is Base64-encoded without line breaks and then URL-encoded, so +, / and =
			// appear as %2B, %2F and %3D inside the quotes.
			signature = encode(Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return "nonce=\"" + nonce + "\",signature_method=\"HMAC-SHA1\",timestamp=\"" + timestamp + "\",signature=\"" + signature + "\"";
	}

	/** sid=..;c=..;v=..;EEE_MANU=..;EEE_PROD=..;OS_VER=..; from the client identity. */
	protected String cookieHeader() {
		// Build.VERSION.SDK is the platform API level as text.
		return "sid=" + ApiCookies.sid + ";c=" + ApiCookies.c_ClientType + ";v=" + ApiCookies.v_ClientVersion
				+ ";EEE_MANU=" + ApiCookies.EEE_MANU_Maunfactory + ";EEE_PROD=" + ApiCookies.EEE_PROD_ProductModal
				+ ";OS_VER=" + Build.VERSION.SDK + ";";
	}

	// ------------------------------------------------------------------ plumbing

	protected String url(String uri, boolean https) {
		return (https ? "https://" : "http://") + host + uri;
	}

	protected static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a connection with timeouts, the client headers and, for a private cloud, no certificate check. */
	protected HttpURLConnection openConnection(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (isPrivate && conn instanceof HttpsURLConnection) {
			trustAll((HttpsURLConnection) conn);
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		// setRequestMethod throws ProtocolException for a verb HttpURLConnection does not know.
		conn.setRequestMethod(method);
		// A fresh nonce and signature are composed for every connection, so no Authorization
		// header is ever reused.
		conn.setRequestProperty("Authorization", composeAuthorizationHeader());
		conn.setRequestProperty("Cookie", cookieHeader());
		return conn;
	}

	private static void trustAll(HttpsURLConnection conn) throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, new SecureRandom());
			conn.setSSLSocketFactory(ctx.getSocketFactory());
			conn.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/** Writes body (if any), then returns the reply text. */
	private String exchange(HttpURLConnection conn, byte[] body) throws IOException {
		if (body != null) {
			// setDoOutput must come before getOutputStream, which throws otherwise.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// Closing the stream finishes the body; the request completes when readReply asks for
			// the code.
			out.close();
		}
		return readReply(conn);
	}

	/** The reply text; HTTP codes other than 2xx end in HttpStatusError. */
	private String readReply(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Example: 204 passes and gives empty text; 301 or 404 throws HttpStatusError with
			// that code.
			if (code < 200 || code > 299) {
				throw new HttpStatusError(code, "HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			IOUtils.copy(in, bytes);
			in.close();
			// The reply is decoded as UTF-8, whatever charset the server declares.
			return bytes.toString("UTF-8");
		} finally {
			// disconnect runs on success and on error alike, so the connection is closed either
			// way.
			conn.disconnect();
		}
	}

	/** Gives the reply to the parser: SAX handlers parse it as XML, JSON handlers get code and text. */
	private ApiResponse parse(Object parser, int code, String reply) throws IOException, SAXException {
		// JSON handlers get the raw text and the code and build the ApiResponse themselves;
		// nothing is parsed here.
		if (parser instanceof BaseJsonHandler) {
			return ((BaseJsonHandler) parser).getResponse(code, reply);
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// A new parser is built on each call; any parser that is not a BaseJsonHandler must be
			// a DefaultHandler, or this cast throws ClassCastException.
			factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(reply.getBytes("UTF-8"))), (DefaultHandler) parser);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		// Reads the result the handler gathered while parsing, so the same object must be both a
		// DefaultHandler and a BaseSaxHandler.
		return ((BaseSaxHandler) parser).getResponse();
	}

	private ApiResponse parseJson(Object handler, int code, String reply) throws IOException {
		try {
			return parse(handler, code, reply);
		} catch (SAXException e) {
			// The JSON callers declare only IOException, so a SAX failure, from a handler that is
			// not a BaseJsonHandler, is rethrown as IOException with its message.
			throw new IOException("unreadable reply: " + e.getMessage());
		}
	}
}
