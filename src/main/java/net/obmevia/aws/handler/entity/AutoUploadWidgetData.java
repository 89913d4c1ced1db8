/*
 * Holds one record that pairs an app widget id with a folder id, its display name and two int
 * values, isgroupaware and status. The constructor sets all five, and each has a plain getter and
 * setter.
 */
package net.obmevia.aws.handler.entity;

public class AutoUploadWidgetData {
	private String fid;
	private int widgetId;
	private String display;
	/**
	 * Kept as an int rather than a boolean, and no value range is checked here.
	 */
	private int isgroupaware;
	private int status;
	
	public AutoUploadWidgetData(String fid, int widgetId, String display, int isgroupaware, int status){
		this.fid = fid;
		this.widgetId = widgetId;
		this.display = display;
		this.isgroupaware = isgroupaware;
		this.status = status;
	}
	
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public int getWidgetId() {
		return widgetId;
	}
	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public int getIsgroupaware() {
		return isgroupaware;
	}
	public void setIsgroupaware(int isgroupaware) {
		this.isgroupaware = isgroupaware;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
