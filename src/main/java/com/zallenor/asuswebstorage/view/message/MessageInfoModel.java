package com.zallenor.asuswebstorage.view.message;

public class MessageInfoModel {
	private String entryId;
	private String fname;
	private String rootFolder;
	private boolean isFolder;
	private double type;
	private String owner;
	private boolean read;
	private String key;
	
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
	/**
	 * Compared by exact value in the adapter, so setters should store whole numbers such as 1.0 or
	 * 2.0.
	 */
	public double getType() {
		return type;
	}
	/**
	 * Takes a boxed Double and unboxes it, so passing null throws a NullPointerException.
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
	
}
