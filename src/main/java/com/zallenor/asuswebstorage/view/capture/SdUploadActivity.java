/*
 * Has no behaviour of its own; both public fields are null until a picker sets them.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;

/**
 * Host screen of an upload from the SD card. A target-folder picker running inside it (as its
 * child activity) stores the chosen cloud folder here as well as returning it in its result.
 */
public class SdUploadActivity extends Activity {
	public String currentTargetFolder;
	public String currentTargetFolderDisplay;
}
