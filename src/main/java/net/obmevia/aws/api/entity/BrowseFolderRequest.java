/*
 * Builds the XML body of a folder listing: the constructor takes the always-sent values, setters
 * add the optional page and time window, and toXml writes only the parts whose values pass its
 * checks.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Lists one folder: sort order, inherited privilege and, when set, the page (number and size) and
 * a time window; pageenable is always sent.
 */
public class BrowseFolderRequest extends BaseApiRequest {
	private String userid;
	private String token;
	private String parent;
	private int sort;
	private int sortByDesc;
	private int inheritedPrivilege;
	/**
	 * -1 marks unset; any value of 0 or below keeps its pair out of the body.
	 */
	private int pageno = -1;
	private int pagesize = -1;
	private long starttime = -1;
	private long endtime = -1;
	private boolean pageEnable;

	public BrowseFolderRequest(String userid, String token, String parent, int sort, int sortByDesc, int inheritedPrivilege) {
		this.userid = userid;
		this.token = token;
		this.parent = parent;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
		this.inheritedPrivilege = inheritedPrivilege;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public void setPageEnable(boolean pageEnable) {
		this.pageEnable = pageEnable;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<browse>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<parent>").append(escapeXml10(defaultString(parent))).append("</parent>");
		sb.append("<sort>").append(sort).append("</sort>");
		sb.append("<sortdirection>").append(sortByDesc).append("</sortdirection>");
		sb.append("<inheritedprivilege>").append(inheritedPrivilege).append("</inheritedprivilege>");
		// Both must be positive: pageno 2 with pagesize 50 sends both elements, while pageno 2
		// with the default pagesize -1 sends neither.
		if (pageno > 0 && pagesize > 0) {
			sb.append("<pageno>").append(pageno).append("</pageno>");
			sb.append("<pagesize>").append(pagesize).append("</pagesize>");
		}
		// The window needs a positive start and an end strictly after it: 100 and 200 are sent,
		// while 200 and 100, or 100 and 100, drop both.
		if (starttime > 0 && endtime > starttime) {
			sb.append("<starttime>").append(starttime).append("</starttime>");
			sb.append("<endtime>").append(endtime).append("</endtime>");
		}
		// Unlike the page elements, this flag goes out on every request, as 0 unless
		// setPageEnable(true) was called.
		sb.append("<pageenable>").append(pageEnable ? 1 : 0).append("</pageenable>");
		sb.append("</browse>");
		return sb.toString();
	}
}
