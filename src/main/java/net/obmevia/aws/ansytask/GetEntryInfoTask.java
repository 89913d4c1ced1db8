/*
 * Fetches metadata for one file or folder by id and copies it into an FsInfo that is handed to the
 * listener. doInBackground fills either the caller's FsInfo or a fresh one. It returns 1 only when
 * the response has status 0 and is not flagged infected. A null ApiConfig, a null or failed
 * response, or any exception yields -1. onPostExecute then reports taskSuccess with that FsInfo,
 * or taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.handler.entity.FsInfo;

public class GetEntryInfoTask extends AWSBaseAsynTask {
	public static final String TAG = "GetEntryInfoTask";
	
	private long accessFolderId;
	private boolean isFolder = false;
	private FsInfo useFi;
	
	public GetEntryInfoTask(Context ctx, ApiConfig apicfg, boolean isFolder, long accessFolderId) {
		this(ctx, apicfg, isFolder, accessFolderId, null);
	}

	/**
	 * Passing an existing FsInfo makes the task update that object in place; the shorter
	 * constructor passes null, so a new one is created.
	 */
	public GetEntryInfoTask(Context ctx, ApiConfig apicfg, boolean isFolder, long accessFolderId, FsInfo fi) {
		super(ctx, apicfg);
		this.isFolder = isFolder;
		this.accessFolderId = accessFolderId;
		if(fi == null){
			this.useFi = new FsInfo();
		}else{
			this.useFi = fi;
		}
		
    }
	
	protected Integer doInBackground(Void... params) {
		Integer result = -1;
		BaseHelper apihelper = new GetEntryInfoHelper(isFolder, accessFolderId);
		if (apicfg != null) {
			try {
				GetEntryInfoResponse response = (GetEntryInfoResponse)apihelper.process(apicfg);
				if(response != null && response.getStatus() == 0 && response.getIsInfected() == false){
					useFi.id = Long.toString(accessFolderId);
	            	// The area id string must parse as an integer; otherwise the
	            	// NumberFormatException is caught and the result becomes -1.
	            	useFi.area = Integer.parseInt(apicfg.areaid);
	            	useFi.display = response.getDisplay();
					useFi.parent = response.getParent();
					if(isFolder){
						useFi.entryType = FsInfo.EntryType.Folder;
					}else{
						useFi.entryType = FsInfo.EntryType.File;
					}
					useFi.fsize = response.getFileSize();
	            	useFi.attribute = response.getAttribute();
					useFi.isowner = "";
					// Booleans are stored as "1"/"0" strings; isinfected below is always "0" here
					// because infected entries are rejected above.
					useFi.isbackup = response.getIsBackup() ? "1":"0";
	            	useFi.isinfected = response.getIsInfected() ? "1":"0";
					useFi.isprivacyrisk = response.isPrivacyRisk();
					// Set after display and entryType because the icon is derived from both.
					useFi.icon = useFi.getBrowseRawIcon(useFi.display, useFi.entryType);
					useFi.version = String.valueOf(response.getHeadVersion());
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else{
			result = -1;
		}
		publishProgress(100);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			listener.taskSuccess(TAG, useFi);
		} else {
			listener.taskFail(TAG );
		}
	}
}
