/*
 * Callback contract for showing a loading indicator, with an optional title, and for cancelling
 * it.
 */
package com.zallenor.asuswebstorage;

/**
 * 
 * 
 * <br>Purpose: 進度條控制 
 */
public interface AWSListener
{
	public boolean showLoading(String p_loadingMessage);
	public boolean showLoading(String p_progressTitle, String p_loadingMessage);
	public void cancelLoading();
}
