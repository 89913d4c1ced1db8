package com.intel.mpm.uploader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base type for transports that send session files and report each step as a Status.
 */
public abstract class IUploader {

	public enum Status {
		/**
		 * Every failure outcome has its own value, so callers can tell a connection,
		 * authorization, transmission or checksum failure apart from SUCCESS.
		 */
		SUCCESS, ERROR_UNKNOWN, ERROR_CONNECTION, ERROR_UNAUTHORIZED, ERROR_TRANSMISSION, ERROR_CHECKSUM
	}

	/**
	 * Opens the connection.
	 */
	public abstract Status open();

	/**
	 * Closes the connection.
	 */
	public abstract Status close();

	/**
	 * Sends a file from the session.
	 * @param sessionFolder 
	 */
	public abstract Status sendFile(String sessionFolder);
	
	/**
	 * Computes the check sum for the given filePath.
	 */
	public abstract Status computeChecksum(String filePath);


	/**
	 * Holds and passes application Context.
	 */
	public abstract void setContext(Context context);
	
	/**
	 * Passes SharedPreferences to the uploader.
	 */
    public abstract void setPreferences(SharedPreferences prefs);
    
    
    /**
	 * Passes session names to the uploader.
	 */
    public abstract void setSessions(String[] sessionNames);


	public abstract String getName();

	public abstract IUploader newInstance();
	
	public abstract void setUseWifiOnly(boolean value);
	
    /**
     * Sends the phone home info
     */
    @Deprecated
    public abstract Status sendPhoneHome(boolean noAsk, boolean offerSendLog);

	/**
	 * The default accepts no key and returns false.
	 */
	public boolean setParameter(String key, String value) {
		// this is meant to be overriden by subclasses
		return false;
	}

}
