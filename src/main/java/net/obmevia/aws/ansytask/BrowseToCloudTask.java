/*
 * Loads one listing of cloud entries in the background and passes the result to overridable
 * callbacks on the UI thread. doInBackground chooses a FolderBrowseHandler call from the browse
 * type of the BrowseToObject, keeps the reply in fbRtn and returns a status code. onPostExecute
 * reads that code and fbRtn, merges the entries into the caller's fsInfos list and fills the
 * shared BrowseVo. Recent changes get date separator rows, with ages measured from the end of the
 * day the task was built. Paged listings get a trailing "more" row, which the next page removes
 * first.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.aws.vo.BrowseVo.BrowseStatus;

public class BrowseToCloudTask extends AWSBaseBaseAsynTask {
	/**
	 * Reply of the last server call, written in doInBackground and read in onPostExecute; it stays
	 * null for a browse type that none of the branches handles, such as Search.
	 */
	private FolderBrowseReturn fbRtn;

	private BrowseToObject bto;
	private FolderBrowseHandler fbHandler;
	Context ctx;
	AsyncTask task;
	ProgressDialog _mdialog;
	/**
	 * Result passed to the callbacks; it starts as a Browse-type value and is filled partly in
	 * doInBackground (folder id, name, page) and partly in onPostExecute.
	 */
	private BrowseVo bv = new BrowseVo(BrowseType.Browse);
	/**
	 * Entries the caller already holds; a later page is appended to this list, while page 1 or a
	 * null list starts a new LinkedList.
	 */
	private List<FsInfo> fsInfos;
	/**
	 * Next midnight after construction, so any entry written today has an age under 86400 seconds.
	 */
	private Date nowDate;
	private ApiConfig apicfg;
	private String owner;
	private String privilege;

	public BrowseToCloudTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
	}

	public BrowseToCloudTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, String owner, String privilege) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		nowDate = getDayEndTime(new Date());
		this.owner = owner;
		this.privilege = privilege;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			task = this;
			// A null request maps to code 2, the same code as any exception, and onPostExecute
			// routes code 2 to onNullInput.
			if (bto == null) {
				return 2;
			}
			publishProgress(0);
			fbHandler = new FolderBrowseHandler(ctx, bto.getApicfg());
			bv.setBrowsePage(bto.getBrowsePage());
			apicfg = bto.getApicfg();
			if (bto.getBrowseType() == BrowseType.Browse) {
				if (bto.getBrowseId() != null && bto.getBrowseId().length() > 0) {
					// The home root can arrive as "0" or as the system id built from
					// packageDisplay; both become the system id for the request and "0" for the
					// view, with the backup and read-only flags cleared.
					if (bto.getBrowseId().equals("0") || bto.getBrowseId().equals("system." + apicfg.packageDisplay + ".home.root")) {
						bto.setBrowseId("system." + apicfg.packageDisplay + ".home.root");
						bv.setBrowseFolderId("0");
						bv.setBrowseFolderName(Res.isHomeBox(ctx) ? ctx.getString(Res.string.navigate_root_homecloud_myfolder) : ctx.getString(Res.string.navigate_root_my_collections));
						bto.setBackup(false);
						bto.setReadOnly(false);
					} else if (bto.getBrowseId().equals("-3") || bto.getBrowseId().equals("system.backup.root")) {
						bto.setBrowseId("-3");
						bv.setBrowseFolderId("-3");
						bv.setBrowseFolderName(ctx.getString(Res.string.navigate_root_my_backups));
						bto.setBackup(true);
						bto.setReadOnly(true);
					} else if (apicfg != null && apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.equals(bto.getBrowseId())) {
						bv.setBrowseFolderId(bto.getBrowseId());
						bv.setBrowseFolderName(ctx.getString(Res.string.navigate_root_my_syncfolder));
						bto.setBackup(false);
						bto.setReadOnly(false);
					} else {
						bv.setBrowseFolderId(bto.getBrowseId());
						bv.setBrowseFolderName(bto.getBrowseName());
					}
				}

				// The reply is also tied to a cache path built from bto.toString(), see
				// getSavePath.
				fbRtn = fbHandler.getFolderBrowseReturn(bto.getBrowseId(), bto.getArea(), bto.getSortBy().getInt(), bto.getSortDirection().getInt(),
						bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), false, this.getSavePath(bto.toString()));
			} else if (bto.getBrowseType() == BrowseType.AllShares) {
				bv.setBrowseFolderName(ctx.getString(Res.string.home_all_shares));
				fbRtn = fbHandler.getSharedEntries(0, 1, 100, "");
			} else if (bto.getBrowseType() == BrowseType.RecentChanges) {
				bv.setBrowseFolderName(ctx.getString(Res.string.home_recent_changes));
				fbRtn = fbHandler.getRecentChanges(20, 1, false, this.getSavePath(bto.toString()));
			} else if (bto.getBrowseType() == BrowseType.RecentUpload) {
				bv.setBrowseFolderName(ctx.getString(Res.string.home_recent_uploads));
				fbRtn = fbHandler.getRecentUploads(20, 1);
			}
			// Server status 2 or 252 becomes -2, which onPostExecute sends to onFailAuth;
			// otherwise 1 means entries are present and 0 means none.
			if (fbRtn != null && (fbRtn.getStatus() == 2 || fbRtn.getStatus() == 252)) {
				return -2;
			}
			return fbRtn != null && fbRtn.getFsInfos() != null ? 1 : 0;
		} catch (Exception e) {
			return 2;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			super.onProgressUpdate(values);
			// Value 0 is published when work starts and leaves the dialog alone; any other value
			// dismisses it.
			if (values[0] != 0 && _mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(Integer rtnCode) {
		try {
			if (rtnCode == 1) {
				// From page 2 onward, the trailing SearchMore or BrowseMore row left by the
				// previous page is dropped before new entries are appended.
				if (bto.getBrowsePage() > 1 && fsInfos != null && fsInfos.size() > 0) {
					if (fsInfos.get(fsInfos.size() - 1).entryType == EntryType.SearchMore
							|| fsInfos.get(fsInfos.size() - 1).entryType == EntryType.BrowseMore) {
						fsInfos.remove(fsInfos.size() - 1);
					}
				}
				if (fsInfos == null || bto.getBrowsePage() == 1) {
					fsInfos = new LinkedList<FsInfo>();
				}
				bv.setBrowseTotal(fbRtn.getFbTotal());
				bv.setBrowsePage(bto.getBrowsePage());
				bv.setBrowseType(bto.getBrowseType());

				// Only recent changes and recent music get date separators; all other types append
				// the reply as it is.
				if (bv.getBrowseType() != BrowseType.RecentChanges && bv.getBrowseType() != BrowseType.RecentMusic) {
					fsInfos.addAll(fbRtn.getFsInfos());
				} else {
					new LinkedList<FsInfo>();
					for (int i = 0; fbRtn.getFsInfos() != null && i < fbRtn.getFsInfos().size(); i++) {
						FsInfo _tmpItem = fbRtn.getFsInfos().get(i);

						if (i == 0) {
							// lastwritetime is read as seconds since the epoch; a non-numeric
							// value throws, the outer catch swallows it, and no callback runs.
							Date _pewDate = new Date(Long.parseLong(_tmpItem.attribute.getLastwritetime()) * 1000);
							long momentSecond = (nowDate.getTime() - _pewDate.getTime()) / 1000;
							// The first entry opens the list with a separator for its age bucket;
							// for example, an entry written at 10:00 today is 14 hours (50400 s)
							// before the next midnight, under 86400, so it gets the today label.
							if (momentSecond < 60 * 60 * 24) {
								fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_today)));
								fsInfos.add(_tmpItem);
							} else if (momentSecond < 60 * 60 * 24 * 2) {
								fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_yesterday)));
								fsInfos.add(_tmpItem);
							} else if (momentSecond < 60 * 60 * 24 * 7) {
								fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_week)));
								fsInfos.add(_tmpItem);
							} else if (momentSecond < 60 * 60 * 24 * 30 && momentSecond >= 60 * 60 * 24 * 7) {
								fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_month)));
								fsInfos.add(_tmpItem);
							} else if (momentSecond >= 60 * 60 * 24 * 30) {
								fsInfos.addAll(fbRtn.getFsInfos());
								break;
							}
						} else if (i > 0) {
							// Each later entry is compared with the one before it, so a separator
							// appears only where the age crosses a bucket limit.
							fsInfos = compareDateAndProcessFsInfo(fsInfos, fbRtn.getFsInfos().get(i - 1), _tmpItem);
						}
					}
				}
				if (bto.isPageEnable()) {
					// Example: page 2 with page size 50 and a total of 130 gives 100 < 130, so a
					// more row is added; page 3 gives 150 and none is added.
					if (bto.getBrowsePage() * bto.getPageSize() < fbRtn.getFbTotal()) {
						bv.setBrowseTotal(fbRtn.getFbTotal());
						fsInfos.add(new FsInfo(EntryType.BrowseMore, ctx.getString(Res.string.common_more)));
					}
				}
				bv.setFsInfos(fsInfos);
				bv.setStatus(BrowseStatus.Success);
				bv.setParentFolderId(fbRtn.getParentFolderId());
				bv.setParentFolderName(fbRtn.getParentFolderName());
				bv.setBackup(bto.isBackup());
				bv.setReadOnly(bto.isReadOnly());
				onSuccessRtn(bv);
				publishProgress(100);
			} else if (rtnCode == 2) {
				onNullInput();
			} else if (rtnCode == -2) {
				onFailAuth();
			} else if (rtnCode == -10) {
				publishProgress(100);
			} else {
				// Code 0 and any code not handled above report a general server error, with the
				// caller's list as it stands.
				bv.setFsInfos(fsInfos);
				bv.setBrowseTotal(0);
				bv.setStatus(BrowseStatus.GeneralErr);
				bv.setErrMsg(ctx.getString(Res.string.dialog_svr_err));
				onFailRtn(bv);
				publishProgress(100);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends nextItem after at most one separator, chosen by the largest age limit (30, 7, 2 or 1
	 * days) that lies between the two entries' ages. Example: previous entry 1 day old, next 10
	 * days old: the 30-day test fails and the 7-day test passes, so the home_recent_changes_month
	 * label is placed even though the 2-day limit is also crossed. A separator appears only when
	 * the age grows from one entry to the next.
	 */
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> fsInfos, FsInfo preItem, FsInfo nextItem) {
		long preMillis = Long.parseLong(preItem.attribute.getLastwritetime()) * 1000;
		Date _preDate = new Date(preMillis);
		long nextMillis = Long.parseLong(nextItem.attribute.getLastwritetime()) * 1000;
		Date _nextDate = new Date(nextMillis);
		long preMomentSecond = (nowDate.getTime() - _preDate.getTime()) / 1000;
		long nextMomentSecond = (nowDate.getTime() - _nextDate.getTime()) / 1000;

		if (preMomentSecond < 60 * 60 * 24 * 30
				&& nextMomentSecond >= 60 * 60 * 24 * 30) {
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_month_ago)));
		} else if (preMomentSecond < 60 * 60 * 24 * 7
				&& nextMomentSecond >= 60 * 60 * 24 * 7) {
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_month)));
		} else if (preMomentSecond < 60 * 60 * 24 * 2
				&& nextMomentSecond >= 60 * 60 * 24 * 2) {
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_week)));
		} else if (preMomentSecond < 60 * 60 * 24
				&& nextMomentSecond >= 60 * 60 * 24) {
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(Res.string.home_recent_changes_yesterday)));
		}
		fsInfos.add(nextItem);
		return fsInfos;
	}

	/**
	 * Finishes the activity only on the first Browse page or on a Search at offset 0; ctx must be
	 * an Activity, and a failed cast is swallowed.
	 */
	protected void onBack() {
		try {
			if ((bto.getBrowseType() == BrowseType.Browse && bto.getBrowsePage() == 1)
					|| (bto.getBrowseType() == BrowseType.Search && bto.getSearchOffset() == 0)) {
				((Activity) ctx).finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing here, like onFailRtn and onNullInput; a subclass override receives the filled
	 * BrowseVo on success, on failure, or for code 2.
	 */
	protected void onSuccessRtn(BrowseVo _bv) {
	}

	protected void onFailRtn(BrowseVo _bv) {
	}

	protected void onNullInput() {
		return;
	}

	/**
	 * Clears the token of the current ApiConfig and saves it, under its area id when that id is
	 * non-blank and not "0", otherwise with the default save. It then reports a general error
	 * through onFailRtn.
	 */
	protected void onFailAuth() {
		bv.setFsInfos(fsInfos);
		bv.setBrowseTotal(0);
		bv.setStatus(BrowseStatus.GeneralErr);
		apicfg.setToken(null);
		if (apicfg.areaid != null && !apicfg.areaid.equals("0") && apicfg.areaid.trim().length() > 0) {
			ConfigHelper.saveConfig(apicfg, apicfg.areaid);
		} else {
			ConfigHelper.saveConfig(apicfg);
		}
		bv.setErrMsg(ctx.getString(Res.string.dialog_svr_err));
		onFailRtn(bv);
		publishProgress(100);
	}


	/**
	 * Returns null for a null source; milliseconds are not reset, so the result keeps the
	 * millisecond part of the source time.
	 */
	private Date getDayEndTime(Date source) {
		Date des = null;
		if (source != null) {
			Calendar c = Calendar.getInstance();  //获取日历
			c.setTime(source);//把传入时间赋给日历
			c.set(Calendar.HOUR_OF_DAY, 24);  //设置为当天结束（次日0点）
			c.set(Calendar.MINUTE, 0);    //设定0分
			c.set(Calendar.SECOND, 0);    //设定0秒
			des = c.getTime();
		}
		return des;
	}

	/**
	 * Puts the cache file under the browse cache root, named by the given string plus ".xml".
	 */
	private String getSavePath(String fileName) {
		return new File(ExternalStorageHandler.getBrowseCacheRoot(), fileName + ".xml").getAbsolutePath();
	}
}
