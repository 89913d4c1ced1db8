// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: the HTTP service of one SDK.
package com.sdkbase.service;

public class HttpServiceImpl implements HttpService {
	final String sdk;
	final HttpConfig config;
	final TaskService tasks;

	public HttpServiceImpl(String sdk, HttpConfig config, TaskService tasks) {
		this.sdk = sdk;
		this.config = config;
		this.tasks = tasks;
	}

	public void init() {
	}
}
