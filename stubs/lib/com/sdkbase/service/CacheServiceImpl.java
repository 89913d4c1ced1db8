// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: a cache of the given size in bytes.
package com.sdkbase.service;

public class CacheServiceImpl implements CacheService {
	final long maxBytes;
	final HttpService http;
	final FileStore files;

	public CacheServiceImpl(long maxBytes, HttpService http, FileStore files) {
		this.maxBytes = maxBytes;
		this.http = http;
		this.files = files;
	}
}
