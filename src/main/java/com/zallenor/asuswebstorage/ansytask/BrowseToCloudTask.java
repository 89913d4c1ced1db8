/*
 * Loads one page of a cloud listing in the background and passes it to overridable hooks on the UI
 * thread. The listing can be a folder, all shares, recent changes or recent uploads, chosen by the
 * BrowseToObject. doInBackground normalises the root and backup ids, calls FolderBrowseHandler and
 * reduces the outcome to an integer status. onPostExecute merges the entries into the running
 * list: it drops or adds the More row for paging and inserts day-range headers for recent lists.
 * It then calls onSuccessRtn, onNullInput, onFailAuth or onFailRtn.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.vo.BrowseVo;
import com.zallenor.asuswebstorage.vo.BrowseVo.BrowseStatus;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BrowseToCloudTask extends BaseAsyncTask {
	public static final String TAG = BrowseToCloudTask.class.getSimpleName();
	/**
	 * Result object handed to the hooks; it starts with type Browse, and its type is replaced by
	 * the request's type only on success.
	 */
	private BrowseVo bv = new BrowseVo(BrowseType.Browse);
	private BrowseToObject bto = null;
	private FolderBrowseHandler fbHandler = null;
	private FolderBrowseReturn fbRtn = null;
	private List<FsInfo> fsInfos = null;
	private Date nowDate = null;
	private String owner;
	private String privilege;

	public BrowseToCloudTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos) {
		this.context = context;
		this.usedDialog = false;
		this.fsInfos = fsInfos;
		this.bto = bto;
		// Midnight at the end of today, fixed when the task is built; recent-change ages are
		// measured back from this point, so anything modified today is less than 86400 seconds
		// old.
		this.nowDate = getDayEndTime(new Date());
	}

	public BrowseToCloudTask(Context context, BrowseToObject bto, List<FsInfo> fsInfos, String _owner, String _privilege) {
		this(context, bto, fsInfos);
		this.owner = _owner;
		this.privilege = _privilege;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// A null request maps to status 2, the same code an exception in this block gets, and
			// onPostExecute routes both to onNullInput.
			if (bto == null) {
				status = 2;
			} else {
				fbHandler = new FolderBrowseHandler(context, bto.getApicfg());

				bv.setBrowsePage(bto.getBrowsePage());
				apiConfig = bto.getApicfg();

				if (bto.getBrowseType() == BrowseType.Browse) {
					if (bto.getBrowseId() != null && bto.getBrowseId().length() > 0) {
						// Both the numeric root id and its system form become the system form for
						// the request, while the view object keeps "0" as the folder id.
						if (bto.getBrowseId().equals("0") || bto.getBrowseId().equals("system." + apiConfig.packageDisplay + ".home.root")) {
							bto.setBrowseId("system." + apiConfig.packageDisplay + ".home.root");
							bv.setBrowseFolderId("0");
							String collectionsName = context.getString(R.string.navigate_root_my_collections);
							bv.setBrowseFolderName(collectionsName);
							bto.setBackup(false);
							bto.setReadOnly(false);
						} else if (bto.getBrowseId().equals("-3") || bto.getBrowseId().equals("system.backup.root")) {
							// The backup root goes the other way: both forms become "-3", and the
							// listing is flagged backup and read-only.
							bto.setBrowseId("-3");
							bv.setBrowseFolderId("-3");
							bv.setBrowseFolderName(context.getString(R.string.navigate_root_my_backups));
							bto.setBackup(true);
							bto.setReadOnly(true);
						} else {
							// Only the configured sync folder gets a localised name and explicit
							// writable flags; any other folder keeps the name and flags the
							// request already carries.
							if (apiConfig == null || apiConfig.MySyncFolderId == null || !apiConfig.MySyncFolderId.equals(bto.getBrowseId())) {
								bv.setBrowseFolderId(bto.getBrowseId());
								bv.setBrowseFolderName(bto.getBrowseName());
							} else {
								bv.setBrowseFolderId(bto.getBrowseId());
								bv.setBrowseFolderName(context.getString(R.string.navigate_root_my_syncfolder));
								bto.setBackup(false);
								bto.setReadOnly(false);
							}
						}
					}
					// Folder listings and recent changes pass a cache file path derived from the
					// request; shared entries and recent uploads are fetched with fixed arguments.
					fbRtn = fbHandler.getFolderBrowseReturn(bto.getBrowseId(), bto.getArea(), bto.getSortBy().getInt(), bto.getSortDirection().getInt(),
							bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), false, getSavePath(bto.toString()));
				} else if (bto.getBrowseType() == BrowseType.AllShares) {
					bv.setBrowseFolderName(context.getString(R.string.home_all_shares));
					fbRtn = fbHandler.getSharedEntries(0, 1, 100, "");
				} else if (bto.getBrowseType() == BrowseType.RecentChanges) {
					bv.setBrowseFolderName(context.getString(R.string.home_recent_changes));
					fbRtn = fbHandler.getRecentChanges(20, 1, false, getSavePath(bto.toString()));
				} else if (bto.getBrowseType() == BrowseType.RecentUpload) {
					bv.setBrowseFolderName(context.getString(R.string.home_recent_uploads));
					fbRtn = fbHandler.getRecentUploads(20, 1);
				}

				// Result status 2 or 252 is treated as an authentication failure; any other result
				// with a non-null entry list counts as success, and everything else, including a
				// null result, falls to status 0.
				if (fbRtn != null && (fbRtn.getStatus() == 2 || fbRtn.getStatus() == 252)) {
					status = -2;
				} else if (fbRtn != null && fbRtn.getFsInfos() != null) {
					status = 1;
				} else {
					status = 0;
				}
			}
		} catch (Exception e) {
			status = 2;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (status == 1) {
				// On a later page, the trailing More placeholder from the previous page is dropped
				// so the new entries follow the real items.
				if (bto.getBrowsePage() > 1 && fsInfos != null && fsInfos.size() > 0
						&& (fsInfos.get(fsInfos.size() - 1).entryType == EntryType.SearchMore || fsInfos.get(fsInfos.size() - 1).entryType == EntryType.BrowseMore)) {
					fsInfos.remove(fsInfos.size() - 1);
				}

				// Page one, or no prior list, starts a fresh list, so a list passed in is
				// discarded for the first page.
				if (fsInfos == null || bto.getBrowsePage() == 1) {
					fsInfos = new LinkedList<FsInfo>();
				}

				bv.setBrowseTotal(fbRtn.getFbTotal());
				bv.setBrowsePage(bto.getBrowsePage());
				bv.setBrowseType(bto.getBrowseType());
				// Recent lists get day-range headers: the first entry gets a header for its own
				// age band, and each later entry is checked against the one before it.
				if (bv.getBrowseType() == BrowseType.RecentChanges || bv.getBrowseType() == BrowseType.RecentMusic) {
					List<FsInfo> tempFsInfo = new LinkedList<FsInfo>();
					for (int i = 0; fbRtn.getFsInfos() != null && i < fbRtn.getFsInfos().size(); i++) {
						FsInfo fsInfo = fbRtn.getFsInfos().get(i);
						if (i == 0) {
							// Last-write time is in seconds, hence the conversion to milliseconds.
							// Example: an entry written at 10:00 today is 14 hours before nowDate,
							// 50400 seconds, so it lands under the today header.
							Date modifiedDate = new Date(Long.parseLong(fsInfo.attribute.getLastwritetime()) * 1000);
							long totalSeconds = (nowDate.getTime() - modifiedDate.getTime()) / 1000L;
							if (totalSeconds < 86400) {
								fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_today)));
								fsInfos.add(fsInfo);
							} else if (totalSeconds >= 86400 && totalSeconds < 86400 * 2) {
								fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
								fsInfos.add(fsInfo);
							} else if (totalSeconds >= 86400 * 2 && totalSeconds < 86400 * 7) {
								fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
								fsInfos.add(fsInfo);
							} else if (totalSeconds >= 86400 * 7 && totalSeconds < 86400 * 30) {
								fsInfos.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
								fsInfos.add(fsInfo);
							} else {
								// When the first entry is 30 days old or more, no header is added
								// at all: the whole page is appended as is and the loop stops.
								fsInfos.addAll(fbRtn.getFsInfos());
								break;
							}
						} else if (i > 0) {
							fsInfos = compareDateAndProcessFsInfo(fsInfos, fbRtn.getFsInfos().get(i - 1), fsInfo);
						}
					}
					fsInfos.addAll(tempFsInfo);
				} else {
					fsInfos.addAll(fbRtn.getFsInfos());
				}

				// Example: page 2 with page size 50 and a total of 120 gives 100 < 120, so a More
				// row is appended for the next page.
				if (bto.isPageEnable() && bto.getBrowsePage() * bto.getPageSize() < fbRtn.getFbTotal()) {
					bv.setBrowseTotal(fbRtn.getFbTotal());
					fsInfos.add(new FsInfo(EntryType.BrowseMore, context.getString(R.string.common_more)));
				}
				bv.setFsInfos(fsInfos);
				bv.setStatus(BrowseStatus.Success);
				bv.setParentFolderId(fbRtn.getParentFolderId());
				bv.setParentFolderName(fbRtn.getParentFolderName());

				bv.setBackup(bto.isBackup());
				bv.setReadOnly(bto.isReadOnly());

				onSuccessRtn(bv);
			} else if (status == 2) {
				onNullInput();
			} else if (status == -2) {
				onFailAuth();

			} else if (status == -10) {
				// no action
			} else {
				// Status 0 reports a server error with a zero total but still hands back the
				// current list.
				bv.setFsInfos(fsInfos);
				bv.setBrowseTotal(0);
				bv.setStatus(BrowseStatus.GeneralErr);
				bv.setErrMsg(context.getString(R.string.dialog_svr_err));
				onFailRtn(bv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts at most one header per entry, chosen by the largest age boundary crossed between the
	 * previous and current entry, then appends the entry. It relies on entries coming newest
	 * first; if the current entry is younger, no condition holds and no header is added. Example:
	 * previous 1 day old and current 8 days old crosses both the 2-day and 7-day marks, and only
	 * the 7-day header is inserted.
	 */
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> tempFsInfo, FsInfo prevFsInfo, FsInfo fsInfo) {
		Date prevModifiedDate = new Date(Long.parseLong(prevFsInfo.attribute.getLastwritetime()) * 1000);
		Date currentModifiedDate = new Date(Long.parseLong(fsInfo.attribute.getLastwritetime()) * 1000);

		long prevTotalSeconds = (nowDate.getTime() - prevModifiedDate.getTime()) / 1000L;
		long currentTotalSeconds = (nowDate.getTime() - currentModifiedDate.getTime()) / 1000L;

		if (prevTotalSeconds < 86400 * 30 && currentTotalSeconds >= 86400 * 30) {
			tempFsInfo.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_month_ago)));
		} else if (prevTotalSeconds < 86400 * 7 && currentTotalSeconds >= 86400 * 7) {
			tempFsInfo.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
		} else if (prevTotalSeconds < 86400 * 2 && currentTotalSeconds >= 86400 * 2) {
			tempFsInfo.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
		} else if (prevTotalSeconds < 86400 && currentTotalSeconds >= 86400) {
			tempFsInfo.add(new FsInfo(EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
		}
		tempFsInfo.add(fsInfo);
		return tempFsInfo;
	}

	protected void onBack() {
		try {
			// Finishes the hosting activity only on the first browse page or at search offset
			// zero, since && binds tighter than ||. A context that is not an Activity throws, and
			// the exception is only printed.
			if (bto.getBrowseType() == BrowseType.Browse && bto.getBrowsePage() == 1 || bto.getBrowseType() == BrowseType.Search && bto.getSearchOffset() == 0) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty here; a subclass can override it to receive the filled BrowseVo on success.
	 */
	protected void onSuccessRtn(BrowseVo bv) {

	}

	protected void onFailAuth() {
		// The view object is reset to an error state with the current list and a zero total before
		// the config is touched.
		bv.setFsInfos(fsInfos);
		bv.setBrowseTotal(0);
		bv.setStatus(BrowseStatus.GeneralErr);
		// Clears the stored token and saves the config, per area when the area id is non-blank and
		// not "0", otherwise through the default save; it then reports failure and publishes
		// progress 100.
		apiConfig.setToken(null);
		if (apiConfig.areaid != null && !apiConfig.areaid.equals("0") && apiConfig.areaid.trim().length() > 0) {
			AwsConfigHelper.saveConfig(context.getApplicationContext(), apiConfig, apiConfig.areaid);
		} else {
			AwsConfigHelper.saveConfig(context.getApplicationContext(), apiConfig);
		}
		bv.setErrMsg(context.getString(R.string.dialog_svr_err));
		onFailRtn(bv);
		publishProgress(new Integer[] { 100 });
	}

	protected void onFailRtn(BrowseVo bv) {

	}

	protected void onNullInput() {

	}

	/**
	 * Setting hour 24 on the default lenient Calendar rolls over to 00:00 of the next day;
	 * milliseconds are left unchanged, and a null date returns null.
	 */
	private Date getDayEndTime(Date d) {
		Date date = null;
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.set(Calendar.HOUR_OF_DAY, 24);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			date = cal.getTime();
		}
		return date;
	}

	/**
	 * The cache file name is the request's toString plus .xml under the browse cache root, so two
	 * requests with the same string share one file.
	 */
	private String getSavePath(String key) {
		File savePath = new File(ExternalStorageHandler.getBrowseCacheRoot(), key + ".xml");
		return savePath.getAbsolutePath();
	}
}
