/*
 * Lists the user's project-space folders and opens one when it is tapped. initList builds the
 * RecyclerView and starts a ListAclsTask. taskSuccess turns each returned Entry into an FsInfo,
 * decides whether full-text search is available, and swaps in a new adapter. A tap opens
 * CollaborationEditByOthersBrowseActivity with the folder's settings as Intent extras, and the row
 * button shows a read-only detail bottom sheet. fsInfoRecyclerViewAdapter and fsMenuBottomSheet
 * are shared by these paths: the adapter is replaced on each successful load, and the sheet is
 * dismissed on pause and before a folder is opened.
 */
package com.zallenor.asuswebstorage.view.sharefrom;

import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.ListAclsTask;
import com.zallenor.asuswebstorage.ansytask.ListSharingToOthersTask;
import com.zallenor.asuswebstorage.ansytask.RejectSharingTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;

/**
 * Acts as the callback for its own async tasks, for taps on the inherited ListView and for the
 * buttons of its confirmation dialogs.
 */
public class ProjectSpaceActivity extends BrowseActivity implements
		AsynTaskListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DialogInterface.OnClickListener {
	/**
	 * The activity itself, stored in onCreate and used as the Context for Intents and menu items.
	 */
	private Context ctx;
	/**
	 * Holds BY_ME or IN_OTHERS; this class only ever sets it to IN_OTHERS, in onCreate, and
	 * clickBtnFunction reads it to skip reloading the list already shown.
	 */
	protected int nowType;
	/**
	 * Set by rejectShare and read by onClick when the user confirms, so rejectShare must run
	 * before the dialog's positive button is pressed.
	 */
	private FsInfo deleteInfo;
	/**
	 * The last ListAclsResponse delivered to taskSuccess.
	 */
	protected ApiResponse response;
	/**
	 * Ids of the listed folders, built only when full-text search is enabled, otherwise null.
	 */
	private ArrayList<String> ancestorIds;
	private FsMenuBottomSheet fsMenuBottomSheet;
	private RecyclerView recyclerView;
	private FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
	private DividerListItemDecoration listItemDecoration;

	// toggle button
	public final int BY_ME = 0;
	/**
	 * Values for nowType.
	 */
	public final int IN_OTHERS = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ctx = this;

		// Starts on the shared-by-others list, so the others button does not reload it.
		nowType = IN_OTHERS;
		// Search stays off until taskSuccess checks the server's search settings.
		useSearch = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Closes any open detail sheet so it does not stay open after the activity is left.
	 */
	public void onPause() {
		super.onPause();
		if (fsMenuBottomSheet != null) {
			fsMenuBottomSheet.dismissBottomSheet();
		}
	}

	@Override
	protected void setInitContentView() {
		setContentView(R.layout.s_coll_browse);
		getSupportActionBar().setTitle(
				getString(R.string.navigate_projectspace));
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

		listView = (ListView) findViewById(R.id.s_browse_list);
		// The inherited ListView is hidden; the RecyclerView shows the entries instead.
		listView.setVisibility(View.GONE);
		recyclerView = (RecyclerView) findViewById(R.id.s_coll_recycler_view);

		// The all-shares button is hidden only when public-share creation is disabled and the
		// layout contains the button.
		if (apicfg.enableCreatePublicShare == 0
				&& findViewById(R.id.allSharesBt) != null) {
			findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}

		setEmptyViewResource(R.id.s_coll_browse_empty_block);
		RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		reParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// setMargins takes pixels, so the 65 top offset is not scaled for screen density.
		reParams.setMargins(0, 65, 0, 0);
		TextView txtView = (TextView) findViewById(R.id.s_coll_browse_empty_txt);
		txtView.setLayoutParams(reParams);
		txtView.setTextSize(18);
		txtView.setText(R.string.browse_projectspace_no_any_item);

		ImageView icon = (ImageView) findViewById(R.id.s_coll_browse_empty_img);
		// The empty state shows only the text, without the image.
		icon.setVisibility(View.GONE);
	}

	@Override
	protected void initList() {
		listItemDecoration = new DividerListItemDecoration(
				this, DividerItemDecoration.VERTICAL);

		recyclerView = (RecyclerView) findViewById(R.id.s_coll_recycler_view);
		// Both scroll callbacks only call super, so scrolling triggers no extra behaviour here.
		recyclerView
				.setOnScrollListener(new RecyclerView.OnScrollListener() { // 捲動事件
							@Override
							public void onScrollStateChanged(
									RecyclerView recyclerView, int newState) {
								super.onScrollStateChanged(recyclerView,
										newState);
							}

							@Override
							public void onScrolled(RecyclerView recyclerView,
									int dx, int dy) {
								super.onScrolled(recyclerView, dx, dy);
							}
						});

		// The adapter display mode; taskSuccess reads it back through getRecyclerViewModeMode so
		// every rebuilt adapter keeps it.
		int recyclerViewMode = 1;

		// The first adapter shows ASUSWebstorage.processList until taskSuccess replaces it with
		// the fetched folders.
		fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(this,
				ASUSWebstorage.processList, apicfg, recyclerViewMode);

		fsInfoRecyclerViewAdapter
				.setOnItemClickListener(recyclerViewItemClickListener);
		fsInfoRecyclerViewAdapter
				.setDisplayEventHandler(null);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(listItemDecoration);
		recyclerView.setAdapter(fsInfoRecyclerViewAdapter);

		// The empty message is shown first and is hidden only once a load returns entries.
		if (getEmptyMsgView() != null) {
			recyclerView.setVisibility(View.GONE);
			getEmptyMsgView().setVisibility(View.VISIBLE);
		}

		listView = (ListView) findViewById(R.id.s_browse_list);
		listView.setVisibility(View.GONE);

		// Both branches start the same ListAclsTask; the only difference is that unlimited users,
		// or configurations with shareGroup 0, lose the by-me and by-others button block.
		if (AWSFunction.isUnLimiteUser(this, apicfg)
				|| apicfg.shareGroup == 0) {
			findViewById(R.id.s_coll_browse_btn_block)
					.setVisibility(View.GONE);
			new ListAclsTask(this, apicfg, this, "projectspace").execute(
					(Void[]) null);
		} else {
			new ListAclsTask(this, apicfg, this, "projectspace").execute(
					(Void[]) null);
		}
	}

	@Override
	public void setSearchBar() {
		super.setSearchBar();
		searchBarLayout.setVisibility(View.GONE);
	}

	/**
	 * 按到第column欄的項目
	 *
	 * @param position
	 */
	protected void recyclerViewClickAction(final int position) {
		// The position indexes the current adapter's list, which taskSuccess replaces on each
		// load.
		FsInfo info = fsInfoRecyclerViewAdapter.getList().get(position);
		Intent intent = new Intent(ctx, CollaborationEditByOthersBrowseActivity.class);
		intent.putExtra("owner_id", info.collOwnerId);
		// Splits the folder's bound extensions into an allowed list and a blocked list, separated
		// by commas, and drops the trailing comma. For example, pdf and doc allowed with exe
		// blocked gives "pdf,doc" and "exe". Each extra is added only when its list is non-empty.
		if (info.bindList.size() > 0) {
			StringBuilder extPositive = new StringBuilder();
			StringBuilder extNotPositive = new StringBuilder();
			for (int i = 0; i < info.bindList.size(); i++) {
				if (info.bindList.get(i).getIspositive()) {
					extPositive.append(info.bindList.get(i).getExt()).append(",");
				} else {
					extNotPositive.append(info.bindList.get(i).getExt()).append(",");
				}
			}
			if (extPositive.length() > 0) {
				intent.putExtra("UploadBind.extPositive",
						extPositive.replace(extPositive.length() - 1, extPositive.length(), "").toString());
			}
			if (extNotPositive.length() > 0) {
				intent.putExtra("UploadBind.extNotPositive",
						extNotPositive.replace(extNotPositive.length() - 1, extNotPositive.length(), "")
								.toString());
			}
		}
		intent.putExtra("fi.id", info.id);
		intent.putExtra("fi.display", info.display);
		intent.putExtra("fi.isbackup", "0");
		// The folder is read-only when its privilege string starts with "4".
		intent.putExtra("fi.isReadOnly", info.privilege != null && info.privilege.startsWith("4"));
		intent.putExtra("is_bulletin", info.isBulletin);
		intent.putExtra("info.filesizelimit", info.filesizelimit);
		intent.putExtra("isFromProjectSpace", true);
		// The privilege extras are sent only when they are non-blank, so the next screen can tell
		// an absent value from an empty one.
		if (info.privilege != null && info.privilege.trim().length() > 0) {
			intent.putExtra("fi.privilege", info.privilege);
		}
		if (info.nonmemberprivilege != null && info.nonmemberprivilege.trim().length() > 0) {
			intent.putExtra("fi.nonmemberprivilege", info.nonmemberprivilege);
		}
		// CLEAR_TOP pops any copy of the target activity already on the stack above an older one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	protected void createCollaborationFunction() {
		autoCreateInMSyncFunction();
	}

	/**
	 * Runs only when a MySync folder id is configured. The id is parsed with Long.parseLong, which
	 * throws on non-numeric text. The parsed id is then used as the parent folder for the
	 * create-collaboration-folder dialog.
	 */
	private void autoCreateInMSyncFunction() {
		if (apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.length() > 0) {
			uploadFolder = Long.parseLong(apicfg.MySyncFolderId);
			inputFileNameDialog.showCreateCollFolderDialog(this, apicfg,
					(BrowseAdapter) ba, String.valueOf(uploadFolder), null,
					false);
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		getSupportActionBar().setTitle(
				getString(R.string.navigate_projectspace));
		response = (ListAclsResponse) result;

		FsInfo fi;
		ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
		for (int i = 0; i < ((ListAclsResponse) response).getEntryList().size(); i++) {
			Entry entry = ((ListAclsResponse) response).getEntryList().get(i);
			// An isfolder value of 1 marks a folder; any other value becomes a file.
			if (entry.getIsfolder() == 1) {
				fi = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
			} else {
				fi = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
			}

			// The entry's user id is used as contributor, sharer and collaboration owner.
			fi.contributor = entry.getUserid();
			fi.id = entry.getEntryid();
			fi.isCollPassword = entry.isPasswordAccess();
			fi.shareOthersUserId = entry.getUserid();
			fi.collOwnerId = entry.getUserid();
			fi.privilege = entry.getPrivilege();
			fi.fsize = entry.getUsed();
			fi.quota = entry.getQuota();
			fi.filesizelimit = entry.getFilesizelimit();
			fi.nonmemberprivilege = entry.getNonmemberprivilege();
			fi.isStarred = entry.isMark();
			fi.isBulletin = entry.isBulletin();
			fi.parent = entry.getRootFolderId();
			fi.bindList = entry.getBindList();

			// The time text is parsed in the device's default time zone; if parsing fails, the
			// stack trace is printed and date stays null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
			Date date = null;
			try {
				date = sdf.parse(entry.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Attribute attribute = new Attribute();
			// Stored as Unix seconds by integer division, so 1700000000123 ms becomes
			// "1700000000".
			attribute.setLastaccesstime(String.valueOf(date.getTime() / 1000));

			fi.attribute = attribute;
			// Fixed values mark each row as a live, non-backup, non-public, group-aware
			// project-space folder.
			fi.isorigdeleted = "0";
			fi.isbackup = "0";
			fi.ispublic = "0";
			fi.isgroupaware = 1;
			fi.isProjectSpaceFolder = true;

			// A row counts as owned only when its user id equals the logged-in user's id.
			if (entry.getUserid().equals(apicfg.userid)) {
				fi.isowner = "1";
			} else {
				fi.isowner = "0";
			}

			infos.add(fi);
		}

		// Full-text search is turned on only when omniSearch is non-empty and isFullTxtSearch is
		// 1. The search is then limited to the listed folders through their ids as ancestors.
		if (apicfg.omniSearch != null && apicfg.omniSearch.length() > 0 && apicfg.isFullTxtSearch == 1) {
			ancestorIds = new ArrayList<String>();
			for (int i = 0; i < infos.size(); i++) {
				ancestorIds.add(infos.get(i).id);
			}

			BrowseToObject bto = new BrowseToObject(apicfg, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
			bto.setAncestorIds(ancestorIds);
			this.bto = bto;
			this.useSearch = true;
		} else {
			ancestorIds = null;
			this.useSearch = false;
		}

		setSearchBar();

		// Each load builds a new adapter, so the click listener and display handler must be set
		// again; the old adapter's are not carried over.
		fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(this,
				infos, apicfg, fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
		fsInfoRecyclerViewAdapter
				.setOnItemClickListener(recyclerViewItemClickListener);
		fsInfoRecyclerViewAdapter
				.setDisplayEventHandler(null);

		if (infos.size() <= 0) {
			if (getEmptyMsgView() != null) {
				recyclerView.setVisibility(View.GONE);
				getEmptyMsgView().setVisibility(View.VISIBLE);
			}
		} else {
			if (getEmptyMsgView() != null) {
				getEmptyMsgView().setVisibility(View.GONE);
			}
		}

		// Highlights the others button in blue and greys out the by-me button.
		findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(
				R.drawable.btn_lightgray);
		findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(
				R.drawable.btn_blue);

		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void taskFail(Object tag) {
		getSupportActionBar().setTitle(
				getString(R.string.navigate_projectspace));
		PublicShareDialog dialog = new PublicShareDialog(this);
		dialog.showDialog(getString(R.string.dialog_svr_err),
				getString(R.string.dialog_na_server_fail),
				getString(R.string.Btn_confirm), null, null);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		getSupportActionBar().setTitle(
				getString(R.string.navigate_projectspace));
		PublicShareDialog dialog = new PublicShareDialog(this);
		dialog.showDialog(getString(R.string.dialog_svr_err),
				getString(R.string.dialog_na_server_fail),
				getString(R.string.Btn_confirm), null, null);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void refreshData() {
		// Reloads the project-space list through the same task that initList starts.
		new ListAclsTask(this, apicfg, this, "projectspace").execute(
				(Void[]) null);
	}

	/**
	 * Loads only when switching lists. Because this class keeps nowType at IN_OTHERS, the by-me
	 * button always starts ListSharingToOthersTask and the others button does nothing.
	 */
	public void clickBtnFunction(View v) {
		if (v.getId() == R.id.s_coll_borwse_by_me_btn
				&& nowType != BY_ME) {
			new ListSharingToOthersTask(this, apicfg, this, null)
					.execute((Void[]) null);

		} else if (v.getId() == R.id.s_coll_browse_others_btn
				&& nowType != IN_OTHERS) {
			new ListAclsTask(this, apicfg, this, "projectspace").execute(
					(Void[]) null);
		}
	}

	protected void rejectShare(int position) {
		// The item is taken from the inherited ba adapter, not the RecyclerView adapter. The
		// confirmation dialog reports back to onClick through this listener.
		deleteInfo = ba.getItem(position);

		if (deleteInfo != null) {
			PublicShareDialog dialog = new PublicShareDialog(this);
			dialog.showDialog(getString(R.string.long_click_delete),
					getString(R.string.msg_item_remove_confirm),
					getString(R.string.Btn_confirm),
					getString(R.string.app_cancel), this);
		}
	}

	@Override
	protected void setMenuResource() {
		// Selects the options menu inflated by the base class's menu handling.
		menuResource = R.menu.project_space_menu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	protected void actionMenuItem(int itemId) {
		super.actionMenuItem(itemId);
	}

	protected void showItemMenu(int position) {
		// Sets the row's icon to the project-space folder icon before the sheet displays it.
		FsInfo item = fsInfoRecyclerViewAdapter.getList().get(position);
		item.icon = R.drawable.icon_folder_projectspace;

		List<IconContextMenuItem> menuItemList = new ArrayList<IconContextMenuItem>();

		IconContextMenuItem cmi = null;
		// Each item's index is the list size at the time it is created, so the items are numbered
		// 0, 1 and 2 in order.
		cmi = new IconContextMenuItem(ctx,
				String.format(getString(R.string.file_detail_contributor), item.contributor),
				R.drawable.icon_user, menuItemList.size());
		menuItemList.add(cmi);
		String maxSizeString = getString(R.string.one_file_upload_limit) + " " + formatFileSize((float) item.filesizelimit);
		cmi = new IconContextMenuItem(ctx, maxSizeString, R.drawable.icon_file_txt,
				menuItemList.size());
		menuItemList.add(cmi);

		// The extensions are joined with ", " and the last two characters are dropped. If any
		// allowed extension exists, only the allowed list is shown; otherwise the blocked list is
		// shown.
		if (item.bindList.size() > 0) {
			StringBuilder extPositive = new StringBuilder();
			StringBuilder extNotPositive = new StringBuilder();
			for (int i = 0; i < item.bindList.size(); i++) {
				if (item.bindList.get(i).getIspositive()) {
					extPositive.append(item.bindList.get(i).getExt()).append(", ");
				} else {
					extNotPositive.append(item.bindList.get(i).getExt()).append(", ");
				}
			}
			if (extPositive.length() > 0) {
				cmi = new IconContextMenuItem(
						ctx,
						getString(R.string.detail_upload_allowed_filetype)
								+ extPositive.replace(extPositive.length() - 2, extPositive.length(), ""),
						R.drawable.icon_menu_cloudfile_normal, menuItemList.size());
			} else {
				cmi = new IconContextMenuItem(
						ctx,
						getString(R.string.detail_upload_not_allowed_filetype)
								+ extNotPositive.replace(extNotPositive.length() - 2,
								extNotPositive.length(), ""),
						R.drawable.icon_menu_cloudfile_normal, menuItemList.size());
			}

			menuItemList.add(cmi);
		}

		fsMenuBottomSheet = new FsMenuBottomSheet(this);
		fsMenuBottomSheet.setFsInfo(item);
		fsMenuBottomSheet.setMenuList(menuItemList);
		// With a null click listener the sheet entries are information only.
		fsMenuBottomSheet.setOnItemClickListener(null);
		fsMenuBottomSheet.showListBottomSheet();
	}

	/**
	 * Picks the largest unit whose value is strictly above 1 and formats it to one decimal place.
	 * For example, 1536 gives "1.5 KB" and 5368709120 gives "5.0 GB". Exactly 1048576 gives d_MB
	 * of 1, which is not above 1, so it prints "1024.0 KB".
	 */
	private String formatFileSize(float fileSize) {
		double d_KB = (double) fileSize / 1024;
		double d_MB = (double) fileSize / 1024 / 1024;
		double d_GB = (double) fileSize / 1024 / 1024 / 1024;
		double d_TB = (double) fileSize / 1024 / 1024 / 1024 / 1024;

		DecimalFormat dec = new DecimalFormat("0.0");

		String hrSize;

		if (d_TB > 1) {
			hrSize = dec.format(d_TB).concat(" TB");
		} else if (d_GB > 1) {
			hrSize = dec.format(d_GB).concat(" GB");
		} else if (d_MB > 1) {
			hrSize = dec.format(d_MB).concat(" MB");
		} else {
			hrSize = dec.format(d_KB).concat(" KB");
		}

		return hrSize;
	}

	/**
	 * Left empty, so a long press on the inherited ListView does nothing beyond being consumed.
	 */
	@Override
	protected void showFolderContextMenu(int position) {
	}

	/**
	 * Passes the tapped FsInfo and the current nowType to the verification dialog.
	 */
	public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
		/** 點選別人的服務，出現密碼驗證視窗 */
		(new PublicShareDialog(this)).editBrowseActivityAction(
				getString(R.string.popup_window_verification),
				getString(R.string.verification_code_input_text),
				getString(R.string.btn_complete),
				getString(R.string.app_cancel),
				(FsInfo) a.getItemAtPosition(pos), nowType);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no plain click follows it.
		showFolderContextMenu(position);

		return true;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button rejects the share, using the id of the row stored by
		// rejectShare.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new RejectSharingTask(this, apicfg, this, deleteInfo.id)
					.execute((Void[]) null);
		}

	}

	@Override
	public void mSyncBtFunction(View v) {
		// Calls goToNextPageFunction before starting the navigation task.
		goToNextPageFunction();
		new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, false)
				.execute((Void[]) null);// 回到權限第一位使用者設定，所以強制為0
	}

	@Override
	public void mBackupBtFunction(View v) {
		// Same steps as mSyncBtFunction, opening the backup area under API configuration "0".
		goToNextPageFunction();
		new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), true, false)
				.execute((Void[]) null);
	}

	@Override
	public void mCollectionBtFunction(View v) {
		// Same steps again, opening the collection area.
		goToNextPageFunction();
		new GoMyCollectionTask(this, ASUSWebstorage.getApiCfg("0"), true, false)
				.execute((Void[]) null);
	}

	public void mProjectSpaceBtFunction(View v) {
		// Already on the project space, so the drawer only closes.
		super.closeDrawer();
	}

	@Override
	public void recentChangedBtFunction(View v) {
		// Unlike the MySync, backup and collection buttons, these three navigations do not call
		// goToNextPageFunction first.
		new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"), true)
				.execute((Void[]) null);// 回到權限第一位使用者設定，所以強制為0
	}

	@Override
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(this, ASUSWebstorage.getApiCfg("0"), true)
				.execute((Void[]) null);// 回到權限第一位使用者設定，所以強制為0
	}

	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), true)
				.execute((Void[]) null);// 回到權限第一位使用者設定，所以強制為0
	}

	/**
	 * recyclerview 點到第幾欄點及事件
	 */
	private FsInfoRecyclerViewAdapter.ClickListener recyclerViewItemClickListener
			= new FsInfoRecyclerViewAdapter.ClickListener() {

		// Closes any open detail sheet before opening the tapped folder.
		@Override
		public void onItemClick(int position, View v) {
			if (fsMenuBottomSheet != null) {
				fsMenuBottomSheet.dismissBottomSheet();
			}
			recyclerViewClickAction(position);
		}

		@Override
		public boolean onItemLongClick(int position, View v) {
			return true;
		}

		public void onMenuClick(int position, View v) {
		}

		@Override
		public void onButtonClick(int position) {
			if (fsInfoRecyclerViewAdapter.getIsSelectMode()) {
				fsInfoRecyclerViewAdapter.setItemSelect(position);
			} else {
				showItemMenu(position);
			}
		}

		// The upload and offline-download callbacks are left empty because project-space rows here
		// have no transfer actions.
		@Override
		public void onUploadStopClick(int position) {
		}

		@Override
		public void onUploadRestartClick(int position) {

		}

		@Override
		public void onUploadCancelClick(int position) {
		}

		@Override
		public void onUploadReloadClick(int position) {
		}

		@Override
		public void onOfflineDownloadCancelClick(String did) {
		}

		@Override
		public void onOfflineDownloadRefreshClick(String did) {
		}
	};


}
