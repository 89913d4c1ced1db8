/*
 * Builds the search XML body: the user id, token and paging, then one block per criterion, the
 * order field, a descending number and the two highlight marks. Each Criteria writes its own XML,
 * which is inserted unescaped, while every plain string here is escaped and null becomes empty.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Full-text search by criteria, a page at a time, with the marks that frame highlighted words.
 */
public class FulltextSearchRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private int pagesize;
	private int offset;
	private ArrayList<Criteria> criterias;
	private String orderby;
	/**
	 * An int, not a boolean, and written as given, e.g. 1 gives <descending>1</descending>.
	 */
	private int descending;
	private String highlightprefix;
	private String highlightsuffix;

	public FulltextSearchRequest(String userid, String token, int pagesize, int offset, ArrayList<Criteria> criterias,
			String orderby, int descending, String highlightprefix, String highlightsuffix) {
		this.userid = userid;
		this.token = token;
		this.pagesize = pagesize;
		this.offset = offset;
		this.criterias = criterias;
		this.orderby = orderby;
		this.descending = descending;
		this.highlightprefix = highlightprefix;
		this.highlightsuffix = highlightsuffix;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<search>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<pagesize>").append(pagesize).append("</pagesize>");
		sb.append("<offset>").append(offset).append("</offset>");
		// A null list is skipped and no criteria elements are written; otherwise the criteria go
		// out in list order.
		if (criterias != null) {
			for (Criteria c : criterias) {
				sb.append(c.toXml());
			}
		}
		sb.append("<orderby>").append(escapeXml10(defaultString(orderby))).append("</orderby>");
		sb.append("<descending>").append(descending).append("</descending>");
		// Both marks are escaped, so a prefix like <b> is sent as &lt;b&gt;.
		sb.append("<highlightprefix>").append(escapeXml10(defaultString(highlightprefix))).append("</highlightprefix>");
		sb.append("<highlightsuffix>").append(escapeXml10(defaultString(highlightsuffix))).append("</highlightsuffix>");
		sb.append("</search>");
		return sb.toString();
	}
}
