/*
 * Holds one memo's properties as strings plus a list of MemoAttachment objects, and toXml
 * serializes them into a single Memo XML document. Every field starts with a default: "1" for the
 * member fields, "0" for flags, positions and ids, and "" for times, name and text, so a fresh
 * object can be serialized at once. toXml reads the current state on each call, so changes made
 * after one call show up in the next.
 */
package com.zallenor.asuswebstorage.handler.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class MemoData {
	
	/**
	 * Starts empty, so toXml writes an empty Attachments element until entries are added.
	 */
	private ArrayList<MemoAttachment>	attachments = new ArrayList<MemoAttachment>();
	private String			toMember = "1";
	private String			lock = "0";
	private String			memoTime = "";
	private String			memoName = "";
	private String			xposition = "0";
	private String			createTime = "";
	private String			color = "0";
	private String			isDel = "0";
	private String			size = "0";
	private String			lastTime = "";
	private String			fromMember = "1";
	private String			text = "";
	private String			type = "0";
	private String			yposition = "0";
	private String			memoId = "0";
	private String			aid = "0";
	private String			mark = "0";
	private String			bold = "0";
	
	/**
	 * Writes with Android's XmlSerializer into an in-memory StringWriter. Element order is fixed:
	 * scalar fields up to LastTime, then Attachments, then FromMember through Bold. Any exception
	 * is rethrown wrapped in RuntimeException, so the method either returns the complete document
	 * or throws, never a partial string.
	 */
	public String toXml() {
		String rt = "";
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter  writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);

			// Declares UTF-8 encoding and marks the document standalone in the XML header.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Memo");
			// Each child is written as start tag, text and end tag in one chain; the serializer's
			// text() escapes characters such as < and &.
			serializer.startTag("", "ToMember").text(toMember).endTag("", "ToMember");
			serializer.startTag("", "Lock").text(lock).endTag("", "Lock");
			serializer.startTag("", "MemoTime").text(memoTime).endTag("", "MemoTime");
			serializer.startTag("", "MemoName").text(memoName).endTag("", "MemoName");
			serializer.startTag("", "Xposition").text(xposition).endTag("", "Xposition");
			serializer.startTag("", "CreateTime").text(createTime).endTag("", "CreateTime");
			serializer.startTag("", "Color").text(color).endTag("", "Color");
			serializer.startTag("", "IsDel").text(isDel).endTag("", "IsDel");
			serializer.startTag("", "Size").text(size).endTag("", "Size");
			serializer.startTag("", "LastTime").text(lastTime).endTag("", "LastTime");
			
			// The Attachments element is always written, so it is present even when the list is
			// empty or null.
			serializer.startTag("", "Attachments");
			if (null != attachments) {
				for (MemoAttachment attachment : attachments) {
					// Example: one attachment yields Attachments > Attachment > Aid, MemoId,
					// Media, Fid, each holding that attachment's value.
					serializer.startTag("", "Attachment");
					serializer.startTag("", "Aid").text(attachment.getAid()).endTag("", "Aid");
					serializer.startTag("", "MemoId").text(attachment.getMemoId()).endTag("", "MemoId");
					serializer.startTag("", "Media").text(attachment.getMedia()).endTag("", "Media");
					serializer.startTag("", "Fid").text(attachment.getFid()).endTag("", "Fid");
					serializer.endTag("", "Attachment");
				}
			}
			serializer.endTag("", "Attachments");

			serializer.startTag("", "FromMember").text(fromMember).endTag("", "FromMember");
			serializer.startTag("", "Text").text(text).endTag("", "Text");
			serializer.startTag("", "Type").text(type).endTag("", "Type");
			serializer.startTag("", "Yposition").text(yposition).endTag("", "Yposition");
			// These memo-level MemoId and Aid come from the memo's own fields, apart from the ones
			// inside each Attachment.
			serializer.startTag("", "MemoId").text(memoId).endTag("", "MemoId");
			serializer.startTag("", "Aid").text(aid).endTag("", "Aid");
			serializer.startTag("", "Mark").text(mark).endTag("", "Mark");
			serializer.startTag("", "Bold").text(bold).endTag("", "Bold");

			serializer.endTag("", "Memo");			
			serializer.endDocument();
			
			// Read only after endDocument, which closes open tags and flushes pending output to
			// the writer.
			rt = writer.toString();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		
		return rt;
	}
	
	/**
	 * Returns the field itself, not a copy, so adding to it changes what the next toXml writes.
	 */
	public ArrayList<MemoAttachment> getAttachments() {
		return attachments;
	}
	/**
	 * Stores the reference as given; with null, toXml writes an empty Attachments element.
	 */
	public void setAttachments(ArrayList<MemoAttachment> attachments) {
		this.attachments = attachments;
	}
	public String getToMember() {
		return toMember;
	}
	public void setToMember(String toMember) {
		this.toMember = toMember;
	}
	public String getLock() {
		return lock;
	}
	public void setLock(String lock) {
		this.lock = lock;
	}
	public String getMemoTime() {
		return memoTime;
	}
	public void setMemoTime(String memoTime) {
		this.memoTime = memoTime;
	}
	public String getMemoName() {
		return memoName;
	}
	public void setMemoName(String memoName) {
		this.memoName = memoName;
	}
	public String getXposition() {
		return xposition;
	}
	public void setXposition(String xposition) {
		this.xposition = xposition;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getIsDel() {
		return isDel;
	}
	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public String getFromMember() {
		return fromMember;
	}
	public void setFromMember(String fromMember) {
		this.fromMember = fromMember;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getYposition() {
		return yposition;
	}
	public void setYposition(String yposition) {
		this.yposition = yposition;
	}
	public String getMemoId() {
		return memoId;
	}
	public void setMemoId(String memoId) {
		this.memoId = memoId;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public String getBold() {
		return bold;
	}
	public void setBold(String bold) {
		this.bold = bold;
	}	
}
