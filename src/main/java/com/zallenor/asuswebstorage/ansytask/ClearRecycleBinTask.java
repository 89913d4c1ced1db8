/*
 * Empties the given entries from the recycle bin on a background thread and then calls the
 * clearFinish hook on the UI thread. Entries are split by type into id lists, and each non-empty
 * list goes to the server in its own ClearRecycleBinHelp request, files first with true, folders
 * second with false.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ClearRecycleBinHelp;

public class ClearRecycleBinTask extends BaseAsyncTask {
	public final static String TAG = ClearRecycleBinTask.class.getSimpleName();
	private List<FsInfo> fsInfoList;
	private int status = -1;

	public ClearRecycleBinTask(Context context, ApiConfig apiConfig,
			List<FsInfo> fsInfoList) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.fsInfoList = fsInfoList;
	}

	@Override
	protected Void doInBackground(Void... params) {

		ArrayList<String> fileList = new ArrayList<String>();
		ArrayList<String> folderList = new ArrayList<String>();
		// Any entry that isn't a file is sent with the folders.
		for (FsInfo fsInfo : fsInfoList) {
			if (fsInfo.isEntryTypeFile()) {
				fileList.add(fsInfo.id);
			} else {
				folderList.add(fsInfo.id);
			}
		}

		ClearRecycleBinHelp fileHelp = new ClearRecycleBinHelp(true, fileList);
		ClearRecycleBinHelp folderHelp = new ClearRecycleBinHelp(false,
				folderList);
		try {

			// Both requests share one try, so if the file request throws, the folder request is
			// not sent.
			if (fileList.size() > 0) {
				fileHelp.process(apiConfig);
			}

			if (folderList.size() > 0) {
				folderHelp.process(apiConfig);
			}
		} catch (APIException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs whether or not the requests succeeded, because errors are only printed.
		clearFinish();
	}

	protected void clearFinish() {

	}
}
