/*
 * Narrows a full-text query to one ancestor folder. Every constructor argument except ancestorid
 * passes unchanged to FulltextQueryRequest; this class overrides only the command name and the
 * extra element.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * A query limited to the entries under one ancestor folder.
 */
public class SqlQueryRequest extends FulltextQueryRequest {
	private String ancestorid;

	public SqlQueryRequest(String userid, String token, String keyword, String markid, int pagesize, int offset, Kind kind, String ext, String ancestorid) {
		super(userid, token, keyword, markid, pagesize, offset, kind, ext);
		this.ancestorid = ancestorid;
	}

	@Override
	protected String command() {
		return "sqlquery";
	}

	@Override
	protected void appendExtra(StringBuilder sb) {
		// A null ancestorid still yields an empty ancestorid element, not a missing one.
		sb.append("<ancestorid>").append(escapeXml10(defaultString(ancestorid))).append("</ancestorid>");
	}
}
