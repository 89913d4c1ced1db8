/*
 * Serializes its six fields to JSON with Gson, which uses the field names as keys, such as
 * templateId and sendUserIdList, and by default leaves out null fields. The two lists are stored
 * as passed, so changes made to them before toJson show up in the body.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

import com.google.gson.Gson;

/**
 * Mails the share notice of an entry to the receivers from a template (JSON).
 */
public class SendShareEmailRequest extends BaseApiRequest {
	private String language;
	private String templateId;
	private String entryName;
	private String shareUrl;
	private ArrayList<String> sendUserIdList;
	private ArrayList<String> receiveUserIdList;

	public SendShareEmailRequest(String language, String templateId, String entryName, String shareUrl,
			ArrayList<String> sendUserIdList, ArrayList<String> receiveUserIdList) {
		this.language = language;
		this.templateId = templateId;
		this.entryName = entryName;
		this.shareUrl = shareUrl;
		this.sendUserIdList = sendUserIdList;
		this.receiveUserIdList = receiveUserIdList;
	}

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
