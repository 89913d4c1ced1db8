/*
 * Shows the user's saved shares as a list, opens or downloads them, and lets the user add a new
 * share by typing a share code. onCreate wires the views, then onResume, a pull-down, the menu or
 * the side buttons call refreshData, which starts a BrowseToTask. Its callbacks fill the list
 * through successBrowseDisplay or failBrowseDisplay, or renew the token and browse again.
 * Long-pressing a row opens a menu for download, rename or remove, and a typed share code is
 * checked and resolved before SharedBrowseActivity opens. The static ctx, the running browseToTask
 * and the swipe layout are shared by all these paths.
 */
package net.obmevia.aws.view.sharefrom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.sharecode.NewShortenURL;
import com.brireria.webstorage.db.AccountsHelper;
import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GetShortToLongSharecodeTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.dto.BrowseToObject.SortBy;
import net.obmevia.aws.dto.BrowseToObject.SortDirection;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.ShareCodeTransfer;
import net.obmevia.utility.SimpleAES;

public class ShareCollectionActivity extends AWSBaseSherlockActivity {
	private static final String TAG = "ShareCollectionActivity";
	private final boolean TESTFLAG = false;
	/**
	 * Static context set in onCreate and used by the dialogs, toasts and tasks below, so it points
	 * at the most recently created instance.
	 */
	static Context ctx = null;

	private BrowseVo bv;
	private ListView listView;
	private FolderBrowseHandler fbHandler = null;
	
	private BrowseToObject bto;
	/**
	 * Kept so that a new refresh can cancel a browse that is still running before it starts
	 * another.
	 */
	private BrowseToTask browseToTask = null;

	/**
	 * Rebuilt on every initActionIcon call; showQuickAction pops it up from the view passed in.
	 */
	private QuickAction mQuickAction = null;
	/**
	 * Created in onCreate before initActionIcon runs, because initActionIcon adds both items to
	 * the quick action menu.
	 */
	ActionItem searchItem = null;
	ActionItem addShareItem = null;
    
    private ImageView searchBt,newBt,uploadBt,addShareBt,refreshBt;
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    SharedPreferences mPrefs;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;

		// The layout must be set before any findViewById call below, or every lookup would return
		// null.
		setContentView(R.layout.s_browse);

		setEmptyViewResource(R.id.s_browse_empty_msg_block);
		View emptyView = this.getEmptyMsgView();
		TextView emptyTxt1 = (TextView) emptyView
				.findViewById(R.id.s_browse_empty_txt1);
		emptyTxt1.setText(R.string.saved_share_common_no_item_found);

		TextView emptyTxt2 = (TextView) emptyView
				.findViewById(R.id.s_browse_empty_txt2);
		emptyTxt2.setText("");

		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null) {
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
			}
		}

		searchItem =  new ActionItem(R.id.searchBt, getResources().getDrawable(R.drawable.action_search));
		addShareItem =  new ActionItem(R.id.getShareBt, getResources().getDrawable(R.drawable.icon_sharecord));

		// If no user id or token is stored, the splash screen is started, but the rest of onCreate
		// still runs.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0
				|| apicfg.getToken() == null) {
			ASUSWebstorage.goSplash(ctx);
		}

		listView = (ListView) findViewById(R.id.s_browse_list);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// A pull-down shows the spinner and reloads; each BrowseToTask callback below turns the
		// spinner off again.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mSwipeRefreshLayout.setRefreshing(true);
				refreshData();
			}
		});
		getSupportActionBar().setTitle(R.string.saved_share);
		initList();
		initActionIcon();
		// The dialog's refresh hook reloads the whole list after a rename made through it.
		inputFileNameDialog = new InputFileNameDialog() {

			@Override
			protected void refreshAdapterData() {
				refreshData();

			}

		};
	}

	private InputFileNameDialog inputFileNameDialog;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in activities started from here appear on
		// return.
		refreshData();
		super.switchMenuSpaceDisplay();
	}

	/**
	 * Builds a first-page ShareCollection browse with the account's stored sort field and
	 * direction, then runs it in the background. Cancelling the previous task first keeps a
	 * slower, older result from overwriting the newer list.
	 */
	private void refreshData() {
		if (browseToTask != null && !browseToTask.isCancelled()) {
			browseToTask.cancel(true);
		}

		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),
				BrowseType.ShareCollection);
		// Paging always starts at page 1, with the app-wide paging flag and page size.
		bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
				ASUSWebstorage.fbPageSize);
		bto.setSort(SortBy.getType(ASUSWebstorage.getAccSetting(
				ASUSWebstorage.getApiCfg("0").userid).browseSort),
				SortDirection.getType(ASUSWebstorage.getAccSetting(
						ASUSWebstorage.getApiCfg("0").userid).browseSortByDesc));
		browseToTask = new BrowseToTask(ctx, bto, null) {
			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onSuccessRtn(BrowseVo _bv) {
				super.onSuccessRtn(_bv);
				successBrowseDisplay(_bv);
				mSwipeRefreshLayout.setRefreshing(false);

			}

			@Override
			protected void onFailRtn(BrowseVo _bv) {
				super.onFailRtn(_bv);

				failBrowseDisplay(_bv);
				mSwipeRefreshLayout.setRefreshing(false);
			}

			// An auth failure runs renewToken; on success it calls refreshData(null), so the
			// browse is retried once with the new token.
			@Override
			protected void onFailAuth() {
				renewToken();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		};
		browseToTask.execute(null, (Void[]) null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Resets the bottom action bar: search and add-share are shown, new and upload are hidden. It
	 * also builds a fresh QuickAction that holds the search and add-share items. It runs again
	 * after each successful browse, so the buttons are restored after a reload.
	 */
	private void initActionIcon() {
		findViewById(R.id.nonMultiSelectFunction).setVisibility(View.VISIBLE);
		searchBt = (ImageView) findViewById(R.id.searchBt);
		newBt = (ImageView) findViewById(R.id.newBt);
		uploadBt = (ImageView) findViewById(R.id.uploadBt);
		addShareBt = (ImageView) findViewById(R.id.addShareBt);

		searchBt.setVisibility(View.VISIBLE);
		newBt.setVisibility(View.GONE);
		uploadBt.setVisibility(View.GONE);
		addShareBt.setVisibility(View.VISIBLE);
		
		mQuickAction = new QuickAction(ctx);
		mQuickAction.addActionItem(searchItem);
		mQuickAction.addActionItem(addShareItem);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The returned item is not used; the choice is made by actionId alone.
				source.getActionItem(pos);
				if (actionId == R.id.searchBt) {
					searchData(null);
				}else if (actionId == R.id.getShareBt) {
					addShareFunction(null);
				}
			}
		});
		
		// Only layouts that contain a quick action button show it. On screens smaller than extra
		// large, the standalone search button is then hidden, because search stays reachable
		// through the quick action menu.
		if ((ImageView) findViewById(R.id.quickactionBt) != null) {
			((ImageView) findViewById(R.id.quickactionBt)).setVisibility(View.VISIBLE);

			int currentScreenLayout = getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			// only extra large screens keep the search button beside the quick action menu
			if (currentScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				searchBt.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return super.onKeyLongPress(keyCode, event);
		}
		return false;
	}
	
	
	/**
	 * Sets up tap, long-press and scroll handling on the list; all of them read rows from ba.list
	 * by the adapter position.
	 */
	private void initList() {
		listView = (ListView) findViewById(R.id.s_browse_list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ba != null && ba.list != null) {
					FsInfo fi = (FsInfo) ba.list.get(position);
					// Rows of type NUll, Separate or Process are placeholder rows and open
					// nothing. Any other row opens SharedBrowseActivity with its display string as
					// "ckey".
					if (fi.entryType != FsInfo.EntryType.NUll 
							&& fi.entryType != FsInfo.EntryType.Separate 
							&& fi.entryType != FsInfo.EntryType.Process) {
						Intent intent = new Intent();
						intent.setClass(ctx, SharedBrowseActivity.class);
						intent.putExtra("ckey", ((FsInfo) ba.list.get(position)).display);
						startActivity(intent);
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showShareCollectionContextMenu(position);
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
				scrollAction(firstVisibleItem);
			}
		});
	}
	
	/**
	 * Allows pull-to-refresh only while the list is scrolled to the top. The first setEnabled is
	 * overridden by the second, so the second one decides: enabled when firstVisibleItem is 0 and
	 * the first child's top is at or below the list top. For example, firstVisibleItem 0 with a
	 * top of -12 px disables it. An empty list gives a top of 0, which enables it.
	 */
	private void scrollAction(int firstVisibleItem) {
		boolean enable = false;
        if(listView != null && listView.getChildCount() > 0){
            // check if the first item of the list is visible
            boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        this.mSwipeRefreshLayout.setEnabled(enable);

		// ensure refresh layout is only enable when scrolling
		// on top of your ListView
		int topRowVerticalPosition = (listView == null || listView
				.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
		mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0
				&& topRowVerticalPosition >= 0);
	}

	@Override
	public void backFunction(View target) {
		this.finish();
	}

	private void renewToken() {
		// Asks for a new token with the current config. On success, the config field is replaced
		// before the list is reloaded, so the reload uses the new token.
		new RequestTokenTask(ctx, apicfg) {
			
			@Override
			protected void loginFail() {
				super.loginFail();
			}
			
			@Override
			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);
				apicfg = _apicfg;
				refreshData(null);
			}
		}.execute(null, (Void[]) null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only request code 2. With RESULT_OK and data, account bytes longer than one byte
		// under MyCloud login renew the account. Any other case logs out, shows a login-failed
		// dialog and goes to the splash screen.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				byte[] accinfo = data.getByteArrayExtra("AccountInfo");
				if (ASUSWebstorage.loginByMyCloud && accinfo != null
						&& accinfo.length > 1) {
					renewAccountInfo(accinfo);
				} else {
					LoginHandler.doLogout(ctx);
					new AlertDialog.Builder(ctx)
							.setTitle(R.string.dialog_login_fail_empty_title)
							.setMessage(R.string.dialog_login_fail_freeze)
							.setIcon(1)
							.setPositiveButton(R.string.app_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();

					ASUSWebstorage.goSplash(ctx);
				}
			}
		}
	}

	/**
	 * Decrypts the returned bytes into an account string and parses it into a config, then stores
	 * the credentials and config before reloading. The local apicfg shadows the field, so the
	 * field itself is not replaced here.
	 */
	private void renewAccountInfo(byte[] accinfo) {
		String userAcc = SimpleAES.decodeFromBytes(accinfo);
		ApiConfig apicfg = AreaApiConfig.getFromString(userAcc);
		if (ASUSWebstorage.DEBUG) 
			Log.d("userAcc", "account info renewed");
		AccountsHelper.saveAccount(
				ASUSWebstorage.applicationContext, apicfg.userid,
				apicfg.hashedPwd, apicfg.orgPwd);
		ConfigHelper.saveConfig(apicfg);
		refreshData(null);
	}

	/**
	 * Builds a long-press menu from two parallel resource arrays: the labels and the icons at the
	 * same index. The index is the item id. The switch below ties positions 0, 1 and 2 to
	 * download, rename and remove, so reordering the array changes the actions.
	 */
	protected void showShareCollectionContextMenu(final int position) {
		final FsInfo fi = (FsInfo) ba.list.get(position);

		String[] itemArray = getResources().getStringArray(
				R.array.share_collection_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(
				R.array.share_collection_long_click_icon);
		IconContextMenuItem _item;
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		for (int i = 0; i < itemArray.length; i++) {
			_item = new IconContextMenuItem(getResources(), itemArray[i],
					itemIconArray.getResourceId(i, -1), i);
			itemList.add(_item);
		}
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx,
				R.layout.s_menu_item, itemList);
		String display = fi.display;
		// The stored display string packs several fields; ShareCollection parses it so that the
		// dialog title shows only the readable name.
		ShareCollection sc = new ShareCollection(display);
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle(sc.getDisplay())
				.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							shareDownloadProcess(ctx, apicfg,
									(BrowseAdapter) ba, position);
							break;
						case 1:
							inputFileNameDialog.showSavedSharedRenameDialog(ctx,
									apicfg, (BrowseAdapter) ba, position);
							break;
						case 2:
							showRemoveDialog(ctx, apicfg,
									(BrowseAdapter) ba, position);
							break;
						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * Opens FolderActivity for a single file (entry type 0) with its id, area and name. It only
	 * does so when the area "0" config allows download-and-open and the network is up. If the
	 * feature is off, nothing happens and no message is shown. The apicfg parameter is not read.
	 */
	private void downloadFile(final Context ctx, final ApiConfig apicfg, int area,
			long entryId, String entryDisplay) {
		ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
		if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
			if (ASUSWebstorage.haveInternet()) {
				Intent intent = new Intent();
				intent.putExtra("savedisplay", entryDisplay);
				intent.putExtra("fi.entryType", 0);
				intent.putExtra("fi.id", entryId);
				intent.putExtra("fi.area", area);
				intent.setClass(ctx, FolderActivity.class);
				startActivity(intent);
			} else {
				AWSToast.makeText(ctx.getApplicationContext(),
						R.string.dialog_na_server_fail, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Same flow as downloadFile, but it marks the entry as a folder with entry type 1.
	 */
	private void folderDownloadProcess(final Context ctx, final ApiConfig apicfg, int area,
			long entryId, String entryDisplay) {
		ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
		if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
			if (ASUSWebstorage.haveInternet()) {
				Intent intent = new Intent();
				intent.putExtra("savedisplay", entryDisplay);
				intent.putExtra("fi.id", entryId);
				intent.putExtra("fi.entryType", 1);
				intent.putExtra("fi.area", area);
				intent.setClass(ctx, FolderActivity.class);
				startActivity(intent);
			} else {
				AWSToast.makeText(ctx.getApplicationContext(),
						R.string.dialog_na_server_fail, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	/**
	 * Asks for confirmation, naming the share as ShareCollection parses it. Only OK starts a
	 * FolderRemoveTask. That task gets the entry id from the adapter row and the adapter and
	 * position, so it can update the list itself.
	 */
	private void showRemoveDialog(final Context ctx, final ApiConfig apicfg, final BrowseAdapter ba,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.long_click_delete);
		builder.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm), 
				(new ShareCollection(ba.list.get(position).display)).getDisplay()));
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FolderRemoveTask frt = new FolderRemoveTask(ctx,
								apicfg, ba.getItem(position).id, ba, position);
						frt.execute(null, (Void[]) null);
					}
				});
		builder.create().show();
	}

	public void showQuickAction(View v) {
		mQuickAction.show(v);
	}
	
	/**
	 * Rebuilds the action icons and title, then decides whether to replace or update the list. By
	 * precedence, a new adapter is made for a Browse or ShareCollection result on page 1, or for a
	 * Search result at offset 0. Any other result swaps the row list into the existing adapter and
	 * notifies it.
	 */
	private void successBrowseDisplay(BrowseVo _bv) {
		initActionIcon();

		bv = _bv;
		
		getSupportActionBar().setTitle(R.string.saved_share);
		
		if ((bv.getBrowseType() == BrowseType.Browse || bv
				.getBrowseType() == BrowseType.ShareCollection)
				&& bv.getBrowsePage() == 1
				|| (bv.getBrowseType() == BrowseType.Search && bv
						.getSearchOffset() == 0)) {
			ba = new BrowseAdapter(ctx, R.layout.s_browse_item,
					bv.getFsInfos(), apicfg, false, null, false);
			setListAdapter(listView, ba, getEmptyMsgView());
		} else {
			ba.list = bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * On a failed share browse, an empty adapter is installed so that the empty-message view
	 * appears instead of stale rows. Other browse types leave the list untouched.
	 */
	private void failBrowseDisplay(BrowseVo _bv) {
		if (_bv.getBrowseType() == BrowseType.ShareCollection) {
			setListAdapter(
					listView,
					new BrowseAdapter(ctx, R.layout.s_browse_item,
							new LinkedList<FsInfo>(), apicfg, false, null, false),
					getEmptyMsgView());
		}
	}
	
	/**
	 * Parses the row's display string into area, entry id, type and name. Folders go to
	 * folderDownloadProcess and files to downloadFile, each with the config for that area. Any
	 * other entry type does nothing, and no network gives a toast.
	 */
	private void shareDownloadProcess(final Context ctx, final ApiConfig apicfg, BrowseAdapter ba, int position) {
		if (ASUSWebstorage.haveInternet()) {
			new Intent();
			FsInfo fi = (FsInfo) ba.list.get(position);
			String display = fi.display;
			ShareCollection shareCollection = new ShareCollection(display);
			
			int area = shareCollection.getArea();
			long entryId = shareCollection.getEntryId();
			
			FsInfo.EntryType entryType = shareCollection.getEntryType();
			String entryDisplay = shareCollection.getDisplay();
			if (entryType == FsInfo.EntryType.Folder) {
				folderDownloadProcess(ctx, ASUSWebstorage.getApiCfg(String.valueOf(area))
						, area, entryId, entryDisplay);
			} else if (entryType == FsInfo.EntryType.File) {
				downloadFile(ctx, ASUSWebstorage.getApiCfg(String.valueOf(area))
						, area, entryId, entryDisplay);
			}
		} else {
			AWSToast
			.makeText(
					ctx.getApplicationContext(),
					R.string.dialog_na_server_fail,
					Toast.LENGTH_LONG)
			.show();
		}
	}

	public void addShareFunction(View v) {
		if (ASUSWebstorage.haveInternet()) {
			popAddShareBox();
		}else{
			AWSToast.makeText(ctx.getApplicationContext(),
					R.string.dialog_na_server_fail, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Shows a single-line, upper-case text box for a share code. OK checks the trimmed input
	 * against two formats, and Cancel does nothing.
	 */
	private void popAddShareBox() {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(R.string.enter_share_code_popup_title);
		alert.setMessage(R.string.enter_share_code_popup_phrase);
		final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT));
	    editName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	    editName.setSingleLine(true);
	    editName.setHint(R.string.enter_share_code_input);
		alert.setNegativeButton(ctx.getResources()
				.getText(R.string.dialog_upload_cancel_butt),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.setPositiveButton(ctx.getResources()
				.getText(R.string.Btn_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String shareCode = editName.getEditableText().toString().trim();
						// A code made only of digits, '*' and '#' is converted by
						// ShareCodeTransfer before lookup. Otherwise, the upper-cased code must
						// use only the listed characters. An empty entry matches neither pattern,
						// because each needs at least one character, so it shows the invalid-code
						// toast.
						if(shareCode.matches("^[0-9\\*#]+$")){
							ShareCodeTransfer sct = new ShareCodeTransfer();
							inputShortSharecodeAction(sct.sb12ToSb65(shareCode));
						} else if (shareCode.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")) {
							inputShortSharecodeAction(shareCode.toUpperCase());
						} else {
							AWSToast.makeText(ctx.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
						}
					}
				});
		alert.setView(editName);
		alert.create().show();
	}
	
	/**
	 * Resolves a short code in the background and reacts to three outcomes. Success re-encodes the
	 * entry and opens it, failure shows a toast, and any other problem treats the result as a code
	 * to open directly.
	 */
	private void inputShortSharecodeAction(String shortSharecode) {
		
		AsynTaskListener listener = new AsynTaskListener() {
			
			@Override
			public void taskSuccess(Object tag, Object result) {
				@SuppressWarnings("unchecked")
				ArrayList<ApiResponse> response = (ArrayList<ApiResponse>) result;
				String fId = ((GetInfoBySharecodeResponse) response.get(1)).getEntryId();
				String area = ((ToNormalFormResponse) response.get(0)).getServiceArea();
				String fType = ((GetInfoBySharecodeResponse) response.get(1)).getEntryType();
				Intent intent = new Intent();
				// The three fields are parsed as numbers and encoded with NewShortenURL into the
				// code that SharedBrowseActivity receives.
				intent.putExtra("inputShareCode", NewShortenURL.shortenURLenc(Long.parseLong(fId),Long.parseLong(area),Long.parseLong(fType)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(ctx, SharedBrowseActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void taskFail(Object tag) {					
				AWSToast.makeText(ctx.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();					
			}
			
			@Override
			public void taskOtherProblem(Object tag, Object result) {
				// Here the result is read as a code string and passes through the same two format
				// checks as the input box. A match opens SharedBrowseActivity with the converted
				// or upper-cased code, and anything else is ignored without a message.
				if(((String) result).matches("^[0-9\\*#]+$")){					
					ShareCodeTransfer sct = new ShareCodeTransfer();
					Intent intent = new Intent();
					intent.putExtra("inputShareCode", sct.sb12ToSb65(((String) result)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(ctx, SharedBrowseActivity.class);
					startActivity(intent);
				} else if (((String) result).toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")) {					
					Intent intent = new Intent();
					intent.putExtra("inputShareCode", ((String) result).toUpperCase());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(ctx, SharedBrowseActivity.class);
					startActivity(intent);
				}
			}
		};

		// The task gets this activity, the current config, the code and the listener; the
		// listener's callbacks decide where the user goes next.
		GetShortToLongSharecodeTask gstl = new GetShortToLongSharecodeTask(this,
				apicfg, shortSharecode, listener, true);
		gstl.execute(null, (Void[]) null);
	}
	
	/**
	 * Public entry point with a View argument, which the token and account renewal paths call to
	 * reload.
	 */
	public void refreshData(View v) {
		refreshData();
	}
	
	public void createNewFunction(View v) {
	}
	
	public void uploadFunction(View v) {
	}
	
	@Override
	public void recentChangedBtFunction(View v) {
		// The navigation buttons below each start a task with the area "0" config, and that task
		// leads to the matching list view.
		GoRecentChangesTask grct = new GoRecentChangesTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		grct.execute(null, (Void[]) null);
	}

	public void recentUploadBtFunction(View v) {
		GoRecentUploadFilesTask grtft = new GoRecentUploadFilesTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		grtft.execute(null, (Void[]) null);
	}
	
	@Override
	public void allSharesBtFunction(View v) {
		GoAllSharesTask gast = new GoAllSharesTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		gast.execute(null, (Void[]) null);
	}
	
	public void saveSearchBtFunction(View v) {
		GoSavedSearchTask gsst = new GoSavedSearchTask(ctx,
				ASUSWebstorage.getApiCfg("0"), true);
		gsst.execute(null, (Void[]) null);
	}
	
	
	public void searchData(View v) {
		ASUSWebstorage.goSearch(ctx);
	}
	
	@Override
	public void shareCollectionBtFunction(View v) {
		refreshData();
	}
	
	@Override
	protected void setMenuResource() {
		menuResource = R.menu.search_menu;
	}
	
	/**
	 * The base class handles the item first. Refresh and share-code items then set their own event
	 * label, and every item sends an analytics event. Other ids send whatever eventName already
	 * holds, since this method does not set it for them.
	 */
	@Override
	protected void actionMenuItem(int itemId) {
		super.actionMenuItem(itemId);
		
		if (itemId == R.id.menu_refresh) {
			refreshData();
			eventName = "refresh";
		} else if (itemId == R.id.menu_input_sharecode) {
			addShareFunction(null);
			eventName = "sharecode";
		} 
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("ShareCollectionActivity_menu",
				"menu_press", eventName, null).build());
	}
	
	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = R.menu.search_menu;
	}
	
}
