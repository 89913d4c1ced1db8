/*
 * Progress listener whose three callbacks do nothing, for calls that need a listener but ignore
 * progress.
 */
package com.zallenor.asuswebstorage.model.http;

public class MyProgressListener implements 
			CountingMultipartEntity.ProgressListener {
	
	@Override
	public void transferred(long sum) {            
	}
	@Override
	public void transferred(long sum, long totalCount) {        
	}
	@Override
	public void transferred(long _uid, long sum, long totalCount) {        
	}
}
