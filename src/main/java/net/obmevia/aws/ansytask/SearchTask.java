/*
 * Runs a file search, a saved-search listing or a recent-items listing off the UI thread through
 * FolderBrowseHandler, then turns the reply into a BrowseVo for the screen. doInBackground picks
 * the call from the BrowseToObject and reduces the outcome to a code: 1 for success, 0 for
 * failure, -2 for server status 2 and 2 for no request. onPostExecute branches on that code. On
 * success the new entries are merged into the fsInfos list, with date separators for recent
 * changes and a trailing "more" entry while pages remain. publishProgress(0) opens the progress
 * dialog and publishProgress(100) closes it, so each reported outcome ends with the latter.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.vo.BrowseVo;

/**
 * 
 * 搜尋Task
 * 
 */
public class SearchTask extends AWSBaseBaseAsynTask {

	/**
	 * Result object reused for every outcome; onPostExecute overwrites its browse type, so the
	 * Search type given here is only a starting value.
	 */
	private BrowseVo bv = new BrowseVo(BrowseToObject.BrowseType.Search);
	FolderBrowseHandler fbHandler;

	private BrowseToObject bto;
	Context ctx;
	boolean isShowProgress;
	/**
	 * Set once at construction to the end of the current day, so every age computed in
	 * onPostExecute is measured from the coming midnight, not from when the reply arrives.
	 */
	private Date nowDate;
	/**
	 * Results are merged into this list; on later pages it is the caller's list, changed in place,
	 * while offset 0 replaces it with a fresh list.
	 */
	private List<FsInfo> fsInfos;

	ProgressDialog _mdialog;
	FolderBrowseReturn fbRtn;
	/**
	 * Holds this task so the dialog's cancel listener can cancel it.
	 */
	AsyncTask task;
	/**
	 * Set when the advanced search rejects its arguments; onFailRtn then skips the toast.
	 */
	boolean isIllegalArgument;
	boolean orderByTime = false;
	boolean orderDescending = true;// 是否是降序

	private String owner;
	private String privilege;

	public SearchTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		this.nowDate = getDayEndTime(new Date());
		this.isShowProgress = true;
	}

	public SearchTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, String owner, String privilege) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		this.nowDate = getDayEndTime(new Date());
		this.isShowProgress = true;
		this.owner = owner;
		this.privilege = privilege;
	}

	public SearchTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos,
			boolean orderByTime, boolean orderDescending) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		this.orderByTime = orderByTime;
		this.orderDescending = orderDescending;
		this.nowDate = getDayEndTime(new Date());
		this.isShowProgress = true;
	}

	public SearchTask(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos,
			boolean orderByTime, boolean orderDescending, String owner, String privilege) {
		this.ctx = ctx;
		this.fsInfos = fsInfos;
		this.bto = bto;
		this.orderByTime = orderByTime;
		this.orderDescending = orderDescending;
		this.nowDate = getDayEndTime(new Date());
		this.isShowProgress = true;
		this.owner = owner;
		this.privilege = privilege;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		Integer result;
		try {
			// Stored before any work so that a cancel from the dialog opened by publishProgress(0)
			// finds the task.
			task = this;
			if (bto != null) {

				publishProgress(0);
				// Recent lists ignore the caller's paging and always request with the fixed
				// arguments 0 and 20.
				if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
						|| bto.getBrowseType() == BrowseToObject.BrowseType.RecentMusic
						|| bto.getBrowseType() == BrowseToObject.BrowseType.RecentPhotos) {
					bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, 20);
				}
				fbHandler = new FolderBrowseHandler(ctx, bto.getApicfg(), owner, privilege);
				if (bto.getBrowseType() == BrowseToObject.BrowseType.SavedSearch) {
					fbRtn = fbHandler.getSavedSearchList(false);
				} else {
					// Recent music and photos override any ordering chosen in the constructor with
					// false, false.
					if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentMusic
							|| bto.getBrowseType() == BrowseToObject.BrowseType.RecentPhotos) {
						this.orderByTime = false;
						this.orderDescending = false;
					}

					// Quick search applies when choiceall is "0" and no choice is set; anything
					// else, including recent music and photos, uses the full search call, which
					// also passes the extension filter.
					if ("0".equals(bto.getSearch().getChoiceall())
							&& bto.getSearch().getChoice() == null) {
						// UI is quick search type
						try {
							fbRtn = fbHandler.quickSearchFileDir("1".equals(bto
									.getSearch().getSrhopt()), bto.getSearch()
									.getName(), bto.getSearch().getMark(), bto
									.getAncestorIds(), bto.getPageSize(), bto
									.getSearchOffset(), orderByTime,
									orderDescending);
						} catch (Exception e) {
							// A failure leaves fbRtn null, which maps to result 0 below.
							Log.e("SearchTask", "search browse return null");
						}
					} else {
						/*
						 * UI is RecentMusic,RecentPhotos or advance
						 * search type
						 */
						try {
							fbRtn = fbHandler.searchFileDir("1".equals(bto
									.getSearch().getSrhopt()), bto.getSearch()
									.getName(), bto.getSearch().getMark(), bto
									.getSearch().getExt(), bto
									.getAncestorIds(), bto.getPageSize(), bto
									.getSearchOffset(), orderByTime,
									orderDescending);
						} catch (IllegalArgumentException e) {
							// Recorded so the failure toast is suppressed; fbRtn stays null and
							// the result becomes 0.
							isIllegalArgument = true;
							e.printStackTrace();
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

				}

				// Server status 2 takes priority over any entries in the reply and routes to
				// onFailAuth; a reply with no entry list counts as failure.
				if (fbRtn != null && fbRtn.getStatus() == 2) {
					result = -2;
				} else if (fbRtn != null && fbRtn.getFsInfos() != null) {
					result = 1;
				} else {
					result = 0;
				}

			} else {
				// A missing request gives 2 without ever opening the dialog; onPostExecute hands
				// it to onNullInput.
				result = 2;
			}
		} catch (Exception e) {
			// Any unexpected exception is reported as an ordinary failure.
			result = 0;
		}
		return result;
	}

	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null)
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isShowProgress) {
			// Only 0 opens the dialog; every other value, such as the 100 sent from the result
			// paths, dismisses it. The dialog is cancelable, and cancelling it cancels the task
			// and calls onBack.
			if (values[0].intValue() == 0)
				try {
					_mdialog = ProgressDialog
							.show(ctx, ctx.getString(Res.string.app_name), ctx
									.getString(Res.string.dialog_conn_svr),
									true, true, new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											(SearchTask.this).task
													.cancel(true);
											onBack();
										}
									});
				} catch (Exception e) {
				}
			else if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {

			// When a later page was requested (Browse page above 1, or Search offset of at least
			// one page) and the list ends with a "more" placeholder, that placeholder is removed
			// before the new entries are appended.
			if (result == 1) {
				// 分頁顯示
				if ((bto.getBrowseType() == BrowseToObject.BrowseType.Browse
						&& bto.getBrowsePage() > 1 || (bto.getBrowseType() == BrowseToObject.BrowseType.Search && bto
						.getSearchOffset() >= bto.getPageSize()))
						&& fsInfos != null
						&& fsInfos.size() > 0
						&& (fsInfos.get(fsInfos.size() - 1).entryType == FsInfo.EntryType.SearchMore || fsInfos
						.get(fsInfos.size() - 1).entryType == FsInfo.EntryType.BrowseMore))
					fsInfos.remove(fsInfos.size() - 1);

				// Offset 0 starts a new list, so a first-page search never keeps old entries;
				// later offsets append to the list passed in.
				if (fsInfos == null || bto.getSearchOffset() == 0)
					fsInfos = new LinkedList<FsInfo>();
				bv.setBrowseTotal(fbRtn.getFbTotal());
				bv.setSearchOffset(bto.getSearchOffset());
				bv.setSearch(bto.getSearch());
				bv.setBrowseType(bto.getBrowseType());
				// Recent changes are grouped under date separators. The first item picks its
				// section by its age measured to the end of today: a file written at 10:00 today
				// is 14 hours old, under 24 hours, so it gets the "today" separator. If the first
				// item is 30 days or older, the whole reply is added without separators and the
				// loop stops.
				if (bv.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
					List<FsInfo> recentChangesFsInfoList = new LinkedList<FsInfo>();
					// Each later item is passed, with the item before it, to
					// compareDateAndProcessFsInfo, which may put a separator ahead of it.
					for (int i = 0; fbRtn.getFsInfos() != null
							&& i < fbRtn.getFsInfos().size(); i++) {
						FsInfo _tmpItem = fbRtn.getFsInfos().get(i);
						if (i == 0) {
							Date _pewDate = new Date(
									Long.parseLong(_tmpItem.attribute
											.getLastwritetime()) * 1000);
							// lastwritetime is read as epoch seconds, hence the multiply by 1000
							// before building the Date and the divide by 1000 after subtracting.
							long difference = (nowDate.getTime() - _pewDate
									.getTime()) / 1000;
							if (difference < 24 * 3600) {
								fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
										.getString(Res.string.home_recent_changes_today)));
								fsInfos.add(_tmpItem);
							} else if (difference < 48 * 3600) {
								fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
										.getString(Res.string.home_recent_changes_yesterday)));
								fsInfos.add(_tmpItem);
							} else if (difference < 7 * 24 * 3600) {
								fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
										.getString(Res.string.home_recent_changes_week)));
								fsInfos.add(_tmpItem);
							} else if (difference >= 30 * 24 * 3600) {
								fsInfos.addAll(fbRtn.getFsInfos());
								break;
							} else {
								fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
										.getString(Res.string.home_recent_changes_month)));
								fsInfos.add(_tmpItem);

							}
						} else if (i > 0)
							fsInfos = compareDateAndProcessFsInfo(fsInfos,
									fbRtn.getFsInfos().get(i - 1), _tmpItem);
					}
				} else {
					// Other browse types are appended in the order the server returned them.
					fsInfos.addAll(fbRtn.getFsInfos());
				}
				// 分頁顯示
				if (bto.getBrowseType() != BrowseToObject.BrowseType.SavedSearch
						&& bto.isPageEnable()
						&& bto.getSearchOffset() + bto.getPageSize() < fbRtn
								.getFbTotal()
						&& bto.getBrowseType() != BrowseToObject.BrowseType.RecentPhotos) {
					// Reached only when the search is paged and more remains. With offset 0, page
					// size 20 and a total of 45, 0+20 < 45, so the "more" entry is added; at
					// offset 40, 60 is not below 45 and none is added. Saved searches and recent
					// photos never get one.
					bv.setBrowseTotal(fbRtn.getFbTotal());
					fsInfos.add(new FsInfo(FsInfo.EntryType.SearchMore, ctx
							.getString(Res.string.common_more)));

				}

				// The list handed on here may be a new LinkedList, not the one the constructor
				// received.
				bv.setFsInfos(fsInfos);
				bv.setStatus(BrowseVo.BrowseStatus.Success);
				bv.setBackup(false);
				bv.setReadOnly(true);
				onSuccessRtn(bv);
				// Closes the progress dialog after the success hook has run.
				publishProgress(100);
			} else if (result == 2) {
				onNullInput();
			} else if (result == -2) {

				onFailAuth();
			} else {
				// A failure keeps whatever list the task holds and reports the browse type as
				// SavedSearch or plain Search, never a recent type.
				bv.setFsInfos(fsInfos);
				bv.setSearch(bto.getSearch());
				if (bto.getBrowseType() == BrowseToObject.BrowseType.SavedSearch)
					bv.setBrowseType(BrowseToObject.BrowseType.SavedSearch);
				else
					bv.setBrowseType(BrowseToObject.BrowseType.Search);
				bv.setSearchOffset(bto.getSearchOffset());
				bv.setBrowseTotal(0);
				bv.setStatus(BrowseVo.BrowseStatus.GeneralErr);

				// Full-text searches (srhopt "1") get their own message prefix; both messages
				// append the handler's errMsg.
				if (bto.getSearch() != null
						&& bto.getSearch().getSrhopt() != null
						&& bto.getSearch().getSrhopt().equals("1"))
					bv.setErrMsg(ctx.getString(Res.string.dialog_fulltext101)
							+ fbHandler.errMsg);
				else
					bv.setErrMsg(ctx.getString(Res.string.dialog_svr_err)
							+ fbHandler.errMsg);
				bv.setBackup(false);
				bv.setReadOnly(true);
				onFailRtn(bv);
				publishProgress(100);
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Adds at most one separator between two consecutive items, and only when the next item is
	 * older across a boundary. The checks run from the 30-day boundary down, so the label is that
	 * of the section the next item lands in. For example, an item 10 hours old followed by one 10
	 * days old fails the 30-day test but passes the 7-day one, so the 7-to-30-day "month" label is
	 * inserted. Returns the same list with nextItem appended.
	 */
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> fsInfos,
			FsInfo preItem, FsInfo nextItem) {
		Date _preDate = new Date(
				Long.parseLong(preItem.attribute.getLastwritetime()) * 1000);
		Date _nextDate = new Date(
				Long.parseLong(nextItem.attribute.getLastwritetime()) * 1000);
		long preDifference = (nowDate.getTime() - _preDate.getTime()) / 1000;
		long nextDifference = (nowDate.getTime() - _nextDate.getTime()) / 1000;

		if (preDifference < 30 * 24 * 3600 && nextDifference >= 30 * 24 * 3600) {
			fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
					.getString(Res.string.home_recent_changes_month_ago)));
		} else if (preDifference < 7 * 24 * 3600
				&& nextDifference >= 7 * 24 * 3600) {
			fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
					.getString(Res.string.home_recent_changes_month)));
		} else if (preDifference < 48 * 3600 && nextDifference >= 48 * 3600) {
			fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
					.getString(Res.string.home_recent_changes_week)));
		} else if (preDifference < 24 * 3600 && nextDifference >= 24 * 3600) {
			fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, ctx
					.getString(Res.string.home_recent_changes_yesterday)));
		}
		fsInfos.add(nextItem);
		return fsInfos;
	}

	/** 立即返回結果. **/
	protected void onNullInput() {

	}

	protected void onBack() {
		try {
			// Finishes the activity only while the first page was loading (Browse page 1 or Search
			// offset 0), so cancelling a later page keeps the list already shown. ctx must be an
			// Activity; otherwise the cast fails and the exception is swallowed.
			if ((bto.getBrowseType() == BrowseToObject.BrowseType.Browse
					&& bto.getBrowsePage() == 1 || (bto.getBrowseType() == BrowseToObject.BrowseType.Search && bto
					.getSearchOffset() == 0)))
				((Activity) ctx).finish();
		} catch (Exception e) {
		}

	}

	/** 成功後返回結果. **/
	protected void onSuccessRtn(BrowseVo _bv) {

	}

	/** 失敗後返回結果. **/
	protected void onFailAuth() {
		// Used for server status 2: reports a general error with the server error message, then
		// follows the same path as other failures, including the toast and closing the dialog.
		bv.setFsInfos(fsInfos);
		bv.setBrowseTotal(0);
		bv.setStatus(BrowseVo.BrowseStatus.GeneralErr);
		bv.setErrMsg(ctx.getString(Res.string.dialog_svr_err));
		onFailRtn(bv);
		publishProgress(100);
	}

	/**
	 * Returns the next midnight, because a lenient Calendar (the default from getInstance) rolls
	 * hour 24 over to 00:00 of the following day. Milliseconds are left as they were, and null
	 * input gives null.
	 */
	private Date getDayEndTime(Date source) {
		Date des = null;
		if (source != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(source);
			c.set(Calendar.HOUR_OF_DAY, 24);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			des = c.getTime();
		}
		return des;
	}

	/** 失敗後返回結果. **/
	protected void onFailRtn(BrowseVo _bv) {
		// The toast is skipped when the search rejected its arguments.
		if (!isIllegalArgument)
			AWSToast.makeText(ctx.getApplicationContext(), _bv.getErrMsg(),
					1).show();
	}

	/**
	 * When false, onProgressUpdate neither shows nor dismisses a dialog, so it must be set before
	 * the task starts publishing progress.
	 */
	public void setIsShowProgress(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}

}
