/*
 * Runs a home-box connection attempt off the UI thread and turns the resulting status code into an
 * alert dialog. doInBackground waits one second and then builds a HomeLoginHandler from the
 * application context, the device id and the LAN and NAT callbacks. It stores the code that
 * homeBoxConnect returns in the shared status field, which onPostExecute reads on the UI thread.
 * Codes 2 to 5 each show their own failure message under one shared title, and any other code
 * shows nothing.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.HomeLoginHandler;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import net.obmevia.aws.api.ApiConfig;

public class HomeConnectChangeTask extends BaseAsyncTask {
	public static final String TAG = HomeConnectChangeTask.class.getSimpleName();
	
	private String deviceId;
	private LanHomeCloudCallback lanCallback;
	private NatHomecloudCallback natCallback;
	
	public HomeConnectChangeTask(Context context, ApiConfig apiConfig, String deviceId, LanHomeCloudCallback lanCallback, NatHomecloudCallback natCallback) {
		this.context = context;
		this.apiConfig = apiConfig;
		// -9999 means the task has not run yet; doInBackground overwrites it before onPostExecute
		// reads it.
		this.status = -9999;
		this.usedDialog = false;
		this.deviceId = deviceId;
		this.lanCallback = lanCallback;
		this.natCallback = natCallback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// -1 remains the result if homeBoxConnect throws, because the catch below leaves status
		// alone; -1 matches no case, so no dialog appears.
		status = -1;
		try {
			// An interruption is only printed, and the connect attempt still goes ahead.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			// This local status hides the field, so the next line must assign this.status for
			// onPostExecute to see the code.
			int status = new HomeLoginHandler(context.getApplicationContext(), deviceId, lanCallback, natCallback).homeBoxConnect();
			this.status = status;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		switch (status) {
		case 2:
			AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_buildtunnel_fail_login_title), context.getString(R.string.dialog_buildtunnel_fail_auth_mesg));
			break;
		case 3:
			AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_buildtunnel_fail_login_title), context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));
			break;
		case 4:
			AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_buildtunnel_fail_login_title), context.getString(R.string.dialog_buildtunnel_fail_nohost_mesg));
			break;
		case 5:
			AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_buildtunnel_fail_login_title), context.getString(R.string.dialog_buildtunnel_fail_hostoffline_mesg));
			break;
		}
	}
}
