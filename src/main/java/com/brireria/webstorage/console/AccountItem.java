/*
 * Value object for one account row. The constructor turns a null name or id into an empty string
 * so views can bind them without null checks. area and status are stored as given and may be null.
 */
package com.brireria.webstorage.console;

import com.brireria.homecloud.AttachArea;

public class AccountItem {
	public enum ServiceStatus{
		OK,FAIL
	};
	
	public int icon;
	public String name = new String();
	public String id = "";
	public AttachArea area;

	public boolean isHomeCloud;
	public ServiceStatus status;

	public AccountItem(int icon, String name, String id, AttachArea area,boolean isHomeCloud, ServiceStatus status) {
		this.icon = icon;
		if(name == null) {
			this.name ="";
		} else {
			this.name = name;
		}
		
		if(id == null) {
			this.id ="";
		} else {
			this.id = id;
		}
		
		this.area = area;
		this.isHomeCloud = isHomeCloud;
		this.status = status;
	}
}
