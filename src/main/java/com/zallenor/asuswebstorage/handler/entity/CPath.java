/*
 * Pairs a display string with an id in public fields set by the constructor.
 */
package com.zallenor.asuswebstorage.handler.entity;

public class CPath {
	public String disp=null;
	public String id=null;
	public CPath(String disp, String id){
		this.disp = disp;
		this.id = id;
	}
}
