/*
 * Every public method starts from a fresh JsonObject built by schema(), so one instance can build
 * any number of payloads without sharing state; entry() adds the entryKey for calls that address a
 * single comment, and toString() yields compact JSON.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the ChameleonDB JSON payloads for the comments of a file or folder. Every payload names
 * the schema: schemaType (the entry id), schemaGroup ("1" folder, "0" file) and entryName (the
 * entry's owner).
 */
public class EntryCommentSchema {
	/**
	 * Final and set once, so every payload from this instance names the same schema.
	 */
	private final String schemaType;
	private final String schemaGroup;
	private final String entryName;

	public EntryCommentSchema(String schemaType, String schemaGroup, String entryName) {
		this.schemaType = schemaType;
		this.schemaGroup = schemaGroup;
		this.entryName = entryName;
	}

	private JsonObject schema() {
		JsonObject o = new JsonObject();
		o.addProperty("schemaType", schemaType);
		o.addProperty("schemaGroup", schemaGroup);
		o.addProperty("entryName", entryName);
		return o;
	}

	private JsonObject entry(String entryKey) {
		JsonObject o = schema();
		o.addProperty("entryKey", entryKey);
		return o;
	}

	/**
	 * Only the three schema fields, with no key.
	 */
	public String getCreateEntrySchemaStringAsJSon() {
		return schema().toString();
	}

	public String getDeleteEntryStringAsJSon(String entryKey) {
		return entry(entryKey).toString();
	}

	/**
	 * Identical in content to getDeleteEntryStringAsJSon: the schema fields plus the key.
	 */
	public String getGetEntryStringAsJSon(String entryKey) {
		return entry(entryKey).toString();
	}

	/** A new comment: its text, author and time (text "yyyyMMddHHmmssSSS" and milliseconds). */
	public String getPutEntryStringAsJSon(String author, String entryKey, String msg, String datetime, long timestamp) {
		// without a key the comment is keyed by its datetime, the key MessageInfoDelTask removes it by
		JsonObject o = entry(entryKey != null ? entryKey : datetime);
		// The comment's values go in a nested attributes object, with timestamp as a JSON number
		// and the others as string properties.
		JsonObject attributes = new JsonObject();
		attributes.addProperty("author", author);
		attributes.addProperty("msg", msg);
		attributes.addProperty("datetime", datetime);
		attributes.addProperty("timestamp", timestamp);
		o.add("attributes", attributes);
		return o.toString();
	}

	/** At most limit comments from offset on, ordered by orderBy. */
	public String getQueryStringAsJSon(int limit, String orderBy, boolean descending, int offset) {
		// No entryKey: the query covers every comment under the schema.
		JsonObject o = schema();
		o.addProperty("limit", limit);
		o.addProperty("orderBy", orderBy);
		o.addProperty("descending", descending);
		o.addProperty("offset", offset);
		return o.toString();
	}

	/** Sets the given attributes; the revision, when known, guards against a newer change. */
	public String getUpdateEntryStringAsJSon(String entryKey, HashMap<String, String> attributes, Integer revision) {
		JsonObject o = entry(entryKey);
		// Gson turns the map into a JSON object whose keys are the attribute names and whose
		// values are strings.
		o.add("attributes", new Gson().toJsonTree(attributes));
		// A null revision leaves the field out rather than writing null.
		if (revision != null) {
			o.addProperty("revision", revision);
		}
		return o.toString();
	}

	public String getDeleteEntryAttributesStringAsJSon(String entryKey, ArrayList<String> attributes, Integer revision) {
		JsonObject o = entry(entryKey);
		JsonArray names = new JsonArray();
		// attributes must not be null; an empty list still sends "deleteAttributes": [].
		for (String a : attributes) {
			names.add(new Gson().toJsonTree(a));
		}
		o.add("deleteAttributes", names);
		if (revision != null) {
			o.addProperty("revision", revision);
		}
		return o.toString();
	}
}
