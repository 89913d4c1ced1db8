/*
 * Turns the upload's metadata into one initbinaryupload XML document; the request carries no file
 * bytes, only what the server needs to open or continue the transfer.
 */
package net.obmevia.aws.api.entity;

import java.nio.charset.Charset;

import android.util.Base64;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Opens (or, with a transaction id, continues) a binary upload of a file: name is sent Base64-encoded (UTF-8), attribute as the item's attribute text.
 */
public class InitBinaryUploadRequest extends BaseApiRequest {
	private String token;
	private long parent;
	private String name;
	private String attribute;
	private long size;
	private String checksum;
	private String transactionId;

	public InitBinaryUploadRequest(String token, long parent, String name, String attribute, long size, String checksum, String transactionId) {
		this.token = token;
		this.parent = parent;
		this.name = name;
		this.attribute = attribute;
		this.size = size;
		this.checksum = checksum;
		this.transactionId = transactionId;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<initbinaryupload>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		// parent and size are longs, written as decimal digits, so no escaping is needed.
		sb.append("<parent>").append(parent).append("</parent>");
		// The name is Base64-encoded instead of escaped, so any character survives; NO_WRAP keeps
		// the output on one line, and a 5-byte UTF-8 name becomes 8 characters (each 3 bytes give
		// 4, the last group padded).
		sb.append("<name>").append(Base64.encodeToString(defaultString(name).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP)).append("</name>");
		sb.append("<attribute>").append(escapeXml10(defaultString(attribute))).append("</attribute>");
		sb.append("<size>").append(size).append("</size>");
		sb.append("<checksum>").append(escapeXml10(defaultString(checksum))).append("</checksum>");
		// A null transaction id is sent as an empty element.
		sb.append("<transactionid>").append(escapeXml10(defaultString(transactionId))).append("</transactionid>");
		sb.append("</initbinaryupload>");
		return sb.toString();
	}
}
