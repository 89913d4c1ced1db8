/*
 * Plain data holder for one message-centre item; the list adapter reads its type, folder flag,
 * name, owner and read flag to build a row. Type is held as a double, so callers compare it
 * against values such as 1.0 and 2.0.
 */
package com.zallenor.asuswebstorage.view.message;

import java.util.Map;

public class MessageInfoModel {
	private String entryId;
	private String fname;
	private String rootFolder;
	private boolean isFolder;
	private double type;
	private String owner;
	private boolean read;
	private String key;
	private String parentId;
	private String nickname;
	private String time;
	/**
	 * avatarid and timestamp are public and also have accessors, so both routes see the same
	 * value.
	 */
	public String avatarid;
	public double timestamp;
	/**
	 * Types 3 and 4 carry their text as a string-resource name (msg_key) or as a text per locale.
	 */
	public String msg_key;
	public Map<String, String> msg_localization;
	
	/**
	 * Leaves every field at its default (null, false or 0), ready for setters or direct field
	 * filling.
	 */
	public MessageInfoModel(){
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getEntryId() {
		return entryId;
	}
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}
	public boolean isFolder() {
		return isFolder;
	}
	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}
	public double getType() {
		return type;
	}
	/**
	 * Takes a boxed Double and unboxes it into the double field, so passing null throws
	 * NullPointerException.
	 */
	public void setType(Double type) {
		this.type = type;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getRootFolder() {
		return rootFolder;
	}
	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatarid() {
		return avatarid;
	}
	public void setAvatarid(String avatarid) {
		this.avatarid = avatarid;
	}
	public double getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
