/*
 * Shows recent photos for the signed-in account as a thumbnail grid and lets the user open, page
 * through and act on them. onCreate builds a BrowseFolderModel request (bto) for the fixed
 * RecentPhotos type with offset 0 and page size 20, then runs a SearchTask whose callbacks route
 * to successBrowseDisplay or failBrowseDisplay, or to renewToken on an auth failure. Results land
 * in the PhotoViewAdapter held in ba, which every click handler, context menu and
 * contextMenuActionPerform index by list position. refreshData, a successful token renewal and a
 * "SearchMore" click each start a new SearchTask, so searchTask always points at the latest one,
 * and the navigation buttons cancel it before leaving.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.AlertDialog;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.MarkTask;
import com.zallenor.asuswebstorage.ansytask.RequestTokenTask;
import com.zallenor.asuswebstorage.ansytask.SaveSearchTask;
import com.zallenor.asuswebstorage.ansytask.SearchTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.handler.ShareFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.vo.AclVo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;

public class PhotoViewActivity extends AWSBaseSherlockActivity implements
		AWSBaseContextMenuListener {
	private static final String TAG = "PhotoViewActivity";
	/**
	 * Static reference to the most recently created instance, assigned in onCreate and passed as
	 * the Context to every task, dialog and intent here.
	 */
	static Context ctx = null;
	/**
	 * Query built from the "skey" intent extra; reused unchanged by refreshData so a refresh
	 * repeats the same search from the first page.
	 */
	private Search search;
	/**
	 * Result model from the last successful load; the "SearchMore" click reads its search and
	 * offset to ask for the following page.
	 */
	private BrowseFolderModel bv;
	/**
	 * Request model for the most recent load; saveSearchFunction reads its search, and refreshData
	 * does nothing while it is still null.
	 */
	private BrowseFolderModel bto;
	/**
	 * Set once in onCreate to RecentPhotos and reused for every later request model.
	 */
	private BrowseToObject.BrowseType browseType;
	/**
	 * Latest running load; navigation handlers cancel it so a late result does not update this
	 * screen after the user moves on.
	 */
	private SearchTask searchTask;
	private FolderBrowseHandler fbHandler = null;
	private InputFileNameDialog inputFileNameDialog;
	SharedPreferences mPrefs;
	private ImageView searchBt;
	private ImageView newBt;
	private ImageView uploadBt;
	private ImageView refreshBt;
	private GridView g;
	private ListView lv;
	private TextView emptyTv;

	@Override
	protected void onPause() {
		super.onPause();
		// Re-applies the backup and collection button visibility, which can change while other
		// screens are shown.
		this.switchSpaceDisplay();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before anything below uses ctx, since the adapter, tasks and dialogs all take
		// it.
		ctx = this;
		this.setContentView(R.layout.s_photo_browse);
		// Hides the all-shares button when the account's config disables creating public shares;
		// the null checks skip this when settings have not been loaded.
		if (ASUSWebstorage.accSetting != null
				&& ASUSWebstorage.getApiCfg("0") != null) {
			if (ASUSWebstorage.getApiCfg("0").enableCreatePublicShare == 0
					&& this.findViewById(R.id.allSharesBt) != null) {
				this.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
			}
		}
		g = (GridView) findViewById(R.id.myGrid);
		lv = (ListView) findViewById(android.R.id.list);
		emptyTv = (TextView) findViewById(android.R.id.empty);

		apicfg = ASUSWebstorage.getApiCfg("0");
		// Sends the user to the splash screen when the config, user id, token or either service
		// interface is missing; the method does not return here, so setup below still runs.
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0 || apicfg.getToken() == null
				|| ASUSWebstorage.awsInterface == null
				|| ASUSWebstorage.downloadInterface == null) {
			ASUSWebstorage.goSplash(ctx);
		}
		// Until the first result arrives only the list is shown, bound to the shared process list,
		// and the grid and empty text stay hidden.
		g.setVisibility(View.GONE);
		emptyTv.setVisibility(View.GONE);
		lv.setAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item,
				ASUSWebstorage.processList, apicfg, false, null, false));
		lv.setVisibility(View.VISIBLE);

		String skey = getIntent().getStringExtra("skey");
		search = new Search(skey);
		browseType = BrowseToObject.BrowseType.RecentPhotos;
		// A non-null "saved" extra makes the save-search button visible.
		if (getIntent().getStringExtra("saved") != null) {
			((ImageButton) this.findViewById(R.id.saveSearchBt))
					.setVisibility(View.VISIBLE);
		}
		// Comparing the serialized search to this fixed string picks the built-in recent-photos
		// title; any other search is titled with its own name.
		if (search.toString().equals("-?1?-?-?0?")) {
			getSupportActionBar().setTitle(R.string.home_recent_photos);
		} else {
			getSupportActionBar().setTitle(search.getName());
		}

		initList();
		initActionIcon();
		// The rename dialog calls refreshAdapterData after a rename, which reloads the first page
		// through refreshData.
		inputFileNameDialog = new InputFileNameDialog() {
			@Override
			protected void refreshAdapterData() {
				PhotoViewActivity.this.refreshData();
			}
		};

		// Browse to Object
		bto = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"), search, browseType);
		// First page: offset 0, 20 items; later pages add 20 to the offset of the last result, so
		// the next request asks for offset 20, then 40.
		bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, 20);
		// Sort order comes from account settings when present; otherwise the model keeps its
		// default sort.
		if (ASUSWebstorage.accSetting != null) {
			bto.setSort(BrowseToObject.SortBy.getType(
					ASUSWebstorage.accSetting.browseSort),
					BrowseToObject.SortDirection
							.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		}
		// Progress updates are ignored; success and failure go to the shared display methods, and
		// an auth failure renews the token, which then reloads.
		searchTask = new SearchTask(ctx, bto, null) {
			@Override
			protected void onProgressUpdate(Integer... values) {

			}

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
		searchTask.execute(null, (Void) null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.switchSpaceDisplay();
		// Without account settings or a config the screen closes on every resume.
		if (ASUSWebstorage.accSetting == null
				|| ASUSWebstorage.getApiCfg("0") == null) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On a rotation the adapter redraws its items for the new width; ba may still be null
		// before the first result arrives.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (ba != null) {
				ba.notifyDataSetChanged();
			}
		}
		switchSpaceDisplay();
	}

	private void initActionIcon() {
		searchBt = (ImageView) findViewById(R.id.searchBt);
		newBt = (ImageView) findViewById(R.id.newBt);
		uploadBt = (ImageView) findViewById(R.id.uploadBt);
		// Only search is offered here; creating and uploading are hidden, and their handlers below
		// do nothing.
		searchBt.setVisibility(View.VISIBLE);
		newBt.setVisibility(View.GONE);
		uploadBt.setVisibility(View.GONE);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back always finishes the screen through backFunction and then reports the key as not
		// handled by returning false.
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// A long press on back is swallowed without calling the superclass; all other keys fall
		// through to it.
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			result = super.onKeyLongPress(keyCode, event);
			break;
		}
		return result;
	}

	private void initList() {
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks before the first result, when no adapter or list exists yet, are ignored.
				if (ba == null || ba.list == null) {
					return;
				}
				FsInfo fi = ba.list.get(position);
				// Folders open in BrowseActivity, reusing an existing instance through
				// REORDER_TO_FRONT, and carry the folder's display name, id and backup flag.
				if (fi.entryType == FsInfo.EntryType.Folder) {
					Intent intent = new Intent();
					intent.putExtra("FromWhere", "Search");
					intent.putExtra("fi.display", fi.display);
					intent.putExtra("fi.id", fi.id);
					intent.putExtra("fi.isbackup", fi.isbackup);
					intent.setClass(ctx, BrowseActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (fi.entryType == FsInfo.EntryType.SearchMore) {
					bto = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"),
							bv.getSearch(), browseType);
					bto.setSearchPaging(
							ASUSWebstorage.fbPageEnable,
							bv.getSearchOffset() + 20,
							20);
					bto.setSort(BrowseToObject.SortBy.getType(
							ASUSWebstorage.accSetting.browseSort),
							BrowseToObject.SortDirection
									.getType(ASUSWebstorage.accSetting.browseSortByDesc));
					searchTask = new SearchTask(ctx, bto, ba.list) {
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
					searchTask.execute(null, (Void) null);
				} else {
					if (fi.entryType == FsInfo.EntryType.NUll) {
						// NUll do nothing
					} else {
						// Looks up the file in the local download queue; if it is queued and not
						// yet downloaded successfully, the user is sent to the queue screen
						// instead of a preview.
						DownloadItem di = DownloadQueueHelper
								.getDownloadQueueItemByFileId(ctx,
										apicfg.userid, apicfg.deviceId, Long.valueOf(fi.id));
						if (di != null
								&& di.status != DownloadModel.DownloadStatus.Success
										.getInt()) {
							Intent it = new Intent().setClass(ctx,
									DownloadQueueActivity.class);
							startActivity(it);
						} else {
							((ASUSWebstorage) getApplicationContext()).playList = ba.list;
							((ASUSWebstorage) getApplicationContext()).playIdx = position;
							((ASUSWebstorage) getApplicationContext()).playArea = 0;
							GoFilePreviewTask goFilePreviewTask = new GoFilePreviewTask(
									ctx, apicfg, fi, null);
							goFilePreviewTask.execute(null, (Void) null);
						}
					}
					return;
				}
			}
		});

		g.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long presses before any result are ignored by returning false, so the grid does
				// not treat them as handled.
				if (ba == null || ba.list == null) {
					return false;
				}
				FsInfo fi = ba.list.get(position);
				// Folders get the folder menu; files are split into infected, still downloading,
				// at or above 524288000 bytes, and all others, each with its own menu; other entry
				// types are not handled.
				if (fi.entryType == FsInfo.EntryType.Folder) {
					showFolderContextMenu(position);
				} else if (fi.entryType == FsInfo.EntryType.File) {
					if (fi.entryType == FsInfo.EntryType.NUll) {

					} else if (fi.isinfected) {
						// infected
						showInfectedFileContextMenu(position);
					} else {
						DownloadItem di = DownloadQueueHelper
								.getDownloadQueueItemByFileId(ctx,
										apicfg.userid, apicfg.deviceId, Long.valueOf(fi.id));
						if (di != null
								&& di.status != DownloadModel.DownloadStatus.Success
										.getInt()) {
							Intent it = new Intent().setClass(ctx,
									DownloadQueueActivity.class);
							startActivity(it);
						} else {
							if (fi.fsize >= 524288000L) {
								showOverCacheFileContextMenu(position);
							} else {
								showFileContextMenu(position);
							}
						}
					}
					return true;
				} else {
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public void backFunction(View v) {
		finish();
	}

	/**
	 * Builds an icon menu for the folder at the position; choosing entry 0 runs MarkTask and entry
	 * 1 opens sharing, while any other entry does nothing.
	 */
	protected void showFolderContextMenu(int position) {
		FsInfo fi = ba.list.get(position);
		String[] itemArray = getResources().getStringArray(
				R.array.folder_marked_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(
				R.array.folder_marked_long_click_icon);

		// For backup folders with more than one menu entry, the last three entries are dropped
		// from the labels; the icon array is still read by the same index for the entries kept.
		if (fi.isbackup.equals("1") && itemArray.length > 1) {
			List list = Arrays.asList(itemArray);
			List<String> templist = new ArrayList<String>(list);
			templist.remove(templist.size() - 1);
			templist.remove(templist.size() - 1);
			templist.remove(templist.size() - 1);
			itemArray = templist.toArray(new String[templist.size()]);
		}

		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		for (int i = 0; i < itemArray.length; i++) {
			IconContextMenuItem _item = new IconContextMenuItem(ctx,
					itemArray[i], itemIconArray.getResourceId(i, -1), i);
			// The star entry becomes "remove star" with the star-off icon when the folder is
			// already starred, keeping the same index so the click switch is unchanged.
			if (itemIconArray.getResourceId(i, -1) == R.drawable.icon_menu_star) {
				if (fi.isStarred) {
					_item = new IconContextMenuItem(ctx,
							getResources().getString(
									R.string.long_click_remove_star),
							R.drawable.icon_star_off, i);
				}
			}
			itemList.add(_item);
		}

		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx,
				R.layout.s_menu_item, itemList);
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle(fi.display)
				.setAdapter(tmpAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: {
									// Mark
									MarkTask fTask = new MarkTask(ctx, apicfg,
											ba, position);
									fTask.execute(null, (Void) null);
									break;
								}
								case 1: {
									// Share
									ShareFunctionHandler handler = null;
									handler = new ShareEarlyTypeFunctionHandler(
											ctx, apicfg, ba);
									handler.goShareFunction(position);
								}
									break;
								default:
									break;
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * File menu for a regular file; the chosen entry comes back through contextMenuActionPerform,
	 * which this activity handles as the registered listener.
	 */
	protected void showFileContextMenu(int position) {
		final FsInfo info = ba.list.get(position);
		int menuid = R.array.file_marked_long_click;
		int menuIconid = R.array.file_marked_long_click_icon;
		String[] itemArray = getResources().getStringArray(menuid);
		List<TreeMap<String, Object>> datalist = new ArrayList<TreeMap<String, Object>>();
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);
		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 2);
		creater.setContextMenuListener(this);
		creater.getAlertDialog(null, itemArray, itemIconArray).show();
	}

	/**
	 * Same flow as showFileContextMenu but with the menu arrays for large files, reached from the
	 * long-press check on the 524288000-byte threshold.
	 */
	protected void showOverCacheFileContextMenu(int position) {
		final FsInfo info = ba.list.get(position);
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "Now Position -->" + position);
		}
		int menuid = R.array.overcachefile_marked_long_click;
		int menuIconid = R.array.overcachefile_marked_long_click_icon;
		String[] itemArray = getResources().getStringArray(menuid);
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);
		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 2);
		creater.setContextMenuListener(this);
		creater.getAlertDialog(null, itemArray, itemIconArray).show();
	}

	/**
	 * Menu for a file flagged as infected, built from its own item and icon arrays and dispatched
	 * through contextMenuActionPerform.
	 */
	protected void showInfectedFileContextMenu(int position) {
		final FsInfo info = ba.list.get(position);
		String[] itemArray = getResources().getStringArray(
				R.array.navigate_infected_file_dialog_items);
		TypedArray itemIconArray = getResources().obtainTypedArray(
				R.array.navigate_infected_file_dialog_items_icon);

		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 1);
		creater.setContextMenuListener(this);
		creater.getAlertDialog(null, itemArray, itemIconArray).show();

	}

	/**
	 * Asks for confirmation and runs FileRemoveTask only on OK; cancel just closes the dialog.
	 */
	private void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
			final PhotoViewAdapter ba, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_delete);
		// Saved-search entries store a serialized search in display, so their confirmation text
		// shows the parsed search name instead.
		if (ba.list.get(position).entryType != FsInfo.EntryType.SavedSearch) {
			builder.setMessage(String.format(
					ctx.getString(R.string.dialog_delete_confirm),
					ba.list.get(position).display));
		} else {
			builder.setMessage(String.format(
					ctx.getString(R.string.dialog_delete_confirm), new Search(
							ba.list.get(position).display).getName()));
		}
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FileRemoveTask frt = new FileRemoveTask(ctx, apicfg, ba,
								position);
						frt.execute(null, (Void) null);
					}
				});
		builder.create().show();
	}

	/**
	 * Stores the result in bv, then either builds a new adapter for a first page or replaces the
	 * list of the existing adapter for a later page.
	 */
	private void successBrowseDisplay(BrowseFolderModel _bv) {
		bv = _bv;
		if (_bv.getBrowseType() == BrowseToObject.BrowseType.RecentPhotos) {
			String searchKW = "";
			if (_bv.getSearch().getName() != null) {
				searchKW = _bv.getSearch().getName();
			}
			// A negative or zero total count is stored as 0.
			if (_bv.getPageItemTotalCount() <= 0) {
				_bv.setPageItemTotalCount(0);
			}
			String.format(
					getString(R.string.app_search_navtxt),
					String.valueOf(_bv.getPageItemTotalCount()), searchKW);
			// Any search other than this fixed serialized form is titled as recent photos.
			if (!_bv.getSearch().toString().equals("0?-?-?1?0?")) {
				getSupportActionBar().setTitle(R.string.home_recent_photos);
			}

		}
		// A first page is Browse page 1 or a RecentPhotos result at offset 0; only then is the
		// adapter recreated, so later pages keep the same grid adapter.
		if ((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && _bv.getBrowsePage() == 1)
				|| (_bv.getBrowseType() == BrowseToObject.BrowseType.RecentPhotos && _bv
						.getSearchOffset() == 0)) {
			List<FsInfo> brList = _bv.getFsInfos();
			if (brList != null && brList.size() > 0) {
				// Removes a trailing "load more" entry from the first page before it is shown.
				if (brList.get(brList.size() - 1).entryType == FsInfo.EntryType.SearchMore) {
					brList.remove(brList.size() - 1);
				}
			}
			ba = new PhotoViewAdapter(ctx, R.layout.s_browse_item, brList,
					apicfg);
			// A non-empty result shows the grid; an empty one shows the list with the empty-state
			// text.
			if (ba != null && (ba.list != null && ba.list.size() > 0)) {
				lv.setVisibility(View.GONE);
				emptyTv.setVisibility(View.GONE);
				g.setVisibility(View.VISIBLE);
				g.setAdapter(ba);
			} else {
				g.setVisibility(View.GONE);
				lv.setAdapter(ba);
				lv.setVisibility(View.VISIBLE);
				emptyTv.setVisibility(View.VISIBLE);
			}
		} else {
			// Later pages assume ba already exists from the first page; the task's returned list
			// replaces ba.list.
			ba.list = _bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
	}

	private void failBrowseDisplay(BrowseFolderModel _bv, String errMsg) {
		// Only Search results are handled; failures for any other browse type leave the screen as
		// it is.
		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Search) {
			String searchKW = "";
			if (_bv.getSearch().getName() != null) {
				searchKW = _bv.getSearch().getName();
			}
			if (errMsg.length() > 0 || _bv.getPageItemTotalCount() <= 0) {
				String.format(getString(R.string.aty_search_result_null),
						searchKW);
				if (!_bv.getSearch().toString().equals("0?-?-?1?0?")) {
					getSupportActionBar().setTitle(R.string.home_recent_photos);
				}
				// When the first page fails the view falls back to the empty state and bv is
				// cleared, so no next page can be requested from it; failures on later pages keep
				// what is already shown.
				if (_bv.getSearchOffset() == 0) {
					bv = null;
					g.setVisibility(View.GONE);
					lv.setAdapter(ba);
					lv.setVisibility(View.GONE);
					emptyTv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * On success the renewed config replaces apicfg and the list reloads from the first page; a
	 * failed login is left to the task's default handling.
	 */
	private void renewToken() {
		RequestTokenTask rtTask = new RequestTokenTask(ctx, apicfg) {
			@Override
			protected void loginFail() {
				super.loginFail();
			}

			@Override
			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				PhotoViewActivity.this.apicfg = _apicfg;
				PhotoViewActivity.this.refreshData(null);
			}
		};
		rtTask.execute(null, (Void) null);
	}

	/**
	 * Saves the search of the most recent request model, so it depends on onCreate having set bto.
	 */
	public void saveSearchFunction(View v) {
		SaveSearchTask saveSearchTask = new SaveSearchTask(ctx, apicfg,
				bto.getSearch());
		saveSearchTask.execute(null, (Void) null);
	}

	@Override
	public void mSyncBtFunction(View v) {
		// Each navigation handler cancels the running load first, then leaves it to the superclass
		// or starts the task for the target screen.
		searchTask.cancel(true);
		super.mSyncBtFunction(v);
	}

	@Override
	public void mBackupBtFunction(View v) {
		searchTask.cancel(true);
		super.mBackupBtFunction(v);
	}

	@Override
	public void mCollectionBtFunction(View v) {
		searchTask.cancel(true);
		super.mCollectionBtFunction(v);
	}

	@Override
	public void tagBtFunction(View v) {
		searchTask.cancel(true);
		super.tagBtFunction(v);
	}

	/**
	 * Restarts the same search from offset 0 with fresh sort settings; because the offset is 0, a
	 * successful result rebuilds the adapter instead of updating it.
	 */
	public void refreshData() {
		if (bto != null) {
			bto = new BrowseFolderModel(ASUSWebstorage.getApiCfg("0"), search,
					browseType);
			bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, 20);
			// Reads accSetting without a null check, unlike onCreate.
			bto.setSort(BrowseToObject.SortBy.getType(
					ASUSWebstorage.accSetting.browseSort),
					BrowseToObject.SortDirection
							.getType(ASUSWebstorage.accSetting.browseSortByDesc));
			SearchTask refreshTask = new SearchTask(ctx, bto, null) {
				@Override
				protected void onProgressUpdate(Integer... values) {

				}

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
			refreshTask.execute(null, (Void) null);
		}
	}

	/**
	 * A setting value of 0 hides the matching button and any other value shows it; buttons missing
	 * from the layout and a null local setting are skipped.
	 */
	private void switchSpaceDisplay() {
		if (ASUSWebstorage.getLocalSetting() != null) {
			Button mBackupBt = (Button) this.findViewById(R.id.mBackupBt);
			Button mCollectionBt = (Button) this.findViewById(R.id.mCollectionBt);
			if (mBackupBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
					mBackupBt.setVisibility(View.GONE);
				} else {
					mBackupBt.setVisibility(View.VISIBLE);
				}
			}
			if (mCollectionBt != null) {
				if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
					mCollectionBt.setVisibility(View.GONE);
				} else {
					mCollectionBt.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void recentChangedBtFunction(View v) {
		searchTask.cancel(true);
		GoRecentChangesTask grct = new GoRecentChangesTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		grct.execute(null, (Void[]) null);
	}

	public void recentUploadBtFunction(View v) {
		searchTask.cancel(true);
		GoRecentUploadFilesTask grct = new GoRecentUploadFilesTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		grct.execute(null, (Void[]) null);
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		searchTask.cancel(true);
		Intent it = new Intent();
		it.setClass(ctx, CollaborationBrowseActivity.class);
		startActivity(it);
	}

	@Override
	public void allSharesBtFunction(View v) {
		searchTask.cancel(true);
		GoAllSharesTask grct = new GoAllSharesTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		grct.execute(null, (Void[]) null);
	}

	public void saveSearchBtFunction(View v) {
		GoSavedSearchTask grct = new GoSavedSearchTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		grct.execute(null, (Void[]) null);
	}

	public void searchData(View v) {
		ASUSWebstorage.goSearch(ctx);
	}

	public void refreshData(View v) {
		refreshData();
	}

	public void createNewFunction(View v) {

	}

	public void uploadFunction(View v) {

	}

	/**
	 * Only cancels the running load; no other screen is opened.
	 */
	public void recentMusicBtFunction(View v) {
		searchTask.cancel(true);
	}

	/**
	 * This screen already shows recent photos, so the button just reloads.
	 */
	public void recentPhotosBtFunction(View v) {
		refreshData();
	}

	@Override
	public void shareCollectionBtFunction(View v) {
		searchTask.cancel(true);
		super.shareCollectionBtFunction(v);
	}

	@Override
	public void contextMenuActionPerform(int imgRes, String txtRes, int position) {
		// Dispatches on the icon resource of the chosen entry first, then on its label text for
		// the two sharing choices; an entry matching neither does nothing.
		FsInfo fi = ba.list.get(position);
		if (imgRes == R.drawable.icon_menu_download) {
			Intent intent = new Intent();
			intent.putExtra("fi.display", fi.display);
			// The id and upload time are stored in FsInfo as strings and parsed to long here, so a
			// value that is not numeric throws NumberFormatException.
			intent.putExtra("fi.id", Long.valueOf(fi.id));
			intent.putExtra("fi.si", fi.fsize);
			intent.putExtra("fi.fileUploadTime", Long.valueOf(fi.fileUploadTime));
			intent.setClass(ctx, FolderActivity.class);
			startActivity(intent);
		} else if (imgRes == R.drawable.icon_menu_view) {
			new DownloadAndOpenTask(ctx, 0, apicfg, Long.valueOf(fi.id),
					fi.display, fi.fsize, Long.valueOf(fi.fileUploadTime)).execute(null,
					(Void[]) null);
		} else if (imgRes == R.drawable.icon_menu_star
				|| imgRes == R.drawable.icon_star_off) {
			// Both the star and star-off icons run MarkTask for the item.
			MarkTask task = new MarkTask(ctx, apicfg, ba, position);
			task.execute(null, (Void) null);
		} else if (imgRes == R.drawable.icon_menu_sharelink) {
			ShareFunctionHandler handler = null;
			handler = new ShareEarlyTypeFunctionHandler(PhotoViewActivity.this,
					apicfg, ba);
			handler.goShareFunction(position);
			return;
		} else if (imgRes == R.drawable.icon_menu_edit) {
			inputFileNameDialog.showPhotoRenameDialog(ctx, apicfg,
					(PhotoViewAdapter) ba, position);
		} else if (imgRes == R.drawable.icon_menu_del) {
			showRemoveDialog(ctx, apicfg, (PhotoViewAdapter) ba, position);
		} else if (txtRes.equals(getString(R.string.title_sharing_type_public))) {
			// Public share: the ACL value object is built with the folder flag, the item id and
			// -999L in its last field, with no user list.
			AclVo avo = new AclVo(
					fi.entryType == FsInfo.EntryType.Folder ? true : false, fi.id,
					false, false, false, null, null, false, null, -999L);
			directShare(apicfg, avo, fi);
		} else if (txtRes.equals(getString(R.string.title_sharing_type_public_collaboration))) {
			// Collaboration share: the user list holds only the current user with the default
			// privilege, and 524288000L is passed as the last field.
			ArrayList<Acl> allUser = new ArrayList<Acl>();
			allUser.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
			AclVo avo = new AclVo(
					fi.entryType == FsInfo.EntryType.Folder ? true : false, fi.id,
					false, false, false, null, null, true, allUser,
					524288000L);
			directShare(apicfg, avo, fi);
		}
	}

	@Override
	protected void setMenuResource() {
		// -1 means this activity supplies no options menu resource of its own.
		menuResource = -1;
	}

	@Override
	protected void setOrgMenuResource() {
		this.orgMenuRes = -1;
	}
}
