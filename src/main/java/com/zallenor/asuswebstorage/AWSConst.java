/*
 * Shared constants: negative codes for the browse views (-511 to -527) and for the menu entries
 * (-500 to -510), positive request codes, and an extra key. Interface fields are implicitly
 * public, static and final, so callers read them directly.
 */
package com.zallenor.asuswebstorage;

public interface AWSConst
{
	//////////////////////////////////////
	// menu
	final int BROWSE_TYPE_MYSYNC = -511;
	final int BROWSE_TYPE_BACKUP = -512;
	final int BROWSE_TYPE_COLLECTION = -513;
	final int BROWSE_TYPE_STARRED = -514; //tag
	final int BROWSE_TYPE_RECENT = -515;
	final int BROWSE_TYPE_COLLABORATION = -516;
	final int BROWSE_TYPE_MESSAGEINFO = -517;
	final int BROWSE_TYPE_SHARECOLLECTION = -518;
	final int BROWSE_TYPE_UPLOADQUEUE = -519;
	final int BROWSE_TYPE_DOWNLOADQUEUE = -520;
	final int BROWSE_TYPE_COLLABORATIONBYOTHERS = -521;
	final int BROWSE_TYPE_SHAREBROWSE = -522;
	final int BROWSE_TYPE_SEARCH = -523;
	final int BROWSE_TYPE_SEARCHBROWSE = -524;
	final int BROWSE_TYPE_PROJECTSPACE = -525;
	final int BROWSE_TYPE_OFFLINE = -526;
	final int BROWSE_TYPE_WIDGET = -527;
	
	/**
	 * Menu codes sit just above the browse range, so no menu code equals a browse code.
	 */
	final int MENU_SYNC_FOLDER = -500;
	final int MENU_BACKUP = -501;
	final int MENU_MY_COLL = -502;
	final int MENU_TAG = -503; //starred
	final int MENU_RECENT_CHG = -504;
	final int MENU_RECENT_UPLOAD = -505;
	final int MENU_SHARE_COLL = -506;
	final int MENU_RECENT_PHOTO = -507;
	final int MENU_RECENT_MUSIC = -508;
	final int MENU_SHARE_COLLABORATION = -509;
	final int MENU_ALL_SHARE = -510;
	
	
	/**
	 * These positive codes stay apart from the negative menu and browse values.
	 */
	final int NEW_COLL_FOLDER_ACTION = 900;
	final int MENU_ACTIVITY_REQUEST = 9999;
	
	final String MENU_ACTION_TYPE = "resulttype";
}
