/*
 * Builds the tocompactform XML body with token first, then sharecode. Each is null-defaulted to an
 * empty string and XML-escaped, so a share code containing "&" is sent as "&amp;" and the server
 * sees the original text.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Turns a share code into its short form.
 */
public class ToCompactFormRequest extends BaseApiRequest {
	private String token;
	private String sharecode;

	public ToCompactFormRequest(String token, String sharecode) {
		this.token = token;
		this.sharecode = sharecode;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<tocompactform>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<sharecode>").append(escapeXml10(defaultString(sharecode))).append("</sharecode>");
		sb.append("</tocompactform>");
		return sb.toString();
	}
}
