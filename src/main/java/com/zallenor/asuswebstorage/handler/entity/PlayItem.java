/*
 * Pairs a display string with a URL string in public fields set by the constructor.
 */
package com.zallenor.asuswebstorage.handler.entity;

public class PlayItem {
	public String disp=null;
	public String url=null;
	public PlayItem(String disp, String url){
		this.disp = disp;
		this.url = url;
	}
}
