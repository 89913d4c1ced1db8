/*
 * Sends the token, sid, file id, language and type as JSON built by Gson, whose default leaves out
 * fields that are null.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

/**
 * Asks the document server for the link that opens a file to view or edit (JSON).
 */
public class GetDocumentLinkRequest extends BaseApiRequest {
	private String token;
	private String sid;
	private String fileId;
	private String language;
	private String type;

	public GetDocumentLinkRequest(String token, String sid, String fileId, String language, String type) {
		this.token = token;
		this.sid = sid;
		this.fileId = fileId;
		this.language = language;
		this.type = type;
	}

	/**
	 * A new Gson is built on each call; the JSON keys are the field names as written, e.g. fileId.
	 */
	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
