/*
 * Models one memo as string fields and turns it into an XML document with toXml. Every field
 * starts with a default ("0", "1" or an empty string) and is changed through its setter. toXml
 * then writes the fields under a Memo root in a fixed element order, with the attachments nested
 * in an Attachments element between LastTime and FromMember. The class only produces this XML and
 * parses nothing back.
 */
package net.obmevia.aws.handler.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class MemoData {

	/**
	 * Starts as an empty list, so a memo with no attachments still writes an empty Attachments
	 * element. setAttachments may replace it with null, and toXml allows that too.
	 */
	private ArrayList<MemoAttachment> attachments = new ArrayList<MemoAttachment>();
	/**
	 * Numeric-looking fields are kept as strings so they can go straight to serializer.text
	 * without conversion.
	 */
	private String toMember = "1";
	private String lock = "0";
	private String memoTime = "";
	private String memoName = "";
	private String xposition = "0";
	private String createTime = "";
	private String color = "0";
	private String isDel = "0";
	private String size = "0";
	private String lastTime = "";
	private String fromMember = "1";
	private String text = "";
	private String type = "0";
	private String yposition = "0";
	private String memoId = "0";
	private String aid = "0";
	private String mark = "0";
	private String bold = "0";

	/**
	 * Writes into a StringWriter through the platform XmlSerializer and returns the whole document
	 * as one string. Every tag uses an empty namespace, so no namespace is declared in the output.
	 */
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Writes the XML declaration with UTF-8 as the encoding and standalone set to yes. The
			// target is a character writer, so no bytes are encoded at this point.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Memo");

			// Elements are written in exactly this order, each holding one field's text; moving a
			// block changes the element order in the returned string.
			serializer.startTag("", "ToMember");
			serializer.text(toMember);
			serializer.endTag("", "ToMember");

			serializer.startTag("", "Lock");
			serializer.text(lock);
			serializer.endTag("", "Lock");

			serializer.startTag("", "MemoTime");
			serializer.text(memoTime);
			serializer.endTag("", "MemoTime");

			serializer.startTag("", "MemoName");
			serializer.text(memoName);
			serializer.endTag("", "MemoName");

			serializer.startTag("", "Xposition");
			serializer.text(xposition);
			serializer.endTag("", "Xposition");

			serializer.startTag("", "CreateTime");
			serializer.text(createTime);
			serializer.endTag("", "CreateTime");

			serializer.startTag("", "Color");
			serializer.text(color);
			serializer.endTag("", "Color");

			serializer.startTag("", "IsDel");
			serializer.text(isDel);
			serializer.endTag("", "IsDel");
			
			serializer.startTag("", "Size");
			serializer.text(size);
			serializer.endTag("", "Size");

			serializer.startTag("", "LastTime");
			serializer.text(lastTime);
			serializer.endTag("", "LastTime");

			serializer.startTag("", "Attachments");
			if(attachments != null)
			{
				// Each attachment gets its own Attachment element with four children, in list
				// order; with two attachments, the output holds two Attachment elements.
				for (MemoAttachment att : attachments) 
				{
					serializer.startTag("", "Attachment");

					serializer.startTag("", "Aid");
					serializer.text(att.getAid());
					serializer.endTag("", "Aid");

					serializer.startTag("", "MemoId");
					serializer.text(att.getMemoId());
					serializer.endTag("", "MemoId");

					serializer.startTag("", "Media");
					serializer.text(att.getMedia());
					serializer.endTag("", "Media");

					serializer.startTag("", "Fid");
					serializer.text(att.getFid());
					serializer.endTag("", "Fid");

					serializer.endTag("", "Attachment");
				}
			}
			serializer.endTag("", "Attachments");

			serializer.startTag("", "FromMember");
			serializer.text(fromMember);
			serializer.endTag("", "FromMember");

			serializer.startTag("", "Text");
			serializer.text(text);
			serializer.endTag("", "Text");

			serializer.startTag("", "Type");
			serializer.text(type);
			serializer.endTag("", "Type");

			serializer.startTag("", "Yposition");
			serializer.text(yposition);
			serializer.endTag("", "Yposition");

			// This MemoId and the Aid below belong to the memo itself and are separate from the
			// MemoId and Aid written inside each Attachment.
			serializer.startTag("", "MemoId");
			serializer.text(memoId);
			serializer.endTag("", "MemoId");

			serializer.startTag("", "Aid");
			serializer.text(aid);
			serializer.endTag("", "Aid");

			serializer.startTag("", "Mark");
			serializer.text(mark);
			serializer.endTag("", "Mark");

			serializer.startTag("", "Bold");
			serializer.text(bold);
			serializer.endTag("", "Bold");

			serializer.endTag("", "Memo");
			serializer.endDocument();
			
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the stored list itself, so items added through it appear in the next toXml call.
	 */
	public ArrayList<MemoAttachment> getAttachments() {
		return attachments;
	}

	/**
	 * Stores the given list by reference; passing null makes toXml write an empty Attachments
	 * element.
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
