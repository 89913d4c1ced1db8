// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: the task service (nothing to set up).
package com.sdkbase.service;

public class TaskServiceImpl implements TaskService {
	public void init() {
	}
}
