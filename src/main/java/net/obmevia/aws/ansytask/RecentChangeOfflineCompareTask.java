/*
 * Builds, in the background, the list of recent-change files to fetch for offline use. It compares
 * the server listing given to the constructor with the files already in the recent-change offline
 * folder. doInBackground checks the global offline settings and lists the local folder through
 * getFileList. It then filters each entry with canFileOffline and a name and size match, and turns
 * each remaining entry into a DownloadItem. Progress value 0 opens an indeterminate dialog and 100
 * closes it, and onPostExecute here does nothing with the list.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask3;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;

public class RecentChangeOfflineCompareTask extends
		AWSBaseBaseAsynTask3 {

	ProgressDialog _mdialog;
	FolderRemoveResponse response = null;
	AsyncTask task = this;
	public Context ctx;
	List<FsInfo> fsInfos;

	public RecentChangeOfflineCompareTask(Context ctx, List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
		this.ctx = ctx;
	}

	@Override
	protected List<DownloadItem> doInBackground(Void... arg0) {
		List<DownloadItem> needToDownloadList = null;
		try {
			// Work happens only when offline mode is allowed and the stored offline-root string
			// contains the recent-change id as text. Otherwise the method returns null without
			// showing a dialog.
			if (ASUSWebstorage.offlineObj.canOffline) {
				if (fsInfos != null
						&& ASUSWebstorage.accSetting.offlineRootStr!=null
						&& ASUSWebstorage.accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb))>-1) {
					publishProgress(0);
					File recentChangeDirectory = new File(
							ExternalStorageHandler.getRecentChangeOfflineRoot());
					// A freshly created folder lists nothing, so getFileList returns null and
					// every eligible entry is then queued.
					if (!recentChangeDirectory.exists()) {
						recentChangeDirectory.mkdirs();
					}
					Iterator<FsInfo> itms = fsInfos.iterator();
					Map<String, File> savedFileList = getFileList(recentChangeDirectory);
					String savePath = recentChangeDirectory.getAbsolutePath();
					while (itms.hasNext()) {
						FsInfo ei =itms.next();
						// download files that are missing locally or whose size differs
						if (canFileOffline(ei) && 
								(savedFileList==null ||
								    (!savedFileList.containsKey(ei.display)) || 
								    	(savedFileList.containsKey(ei.display) && savedFileList.get(ei.display).length()!=ei.fsize)
								    )) {
							// Example: a local copy of 1000 bytes for a 1024-byte entry fails the
							// length test and is queued again, while an equal-length copy is
							// skipped. The list is created on the first match, so null comes back
							// when nothing is missing.
							if (needToDownloadList == null)
								needToDownloadList = new ArrayList<DownloadItem>();
							// Each item takes its user and device ids from the config stored under
							// "0". An exception here, such as a non-numeric id in Long.valueOf,
							// drops only that entry and the loop goes on.
							try {
								ApiConfig apicfg = ASUSWebstorage
										.getApiCfg("0");
								DownloadItem di = new DownloadItem();
								di.fileid = Long.valueOf(ei.id);
								di.userid = apicfg.userid;
								di.homeid = apicfg.deviceId;
								di.autoRename = 0;
								di.filename = ei.display;
								di.size = ei.fsize;
								di.savepath = savePath;
								di.fileuploadtime = ei.fileUploadTime;
								needToDownloadList.add(di);
							} catch (Exception e) {
							}
						}
					}
					
					// Reached only when no exception left the loop; it closes the dialog opened at
					// 0.
					publishProgress(100);
				}
			}
		} catch (Exception e) {

		}
		return needToDownloadList;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null)
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Value 0 opens an indeterminate, cancelable dialog; any other value dismisses it if one
		// was opened.
		if (values[0].intValue() == 0) {
			try {
				_mdialog = ProgressDialog.show(
						ctx,
						ctx.getString(Res.string.app_name),
						ctx.getString(Res.string.dialog_set_apply), true,
						true);
			} catch (Exception e) {
			}
		} else {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
		}
	}

	@Override
	protected void onPostExecute(List<DownloadItem> needToDownloadList) {
		
	}
	
	/**
	 * Maps each entry name in the folder to its File, skipping the ".nomedia" marker. It returns
	 * null for a non-directory or for a folder holding nothing else, which the caller reads as no
	 * saved files.
	 */
	private Map<String , File> getFileList(File dirPath) {
		Map<String , File> md = null;
		if (dirPath.isDirectory()) {
			String files[] = dirPath.list();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].equals(".nomedia")) {
					if (md == null)
						md = new HashMap<String , File>();
					md.put(files[i], new File(dirPath, files[i]));
				}
			}
		}
		return md;
	}

	/**
	 * Accepts a file of at most 31457280 bytes (30 × 1024 × 1024, so a file of exactly that size
	 * still passes). The account filter must also be blank or contain the file's filter number as
	 * a substring: filter "1,3" with number 3 passes. Null account settings reject every file.
	 */
	private boolean canFileOffline(FsInfo fi) {
		boolean rtn = false;
		// files larger than 30 MB are not kept offline
		if (fi.fsize <= 31457280L) {
			if (ASUSWebstorage.accSetting != null
					) {
				if (ASUSWebstorage.accSetting.filefilter == null
						|| ASUSWebstorage.accSetting.filefilter.trim().length() == 0)// 不分種類
					rtn = true;
				else if (ASUSWebstorage.accSetting.filefilter.indexOf(String
						.valueOf(ASUSWebstorage.getFileFilterNo(fi))) > -1)// 有包含在過濾器列表中
					rtn = true;
			}
		}
		return rtn;
	}

}
