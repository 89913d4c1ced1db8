/*
 * Assembles each payload as a Gson JsonObject: schema() starts it with the schema type and name,
 * entry() adds the entry key, and each public method adds its own fields and returns the text. No
 * state changes after construction, so one instance can build many payloads; keys keep the order
 * they are added in.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the ChameleonDB JSON payloads of a user's message box. The schema is named by the user
 * (schemaType "message", schemaName = the user id); the three-argument form names the comments of
 * one entry, to remove one of them.
 */
public class MessageSchema {
	private final String name;
	/**
	 * all and type are set only by the three-argument constructor and stay null otherwise; only
	 * getDeleteEntryInfoStringAsJSon reads them.
	 */
	private String all;
	private String type;

	public MessageSchema(String name) {
		this.name = name;
	}

	public MessageSchema(String id, String all, String type) {
		this.name = id;
		this.all = all;
		this.type = type;
	}

	private JsonObject schema() {
		JsonObject o = new JsonObject();
		o.addProperty("schemaType", "message");
		o.addProperty("schemaName", name);
		return o;
	}

	private JsonObject entry(String id) {
		JsonObject o = schema();
		o.addProperty("entryKey", id);
		return o;
	}

	/** A new message: type false = notice, true = user message; tab = the box it shows in. */
	public String getAddMessagePayloadJSon(String localid, String body, String timestamp, boolean type, int tab,
			boolean read, String author, String previewLink) {
		// For localid m1 and user u1 the text starts
		// {"schemaType":"message","schemaName":"u1","entryKey":"m1","attributes":{"body":...},
		// with the message fields nested under attributes.
		JsonObject o = entry(localid);
		JsonObject attributes = new JsonObject();
		attributes.addProperty("body", body);
		attributes.addProperty("timestamp", timestamp);
		attributes.addProperty("type", type);
		attributes.addProperty("tab", tab);
		attributes.addProperty("read", read);
		attributes.addProperty("author", author);
		attributes.addProperty("previewLink", previewLink);
		o.add("attributes", attributes);
		return o.toString();
	}

	public String getCreateEntrySchemaStringAsJSon() {
		return schema().toString();
	}

	public String getGetEntryStringAsJSon(String id) {
		return entry(id).toString();
	}

	/**
	 * Produces exactly the same text as getGetEntryStringAsJSon, so nothing in the payload tells a
	 * read from a delete.
	 */
	public String getDeleteEntryStringAsJSon(String id) {
		return entry(id).toString();
	}

	/**
	 * Removes comment uid (its entry key, the comment's datetime) from the comments of entry name:
	 * MessageHelper.removeMessage passes the folder flag ("1" folder, "0" file) as all and the
	 * entry's owner as type.
	 */
	public String getDeleteEntryInfoStringAsJSon(String uid) {
		// Delegates to EntryCommentSchema; with the one-argument constructor, all and type are
		// passed as null.
		return new EntryCommentSchema(name, all, type).getDeleteEntryStringAsJSon(uid);
	}

	public String getQueryStringAsJSon(int limit, String orderBy, boolean descending, int offset) {
		JsonObject o = schema();
		o.addProperty("limit", limit);
		o.addProperty("orderBy", orderBy);
		o.addProperty("descending", descending);
		o.addProperty("offset", offset);
		return o.toString();
	}

	public String getUpdateEntryStringAsJSon(String id, HashMap attributes, Integer revision) {
		JsonObject o = entry(id);
		// Gson turns the raw map into a nested object; revision is added only when non-null, so
		// null leaves the key out.
		o.add("attributes", new Gson().toJsonTree(attributes));
		if (revision != null) {
			o.addProperty("revision", revision);
		}
		return o.toString();
	}

	/** Removes the listed attributes of a message (shard and schemaVersion name its storage). */
	public String getDeleteEntryAttributesStringAsJSon(String id, boolean shard, int schemaVersion, ArrayList attributes,
			Integer revision) {
		JsonObject o = entry(id);
		o.addProperty("shard", shard);
		o.addProperty("schemaVersion", schemaVersion);
		// deleteAttributes becomes a JSON array of the list's items, in list order.
		o.add("deleteAttributes", new Gson().toJsonTree(attributes));
		if (revision != null) {
			o.addProperty("revision", revision);
		}
		return o.toString();
	}
}
