/*
 * Builds the fetchtoken XML body from a user id and a list of tickets, escaping each value and
 * writing null strings as empty elements.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Gets a token for a single sign-on ticket.
 */
public class FetchTokenRequest extends BaseApiRequest {
	private String userid;
	private ArrayList<String> ticket;

	public FetchTokenRequest(String userid, ArrayList<String> ticket) {
		this.userid = userid;
		this.ticket = ticket;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<fetchtoken>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		// Writes one ticket element per list item, in list order; a null list throws
		// NullPointerException here.
		for (String v : ticket) {
			sb.append("<ticket>").append(escapeXml10(defaultString(v))).append("</ticket>");
		}
		sb.append("</fetchtoken>");
		return sb.toString();
	}
}
