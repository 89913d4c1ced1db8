/*
 * Shows the results of a cloud-storage search, or of the starred-items query, as a paged list, and
 * lets the user act on each entry. onCreate turns intent extras into a Search and a
 * BrowseFolderModel with paging and sort, then runs a SearchTask whose callbacks go to
 * successBrowseDisplay or failBrowseDisplay. Those two build or update the adapter ba, and ba's
 * browse-more handler fetches the next page. Taps open folders or previews, and long presses open
 * context menus whose choices come back through contextMenuActionPerform. Only one searchTask runs
 * at a time because each start cancels the previous one; bto, bv, moveInfo and isBrowsingMore
 * carry state between the calls.
 */
package com.zallenor.asuswebstorage.view.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask;
import com.zallenor.asuswebstorage.ansytask.FileMoveTask;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.MarkTask;
import com.zallenor.asuswebstorage.ansytask.RequestTokenTask;
import com.zallenor.asuswebstorage.ansytask.SaveSearchTask;
import com.zallenor.asuswebstorage.ansytask.SearchTask;
import com.zallenor.asuswebstorage.ansytask.SetDefaultUploadFolderTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.Acl;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.handler.ShareFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DownloadQueueActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.SelectMoveToActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.vo.AclVo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import net.obmevia.utility.AESEncrypt;
import net.obmevia.utility.SimpleAES;

/**
 * Registers itself as the listener on every context menu it opens, so a chosen item comes back to
 * contextMenuActionPerform with its icon resource, label text and row position.
 */
public class ResultActivity extends AWSBaseSherlockActivity implements
		AWSBaseContextMenuListener {
	private static final String TAG = "ResultActivity";

	private FolderBrowseHandler fbHandler = null;

	/**
	 * Static, so it holds the most recently created instance; onCreate assigns it before anything
	 * reads it, and the anonymous tasks and dialogs use it as their Context.
	 */
	static Context ctx = null;

	/**
	 * Request model of the latest search started here; saveSearchFunction saves its Search and the
	 * file-rename dialog receives it.
	 */
	private BrowseFolderModel bto;

	/**
	 * Read from the "use_star_mark" extra, default true, and copied into each BrowseAdapter this
	 * screen builds.
	 */
	private boolean useStarMark;

	/**
	 * The single search in flight; every place that starts a new one first cancels this one if it
	 * is not already cancelled.
	 */
	private SearchTask searchTask;

	/**
	 * Set while a next-page request is running so repeated browse-more events do not start
	 * overlapping page loads; every result callback of that request clears it.
	 */
	private boolean isBrowsingMore = false;

	/**
	 * Model of the last successful result; failBrowseDisplay resets it to null when the first page
	 * fails, and the move and office-app paths read its folder id.
	 */
	private BrowseFolderModel bv;

	private ListView listView;

	SharedPreferences mPrefs;

	/**
	 * Its refreshAdapterData override does nothing, so a rename made through this dialog does not
	 * reload the list by itself.
	 */
	private InputFileNameDialog inputFileNameDialog;

	@Override
	protected void onPause() {
		super.onPause();
	}

	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Must come first because the adapter, listeners and tasks created below all take ctx.
		ctx = this;
		setContentView(Res.layout.s_browse);
		setEmptyViewResource(Res.id.s_browse_empty_txt); // 空資料檢視為何
		((TextView) getEmptyMsgView()).setText(Res.string.feature_description_04);

		// Runs against the apicfg held before the reload on the next statements, and the button is
		// looked up twice because the layout may not contain it.
		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(Res.id.allSharesBt) != null) {
				findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
			}
		}
		/** 當 Api 過期時，要 ReGet 一次 Api **/
		apicfg = ASUSWebstorage.getApiCfg("0");
		// If the reloaded config needs to be fetched again, the app is sent back to the splash
		// flow; onCreate still goes on to build the screen.
		if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
			ASUSWebstorage.goSplash(ctx);
		}
		/** End 當 Api 過期時，要 ReGet 一次 Api **/

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(Res.id.swipe_refresh_layout);
		// The spinner stays on until the first search callback (success, failure or auth failure)
		// turns it off.
		mSwipeRefreshLayout.setRefreshing(true);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A swipe gesture is routed to refreshData with no view.
						refreshData(null);
					}
				});

		listView = (ListView) findViewById(Res.id.s_browse_list);
		// Starts on ASUSWebstorage.processList so the list shows something before results arrive;
		// successBrowseDisplay replaces this adapter once the first page loads.
		ba = new BrowseAdapter(ctx, Res.layout.s_browse_item,
				ASUSWebstorage.processList,
				apicfg, false, null, false);
		((BrowseAdapter) ba).setNoChgViewRes(Res.layout.s_search_item);
		((BrowseAdapter) ba).setUseStarMark(useStarMark);
		setListAdapter(listView, ba, getEmptyMsgView());
		// Owner and privilege come straight from the intent extras; either is null when the caller
		// did not set it.
		ownerId = getIntent().getStringExtra("ownerId");
		privilege = getIntent().getStringExtra("privilege");
		String stringExtra = getIntent().getStringExtra("skey");
		Search search = new Search(stringExtra);
		// An "is_full_txt" extra of 1 sets srhopt "1" for a full-text search, and any other value,
		// or a missing extra, sets "0".
		if (getIntent().getIntExtra("is_full_txt", 0) == 1) {
			search.setSrhopt("1");
		} else {
			search.setSrhopt("0");
		}
		useStarMark = getIntent().getBooleanExtra("use_star_mark", true);

		String searchKW = search.getName();
		// This fixed key is the one the screen treats as the starred view: the title becomes
		// home_starred and menuResource is set to -1 instead of showing the keyword.
		if (search.toString().equals("0?-?-?1?0?")) {
			menuResource = -1;
			getSupportActionBar().setTitle(Res.string.home_starred);
			((TextView) findViewById(Res.id.s_browse_empty_txt)).setText(
					String.format(getString(Res.string.feature_description_04),
							searchKW));
		} else {
			getSupportActionBar().setTitle(search.getName());
			((TextView) findViewById(Res.id.s_browse_empty_txt)).setText(
					String.format(getString(Res.string.aty_search_result_null),
							searchKW));
		}
		// Listeners are attached before the search starts, so any row present when results land is
		// already clickable.
		initList();
		initActionIcon();

		inputFileNameDialog = new InputFileNameDialog() {
			@Override
			protected void refreshAdapterData() {
			}
		};

		// The ancestor ids from the "browse_id" extra travel with the request.
		bto = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"), search);
		bto.setAncestorIds(getIntent().getStringArrayListExtra(
				"browse_id"));
		// Offset 0 marks the first page; successBrowseDisplay relies on that to build a fresh
		// adapter instead of updating the existing one.
		bto.setSearchPaging(ASUSWebstorage.fbPageEnable,
				0,
				ASUSWebstorage.fbPageSize);
		// Sort is applied only when account settings are loaded; otherwise the request keeps the
		// model's default order.
		if (ASUSWebstorage.accSetting != null) {
			bto.setSort(BrowseToObject.SortBy
					.getType(ASUSWebstorage.accSetting.browseSort),
					BrowseToObject.SortDirection
					.getType(ASUSWebstorage.accSetting.browseSortByDesc));

		}
		// A null list argument makes this a fresh search rather than a continuation of the current
		// rows.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		searchTask = new SearchTask(ctx, bto, null) {

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onSuccessBrowseFunction(BrowseFolderModel _bv) {
				super.onSuccessBrowseFunction(_bv);
				successBrowseDisplay(_bv);
				mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			protected void onFailedBrowseFunction(BrowseFolderModel _bv, String errorMessage) {
				super.onFailedBrowseFunction(_bv, errorMessage);
				failBrowseDisplay(_bv, errorMessage);
				mSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			protected void onFailAuth() {
				// On an auth failure the token is renewed, and a successful renewal calls
				// refreshData.
				renewToken();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		};
		// Runs asynchronously; its callbacks update the adapter and the swipe spinner on
		// completion.
		searchTask.execute(null, (Void[]) null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.switchMenuSpaceDisplay();
		/** 當 Api 過期時，要重新登入 **/
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		// A stale API config found on return to the screen exits the app instead of going to the
		// splash screen as onCreate does.
		if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
			ASUSWebstorage.exitAp(this);
		}
		/** End 當 Api 過期時，要重新登入 **/
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the search still running when the screen goes away; its callbacks touch this
		// activity's views and swipe layout.
		if(searchTask != null) {
		    searchTask.cancel(true);
		}
	}

	private void initActionIcon() {
	}

	/**
	 * Opens a file from the local cache when a matching copy exists, otherwise hands it to
	 * FolderActivity for download, or shows a toast when there is no network.
	 */
	private void fileDownloadProcess(Context ctx, FsInfo fi) {
		String fileName = fi.display;
		String fileExt = "";
		int dotPos = fileName.lastIndexOf(".");
		// dotPos > 0 means a name that starts with its only dot, such as ".profile", gets no
		// extension; "Report.PDF" gives "pdf".
		if (dotPos > 0) {
			fileExt = fileName.substring(dotPos + 1).toLowerCase();
		}

		long fileTime = 0;
		try {
			// The server time is in seconds and is scaled to milliseconds to compare with
			// File.lastModified; e.g. "1500" becomes 1500000. If parsing fails for any reason,
			// fileTime stays 0.
			fileTime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000;
		} catch (Exception e) {
		}

		// The cache name is id.time.ext, e.g. id 42 with time 1500000 and extension pdf gives
		// "42.1500000.pdf", so a changed file on the server gets a new name.
		File cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(),
				fi.id + "." + fileTime + "." + fileExt);
		// A cached copy counts only if its length equals fsize and its timestamp equals fileTime
		// exactly; a missing file has length 0 and so matches only a zero-byte entry whose cache
		// time also matches.
		if (cacheFile.length() == fi.fsize
				&& cacheFile.lastModified() == fileTime) {
			downloadOfflineFile(ctx, fi, cacheFile.getAbsolutePath());
			return;
		} else if (ASUSWebstorage.haveInternet()) {
			Intent intent = new Intent();
			intent.putExtra("fi.display", fi.display);
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			intent.putExtra("fi.si", fi.fsize);
			intent.putExtra("fi.fileUploadTime", Long.valueOf(fi.fileUploadTime));
			intent.setClass(ctx, FolderActivity.class);
			ResultActivity.this.startActivity(intent);
		} else {
			AWSToast.makeText(
					ctx.getApplicationContext(),
					Res.string.dialog_na_server_fail,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The "offlineFile" extra tells FolderActivity to open the given local path instead of
	 * downloading.
	 */
	private void downloadOfflineFile(Context ctx, FsInfo fi, String offlinePath) {

		Intent intent = new Intent();
		intent.putExtra("fi.display", fi.display);
		intent.putExtra("fi.id", Long.valueOf(fi.id));
		intent.putExtra("fi.si", fi.fsize);
		intent.putExtra("offlineFile", offlinePath);
		intent.setClass(ctx, FolderActivity.class);

		ResultActivity.this.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		switch (keyCode) {
		// Back runs backFunction and then returns false rather than passing the key to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			rtn = false;
			break;
		default:
			rtn = super.onKeyDown(keyCode, event);
			break;
		}
		return rtn;
	}

	private void initList() {
		listView = (ListView) findViewById(Res.id.s_browse_list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setTextFilterEnabled(true);
		// Row taps are ignored until an adapter with a list exists.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (ba == null || ba.list == null) {
					return;
				}
				FsInfo fi = ba.list.get(position);

				// Placeholder rows (browse-more, separator, progress, search-more, null) have no
				// action on tap.
				if (fi.entryType == FsInfo.EntryType.BrowseMore
						|| fi.entryType == FsInfo.EntryType.NUll
						|| fi.entryType == FsInfo.EntryType.Separate
						|| fi.entryType == FsInfo.EntryType.Process
						|| fi.entryType == FsInfo.EntryType.SearchMore) {
					return;
				}

				// A folder opens in BrowseActivity tagged as coming from Search, and this screen
				// finishes.
				if (fi.entryType == FsInfo.EntryType.Folder) {

					Intent intent = new Intent();
					intent.putExtra("FromWhere", "Search");
					intent.putExtra("fi.display", fi.display);
					intent.putExtra("fi.id", fi.id);
					intent.putExtra("fi.isbackup", fi.isbackup);

					intent.setClass(ctx, BrowseActivity.class);

					// These flags clear the existing task and back stack, so Back from the folder
					// does not return to these results.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

					ResultActivity.this.startActivity(intent);
					ResultActivity.this.finish();
					return;
				}

				// 尚未完成的檔案不允許加入or下載
				DownloadItem di = DownloadQueueHelper
						.getDownloadQueueItemByFileId(ctx,
								apicfg.userid,
								apicfg.deviceId,
								Long.valueOf(fi.id));
				// A file that has a download-queue entry not yet in Success state opens the
				// download queue instead of a preview.
				if (di != null
						&& di.status != DownloadModel.DownloadStatus.Success
						.getInt()) {
					startActivity(new Intent().setClass(ctx,
							DownloadQueueActivity.class));
					return;
				}

				// 進入檔案預覽模式
				((ASUSWebstorage) getApplicationContext()).playList = ba.list;
				((ASUSWebstorage) getApplicationContext()).playIdx = position;
				((ASUSWebstorage) getApplicationContext()).playArea = 0;

				// The shared playList, playIdx and playArea fields are set before the preview task
				// starts so the previewer can step through the same result list from this
				// position.
				new GoFilePreviewTask(ctx, apicfg, fi, null).execute(null,
						(Void[]) null);

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (ba == null || ba.list == null) {
					return false;
				}
				FsInfo fi = ba.list.get(position);

				if (fi.entryType == FsInfo.EntryType.Folder) {
					// The root sync folder (MySyncFolderId) gets no menu; the long press is still
					// reported as handled.
					if (apicfg == null || apicfg.MySyncFolderId == null || !apicfg.MySyncFolderId.equals(fi.id)) {
						// The current quick-upload folder gets its own menu so it can be offered
						// the default-folder action set.
						if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long
								.parseLong(fi.id)) {
							showDefaultUploadFolderContextMenu(position);
						} else {
							showFolderContextMenu(position);
						}
					}
				} else {
					if (fi.entryType == FsInfo.EntryType.File) {
						if (fi.entryType == FsInfo.EntryType.NUll) {
							return false;
						} else if (fi.isinfected) {
							showInfectedFileContextMenu(position);
							return true;
						}
						// 尚未完成的檔案不允許加入or下載
						DownloadItem di = DownloadQueueHelper
								.getDownloadQueueItemByFileId(ctx,
										apicfg.userid,
										apicfg.deviceId,
										Long.valueOf(fi.id));
						if (di != null
								&& di.status != DownloadModel.DownloadStatus.Success
								.getInt()) {
							startActivity(new Intent().setClass(ctx,
									DownloadQueueActivity.class));
							return true;
						}
						// 500 MB 以上的檔案使用另一組選單
						if (fi.fsize >= 500 * 1024 * 1024) {
							// Reached when fsize >= 524,288,000 bytes (500 × 1024 × 1024), so
							// large files get the over-cache menu instead of the regular file
							// menu.
							showOverCacheFileContextMenu(position);
						} else {
							showFileContextMenu(position);
						}
					} else {
						return false;
					}

				}
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (ba != null) {
					// The adapter is marked busy while the list is dragged or flung; going idle
					// clears the flag and redraws so rows can render their full content.
					switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							((BrowseAdapter) ba).setBusy(false);
							ba.notifyDataSetChanged();
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							if (ba != null) {
								((BrowseAdapter) ba).setBusy(true);
							}
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							if (ba != null) {
								((BrowseAdapter) ba).setBusy(true);
							}
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Asks for a new token; on success the field apicfg is replaced before refreshData runs, so
	 * later calls use the new token.
	 */
	private void renewToken() {
		new RequestTokenTask(ctx, apicfg) {
			@Override
			protected void loginFail() {
				super.loginFail();
			}

			@Override
			protected void renewTokenSuccess(
					ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				apicfg = _apicfg;
				refreshData(null);
			}

		}.execute(null, (Void[]) null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 900 comes from moveto (multi-select move) and is handled only while the
		// adapter is in select mode.
		if (ba != null && ((BrowseAdapter) ba).isSelectmode()
				&& requestCode >= 900) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				Bundle extras = data.getExtras();
				if (extras == null) {
					return;
				}
				String currentTargetFolder = extras
						.getString("currentTargetFolder");
				String currentTargetFolderDisplay = extras
						.getString("currentTargetFolderDisplay");
				int currentIsGroup = extras.getInt("isgroupaware");
				switch (requestCode) {
					case 900:
						moveToReturnFunction(currentTargetFolder, currentIsGroup,
								requestCode);
						break;
					default:
						break;
				}
			}
		} else if (ba != null && requestCode == 899) {

			// Request code 899 comes from the single-item move in the context menu and does not
			// need select mode; moveInfo holds the item.
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				Bundle extras = data.getExtras();
				if (extras == null) {
					return;
				}
				String currentTargetFolder = extras
						.getString("currentTargetFolder");
				String currentTargetFolderDisplay = extras
						.getString("currentTargetFolderDisplay");
				int currentIsGroup = extras.getInt("isgroupaware");
				moveToReturnFunction(currentTargetFolder, currentIsGroup,
						requestCode);
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
			// Request code 2 returns account info as bytes.
			byte[] accinfo = data
					.getByteArrayExtra("AccountInfo");
			// A null or one-byte payload is taken as a failed login: the user is logged out, shown
			// a dialog, and sent to the splash screen.
			if (accinfo == null || accinfo.length <= 1){
				LoginHandler.doLogout(ctx);

				AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
				dialog.setTitle(Res.string.dialog_login_fail_empty_title)
						.setMessage(Res.string.dialog_login_fail_freeze)
						.setIcon(1)
						.setPositiveButton(Res.string.app_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();

				ASUSWebstorage.goSplash(ctx);
				return;
			}

			// Any other payload is decoded and stored by renewAccountInfo.
			renewAccountInfo(accinfo);
		}
	}

	/**
	 * Only the loginByMyCloud path can decode the payload; otherwise the user is sent to the login
	 * screen.
	 */
	private void renewAccountInfo(byte[] accinfo) {

		if (ASUSWebstorage.loginByMyCloud) {
			String userAcc = SimpleAES.decodeFromBytes(accinfo);
			// This local apicfg shadows the field, so the activity's own config stays unchanged;
			// only the stored account and config are updated before the refresh.
			ApiConfig apicfg = AreaApiConfig.getFromString(userAcc);
			if (ASUSWebstorage.DEBUG) {
				Log.d("userAcc", String.valueOf(apicfg.userid));
			}

			// 儲存新的帳號資訊
			AwsAccountHelper.saveAccount(
					ASUSWebstorage.applicationContext,
					apicfg.userid, apicfg.hashedPwd, apicfg.orgPwd);
			AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, apicfg);

			refreshData(null);
		} else {
			ASUSWebstorage.goLogin(ctx);
		}
	}

	protected void showFolderContextMenu(int position) {
		FsInfo info = ba.list.get(position);

		String[] itemArray = getResources().getStringArray(Res.array.folder_marked_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.folder_marked_long_click_icon);
		// The trailing 3 selects a menu mode in the dialog creator; all the menus here pass 3
		// except the regular file menu, which passes 2.
		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this,apicfg, ba, position, 3);
		creater.setContextMenuListener(this);
		creater.getAlertDialog(null,itemArray,itemIconArray).show();
	}

	/**
	 * Uses the default-upload-folder string and icon arrays; the same creator and listener flow as
	 * the folder menu.
	 */
	protected void showDefaultUploadFolderContextMenu(int position) {

		FsInfo info = ba.list.get(position);

		String[] itemArray = getResources().getStringArray(
				Res.array.default_uploadfolder_marked_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(
				Res.array.default_uploadfolder_marked_long_click_icon);

		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, position, 3);
		creater.setContextMenuListener(this);

		creater.getAlertDialog(null, itemArray, itemIconArray).show();

	}

	/**
	 * Builds the regular file menu from file_marked_long_click minus the copy entry, with the
	 * search-result icon set, and may append an open-in-office-app entry.
	 */
	protected void showFileContextMenu(int position) {
		FsInfo fi = ba.list.get(position);

		int menuid = Res.array.file_marked_long_click;
		int menuIconid = Res.array.file_searchresult_long_click_icon;

		// Labels are compared by exact string, e.g. with a copy label "Copy", ["Copy","Move"]
		// becomes ["Move"].
		String[] itemArray = getUseContextItemNameArray(menuid, new String[] { getResources()
				.getString(Res.string.button_copy) });

		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);

		// The office-app entry needs a search result, a non-blank startOnUrl, enableOmniApp equal
		// to 1 and the enable_starton flag; if any is missing the menu stays as built.
		if (bv != null
				&& bv.getBrowseType() == BrowseToObject.BrowseType.Search
				&& ASUSWebstorage.getApiCfg("0").startOnUrl != null
				&& ASUSWebstorage.getApiCfg("0").startOnUrl
				.trim().length() > 0 && apicfg.enableOmniApp == 1 && getResources().getBoolean(Res.bool.enable_starton)) {
			String display = fi.display.trim().toLowerCase();
			String actionName = null;
			// The file name is matched by lower-cased, trimmed extension; PDF is added only when
			// the starton_pdf flag is also true.
			if (display.endsWith(".doc") || display.endsWith(".docx")) {
				actionName = String.format(
						getString(Res.string.long_click_menu_open_with_starton),
						"Word");
			} else if (display.endsWith(".xls") || display.endsWith(".xlsx")
					|| display.endsWith(".xlsm")) {
				actionName = String.format(
						getString(Res.string.long_click_menu_open_with_starton),
						"Excel");
			} else if (display.endsWith(".ppt") || display.endsWith(".pptx")) {
				actionName = String.format(
						getString(Res.string.long_click_menu_open_with_starton),
						"PowerPoint");
			} else {
				if (getResources().getBoolean(Res.bool.starton_pdf) && display.endsWith(".pdf")) {
					actionName = String.format(
							getString(Res.string.long_click_menu_open_with_starton),
							"PDF");
				}
			}
			// The label is appended last and the icon array is swapped for one that includes the
			// office icon, so labels and icons stay aligned by index.
			if (actionName != null) {
				String[] tmpStringArray = new String[itemArray.length + 1];
				for (int i = 0; i < itemArray.length; i++) {
					tmpStringArray[i] = itemArray[i];
				}
				tmpStringArray[itemArray.length] = actionName;
				itemArray = tmpStringArray;
				itemIconArray = getResources().obtainTypedArray(Res.array.file_marked_long_click_icon_contain_omni_app);
			}
		}

		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this,
                apicfg, ba, position, 2);
		creater.setContextMenuListener(this);
		creater.getAlertDialog(null,itemArray,itemIconArray).show();
	}

	/**
	 * Files of 500 MB or more get this menu.
	 */
	protected void showOverCacheFileContextMenu(int position) {
		FsInfo info = ba.list.get(position);
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "Now Position -->" + position);
		}

		int menuid = Res.array.overcachefile_marked_long_click;
		int menuIconid = Res.array.overcachefile_marked_long_click_icon;

		String[] itemArray = getResources().getStringArray(menuid);
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);

		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this,apicfg, ba, position, 3);
		creater.setContextMenuListener(this);
		creater.getAlertDialog(null,itemArray,itemIconArray).show();
	}

	/**
	 * The menu for files flagged as infected.
	 */
	protected void showInfectedFileContextMenu(int position) {
        FsInfo info = ba.list.get(position);
        String[] itemArray = getResources().getStringArray(
                Res.array.navigate_infected_file_dialog_items);
        TypedArray itemIconArray = getResources().obtainTypedArray(
                Res.array.navigate_infected_file_dialog_items_icon);
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, position, 3);
        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, itemArray, itemIconArray).show();
	}

	/**
	 * Asks for confirmation; only the positive button starts FolderRemoveTask, which receives the
	 * adapter and position to update the list.
	 */
	private void showFolderRemoveDialog(final Context ctx,
			final ApiConfig apicfg, final BrowseAdapter ba, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ctx);
		builder.setTitle(Res.string.long_click_delete);
		builder.setMessage(String.format(
				ctx.getString(Res.string.dialog_delete_confirm),
				ba.list.get(position).display));
		builder.setNegativeButton(
				ctx.getResources().getText(Res.string.app_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(
				ctx.getResources().getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is read from the adapter when the button is pressed, using the
						// position captured when the dialog opened.
						new FolderRemoveTask(ctx, apicfg,
								ba.getItem(position).id, ba,
								position).execute(null, (Void[]) null);
					}
				});
		builder.create().show();
	}

	private void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
			final BrowseAdapter ba, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ctx);
		builder.setTitle(Res.string.long_click_delete);
		// Saved-search rows store an encoded Search in display, so the message shows its parsed
		// name instead.
		if (ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch) {
			builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),
					ba.list.get(position).display));
		} else {
			builder.setMessage(String.format(
					ctx.getString(Res.string.dialog_delete_confirm),
					new Search(ba.list.get(position).display).getName()));
		}
		builder.setNegativeButton(
				ctx.getResources().getText(Res.string.app_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(
				ctx.getResources().getText(Res.string.app_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new FileRemoveTask(ctx, apicfg, ba, position)
								.execute(null, (Void[]) null);
					}
				});
		builder.create().show();

	}

	/**
	 * Stores the result in bv, sets the title, and either installs a new adapter (first page) or
	 * swaps the list into the current one (later pages).
	 */
	private void successBrowseDisplay(final BrowseFolderModel _bv) {
		bv = _bv;

		FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {

			@Override
			public boolean onBrowseMoreEvent() {
				// Guarded by isBrowsingMore so a second browse-more event while a page is loading
				// does nothing.
				if (!isBrowsingMore) {
					isBrowsingMore = true;
					bto = new BrowseFolderModel(
							ASUSWebstorage.getApiCfg("0"), bv.getSearch());
					// The next offset is the last one plus the page size; with a page size of 20,
					// successive loads use offsets 0, 20, 40.
					bto.setSearchPaging(
							ASUSWebstorage.fbPageEnable,
							bv.getSearchOffset()
									+ ASUSWebstorage.fbPageSize,
							ASUSWebstorage.fbPageSize);
					bto.setSort(
							BrowseToObject.SortBy
									.getType(ASUSWebstorage.accSetting.browseSort),
							BrowseToObject.SortDirection
									.getType(ASUSWebstorage.accSetting.browseSortByDesc));
					if (searchTask != null && !searchTask.isCancelled()) {
						searchTask.cancel(true);
					}
					// The current list goes to the task, and its result flows back through
					// successBrowseDisplay, which takes the page path because the offset is not 0.
					searchTask = new SearchTask(ctx, bto, ba.list) {

						@Override
						protected void onProgressUpdate(Integer... values) {

						}

						@Override
						protected void onSuccessBrowseFunction(BrowseFolderModel _bv) {
							super.onSuccessBrowseFunction(_bv);
							isBrowsingMore = false;
							successBrowseDisplay(_bv);
						}

						@Override
						protected void onFailedBrowseFunction(BrowseFolderModel _bv, String errorMessage) {
							super.onFailedBrowseFunction(_bv, errorMessage);
							isBrowsingMore = false;
							failBrowseDisplay(_bv, errorMessage);
						}

						@Override
						protected void onFailAuth() {
							isBrowsingMore = false;
							renewToken();
						}
					};
					searchTask.execute(null, (Void[]) null);
				}
				// Returns false in every case, whether or not a load was started.
				return false;
			}

			@Override
			public void onClickQuickMenu(View v) {

			}
		};
		// The title shows the total item count and keyword, e.g. 37 items for "report"; a null
		// keyword becomes an empty string.
		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Search) {
			String searchKW = _bv.getSearch().getName();
			if (searchKW == null) {
				searchKW = "";
			}
			// A negative total is clamped to 0 so the title never shows a negative count.
			if (_bv.getPageItemTotalCount() <= 0) {
				_bv.setPageItemTotalCount(0);
			}
			String s = String.format(
					getString(Res.string.app_search_navtxt),
					String.valueOf(_bv.getPageItemTotalCount()), searchKW);
			if (!_bv.getSearch().toString().equals("0?-?-?1?0?")) {
				getSupportActionBar().setTitle(s);
			} else {
				getSupportActionBar().setTitle(Res.string.home_starred);
			}
		}
		// First page means browse page 1 or search offset 0; only then is a new adapter created
		// with the browse-more handler attached.
		if ((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && _bv.getBrowsePage() == 1)
				|| (_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv
				.getSearchOffset() == 0)) {
			ba = new BrowseAdapter(ctx, Res.layout.s_browse_item,
					_bv.getFsInfos(), apicfg, false, null, false);
			((BrowseAdapter) ba).setNoChgViewRes(Res.layout.s_search_item);
			((BrowseAdapter) ba).setUseStarMark(useStarMark);
			ba.setEvenHandler(browseEventHandler);
			// The empty-state text is hidden only when the first page has rows; it is not made
			// visible again here.
			if (!ba.list.isEmpty()) {
				findViewById(Res.id.s_browse_empty_txt).setVisibility(
						View.GONE);
			}

			setListAdapter(listView, ba, getEmptyMsgView());
		} else {
			// Later pages replace the adapter's list with the model's full list and redraw, so
			// scroll position and adapter settings are kept.
			ba.list = _bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
		initActionIcon();
	}

	/**
	 * Only search results are handled; a failure is shown when there is an error message or the
	 * total count is 0 or less.
	 */
	private void failBrowseDisplay(final BrowseFolderModel _bv, String errMsg) {
		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Search) {
			String searchKW = _bv.getSearch().getName();
			if (searchKW == null) {
				searchKW = "";
			}
			if (errMsg.length() > 0 || _bv.getPageItemTotalCount() <= 0) {
				String s = String.format(
						getString(Res.string.aty_search_result_null), searchKW);
				if (!_bv.getSearch().toString().equals("0?-?-?1?0?")) {
					getSupportActionBar().setTitle(s);
				}
				// Only a failed first page clears the list and bv; a failed later page leaves the
				// rows already shown.
				if (_bv.getSearchOffset() == 0) {
					bv = null;
					ba = new BrowseAdapter(ctx, Res.layout.s_browse_item,
							new LinkedList<FsInfo>(), apicfg, false, null, false);
					((BrowseAdapter) ba).setNoChgViewRes(Res.layout.s_search_item);
					((BrowseAdapter) ba).setUseStarMark(useStarMark);
					setListAdapter(listView, ba, getEmptyMsgView());
				}
			}
		}
	}

	/**
	 * Folder downloads need a network connection; otherwise a toast is shown and nothing starts.
	 */
	private void folderDownloadProcess(final Context ctx, ApiConfig apicfg,
			BrowseAdapter ba, int position) {
		if (ASUSWebstorage.haveInternet()) {
			Intent intent = new Intent();
			FsInfo fi = ba.list.get(position);
			intent.putExtra("fi.display", fi.display);
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			// entryType 1 tells FolderActivity the id is a folder; file downloads leave this extra
			// out.
			intent.putExtra("fi.entryType", 1);
			intent.setClass(ctx, FolderActivity.class);
			ResultActivity.this.startActivity(intent);
		} else {
			AWSToast.makeText(
					ctx.getApplicationContext(),
					Res.string.dialog_na_server_fail,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Saves the Search of the latest request in bto, which tagBtFunction replaces with the starred
	 * query.
	 */
	public void saveSearchFunction(View v) {
		new SaveSearchTask(ctx, apicfg, bto.getSearch()).execute(
				null, (Void[]) null);
	}

	@Override
	public void mSyncBtFunction(View v) {
		// Each navigation button here cancels the running search before the base class leaves the
		// screen.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		super.mSyncBtFunction(v);
	}

	@Override
	public void mBackupBtFunction(View v) {
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		super.mBackupBtFunction(v);
	}

	@Override
	public void mCollectionBtFunction(View v) {
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		super.mCollectionBtFunction(v);
	}

	/**
	 * Runs the starred query on this same screen; unlike onCreate, it leaves the swipe spinner
	 * alone and reads accSetting without a null check.
	 */
	@Override
	public void tagBtFunction(View v) {
		Search search = new Search("0?-?-?1?0?");

		bto = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"),
				search);
		bto.setSearchPaging(
				ASUSWebstorage.fbPageEnable,
				0,
				ASUSWebstorage.fbPageSize);
		bto.setSort(
				BrowseToObject.SortBy
						.getType(ASUSWebstorage.accSetting.browseSort),
				BrowseToObject.SortDirection
						.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		// Same callback routing as onCreate, so the starred results replace the list through
		// successBrowseDisplay at offset 0.
		searchTask = new SearchTask(ctx, bto, null) {

			@Override
			protected void onSuccessBrowseFunction(BrowseFolderModel _bv) {
				super.onSuccessBrowseFunction(_bv);
				successBrowseDisplay(_bv);
			}

			@Override
			protected void onFailedBrowseFunction(BrowseFolderModel _bv, String errorMessage) {
				super.onFailedBrowseFunction(_bv, errorMessage);
				failBrowseDisplay(_bv, errorMessage);
			}

			@Override
			protected void onFailAuth() {
				renewToken();
			}
		};
		searchTask.execute(null, (Void[]) null);

	}

	@Override
	public void recentChangedBtFunction(View v) {
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"),
				false).execute(null, (Void[]) null);
	}

	public void recentUploadBtFunction(View v) {
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage
				.getApiCfg("0"), false).execute(null, (Void[]) null);
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		startActivity(new Intent().setClass(ctx,
				CollaborationBrowseActivity.class));
	}

	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"),
				false).execute(null, (Void[]) null);
	}

	public void saveSearchBtFunction(View v) {
		new GoSavedSearchTask(ctx, ASUSWebstorage
				.getApiCfg("0"), false).execute(null, (Void[]) null);
	}

	public void searchData(View v) {
		ASUSWebstorage.goSearch(ctx);
	}

	public void refreshData(View v) {
	}

	public void createNewFunction(View v) {
	}

	public void uploadFunction(View v) {
	}

	@Override
	public void shareCollectionBtFunction(View v) {
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		super.shareCollectionBtFunction(v);
	}

	/**
	 * Dispatches the chosen menu item: icon resources are tested first in a fixed order, and the
	 * two sharing entries are matched by their label text.
	 */
	@Override
	public void contextMenuActionPerform(int imgRes, String txtRes, int position) {

		ShareFunctionHandler handler;
		FsInfo fi = ba.list.get(position);
		// Download picks the file or folder path by entry type and ignores other types.
		if (imgRes == Res.drawable.icon_menu_download) {
			if (fi.entryType == FsInfo.EntryType.File) {
				fileDownloadProcess(ctx, fi);
			} else if (fi.entryType == FsInfo.EntryType.Folder) {
				folderDownloadProcess(this, apicfg, (BrowseAdapter) ba,
						position);
			}
			return;
		} else if (imgRes == Res.drawable.icon_menu_star
				|| imgRes == Res.drawable.icon_star_off) {
			// Both the star-on and star-off icons start MarkTask, which receives the adapter to
			// toggle the row.
			new MarkTask(this, apicfg, ba, position).execute(null,
					(Void[]) null);
			return;
		} else if (imgRes == Res.drawable.icon_menu_sharelink) {
			// The sharing handler is given the adapter and goes on by itself from the row
			// position.
			handler = new ShareEarlyTypeFunctionHandler(this, apicfg, ba);
			handler.goShareFunction(position);
			return;
		} else if (imgRes == Res.drawable.icon_menu_default) {
			// Unlike the other branches, this one returns only by falling to the end of the
			// method.
			new SetDefaultUploadFolderTask(this, apicfg, (BrowseAdapter) ba, position)
					.execute(null, (Void[]) null);
		} else if (imgRes == Res.drawable.icon_menu_edit) {
			if (fi.entryType == FsInfo.EntryType.File) {
				// File renames also receive bto; folder renames do not.
				inputFileNameDialog.showCloudFileRenameDialog(this, apicfg,
						(BrowseAdapter) ba, position, bto);
			} else if (fi.entryType == FsInfo.EntryType.Folder) {
				inputFileNameDialog.showCloudFolderRenameDialog(this, apicfg,
						(BrowseAdapter) ba, position);
			}
			return;
		} else if (imgRes == Res.drawable.icon_menu_del) {
			// Folders and files use different confirmation dialogs and removal tasks.
			if (fi.entryType == FsInfo.EntryType.Folder) {
				showFolderRemoveDialog(this, apicfg, (BrowseAdapter) ba,
						position);
			} else {
				showRemoveDialog(ctx, apicfg, (BrowseAdapter) ba, position);
			}
			return;
		} else if (imgRes == Res.drawable.icon_menu_star) {
			new DownloadAndOpenTask(ctx, 0, apicfg, Long.valueOf(fi.id),
					fi.display, fi.fsize,
					Long.valueOf(fi.fileUploadTime)).execute(null,
					(Void[]) null);
			return;
		} else if (imgRes == Res.drawable.icon_menu_view) {
			// View downloads the file and opens it through DownloadAndOpenTask.
			new DownloadAndOpenTask(ctx, 0, apicfg, Long.valueOf(fi.id),
					fi.display, fi.fsize, Long.valueOf(fi.fileUploadTime))
					.execute(null, (Void[]) null);
			return;

		} else if (txtRes.equals(getString(Res.string.title_sharing_type_public))) {
			// Public share for the entry; the folder flag comes from the entry type, and the final
			// -999 is passed to AclVo as is.
			AclVo avo = new AclVo(
					(fi.entryType == FsInfo.EntryType.Folder) ? true
							: false, fi.id, false, false, false, null, null,
					false, null, -999);
			directShare(apicfg, avo, fi);
		} else if (txtRes
				.equals(getString(Res.string.title_sharing_type_public_collaboration))) {
			ArrayList<Acl> allUser = new ArrayList<Acl>();
			allUser.add(new Acl(apicfg.userid,
					ASUSWebstorage.defaultPrivilege));
			// Collaboration share grants the current user defaultPrivilege with a size value of
			// 524,288,000 (500 × 1024 × 1024).
			AclVo avo = new AclVo(
					(fi.entryType == FsInfo.EntryType.Folder) ? true
							: false, fi.id, false, false, false, null, null,
					true, allUser, 1024 * 1024 * 500);
			directShare(apicfg, avo, fi);
		} else if (imgRes == Res.drawable.icon_menu_office) {
			// Reached only from the menu entry appended by showFileContextMenu.
			omniAppAction(fi);
		} else if (imgRes == Res.drawable.icon_menu_message) {
			((BrowseAdapter) ba).goMsgAction(fi);
		} else if (imgRes == Res.drawable.icon_menu_move) {

			// The entry is kept in moveInfo so onActivityResult can move it when the folder picker
			// returns with code 899.
			ArrayList<String> infos = new ArrayList<String>();
			infos.add(fi.id);
			moveInfo = fi;

			moveToFunction(infos, 899);
		}
	}

	/**
	 * Builds an encrypted link that opens the file in the office web app and starts a browser on
	 * it; if the URL cannot be built, nothing is started.
	 */
	private void omniAppAction(FsInfo fi) {
		Uri uri = null;
		String base64NameRead = "";
		try {
			// The name is UTF-8 bytes, Base64-encoded, then URL-encoded so it fits as a single
			// query value; on an encoding error it stays an empty string.
			byte[] nameBytes = fi.display.getBytes("UTF-8");
			base64NameRead = URLEncoder.encode(
					new String(Base64.encodeToByte(nameBytes), "UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");

		try {

			// The query carries user id, token, gateway, relay, parent folder id from bv, file id,
			// the encoded name and a random UUID without dashes; the whole string is encrypted and
			// URL-encoded as the token parameter.
			String url = (getResources().getBoolean(Res.bool.enable_starton_ssl) ? "https://" : "http://")
					+ _apicfg.startOnUrl
					+ "/omniapps/successor.aspx?token="
					+ URLEncoder.encode(
					AESEncrypt.Encrypt("userid=" + _apicfg.userid
							+ "&token=" + _apicfg.getToken()
							+ "&servicegateway=" + "https://"
							+ _apicfg.ServiceGateway + "&webrelay="
							+ "https://" + _apicfg.getWebRelay()
							+ "&parentid=" + bv.getBrowseFolderId()
							+ "&fileid=" + fi.id + "&filename="
							+ base64NameRead + "&r="
							+ UUID.randomUUID().toString().replaceAll("-", ""),
							"omniapps.asuswebstorage.com"));
			uri = Uri.parse(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (uri != null) {
			try {
				// A specific browser component is tried first; if starting it throws, a plain
				// ACTION_VIEW intent lets the system pick an app.
				Intent intentedit = new Intent();
				intentedit.setClassName("com.android.chrome",
						"com.google.android.apps.chrome.Main");
				intentedit.setData(uri);
				intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentedit);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);

			}
		}
	}

	@Override
	protected void setMenuResource() {
		// -1 is the value this class sets for no menu resource; onCreate sets the same value for
		// the starred view.
		menuResource = -1;

	}

	@Override
	protected void actionMenuItem(int itemId) {
		// The superclass handles the item first; only the save-search id gets extra handling here.
		super.actionMenuItem(itemId);
		if (itemId  ==  Res.id.menu_save_search) {
			this.saveSearchFunction(null);
		}
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}

	/**
	 * Returns the string array for arrayId, without any label equal to an entry of delName; a null
	 * or empty delName returns the array unchanged.
	 */
	private String[] getUseContextItemNameArray(int arrayId, String[] delName) {
		String[] nameArray = getResources().getStringArray(arrayId);
		if (delName != null && delName.length > 0) {
			ArrayList<String> nameList = new ArrayList<String>();
			for (int i = 0; i < nameArray.length; i++) {
				nameList.add(nameArray[i]);
			}
			for (int i = 0; i < delName.length; i++) {
				for (int j = 0; j < nameList.size(); j++) {
					if (delName[i].equals(nameList.get(j))) {
						nameList.remove(j);
					}
				}
			}
			String[] rtnArray = new String[nameList.size()];
			nameArray = nameList.toArray(rtnArray);
		}
		return nameArray;
	}

	/**
	 * Builds the list of items to move and runs FileMoveTask; the resultCode parameter carries the
	 * request code, 899 or 900.
	 */
	private void moveToReturnFunction(String currentTargetFolder, int currentIsGroup, int resultCode) {
		ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
		boolean isGroupAware = true;
		// For 899 only the single entry saved in moveInfo is moved.
		if (resultCode == 899) {
			isGroupAware = (currentIsGroup == 1) ? true : false;
			infos.add(moveInfo);
		} else {
			// For a multi-select move into the folder being shown, a failure toast is shown and no
			// items are added.
			if (currentTargetFolder.equals(bv.getBrowseFolderId())
					&& ((BrowseAdapter) ba).hm != null
					&& ((BrowseAdapter) ba).hm.size() > 0) {
				AWSToast.makeText(getApplicationContext(),
						Res.string.fail_msg, Toast.LENGTH_LONG).show();
			} else if (((BrowseAdapter) ba).hm != null
					&& ((BrowseAdapter) ba).hm.size() > 0) {
				isGroupAware = (currentIsGroup == 1) ? true : false;
				// Otherwise every selected entry in the adapter's map is added, in the map's key
				// order.
				Iterator<Integer> it = ((BrowseAdapter) ba).hm.keySet()
						.iterator();
				while (it.hasNext()) {
					Integer key = it.next();
					FsInfo fi = ((BrowseAdapter) ba).hm.get(key);
					infos.add(fi);
				}
			}
		}
		// isGroupAware stays true unless a branch above read 0 from the picker's result.
		new FileMoveTask(this, apicfg, (BrowseAdapter) ba, infos,
				currentTargetFolder, isGroupAware) {

			@Override
			protected void onFinish() {
				// The cache of the folder the items came from is cleared before the base
				// completion step runs.
				clearFolderCache(parent);
				super.onFinish();
				AWSToast.makeText(getApplicationContext(),
						Res.string.popup_msg_move_complete, Toast.LENGTH_LONG)
						.show();
				// moveInfo is cleared only after a finished move, so it stays set if the picker is
				// cancelled.
				moveInfo = null;
			}
		}.execute(null, (Void[]) null);
	}

	/**
	 * Opens the folder picker starting at MySyncFolderId; the ids listed in "exe_folders" are
	 * passed to the picker.
	 */
	public void moveToFunction(ArrayList<String> folderIds, int resultCode) {
		Intent intent = new Intent();
		intent.setClass(this, SelectMoveToActivity.class);
		intent.putExtra("windowtitle",
				getString(Res.string.window_choose_move_to_location));
		intent.putExtra("rulesave", getString(Res.string.btn_move));
		intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
		intent.putExtra("currentTargetFolderDisplay",
				getString(Res.string.navigate_root_my_syncfolder));
		intent.putExtra("exe_folders", folderIds);
		// The request code picks the branch in onActivityResult: 899 for a single item, 900 for a
		// multi-selection.
		startActivityForResult(intent, resultCode);
	}

	/**
	 * Collects the ids of selected folders only; if none are selected, folderIds stays null and is
	 * passed as is.
	 */
	public void moveto(View v) {
		ArrayList<String> folderIds = null;
		Iterator<Integer> it = ((BrowseAdapter) ba).hm.keySet().iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			FsInfo fi = ((BrowseAdapter) ba).hm.get(key);
			if (fi.entryType == FsInfo.EntryType.Folder) {
				if (folderIds == null) {
					folderIds = new ArrayList<String>();
				}
				folderIds.add(fi.id);
			}
		}
		moveToFunction(folderIds, 900);
	}

}
