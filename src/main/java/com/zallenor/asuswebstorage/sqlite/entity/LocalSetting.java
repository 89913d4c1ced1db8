/*
 * Holds local display settings, namely whether backup and collection entries are shown, plus
 * userDefineServiceGateway. Each constructor reads boolean resources and the resource gateway
 * through the static application context, so that context must be set before any instance is made.
 * When the resource gateway is non-null it always replaces the value stored in the cursor row.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

public class LocalSetting {
	public int showmybackup = 0;
	public int showmycollection = 0;
	public String userDefineServiceGateway = null;
	
	public LocalSetting() {		
		if(!ASUSWebstorage.applicationContext.getResources().getBoolean(Res.bool.mybackupchecked)){
			showmybackup = 0;
		}			
		
		if(!ASUSWebstorage.applicationContext.getResources().getBoolean(Res.bool.mycollectionchecked)){
			showmycollection = 0;
		}
			if (Res.getResServiceGateway(ASUSWebstorage.applicationContext)!=null) {
				userDefineServiceGateway = Res.getResServiceGateway(ASUSWebstorage.applicationContext);
			}
	}
	
	/**
	 * Each flag is forced to 0 when its resource boolean is false and otherwise takes the given
	 * value; for example (1, 1) with mybackupchecked false and mycollectionchecked true gives
	 * showmybackup 0 and showmycollection 1.
	 */
	public LocalSetting(int showmybackup, int showmycollection) {
		if (!ASUSWebstorage.applicationContext.getResources().getBoolean(Res.bool.mybackupchecked)){
			this.showmybackup = 0;
		}else{
			this.showmybackup = showmybackup;
		}
		if (!ASUSWebstorage.applicationContext.getResources().getBoolean(Res.bool.mycollectionchecked)){
			this.showmycollection = 0;
		}else{
			this.showmycollection = showmycollection;
		}
		if (Res.getResServiceGateway(ASUSWebstorage.applicationContext)!=null) {
			userDefineServiceGateway = Res.getResServiceGateway(ASUSWebstorage.applicationContext);
		}
	}

	/**
	 * The gateway column at index 2 is read only when the resource gateway is null; otherwise the
	 * third column is left unread.
	 */
	public LocalSetting(Cursor cr) {
		int fetch = 0;
		this.showmybackup   = cr.getInt(fetch++);
		this.showmycollection = cr.getInt(fetch++);
		if (Res.getResServiceGateway(ASUSWebstorage.applicationContext)!=null) {
			userDefineServiceGateway = Res.getResServiceGateway(ASUSWebstorage.applicationContext);
		} else {
			userDefineServiceGateway = cr.getString(fetch++);
		}
	}
		
	public String toString() {
		return "showmybackup=" + showmybackup +
			   "\nshowmycollection=" + showmycollection;
	}
}
