/*
 * Loads one page of folder or listing entries for the browse request in a BrowseToObject on a
 * background thread, and delivers the result as a BrowseVo through overridable callbacks.
 * doInBackground picks an API config, resolves root folder ids, and fetches a FolderBrowseReturn
 * from the server or from an XML cache file, depending on the browse type and the cache-first
 * flag. It reduces the outcome to the integer status field. onPostExecute then branches on that
 * status: it merges the entries into fsInfos, adding date separators and a "more" marker where
 * they apply, or it routes to one of the failure callbacks.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;
import com.zallenor.asuswebstorage.vo.BrowseVo;
import com.zallenor.asuswebstorage.vo.BrowseVo.BrowseStatus;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;

public class BrowseToTask extends BaseAsyncTask {

	public final static String TAG = BrowseToTask.class.getSimpleName();

	/**
	 * End of the current day, computed once in every constructor; ages of recent-change entries
	 * are measured back from this instant.
	 */
	private Date nowDate;

	/**
	 * Result object handed to onSuccessRtn or onFailRtn; doInBackground fills in its folder id,
	 * name and page, and onPostExecute fills in everything else.
	 */
	private BrowseVo bv = new BrowseVo(BrowseToObject.BrowseType.Browse);

	/**
	 * Raw fetch result written by doInBackground and read by onPostExecute; it stays null when no
	 * source answered.
	 */
	private FolderBrowseReturn fbRtn;

	private BrowseToObject bto;

	private FolderBrowseHandler fbHandler;

	/**
	 * Accumulated entries shown so far; for pages after the first, new entries are appended to
	 * this list instead of a fresh one.
	 */
	private List<FsInfo> fsInfos;

	private String owner;

	private String privilege;

	/**
	 * Set in the background when the shared folder named by the share code was saved, or already
	 * counted as saved, into the share collection folder.
	 */
	public boolean saveSharedSuccess = false;

	private String clientSet;

	private boolean isDialog;
	
	/**
	 * When true, the XML cache is read before the server; otherwise the server is tried first and
	 * the cache is the fallback.
	 */
	private boolean browseCacheFirst = false;
	
	private boolean isgroupware = false;

	/**
	 * Bucket of the last date separator inserted for recent changes: 0 today, 1 yesterday, 2 week,
	 * 3 month, 4 older; -1 until one is set.
	 */
	public int dateSeperate = -1;

	/**
	 * Each constructor stores the request and sets nowDate; only the owner/privilege constructor
	 * without flags turns on the progress dialog through usedDialog.
	 */
	public BrowseToTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos) {
		this.context = context;
		usedDialog = false;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
	}
	
	public BrowseToTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst) {
		this.context = context;
		usedDialog = false;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;

	}

	public BrowseToTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos, String owner, String privilege) {
		this.context = context;
		usedDialog = true;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.owner = owner;
		this.privilege = privilege;
	}
	
	public BrowseToTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos,boolean browseCacheFirst, String owner, String privilege) {
		this.context = context;
		usedDialog = false;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
		this.owner = owner;
		this.privilege = privilege;
	}

	public BrowseToTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst,boolean isgroupware) {
		this.context = context;
		usedDialog = false;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
		this.isgroupware = isgroupware;
	}
	
	/**
	 * Delegates to the cache/groupware constructor, then keeps clientSet, which is only passed to
	 * getCollaborationInfos for CollDataBrowse.
	 */
	public BrowseToTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst,boolean isgroupware, String clientSet) {
		this(context, bto, fsInfos, browseCacheFirst,isgroupware);
		this.clientSet = clientSet;
	}

	public BrowseToTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos, boolean browseCacheFirst,boolean isgroupware, String owner, String privilege) {
		this.context = context;
		usedDialog = false;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
		this.isgroupware = isgroupware;
		this.owner = owner;
		this.privilege = privilege;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// Progress value 0 makes onProgressUpdate show the cancellable progress dialog when
		// usedDialog is set.
		publishProgress(0);

		try {
			// Status 2 is reported to onNullInput by onPostExecute.
			if (bto == null) {
				status = 2;
				return null;
			}

			ApiConfig apicfg;
			try {
				apicfg = bto.getApicfg();
			} catch (Exception e) {
				status = 0;
				return null;
			}

			try {
				// With no config on the request, the area's config is used when the area is
				// positive, and area "0" otherwise.
				if (apicfg == null) {
					if (bto.getArea() > 0) {
						bto.setApicfg(ASUSWebstorage.getApiCfg(String.valueOf(bto.getArea())));
					} else {
						bto.setApicfg(ASUSWebstorage.getApiCfg("0"));
					}
				}
				fbHandler = new FolderBrowseHandler(context, bto.getApicfg(), owner, privilege);
				bv.setBrowsePage(bto.getBrowsePage());
				apiConfig = bto.getApicfg();
				if (bto.getBrowseType() == BrowseToObject.BrowseType.Browse) {
					// Root aliases are normalised so later calls always see "0" for collections
					// and "-3" for backups; backups are marked read-only and the other roots
					// writable.
					if (bto.getBrowseId() != null && bto.getBrowseId().length() > 0) {
						if (bto.getBrowseId().equals("0") || bto.getBrowseId().equals("system." + apiConfig.packageDisplay + ".home.root")) {
							String collstr = context.getString(R.string.navigate_root_my_collections);
							bto.setBrowseId("0");
							bv.setBrowseFolderId("0");
							bv.setBrowseFolderName(collstr);
							bto.setBackup(false);
							bto.setReadOnly(false);
						} else if (bto.getBrowseId().equals("-3") || bto.getBrowseId().equals("system.backup.root")) {
							String backstr = context.getString(R.string.navigate_root_my_backups);
							bto.setBrowseId("-3");
							bv.setBrowseFolderId("-3");
							bv.setBrowseFolderName(backstr);
							bto.setBackup(true);
							bto.setReadOnly(true);
						} else if (apiConfig != null && (apiConfig.MySyncFolderId != null) && (apiConfig.MySyncFolderId.equals(bto.getBrowseId()))) {
							bv.setBrowseFolderId(bto.getBrowseId());
							bv.setBrowseFolderName(context.getString(R.string.navigate_root_my_syncfolder));
							bto.setBackup(false);
							bto.setReadOnly(false);
						} else {
							bv.setBrowseFolderId(bto.getBrowseId());
							bv.setBrowseFolderName(bto.getBrowseName());
						}
					}
					// Cache-first path: read the cache file for this request, and go to the server
					// only when the cache gives nothing or a non-zero status.
					if(browseCacheFirst){
						// The folder picker with no browse id starts at the sync folder, whose id
						// is fetched, stored on the config and saved before the cache lookup uses
						// it.
						if(context instanceof TargetFolderSelectActivity){
							Log.i("201408","here");
							if (!(bto.getBrowseId() != null && bto.getBrowseId().length() > 0 && !bto.getBrowseId().equals(""))) {
								GetMySyncFolderHelper gmsfh = new GetMySyncFolderHelper();
								GetMySyncFolderResponse gmsfr = (GetMySyncFolderResponse) gmsfh.process(apiConfig);
								apiConfig.MySyncFolderId = gmsfr.getId();
								bto.setBrowseId(apiConfig.MySyncFolderId );
								bv.setBrowseFolderId(apiConfig.MySyncFolderId);
								AwsConfigHelper.saveConfig(context, apiConfig); 
							}
						}
						fbRtn = fbHandler.getOffLineFolderBrowseReturn(bto.getBrowseId(), bto.getSortBy().getInt(), bto.getSortDirection().getInt(),
								bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), false, getSavePath(bto.toString()));
						if(fbRtn == null || fbRtn.getStatus() != 0){
							fbRtn = fbHandler.getFolderBrowseReturn(bto.getBrowseId(), 0, bto.getSortBy().getInt(), bto.getSortDirection().getInt(),
									bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), false, getSavePath(bto.toString()));
							// Neither source answered, so the task reports status -10, a
							// connection failure.
							if(fbRtn == null){
								status = -10;
								return null;
							}
						}
					}else{
						fbRtn = fbHandler.getFolderBrowseReturn(bto.getBrowseId(), 0, bto.getSortBy().getInt(), bto.getSortDirection().getInt(),
								bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), false, getSavePath(bto.toString()));
						// Server-first path: a null online result falls back to the cached copy.
						if(fbRtn == null){
							FolderBrowseReturn offlineRtn = fbHandler.getOffLineFolderBrowseReturn(bto.getBrowseId(), bto.getSortBy().getInt(), bto.getSortDirection().getInt(),
									bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), false, getSavePath(bto.toString()));
							if(offlineRtn == null){
								//沒網路連線
								status = -10;
								return null;
							}else{
								// A cached result with a non-zero status is dropped along with the
								// cached entries for this folder; fbRtn stays null, so the request
								// ends with status 0.
								if (offlineRtn.getStatus() != 0) {
									bv.setCachData(false);
									ASUSWebstorage.delFolderCacheStartWithName(apiConfig.userid,bto.getBrowseType(),bto.getBrowseId());
								}else{
									fbRtn = offlineRtn;
									bv.setCachData(true);
								}
							}
						}
					}
				} else if (bto.getBrowseType() == BrowseToObject.BrowseType.AllShares) {
					bv.setBrowseFolderName(context.getString(R.string.home_all_shares));
					fbRtn = fbHandler.getSharedEntries(0, 1, 100, "");
				} else if (bto.getBrowseType() == BrowseToObject.BrowseType.ShareCollection) {
					bv.setBrowseFolderName(context.getString(R.string.saved_share));
					// With a share collection folder present, the list is fetched and status 1 is
					// set directly, skipping the status checks below; without one, fbRtn stays
					// null and the request ends as a general failure.
					if (AWSUtil.getShareCollectionFolder(context) > 0) {
						fbRtn = fbHandler.getShareCollectionList(false);
						status = 1;
						return null;
					}
				} else if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
					bv.setBrowseFolderName(context.getString(R.string.home_recent_changes));
					// Recent changes fetches 20 entries of page 1, falls back to the offline copy,
					// and reports -10 only when that is also null and there is no internet;
					// otherwise a null result becomes status 0.
					fbRtn = fbHandler.getRecentChanges(20, 1, false,getSavePath(bto.toString()));
					if(fbRtn == null){
						fbRtn = fbHandler.getOfflineRecentChanges(20, 1, false,getSavePath(bto.toString()));
						if(fbRtn == null){
							if (!ASUSWebstorage.haveInternet()) {
								// 沒網路連線
								status = -10;
								return null;
							}
						}
					}
				} else if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentUpload) {
					bv.setBrowseFolderName(context.getString(R.string.home_recent_uploads));
					fbRtn = fbHandler.getRecentUploads(20, 1);
				} else if (bto.getBrowseType() == BrowseToObject.BrowseType.ShareDataBrowse) {
					// The browse id must parse as a long here; a non-numeric id throws and is
					// caught below as status 0.
					fbRtn = fbHandler.getSharedBrowseReturn(isgroupware,Long.parseLong(bto.getBrowseId()), bto.getArea(), bto.getEntryType(), bto
							.getSortBy().getInt(), bto.getSortDirection().getInt(), bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), false,getSavePath(bto.toString()));
					if (fbRtn != null && fbRtn.getStatus() == 0) {
						bv.setBrowseFolderId(bto.getBrowseId());
						// A caller-supplied name wins; a blank or null name falls back to the
						// share's saved string from the response.
						if (bto != null && bto.getBrowseName() != null && bto.getBrowseName().trim().length() > 0) {
							bv.setBrowseFolderName(bto.getBrowseName());
						} else {
							bv.setBrowseFolderName(fbRtn.getShareSavedStr());
						}

						Attribute attribute = new Attribute();
						// All three timestamps are the current time in whole seconds, for example
						// 1700000000123 ms becomes "1700000000".
						String datestr = String.valueOf(new Date().getTime() / 1000);
						attribute.setCreationtime(datestr);
						attribute.setLastaccesstime(datestr);
						attribute.setLastwritetime(datestr);
						attribute.setxMachinename("android");

						// Saving a share creates a folder under the share collection folder named
						// "<share code>:<saved string>" with the area "0" config; response status
						// 0 or 214, or an APIException with status 60, count as saved.
						if (bto.getNeedToSaveShareCode() != null) {
							ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
							long tempfolder = AWSUtil.getShareCollectionFolder(context);
							if (tempfolder > 0) {
								FolderCreateHelper fch = new FolderCreateHelper(String.valueOf(tempfolder), bto.getNeedToSaveShareCode() + ":" + fbRtn.getShareSavedStr(),
										attribute, false);
								FolderCreateResponse fcr;
								try {
									fcr = (FolderCreateResponse) fch.process(apiCfg);
									if (fcr.getStatus() == 0 || fcr.getStatus() == 214) {
										saveSharedSuccess = true;
									}
								} catch (APIException e) {
									if (e.status == 60) {
										saveSharedSuccess = true;
									} else if (ASUSWebstorage.DEBUG) {
										Log.d(getClass().getName(), e.getMessage());
									}
								}
							}
						}
					}
				} else if (bto.getBrowseType() == BrowseToObject.BrowseType.CollDataBrowse) {
					bv.setBrowseFolderName(context.getString(R.string.home_share_Joined_collaboration));
					fbRtn = fbHandler.getCollaborationInfos(clientSet);
					if(fbRtn == null){
						status = -10;
						return null;
					}
				}
				
				if(fbRtn != null){
					Log.d(TAG, "status = " + fbRtn.getStatus());
				}

				// Server statuses are translated to negative task statuses that onPostExecute
				// dispatches: 2 and 252 go to onFailAuth, 218 becomes NotExited, 219 and 245
				// become error messages.
				if (fbRtn != null && (fbRtn.getStatus() == 2 || fbRtn.getStatus() == 252)) {
					status = -2;
					return null;
				}
				
				if (fbRtn != null && (fbRtn.getStatus() == 218)) {
					status = -218;
					return null;
				}

				if (fbRtn != null && (fbRtn.getStatus() == 245)) {
					status = -245;
					return null;
				}

				if (fbRtn != null && (fbRtn.getStatus() == 219)) {
					status = -219;
					return null;
				}

				// A result without an entry list, including a null result, ends as status 0 and a
				// general error.
				if (fbRtn != null && fbRtn.getFsInfos() != null) {
					status = 1;
				} else {
					status = 0;
				}

			} catch (Exception e) {
				status = 0;
				return null;
			}

		} catch (Exception e) {
			status = 0;
			return null;
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values == null) {
			try {
				if (usedDialog) {
					alertDialog = AlertDialogComponent.showProgressDialog(context, R.layout.dialog_progress, context.getString(R.string.app_name), false,
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									BrowseToTask.this.cancel(true);
									onBack();
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (values[0] == 0) {
				try {
					if (usedDialog) {
						alertDialog = AlertDialogComponent.showProgressDialog(context, R.layout.dialog_progress, context.getString(R.string.app_name), false,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										BrowseToTask.this.cancel(true);
										onBack();
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				closeDialog();
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is closed first so it is gone before any callback or toast runs.
		if (usedDialog) {
			closeDialog();
		}
		if (status == 1) {
			// Page 1, or a missing list, starts a fresh list; later pages append to the entries
			// the caller passed in.
			if (fsInfos != null && bto.getBrowsePage() != 1) {

			} else {
				fsInfos = new LinkedList<FsInfo>();
			}
			if (fbRtn == null) {
				bv.setFsInfos(fsInfos);
				bv.setBrowseTotal(0);
				bv.setStatus(BrowseStatus.GeneralErr);
				bv.setErrMsg(context.getString(R.string.invalid_share_msg));
				onFailRtn(bv);
			} else {
				try {
					// A trailing SearchMore or BrowseMore marker from the previous page is removed
					// before new entries are appended, so only one marker can be at the end.
					if (bto.getBrowsePage() > 1 && fsInfos != null && fsInfos.size() > 0
							&& (fsInfos.get(fsInfos.size() - 1).entryType == EntryType.SearchMore || fsInfos.get(fsInfos.size() - 1).entryType == EntryType.BrowseMore)) {
						fsInfos.remove(fsInfos.size() - 1);
					}

					// A non-blank display name from the server replaces the folder name set in the
					// background.
					if (fbRtn != null && fbRtn.getDisplay() != null) {
						String display = fbRtn.getDisplay();
						if (display != null && display.trim().length() > 0) {
							bv.setBrowseFolderName(display);
						}
					}
					
					if (fbRtn.getIspublic()) {
						bv.setPublic(true);
					}
					bv.setBrowseTotal(fbRtn.getFbTotal());
					bv.setParentFolderId(fbRtn.getParentFolderId());
					bv.setBrowsePage(bto.getBrowsePage());
					bv.setBrowseType(bto.getBrowseType());
					bv.setOwner(fbRtn.getOwner());
					bto.setCollOwnerId(fbRtn.getOwner());
					// Recent lists get date separators: the first entry's age picks the opening
					// label, and each later entry is compared with the one before it by
					// compareDateAndProcessFsInfo.
					if (bv.getBrowseType() == BrowseToObject.BrowseType.RecentChanges || bv.getBrowseType() == BrowseType.RecentMusic) {
						List<FsInfo> temp = new LinkedList<FsInfo>();
						for (int i = 0; fbRtn.getFsInfos() != null && i < fbRtn.getFsInfos().size(); i++) {

							FsInfo infos = fbRtn.getFsInfos().get(i);
							if (i == 0) {
								// Creation times are seconds, so they are scaled to milliseconds;
								// an entry created today at 10:00 is 14 h (50400 s) before day end
								// and is labelled today.
								Date longDate = new Date(Long.parseLong(infos.attribute.getCreationtime()) * 1000);
								long l = (nowDate.getTime() - longDate.getTime()) / 1000;

								if (l < 86400) {
									fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_today)));
									fsInfos.add(infos);
									dateSeperate = 0;
								} else if (l < 172800) {
									fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
									fsInfos.add(infos);
									dateSeperate = 1;
								} else if (l < 604800) {
									fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
									fsInfos.add(infos);
									dateSeperate = 2;
								} else if (l < 2592000) {
									fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
									fsInfos.add(infos);
									dateSeperate = 3;
								} else {
									// When the newest entry is over 30 days (2592000 s) old, every
									// entry is appended with no separators and the loop stops.
									dateSeperate = 4;
									fsInfos.addAll(fbRtn.getFsInfos());
									break;
								}
							} else if (i > 0) {
								// The returned list is the same one that was passed in, with at
								// most one separator and the entry appended.
								fsInfos = compareDateAndProcessFsInfo(fsInfos, fbRtn.getFsInfos().get(i - 1), infos);
							}
						}
					} else {
						fsInfos.addAll(fbRtn.getFsInfos());
					}
					// A BrowseMore marker is appended while entries remain; for example page 2 of
					// size 50 with 130 total gives 100 < 130, so the marker is added.
					if (bto.isPageEnable()) {
						if (bto.getBrowsePage() * bto.getPageSize() < fbRtn.getFbTotal()) {
							bv.setBrowseTotal(fbRtn.getFbTotal());
							fsInfos.add(new FsInfo(EntryType.BrowseMore, context.getString(R.string.common_more)));
						}
					}
					bv.setFsInfos(fsInfos);
					bv.setStatus(BrowseStatus.Success);
					if (bv.getParentFolderId() != null) {
						// A parent that is the account's sync folder gets the fixed name
						// "MySyncFolder" instead of the server's parent name.
						if (bv.getParentFolderId().equals(apiConfig.MySyncFolderId)) {
							bv.setParentFolderName("MySyncFolder");
						} else {
							bv.setParentFolderName(fbRtn.getParentFolderName());
						}
					}
					bv.setBackup(bto.isBackup());
					bv.setReadOnly(bto.isReadOnly());
					bv.setGroup(bto.isGroupAware());
					onSuccessRtn(bv);
				} catch (Exception e) {
					bv.setFsInfos(fsInfos);
					bv.setBrowseTotal(0);
					bv.setStatus(BrowseStatus.GeneralErr);
					bv.setErrMsg(e.getMessage());
					onFailRtn(bv);
				}
			}
		} else if (status == 2) {
			onNullInput();
		} else if (status == -2) {
			onFailAuth();
		} else if (status == -10) {
			// Connection failures show a toast here after onConnectFail runs, so subclasses do not
			// need to show their own.
			onConnectFail();
			Toast.makeText(context.getApplicationContext(), R.string.error_msg_folder_open, Toast.LENGTH_LONG).show();
		}else if (status == -218) {
			bv.setFsInfos(fsInfos);
			bv.setBrowseTotal(0);
			bv.setStatus(BrowseStatus.NotExited);
			onFailRtn(bv);
		} else if (status == -219) {
			bv.setFsInfos(fsInfos);
			bv.setBrowseTotal(0);
			bv.setStatus(BrowseStatus.GeneralErr);
			bv.setErrMsg(context.getString(R.string.invalid_share_msg));
			onFailRtn(bv);
		} else if (status == -245) {
			// Unlike the other failures, this branch leaves the entry list and total in bv as they
			// were.
			Log.d("BrowseStatus", "245");
			bv.setStatus(BrowseStatus.SharingFail);
			bv.setErrMsg(context.getString(R.string.sharing_245status));
			onFailRtn(bv);
		} else {
			bv.setFsInfos(fsInfos);
			bv.setBrowseTotal(0);
			bv.setStatus(BrowseStatus.GeneralErr);
			bv.setErrMsg("");
			onFailRtn(bv);
		}
	}

	/**
	 * Hook for subclasses; the default does nothing with a successful result.
	 */
	protected void onSuccessRtn(BrowseVo mbv) {

	}

	/**
	 * The default shows the error message as a toast, and stays silent when the message is empty.
	 */
	protected void onFailRtn(BrowseVo mbv) {
		if (!StringUtil.isEmpty(mbv.getErrMsg())) {
			Toast.makeText(context.getApplicationContext(), mbv.getErrMsg(), Toast.LENGTH_LONG).show();
		}
	}

	protected void onConnectFail() {

	}

	protected void onNullInput() {

	}

	/**
	 * An auth failure clears the token and saves the config under its area id when that id is
	 * non-blank and not "0", otherwise under the default config.
	 */
	protected void onFailAuth() {
		bv.setFsInfos(fsInfos);
		bv.setBrowseTotal(0);
		bv.setStatus(BrowseStatus.GeneralErr);
		apiConfig.setToken(null);
		if (apiConfig.areaid != null && !apiConfig.areaid.equals("0") && apiConfig.areaid.trim().length() > 0) {
			AwsConfigHelper.saveConfig(context.getApplicationContext(), apiConfig, apiConfig.areaid);
		} else {
			AwsConfigHelper.saveConfig(context.getApplicationContext(), apiConfig);
		}
		// Only share browsing gets an error message, so only it shows a toast through onFailRtn.
		if (bto.getBrowseType() == BrowseType.ShareDataBrowse) {
			bv.setErrMsg(context.getString(R.string.invalid_share_msg));
		}
		onFailRtn(bv);
	}

	protected void on245Status() {
		Toast.makeText(context.getApplicationContext(), R.string.sharing_245status, Toast.LENGTH_LONG).show();
	}

	protected void onBack() {
		try {
			// Because && binds tighter than ||, the activity is finished for page 1 of a plain
			// browse or for a search at offset 0; a context that is not an Activity throws, and
			// the catch prints it.
			if (bto.getBrowseType() == BrowseType.Browse && bto.getBrowsePage() == 1 || bto.getBrowseType() == BrowseType.Search && bto.getSearchOffset() == 0) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*****************************************************
	 * Recent Changes 日期分隔方法
	 ******************************************************/
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> list, FsInfo infos1, FsInfo infos2) {

		// Inserts a separator when the previous entry is within a bound and the current one is
		// past it, checking the widest bound first, so at most one separator is added even when
		// several bounds are crossed. For example, ages of 100000 s and 864000 s cross the week
		// bound (604800), which adds the month label and sets dateSeperate to 3. If a creation
		// time fails to parse, the exception is printed and infos2 is not added.
		try {
			Date longDate3 = new Date(Long.parseLong(infos1.attribute.getCreationtime()) * 1000);
			Date longDate4 = new Date(Long.parseLong(infos2.attribute.getCreationtime()) * 1000);
			long l3 = (nowDate.getTime() - longDate3.getTime()) / 1000;
			long l4 = (nowDate.getTime() - longDate4.getTime()) / 1000;
			if (l3 < 2592000 && l4 >= 2592000) {
				dateSeperate = 4;
				list.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_month_ago)));
			} else if (l3 < 604800 && l4 >= 604800) {
				dateSeperate = 3;
				list.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
			} else if (l3 < 172800 && l4 >= 172800) {
				dateSeperate = 2;
				list.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
			} else if (l3 < 86400 && l4 >= 86400) {
				dateSeperate = 1;
				list.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
			}
			list.add(infos2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/*****************************************************
	 * 將日子時間設定為當日的結束時間
	 ******************************************************/

	private Date getDayEndTime(Date d) {
		// Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to 00:00 of the next day;
		// milliseconds keep their current value. A null date returns null.
		if (d != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			calendar.set(Calendar.HOUR_OF_DAY, 24);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			return calendar.getTime();
		}
		return null;
	}
	
	private String getSavePath(String browseId) {
		// The cache file is named from the request's string form plus ".xml" under the browse
		// cache root, so each distinct request has its own file.
		File file = new File(ExternalStorageHandler.getBrowseCacheRoot(), browseId + ".xml");
		return file.getAbsolutePath();
	}

}
