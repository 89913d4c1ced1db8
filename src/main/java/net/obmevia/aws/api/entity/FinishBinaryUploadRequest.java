/*
 * Builds the finishbinaryupload XML body from a token, a transaction id and the latest checksum,
 * with no user id.
 */
package net.obmevia.aws.api.entity;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;
import static org.apache.commons.lang3.StringUtils.defaultString;

/**
 * Closes a binary upload transaction, with the checksum init reported.
 */
public class FinishBinaryUploadRequest extends BaseApiRequest {
	private String token;
	private String transactionId;
	private String latestChecksum;

	/**
	 * All three strings are stored as given; null ones later go out as empty elements.
	 */
	public FinishBinaryUploadRequest(String token, String transactionId, String latestChecksum) {
		this.token = token;
		this.transactionId = transactionId;
		this.latestChecksum = latestChecksum;
	}

	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder("<finishbinaryupload>");
		sb.append("<token>").append(escapeXml10(defaultString(token))).append("</token>");
		sb.append("<transactionid>").append(escapeXml10(defaultString(transactionId))).append("</transactionid>");
		// The checksum is sent as text, escaped like the other values.
		sb.append("<latestchecksum>").append(escapeXml10(defaultString(latestChecksum))).append("</latestchecksum>");
		sb.append("</finishbinaryupload>");
		return sb.toString();
	}
}
