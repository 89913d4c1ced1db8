/*
 * Holds one account row: id, password, service gateway, original password and key password, filled
 * by hand or read from a cursor.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

public class AccInfo {
	 public String uid = null;
	 public String pwd = null;
	 public String sgw = null;
	 public String orgPwd = null;
	 public String keyPwd = null;

	 public AccInfo() {
	 }
	 
	 public AccInfo(String uid, String pwd, String sgw, String orgPwd) {
		 this.uid = uid;
		 this.pwd = pwd;
		 this.sgw = sgw;
		 if(orgPwd != null)
			 this.orgPwd = orgPwd;
	 }

	 /**
	  * Reads columns 0 to 4 by position, so the cursor must project them in AccInfoAdapter's
	  * TableScheme order.
	  */
	 public AccInfo(Cursor cr) {
		 this.uid = getString(cr, 0);
		 this.pwd = getString(cr, 1);
		 this.sgw = getString(cr, 2);
		 this.orgPwd = getString(cr, 3); 
		 this.keyPwd = getString(cr, 4);
	 }	 

    /**
     * Only uid and sgw are printed, so the passwords stay out of the debug log that AccInfoHelper
     * writes.
     */
    public String toString(){
    	String outstanding="";
    	outstanding += "uid="+uid;
    	outstanding += "\nsgw="+ sgw;
    	    	
        return outstanding;
    }
    
	/**
	 * Returns null for SQL NULL or when the read throws, for example on a bad index, instead of
	 * propagating the error.
	 */
	public String getString(Cursor cursor, int columnIndex){
		String result = null;
        try{
        	if(!cursor.isNull(columnIndex))
        		result = cursor.getString(columnIndex);
        }catch(Throwable tr){
        	tr.printStackTrace();
        }
        return result;
    }
}
