/*
 * Builds the submitjob XML with queue and message XML-escaped, then URL-encodes the whole text as
 * UTF-8.
 */
package net.obmevia.aws.api.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Queues a job message on the job relay; the XML travels URL-encoded in the path, so toXml returns it encoded.
 */
public class SubmitJobRequest extends BaseApiRequest {
	private String queue;
	private String message;

	public SubmitJobRequest(String queue, String message) {
		this.queue = queue;
		this.message = message;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<submitjob>");
		sb.append("<queue>").append(escapeXml10(defaultString(queue))).append("</queue>");
		sb.append("<message>").append(escapeXml10(defaultString(message))).append("</message>");
		sb.append("</submitjob>");
		try {
			// URLEncoder writes spaces as "+", which the replace turns into %20. A literal "+" was
			// already encoded as %2B, so it is untouched; "a b" becomes a%20b.
			return URLEncoder.encode(sb.toString(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; it
			// rethrows unchecked.
			throw new IllegalStateException(e);
		}
	}
}
