/*
 * Collects DownloadItem entries for whole folder trees and hands the list to the app's download
 * service. With the first constructor, doInBackground takes each folder in infos and walks it
 * through browseFolder, which reads the server listing and appends readable files to dlList and
 * recurses into readable subfolders. The second constructor supplies a ready-made list, and
 * isMultiDw skips the walk. The flags isCancel and isFail are shared between the walk and the UI
 * callbacks: they stop recursion early and decide between handing off the list and showing a
 * failure toast. Progress code 0 opens or refreshes the dialog, and 100 or -1 closes it.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;

public class FolderDownloadProcessTask extends AWSBaseBaseAsynTask {
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	ApiConfig apicfg;
	boolean isMultiDw = false;
	boolean isCancel = false;
	boolean isFail = false;
	List<DownloadItem> dlList;
	String savePath =null;
	private String owner =  null;
	private String privilege =  null;
	FsInfo[] infos;
	/**
	 * A non-zero area makes browseFolder use a ShareDataBrowse target, and it is also the key
	 * passed to getApiCfg for the walk.
	 */
	int area = 0;
	public FolderDownloadProcessTask(Context ctx, int area, ApiConfig apicfg, FsInfo[] infos, String savePath, String owner, String privilege) {
		this.apicfg = apicfg;
		this.area = area;
		this.infos = infos;
		this.ctx = ctx;
		this.savePath = savePath;
		this.dlList = new LinkedList<DownloadItem>();

		task = this;
		this.isMultiDw = false;

		this.owner = owner;
		this.privilege = privilege;
	}

	public FolderDownloadProcessTask(Context ctx, int area, ApiConfig apicfg, LinkedList<DownloadItem> dlList, boolean isMultiDw, String owner, String privilege) {
		this.apicfg = apicfg;
		this.area = area;
		this.ctx = ctx;
		this.savePath = null;
		this.dlList = dlList;
		task = this;
		this.isMultiDw = isMultiDw;

		this.owner = owner;
		this.privilege = privilege;
	}
	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;

		try {
			ApiConfig __apicfg = null;
			try {
				 // Only the config stored under "0" gates the download; if it is missing or
				 // download-and-open is not enabled, the walk is skipped, but onPostExecute still
				 // hands over whatever dlList already holds.
				 __apicfg = ASUSWebstorage.getApiCfg("0");
				
			}catch(Exception e) {

			}
			if(__apicfg==null || __apicfg.enableDownloadAndOpen!=1)
				return rtn;
			

			publishProgress(0);
			if(!isMultiDw) {
				for(int i=0; i<infos.length; i++){
					File folderSavePath = new File(savePath, infos[i].display);
					// Folder names that do not resolve to a direct child of savePath, such as "."
					// or "..", are skipped.
					if(!isDirectChild(folderSavePath))
						continue;
					// browseFolder appends to the list it is given and returns that same list, so
					// the reassignment keeps a single accumulating list.
					dlList = browseFolder(ASUSWebstorage.getApiCfg(String.valueOf(area)), infos[i].id, folderSavePath.getAbsolutePath(), dlList);
				}
			}
		}catch(Exception e) {

		}

		return rtn;
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Setting isCancel makes the walk loop break at its next pass.
		isCancel = true;
		if(_mdialog!=null && _mdialog!=null)
			try{
				_mdialog.dismiss();
			}catch(Exception e){};
	}


	@Override
	protected void onProgressUpdate(Integer... values) {

		try{

			super.onProgressUpdate(values);
			// When ifDialog is false, progress codes neither open nor close a dialog.
			if(!ifDialog)
				return;

			if(values[0]==-1) {
				if(_mdialog!=null)
					_mdialog.dismiss();
			} else
			if(values[0]==100) {
				if(_mdialog!=null)
					_mdialog.dismiss();
			}else {
				// The dialog title is savePath, or "MultiSelectDownload" when there is none;
				// because browseFolder publishes 0 once per folder, later calls only update the
				// message instead of opening more dialogs.
				String dialogMessage = savePath;
				if(_mdialog==null)
				{
					if(savePath==null) {
						dialogMessage = "MultiSelectDownload";
					}
					_mdialog = ProgressDialog.show(ctx, 
							dialogMessage, 
							ctx.getString(R.string.system_in_processing_msg), true,true, new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									// Cancelling the dialog cancels the task with interruption.
									task.cancel(true);
								}
							});
				}else {
					if(savePath==null) {
						
					}
					_mdialog.setMessage(ctx.getString(R.string.system_in_processing_msg));
				}
			}

		} catch(Exception e) {

		}
	}


	@Override
	protected void onPostExecute(Integer result) {
		try{
			// A failed listing sets both isCancel and isFail, so only the failure toast runs and
			// any partly built list is dropped.
			if(!isCancel) {
				onGetAllDownloadList(dlList);
			}else if(isFail)
				AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_download_failed, 1).show();

			publishProgress(100);
		}catch(Exception e){}
	}



	protected void onGetAllDownloadList(List<DownloadItem> dlList) {
		try {
			// When downloadInterface is null, nothing is queued and nothing is reported.
			if(ASUSWebstorage.downloadInterface!=null){
				ASUSWebstorage.downloadInterface.addDownloadItemList(dlList);
				ASUSWebstorage.downloadInterface.startDownload();
			}
		}catch(RemoteException re) {
			re.printStackTrace();
		}
	}


	// Walks the folder tree recursively, queueing every readable file for download.
	private List<DownloadItem> browseFolder(ApiConfig apicfg, String folderId, String savePath, List<DownloadItem> dlList){



		FolderBrowseHandler fbHandler = new FolderBrowseHandler(ctx, apicfg);
		// bto is used only through toString() to name the listing's cache file; a non-zero area
		// replaces it with a shared-data target.
		BrowseToObject bto = new BrowseToObject(apicfg, BrowseToObject.BrowseType.Browse, folderId, new File(savePath).getName(), false, false);
		if(area!=0)
		{
			bto = new BrowseToObject(area, BrowseToObject.BrowseType.ShareDataBrowse, folderId, new File(savePath).getName(), false, true, FsInfo.EntryType.Folder);
		}
		bto.setBrowsePaging(false, 1, 5000);
		
		// The 5000 sets the size of a single listing request; the loop below asks for no further
		// page, so it walks only the entries in fbRtn.
		FolderBrowseReturn fbRtn = fbHandler.getFolderBrowseReturn(folderId, area, 1, 0, false, 5000, 1, false, getSavePath(bto.toString()));
		
		CheckPrivilege cp = null;

		publishProgress(0);
		int i = 0; 

		do{

			if(isCancel || isFail) break;

			if(fbRtn==null){
				isFail = true;
				isCancel = true;
				publishProgress(-1);
				break;
			}


			// i advances on every path, including skipped names, and the loop ends when i reaches
			// the list size or the list is null.
			if(fbRtn.getFsInfos()!=null && i<fbRtn.getFsInfos().size()) {
				FsInfo fsItem = (FsInfo) fbRtn.getFsInfos().get(i);
				 // Files are queued and folders are entered only when CheckPrivilege, built from
				 // the user, the item's contributor, owner and privilege, grants canRead.
				 cp = new CheckPrivilege(apicfg.userid, fsItem.contributor, owner, privilege);
					if(fsItem.entryType == FsInfo.EntryType.File && cp.canRead) {
					if(!isDirectChild(new File(savePath, fsItem.display))) {
						i++;
						continue;
					}
					
					DownloadItem dlItem = new DownloadItem(
							apicfg.userid, 
							apicfg.deviceId, 
							area, 
							Long.valueOf(fsItem.id).longValue(), 
							savePath, 
							fsItem.display, 
							fsItem.fsize, 
							fsItem.fileUploadTime,
							1, 
							1);
					
					dlList.add(dlItem);
				}else if(fsItem.entryType == FsInfo.EntryType.Folder && cp.canRead){
					File saveDir = new File(savePath, fsItem.display);
					// Recursion shares dlList and the flags, so a failure in any subfolder stops
					// every level above it.
					if(isDirectChild(saveDir))
						dlList = browseFolder(apicfg, fsItem.id, saveDir.getAbsolutePath() , dlList);
				}
				i++;
			}else
				break;

		}while(true);

		return dlList;
	}





	/**
	 * Example: a bto string of "abc" maps to abc.xml under the browse cache root.
	 */
	private String getSavePath(String fileName) {
		return (new File(ExternalStorageHandler.getBrowseCacheRoot(), fileName+".xml")).getAbsolutePath();
	}

	/**
	 * Returns true only when the canonical form of the literal parent equals the parent of the
	 * target's canonical form; "savePath/.." fails because canonicalizing moves the target up one
	 * level, and an IOException counts as false.
	 */
	private static boolean isDirectChild(File target) {
		try {
			File parent = target.getParentFile();
			return parent != null && parent.getCanonicalFile().equals(target.getCanonicalFile().getParentFile());
		} catch(IOException e) {
			return false;
		}
	}



}
