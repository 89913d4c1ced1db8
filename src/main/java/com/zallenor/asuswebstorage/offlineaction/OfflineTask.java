/*
 * Runs a background worker that takes queued offline items one at a time, with a 500 ms pause
 * before each. The worker ends when the queue is empty or the running flag is cleared. The STARTAG
 * item loads every stored offline row for the user and starts an async entry lookup for each one;
 * results come back through taskSuccess and taskOtherProblem. Any other item is a file or folder.
 * A file row is inserted or reconciled. A folder is browsed through browseFolder when it is new or
 * its server change sequence has risen. Queue access from the worker, from taskSuccess and from
 * callers shares the queue's own lock.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetChangeSeqResponse;
import net.obmevia.aws.api.helper.FolderGetChangeSeqHelper;

public class OfflineTask implements Runnable, AsyncTaskListener{
	private static String tag = "OfflineTask";
	/**
	 * Marker id: a queued event-0 item with this fsItemId triggers a full rescan of the stored
	 * offline list.
	 */
	public static String STARTAG = "startag";
	private Thread thread;
	private Context context;
	private File offlineRoot;
	private ApiConfig apicfg;

	private ArrayList<OfflineItem> infos;

	/**
	 * FIFO work queue, filled by callers, browseFolder and taskSuccess; every access synchronizes
	 * on the list itself.
	 */
	private ArrayList<OfflineItem> taskEntryIdList;

	/**
	 * Volatile, so a stop() from another thread is seen by the loop and by the per-child check in
	 * browseFolder.
	 */
	volatile boolean isRunning;

	private int nowPosition;

	private String exeEntryId;

	public OfflineTask(Context context, ApiConfig config) {
		this.context = context;
		this.apicfg = config;

		taskEntryIdList = new ArrayList<OfflineItem>();
		isRunning = false;
		exeEntryId = null;
	}
	
	public void updateApiConfig(ApiConfig config){
		this.apicfg = config;
	}
	
	/**
	 * The offline root is resolved before the thread starts. If that throws, the exception is
	 * swallowed, no thread starts and the flag is left unchanged. Each call starts a new thread
	 * over the same queue.
	 */
	public void start() {

		try {
			
			offlineRoot = new File(ExternalStorageHandler.getMyOfflineRoot(context));
			
			isRunning = true;
			thread = new Thread(this);
			thread.start();

		} catch (Exception ex) {
			
		}
	}

	/**
	 * Only clears the flag. The loop stops at its next check, after the current item, while
	 * browseFolder checks before each child.
	 */
	public void stop() {
		isRunning = false;
		Log.e(tag, "is running: " + isRunning);
	}

	@Override
	public void run() {

		while (isRunning) {
			try {
				// An interrupt only cuts this pause short; the loop goes on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			OfflineItem tempItem;
			// The list is filled from other threads and from taskSuccess, so every access
			// holds its lock.
			synchronized (taskEntryIdList) {
				// An empty queue ends the thread without touching isRunning, so items added later
				// wait until start is called again.
				if (taskEntryIdList.isEmpty()) {
					break;
				}

				tempItem = taskEntryIdList.remove(0);

				for(int i=0 ; i< taskEntryIdList.size() ; i++){
					if(taskEntryIdList.get(i).fsItemId.equals(tempItem.fsItemId)){
					}
				}
			}
			
			
			// only event type 0 is handled; other events are skipped
			switch (tempItem.eventType) {
				case 0:
					if (tempItem.fsItemId.equals(STARTAG)) {// start offline task
						
						exeEntryId = STARTAG;
						
						infos =  OfflineFileListHelper.getAllOfflineList(context, apicfg.userid);
						
						if (infos != null) {

							for (int i = 0; i < infos.size(); i++) {
								nowPosition = i;
								// One async lookup per stored row: a type greater than 0 is passed
								// as true, and the id is parsed as a long. A non-numeric id throws
								// out of run and ends the thread. Results arrive later in
								// taskSuccess or taskOtherProblem, because this object is the
								// listener.
								GetEntryInfoTask getInfo = new GetEntryInfoTask(
										context, apicfg,
										(infos.get(i).type > 0 ? true : false),
										Long.parseLong(infos.get(i).fsItemId));
								getInfo.setAsyncTaskInterface(this);
								getInfo.execute(null, (Void[]) null);
							}
						}
						else{
							//無資料進行異常判斷
							if (ASUSWebstorage.getAccSetting(apicfg.userid)==null) {
								// With no stored rows and no account setting, the thread ends
								// here; with a setting, the loop moves on to the next item.
								return;
							}
							
						}

					} else {
						exeEntryId = tempItem.fsItemId;

						// Rebuilds an FsInfo from the queued row so the same DB helpers as for
						// browse results apply. The "1" flags become booleans, isMarked 1 means
						// starred, and the stored modify time goes into the creation-time
						// attribute that existFileOfflineAction compares.
						FsInfo info = new FsInfo();
						info.attribute = new Attribute();
						info.id = tempItem.fsItemId;
						info.display = tempItem.itemName;
						info.entryType = FsInfo.EntryType.getType(tempItem.type);
						info.attribute.setCreationtime(Long
								.toString(tempItem.modifyTime));
						info.isorigdeleted = Integer
								.toString(tempItem.isOriginalDeleted);
						info.isStarred = (tempItem.isMarked == 1) ? true : false;
						info.isbackup = Integer.toString(tempItem.isBackup);
						info.ispublic = Integer.toString(tempItem.isPublic);
						info.isgroupaware = tempItem.isGroupaware;
						info.localFilePath = tempItem.path;
						info.fsize = ExternalStorageHandler.getOfflineFileSize(tempItem.path);
						info.isinfected = tempItem.isinfected.equals("1") ? true : false;
						info.isprivacyrisk = tempItem.isprivacyrisk.equals("1") ? true : false;
						info.isprivacysuspect = tempItem.isprivacysuspect.equals("1") ? true : false;
						if (tempItem.type == FsInfo.EntryType.File.getInt()) {
							boolean isOfflineItemExist = OfflineFileListHelper
									.isOfflineItemExist(context, tempItem.fsItemId);

							// A known file is reconciled against its row; an unknown one is
							// inserted with change sequence -1.
							if (isOfflineItemExist) {
								existFileOfflineAction(context, info, tempItem.parent ,info.fsize);
							} else {
								try {
									insertOfflineItemToDB(context, info, tempItem.parent, -1);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						} else if (tempItem.type == FsInfo.EntryType.Folder.getInt()) {
							try {
								// For a folder, the server change sequence decides the work. A new
								// folder is stored with that sequence and browsed. A known folder
								// is re-browsed only when the server value is larger: stored 5 and
								// server 7 updates to 7 and browses, while server 5 does nothing.
								// Failures are logged.
								FolderGetChangeSeqHelper helper = new FolderGetChangeSeqHelper(
										tempItem.fsItemId,
										tempItem.isGroupaware);
								GetChangeSeqResponse resq = (GetChangeSeqResponse) helper
										.process(apicfg);

								boolean isExist = OfflineFileListHelper
									.isOfflineItemExist(context, tempItem.fsItemId);
								if (!isExist) {
									insertOfflineItemToDB(context, info, tempItem.parent,
											Integer.parseInt(resq.getChangeSeq()));

									browseFolder(apicfg, info,
											new LinkedList<FsInfo>());
								} else {
									OfflineItem resultItem = OfflineFileListHelper
											.getExistOfflineItem(context,
													tempItem.fsItemId);
									if (Integer.parseInt(resq.getChangeSeq()) > resultItem.chgseq){
										OfflineFileListHelper
											.updateChangeSeq(
													context,
													tempItem.fsItemId,
													Integer.parseInt(resq
															.getChangeSeq()));
									
										browseFolder(apicfg, info, new LinkedList<FsInfo>());
									}
								}

							} catch (Exception ex) {
								Log.e("Offline Exception", ex.getMessage());
							}
						}
					}
					break;

			}// end switch

		}
	}

	/**
	 * Safe from any thread, but it only enqueues; it does not start the worker.
	 */
	public void addTaskEntryIdList(OfflineItem item) {
		synchronized (taskEntryIdList) {
			this.taskEntryIdList.add(item);
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Fetches the children of info.id in one request of up to 5000 entries. Only status 0 with a
	 * non-null list is processed. That list is first handed to
	 * OfflineTaskExtAct.offlineItemIsDelActByParent. Then each child is handled, and the result
	 * list passes through the recursion and is returned.
	 */
	private List<FsInfo> browseFolder(ApiConfig config, FsInfo info,
			List<FsInfo> result) {
		FsInfo info2 = null;
		FolderBrowseReturn ret;
		FolderBrowseHandler handler = new FolderBrowseHandler(context, config);
		BrowseToObject go = new BrowseToObject(config,
				BrowseToObject.BrowseType.Browse, info.id, info.display, false, false);
		go.setBrowsePaging(false, 1, 5000);

		ret = handler.getFolderBrowseReturn(info.id, 0, 1, 0, false,
				5000, 1, true);

		if (ret != null) {
			if (ret.getStatus() == 0) {
				if (ret.getFsInfos() != null) {
					
					OfflineTaskExtAct.offlineItemIsDelActByParent(context, config, info.id, ret.getFsInfos());

					for (int i = 0; i < ret.getFsInfos().size(); i++) {

						// Checked per child, so stop() cuts a long folder short.
						if(!isRunning){
							Log.e(tag, "break!!!");
							return result;
						}
						info2 = ret.getFsInfos().get(i);
						if (info2.entryType == FsInfo.EntryType.File) {
							boolean isOfflineItemExist = OfflineFileListHelper
									.isOfflineItemExist(context, info2.id);

							// A known file is reconciled and then queued again as a full
							// OfflineItem, so the worker loop processes it as a single file later.
							if (isOfflineItemExist) {
								existFileOfflineAction(context, info2, info.id,  info2.fsize);

								int isStarred = info2.isStarred ? 1 : 0;

								// A missing offline root aborts the whole browse of this folder,
								// not just this child.
								if (!offlineRoot.exists()) {
									return result;
								}

								String tempPath = offlineRoot.getAbsolutePath()+ "/star_tag_offline"
										+ File.separator
										+ info2.id
										+ File.separator;

								OfflineItem item;

								try {
									if (info2.attribute.getCreationtime() == null)
										info2.attribute
												.setCreationtime(Long
														.toString(System
																.currentTimeMillis()));

									// An isowner of "1" or "" makes the user the owner; any other
									// value leaves ownerId null. ownerType applies the same rule
									// to give 1 or 0.
									String ownerId = (info2.isowner.equals("1") ? config.userid
											: null);
									if (ownerId == null
											&& info2.isowner.length() == 0) {
										ownerId = config.userid;
									}										
									
									// With the privacy alarm enabled (value 1), a file flagged
									// infected, privacy risk or privacy suspect is not queued.
									if(info2.isinfected || info2.isprivacyrisk || info2.isprivacysuspect){
										if(config.enablePrivacyRiskAlarm == 1){
											//防毒功能有開啟
											continue;//有中毒或風險不要下載									
										}																	
									}
									
									
									item = new OfflineItem(
											info2.id,
											config.userid,
											config.deviceId,
											info2.display,
											tempPath,
											info.id,
											info2.entryType.getInt(),
											Long.parseLong(info2.attribute
													.getCreationtime()),
											Integer.parseInt(info2.isorigdeleted),
											isStarred,
											Integer.parseInt(info2.isbackup),
											FileUtil.getOfflineFileType(
													info2.display).value(),
											System.currentTimeMillis(),
											0,
											Integer.parseInt(info2.ispublic),
											info2.isgroupaware,
											ownerType(info2),
											ownerId,
											info2.contributor,
											0,//mobile_file_id
											info2.isinfected ? ("1"):("0"),
											info2.isprivacyrisk ? ("1"):("0"),
											info2.isprivacysuspect ? ("1"):("0"),
											info2.fsize, info2.version);
									
									
									
									synchronized (taskEntryIdList) {
										taskEntryIdList.add(item);
									}
								} catch (Exception ex) {
									// A parse failure here (creation time, isorigdeleted, isbackup
									// or ispublic) skips only this child.
									continue;
								}

							} else {
								// A new file is inserted with change sequence -1 unless it is
								// flagged while the alarm is on. It is not queued here.
								if (offlineRoot.exists() && isRunning) {
									String tempPath = offlineRoot.getAbsolutePath()+"/star_tag_offline/"+info2.id+"/";
									
									if((info2.isinfected || info2.isprivacyrisk || info2.isprivacysuspect) && config.enablePrivacyRiskAlarm == 1){
										//不下載中毒或有風險的檔案
									}
									else{										
										OfflineFileListHelper.insertOfflineItem(
												context,
												info2,
												config.userid,
												config.deviceId,
												info.id,
												tempPath,
												FileUtil.getOfflineFileType(info2.display).value(),
												System.currentTimeMillis(),
												-1);
									}
																														
										
								}
								
							}
						}
						// 如果是資料夾,還要recursive 下去資料夾找資料
						else if (info2.entryType == FsInfo.EntryType.Folder) {
							try {
								
								FolderGetChangeSeqHelper helper;

								// A folder owned by the user uses its own group-aware flag; anyone
								// else's uses 1. The recursion shares the result list and the same
								// change-sequence rule as the worker loop.
								if(info2.owner.equals(config.userid)){
									helper = new FolderGetChangeSeqHelper(info2.id,
											info2.isgroupaware);	
								}
								else{
									helper = new FolderGetChangeSeqHelper(info2.id, 1);
								}

								GetChangeSeqResponse resq = (GetChangeSeqResponse) helper
										.process(config);

								boolean isExist = OfflineFileListHelper
										.isOfflineItemExist(context, info2.id);
								if (!isExist) {
									insertOfflineItemToDB(this.context, info2, info.id,
											Integer.parseInt(resq.getChangeSeq()));									
									browseFolder(config, info2, result);
								} else {
									OfflineItem resultItem = OfflineFileListHelper
											.getExistOfflineItem(context,
													info2.id);
									if (Integer.parseInt(resq.getChangeSeq()) > resultItem.chgseq){
										OfflineFileListHelper
											.updateChangeSeq(context, info2.id,
													Integer.parseInt(resq
															.getChangeSeq()));
									
										browseFolder(config, info2, result);
									}
								}

							} catch (Exception ex) {
								Log.e("Offline Exception", ex.getMessage());
							}
						}

					}
				}
			}
		}
		return result;
	}

	/**
	 * The row is left alone only when the modify time, the local file size and the name all match.
	 * For example, the same time and size with a new name triggers an update. A missing row or an
	 * unparsable time is caught and logged.
	 */
	private void existFileOfflineAction(Context context, FsInfo info, String parentId, long fileSize) {

		OfflineItem item = OfflineFileListHelper.getExistOfflineItem(context,
				info.id);

		try {

			if (item.modifyTime == Long.parseLong(info.attribute
					.getCreationtime())) {
				
				if( ExternalStorageHandler.getOfflineFileSize(item.path)  == fileSize){
					if (item.itemName
							.equals(info.display)) {
						return;
					} else {
						// rename status
						updateOfflineItemToDB(context, info, parentId);
					}
				}
				else{
					//慎重起見 檔案不同 重新下載
					updateOfflineItemToDB(context, info, parentId);
				}
								

			} else {
				// 時間不同表示有修改過要重新update db
				updateOfflineItemToDB(context, info, parentId);

			}
		} catch (Exception ex) {
			Log.e(tag, "offline update exception.");
		}

	}

	/**
	 * Does nothing when the offline root is gone. Otherwise the row gets the path
	 * <root>/star_tag_offline/<id>/ and the current time.
	 */
	private void updateOfflineItemToDB(Context context, FsInfo info, String parentId) {
		if (offlineRoot.exists()) {

			String tempPath = offlineRoot.getAbsolutePath()
					+ "/star_tag_offline/" + info.id + "/";
			OfflineFileListHelper.updateOfflineItem(
					context,
					info,
					apicfg.userid,
					apicfg.deviceId,
					parentId,
					tempPath,
					FileUtil.getOfflineFileType(info.display).value(),
					System.currentTimeMillis());
		}
	}

	/**
	 * Files pass -1 as changeSeq and folders pass the server sequence. Nothing is inserted when
	 * the offline root is gone.
	 */
	private void insertOfflineItemToDB(Context context, FsInfo info, String parentId,
			int changeSeq) {
		if (offlineRoot.exists()) {

			String tempPath = offlineRoot.getAbsolutePath()
					+ "/star_tag_offline/" + info.id + "/";

			OfflineFileListHelper.insertOfflineItem(context, info,
					apicfg.userid, apicfg.deviceId, parentId, tempPath,
					FileUtil.getOfflineFileType(info.display).value(),
					System.currentTimeMillis(), changeSeq);
		}
	}

	private int ownerType(FsInfo info) {
		int ownerType = 0;

		if (info.isowner.equals("1") || info.isowner.length() == 0) {
			ownerType = 1;
		}
		return ownerType;
	}

	@Override
	public void taskSuccess(Object tag, Object result) {

		FsInfo info = (FsInfo) result;
		OfflineItem temp = OfflineFileListHelper.getExistOfflineItem(context,
				info.id);
		if (temp == null) {
			return;
		}
		boolean isUpdate = false;

		if (!temp.itemName.equals(info.display)) {
			temp.itemName = info.display;
			isUpdate = false;
		} else {
			isUpdate = true;
		}

		if (!temp.parent.equals(info.parent)) {
			temp.parent = info.parent;
			isUpdate = false;
		}

		if (info.attribute.getCreationtime() != null
				&& !info.attribute.getCreationtime().equals("")) {
			if (temp.modifyTime != Long.parseLong(info.attribute
					.getCreationtime())) {
				temp.modifyTime = Long
						.parseLong(info.attribute.getCreationtime());
				isUpdate = false;
			}
		}

		if (info.attribute.getLastaccesstime() != null
				&& !info.attribute.getLastaccesstime().equals("")) {
			if (temp.lastUpdateTime != Long.parseLong(info.attribute
					.getLastaccesstime())) {
				temp.lastUpdateTime = Long.parseLong(info.attribute
						.getLastaccesstime());
				isUpdate = false;
			}
		}

		// isbackup is parsed without a null or empty check, so such a value throws out of this
		// callback.
		if (temp.isBackup != Integer.parseInt(info.isbackup)) {
			temp.isBackup = Integer.parseInt(info.isbackup);
			isUpdate = false;
		}

		if (info.isorigdeleted != null && !info.isorigdeleted.equals("")) {
			if (temp.isOriginalDeleted != Integer.parseInt(info.isorigdeleted)) {
				temp.isOriginalDeleted = Integer.parseInt(info.isorigdeleted);
				isUpdate = false;
			}
		}

		if (info.ispublic != null && !info.ispublic.equals("")) {
			if (temp.isPublic != Integer.parseInt(info.ispublic)) {
				temp.isPublic = Integer.parseInt(info.ispublic);
				isUpdate = false;
			}
		}
		
		// Checked under the possibly renamed name. A size mismatch deletes the stale copy, for
		// example 1024 bytes local against 2048 on the server.
		File localFile = new File(temp.path, temp.itemName);
		if(localFile.exists()){
			if(info.fsize != localFile.length()){
				localFile.delete();
				isUpdate = false;
			}
		} else {
			isUpdate = false;
		}

		if (!isUpdate) {
			temp.downloadStatus = 0;
			OfflineFileListHelper.updateOfflineItem(context, temp);

			synchronized (taskEntryIdList) {
				this.taskEntryIdList.add(temp);
			}
			isRunning = false;
			if (ASUSWebstorage.offlineInterface != null) {
				try {
					ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void taskFail(Object result) {

	}

	@Override
	public void taskOtherProblem(Object result, Object tag) {
		// The result is cast to String and the tag to Long, the item id. Only an error containing
		// "219" removes the local copy and the row; any other error is ignored.
		String error = (String) result;
		String fsItemId = String.valueOf(((Long) tag).longValue());
		//判斷是否是不存在
		if(error.contains("219")){
			OfflineItem item = OfflineFileListHelper.getExistOfflineItem(context, fsItemId);
			if(item != null){
				File offlineFile = new File(item.path,item.itemName);
				if(offlineFile.exists()){
					offlineFile.delete();
				}
				OfflineFileListHelper.deleteOfflineItem(context, item.fsItemId);
			}
			
		}
	}

	private String getPrivateCloudPath(){
		String filePath = "";
		return filePath;
	}
	
}
