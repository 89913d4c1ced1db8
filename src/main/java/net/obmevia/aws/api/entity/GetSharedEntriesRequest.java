/*
 * Builds the getsharedentries XML command for one page of shared entries: who is asking, the kind,
 * the page size, the sort and where the page starts.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists shared entries, a page at a time (firstentrybound: where the page starts).
 */
public class GetSharedEntriesRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private EntryInfo.KIND kind;
	private int pagesize;
	private int sortby;
	private int sortdirection;
	private String firstentrybound;

	public GetSharedEntriesRequest(String userid, String token, EntryInfo.KIND kind, int pagesize, int sortby, int sortdirection, String firstentrybound) {
		this.userid = userid;
		this.token = token;
		this.kind = kind;
		this.pagesize = pagesize;
		this.sortby = sortby;
		this.sortdirection = sortdirection;
		this.firstentrybound = firstentrybound;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<getsharedentries>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// kind goes through String.valueOf and is not escaped, so a null kind writes the text
		// null; otherwise its toString text is sent.
		sb.append("<kind>").append(kind).append("</kind>");
		// The page size and the two sort values are ints written as they are, e.g. pagesize 50
		// gives <pagesize>50</pagesize>; nothing checks their range.
		sb.append("<pagesize>").append(pagesize).append("</pagesize>");
		sb.append("<sortby>").append(sortby).append("</sortby>");
		sb.append("<sortdirection>").append(sortdirection).append("</sortdirection>");
		// A null bound is sent as an empty element, so the server sees no difference between null
		// and an empty string.
		sb.append("<firstentrybound>").append(escapeXml10(defaultString(firstentrybound))).append("</firstentrybound>");
		sb.append("</getsharedentries>");
		return sb.toString();
	}
}
