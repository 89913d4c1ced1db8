/*
 * Writes the registration fields as one newregister XML document, with the provision block, as
 * produced by its own toXml, placed between language and ignorehardwaredata.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Registers an account with its device block and profile choices.
 */
public class NewregisterRequest extends BaseApiRequest {
	private String userid;
	private String password;
	private String language;
	private Provision provision;
	private boolean ignorehardwaredata;
	private boolean isaes;
	private String country;
	private String birthday;
	private boolean isnewssubscribed;
	private boolean edmsubscribed;

	/**
	 * Stores its arguments without checks; only toXml reads them.
	 */
	public NewregisterRequest(String userid, String password, String language, Provision provision, boolean ignorehardwaredata, boolean isaes, String country, String birthday, boolean isnewssubscribed, boolean edmsubscribed) {
		this.userid = userid;
		this.password = password;
		this.language = language;
		this.provision = provision;
		this.ignorehardwaredata = ignorehardwaredata;
		this.isaes = isaes;
		this.country = country;
		this.birthday = birthday;
		this.isnewssubscribed = isnewssubscribed;
		this.edmsubscribed = edmsubscribed;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<newregister>");
		sb.append("<userid>").append(escapeXml10(defaultString(userid))).append("</userid>");
		sb.append("<password>").append(escapeXml10(defaultString(password))).append("</password>");
		sb.append("<language>").append(escapeXml10(defaultString(language))).append("</language>");
		// provision must be non-null, or toXml throws NullPointerException; its output is appended
		// as is, without escaping here.
		sb.append(provision.toXml());
		// Booleans are sent as 1 or 0, so ignorehardwaredata true becomes
		// <ignorehardwaredata>1</ignorehardwaredata>.
		sb.append("<ignorehardwaredata>").append(ignorehardwaredata ? 1 : 0).append("</ignorehardwaredata>");
		sb.append("<isaes>").append(isaes ? 1 : 0).append("</isaes>");
		// country and birthday are sent as escaped text with no format check, so a birthday string
		// reaches the server exactly as given; null gives an empty element.
		sb.append("<country>").append(escapeXml10(defaultString(country))).append("</country>");
		sb.append("<birthday>").append(escapeXml10(defaultString(birthday))).append("</birthday>");
		sb.append("<isnewssubscribed>").append(isnewssubscribed ? 1 : 0).append("</isnewssubscribed>");
		sb.append("<edmsubscribed>").append(edmsubscribed ? 1 : 0).append("</edmsubscribed>");
		sb.append("</newregister>");
		return sb.toString();
	}
}
