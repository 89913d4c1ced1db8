// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.impl), not served anywhere: device registration with the vendor's tracking backend, which is not reachable: registration is only noted.
package com.cytedor.go2reach.impl;

import com.cytedor.go2reach.IDeviceService;
import com.cytedor.go2reach.ITrackService;
import com.sdkbase.service.TaskService;
import com.sdkbase.storage.Storage;

public class TrackServiceImpl implements ITrackService {
	private boolean registered;

	public TrackServiceImpl(AppSettings settings, Storage storage, TaskService tasks, IDeviceService device) {
	}

	public void register() {
		registered = true;
	}

	public boolean isRegistered() {
		return registered;
	}
}
