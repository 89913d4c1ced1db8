/*
 * Plain holder with public fields and a few accessors. authorNickname and timestamp have no
 * accessors, and msg is the only field other than datetime and author with a setter, so other code
 * reaches them through the fields directly.
 */
package com.zallenor.asuswebstorage.view.message;

/**
 * One comment of a message entry: who wrote it, when and what. The datetime is a yyyyMMddHHmm
 * string and is the key the local message table keeps per entry.
 */
public class MessageEntryInfoModel {
	public String datetime;
	public String msg;
	public String author;
	public String authorNickname;
	public String avatarid;
	public double timestamp;

	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAvatarid() {
		return avatarid;
	}
}
