/*
 * Target of the Gson parse, which matches fields by name, so Entries must keep its exact
 * capitalisation.
 */
package com.zallenor.asuswebstorage.view.message;

import java.util.ArrayList;

/**
 * The comment list of one entry as the message service returns it (read with Gson): each entry
 * carries datetime, msg, author, authorNickname, avatarid and timestamp.
 */
public class CommentList {
	public ArrayList<MessageEntryInfoModel> Entries;
}
