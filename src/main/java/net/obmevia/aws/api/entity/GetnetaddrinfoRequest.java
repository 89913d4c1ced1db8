/*
 * Builds the getnetaddrinfo XML command carrying only the client app key, escaped and sent empty
 * when null.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Asks omniutils for the client's network address information.
 */
public class GetnetaddrinfoRequest extends BaseApiRequest {
	private String clientappkey;

	public GetnetaddrinfoRequest(String clientappkey) {
		this.clientappkey = clientappkey;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getnetaddrinfo>");
		// The key is the only element, so a null key yields <clientappkey></clientappkey>.
		sb.append("<clientappkey>").append(escapeXml10(defaultString(clientappkey))).append("</clientappkey>");
		sb.append("</getnetaddrinfo>");
		return sb.toString();
	}
}
