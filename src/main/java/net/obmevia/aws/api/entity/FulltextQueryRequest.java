/*
 * Builds a query XML body from the user id, token, keyword, mark id, paging, kind and extension,
 * with two optional ordering flags. The root name and any extra trailing elements come from
 * command() and appendExtra, which a subclass can override. toXml calls command() twice, once for
 * each tag, so it must return the same value both times.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Searches the account's entries by keyword (and mark, extension, kind), a page at a time; the
 * order by time is sent only when set.
 */
public class FulltextQueryRequest extends BaseApiRequest {
	/** Which entries a query returns. */
	public static enum Kind {
		FILE, FOLDER, ALL
	}

	private String userid;
	private String token;
	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private Kind kind;
	private String ext;
	/**
	 * Boxed so that null can mean not set: both stay null until their setters run, and only then
	 * is the element sent.
	 */
	private Boolean orderByTime;
	private Boolean orderDescending;

	public FulltextQueryRequest(String userid, String token, String keyword, String markid, int pagesize, int offset, Kind kind, String ext) {
		this.userid = userid;
		this.token = token;
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
	}

	public String getToken() {
		return token;
	}

	public void setOrderByTime(boolean orderByTime) {
		this.orderByTime = orderByTime;
	}

	public void setOrderDescending(boolean orderDescending) {
		this.orderDescending = orderDescending;
	}

	/** The root element: query here, sqlquery for the subclass. */
	protected String command() {
		return "query";
	}

	/** Elements a subclass adds after the common ones. */
	protected void appendExtra(StringBuilder sb) {
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<").append(command()).append(">");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<keyword>").append(escapeXml10(defaultString(keyword))).append("</keyword>");
		sb.append("<markid>").append(escapeXml10(defaultString(markid))).append("</markid>");
		sb.append("<pagesize>").append(pagesize).append("</pagesize>");
		sb.append("<offset>").append(offset).append("</offset>");
		// A null kind gives an empty element; otherwise the constant name is sent in lower case,
		// e.g. Kind.FOLDER gives folder.
		sb.append("<kind>").append(kind == null ? "" : kind.name().toLowerCase()).append("</kind>");
		sb.append("<ext>").append(escapeXml10(defaultString(ext))).append("</ext>");
		if (orderByTime != null) {
			// For example, after setOrderByTime(false) this writes <orderbytime>0</orderbytime>,
			// whereas with no call the element is left out.
			sb.append("<orderbytime>").append(orderByTime ? 1 : 0).append("</orderbytime>");
		}
		if (orderDescending != null) {
			sb.append("<orderdescending>").append(orderDescending ? 1 : 0).append("</orderdescending>");
		}
		// Extra elements land after the ordering flags and before the closing tag.
		appendExtra(sb);
		sb.append("</").append(command()).append(">");
		return sb.toString();
	}
}
