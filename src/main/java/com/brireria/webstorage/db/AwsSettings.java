/*
 * ActiveAndroid model for the Settings table with one string column; the one-argument constructor
 * fills that column.
 */
package com.brireria.webstorage.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Settings")
public class AwsSettings extends Model {
	@Column(name = "asus_login_flag")
	public String asusLoginFlag = "";
	
	public AwsSettings() {
	}
	
	public AwsSettings(String flag) {
		this.asusLoginFlag = flag;
	}
}
