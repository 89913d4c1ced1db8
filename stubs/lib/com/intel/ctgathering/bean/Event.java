// Stand-in for the Intel CrashTool client library (com.intel.ctgathering), which is not served anywhere: a crash event with the build and device it happened on.
package com.intel.ctgathering.bean;

import java.util.Date;

public class Event {
	public static class Build {
		private String buildId;

		public String getBuildId() {
			return buildId;
		}
	}

	public static class Device {
		private String deviceId;

		public String getDeviceId() {
			return deviceId;
		}
	}

	private Build build;
	private Device device;
	private String event;
	private String type;
	private Date date;

	public Build getBuild() {
		return build;
	}

	public Device getDevice() {
		return device;
	}

	public String getEvent() {
		return event;
	}

	public String getType() {
		return type;
	}

	public Date getDate() {
		return date;
	}
}
