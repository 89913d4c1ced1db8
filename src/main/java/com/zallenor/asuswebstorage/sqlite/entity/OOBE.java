/*
 * Holds the one int read from column 0 of the cursor's current row, returned as is by the getter.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

/**
 * The oobe_flag row: whether the app is used for the first time.
 */
public class OOBE {
	private int isfirsttouse = 0;

	public OOBE(Cursor cr) {
		this.isfirsttouse = cr.getInt(0);
	}

	public int getIsfirsttouse() {
		return isfirsttouse;
	}
}
