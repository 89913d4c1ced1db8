/*
 * Holds one message-list response: raw lists with a count and paging number, plus typed model
 * lists for the adapters.
 */
package com.zallenor.asuswebstorage.view.message;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoList {
	public List ConcurrencyIndices;
	public int Count;
	public List Entries;
	public int LastEvaluatedEntryNumber;

	public ArrayList<MessageEntryInfoModel> entryModels;
	public ArrayList<MessageInfoModel> models;
}
