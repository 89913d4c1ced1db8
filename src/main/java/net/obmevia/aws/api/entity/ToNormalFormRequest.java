/*
 * Builds the tonormalform XML body in the same shape as the compact-form request, token then
 * sharecode. A null value becomes an empty element, and each value is XML-escaped, so "<" goes out
 * as "&lt;".
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Turns a short share code back into its normal form.
 */
public class ToNormalFormRequest extends BaseApiRequest {
	private String token;
	private String sharecode;

	public ToNormalFormRequest(String token, String sharecode) {
		this.token = token;
		this.sharecode = sharecode;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<tonormalform>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<sharecode>").append(escapeXml10(defaultString(sharecode))).append("</sharecode>");
		sb.append("</tonormalform>");
		return sb.toString();
	}
}
