/*
 * Builds the file browser for a shared collaboration folder on top of the general browse screen.
 * The browser is scoped to a share root whose id arrives in the launching intent, and that root
 * decides both when the back action closes the screen and when the home button acts as back.
 * Long-press menus for folders and files are built from resource arrays. They are then trimmed by
 * configuration flags, by the file's state and by the user's privileges on the item, and extended
 * with extra entries. Choosing a file entry dispatches on the item's icon or id: it downloads,
 * renames, copies, moves or deletes the file, shows its versions, or opens it in an external web
 * editor.
 */
package net.obmevia.aws.view.sharefrom.setting;

import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMyBackupTask;
import net.obmevia.aws.ansytask.GoMyCollectionTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DeleteShareCodeModel;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.navigate.FileHistoryActivity;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.AESEncrypt;

/**
 * Reuses the browsing state of BrowseActivity (bv, ba, bto, apicfg, browseCp and others) and
 * changes only the collaboration-specific behaviour.
 */
public class CollaborationEditBrowseActivity extends BrowseActivity {
	private static final String TAG = "CollaborationEditBrowseActivity";
	/**
	 * Folder id of the share's top level; it stays null if the intent has no "fi.id" extra, and
	 * then every folder counts as below the root.
	 */
	private String shareRootId;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Read after super.onCreate so that the base initialisation has already run; backProcess
		// and successBrowseDisplay compare the current folder against this id.
		shareRootId = getIntent().getStringExtra("fi.id");

		this.isCircle = getIntent().getBooleanExtra("is_circle", false);
		// Marks the screen as group browsing and enables search; setListAdapter below also forces
		// search on, whatever flag the base class passes.
		this.isGroupware = 1;
		this.useSearch = true;

		// The empty-list view is swapped only when a privilege object exists and it denies
		// creating items.
		if (browseCp != null) {

			if (!browseCp.canCreate) {
				setEmptyViewResource(R.id.s_browse_empty_txt);
			}
		}

		// Bulletin mode limits the folder menu through showFolderContextMenu; the file menu reads
		// the same intent extra directly.
		this.isBulletin = getIntent().getBooleanExtra("is_bulletin", false);
	}

	/**
	 * Inflates the browse layout and binds the swipe-refresh and list views that the base class
	 * uses.
	 */
	protected void setInitContentView() {
		setContentView(R.layout.s_browse);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		listView = (ListView) findViewById(R.id.s_browse_list);

		// The all-shares button is looked up first because this layout may not contain it; it is
		// hidden when creating public shares is disabled.
		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null)
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}
	}

	/**
	 * Back closes the activity when no folder is known or the user is already at the share root,
	 * so navigation never climbs above the share; deeper folders go back one level through the
	 * base class.
	 */
	protected void backProcess(View v) {
		if (bv == null || bv.getBrowseFolderId() == null
				|| bv.getBrowseFolderId().equals(shareRootId))
			finish();
		else
			super.backProcess(v);
	}

	/**
	 * The base call runs first so that hiding the move button is not undone by it; moving is not
	 * offered in multi-select here.
	 */
	protected void enableSelectMode(boolean isEnable) {
		super.enableSelectMode(isEnable);
		findViewById(R.id.movetoBt).setVisibility(View.GONE);
	}

	/**
	 * The folder menu's privileges combine the current user, the folder's contributor and the
	 * activity-wide owner id and privilege, not the folder's own owner fields.
	 */
	protected void showFolderContextMenu(int position) {
		final FsInfo fi = ba.list.get(position);
		String menuName[] = getResources().getStringArray(
				R.array.coll_edit_folder_marked_long_click);
		TypedArray menuIcons = getResources().obtainTypedArray(
				R.array.coll_edit_folder_marked_long_click_icon);

		CheckPrivilege cp = new CheckPrivilege(
				ASUSWebstorage.getApiCfg("0").userid, fi.contributor,
				ownerId, privilege);

		// The dialog creator receives the adapter and position so that it can act on the chosen
		// row, and it reports selections back through this activity as its listener.
		AWSBaseContextMenuDialogCreater m = new AWSBaseContextMenuDialogCreater(
				this, apicfg, ba, position, 3);
		m.setContextMenuListener(this);

		AlertDialog showDialog = m.getAlertDialog(null, menuName, menuIcons,
				cp.canRead, cp.canWrite, cp.canDel, this.isBulletin);

		showDialog.show();
	}

	/**
	 * Assembles the file menu in stages: base names and icons, removals by configuration and
	 * state, per-item privilege filtering, extra entries, and finally the bulletin restriction.
	 */
	@SuppressWarnings("resource")
	protected void showFileContextMenu(int position) {
		final FsInfo fi = ba.list.get(position);

		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "Now Position -->" + position);

		int menuResId = R.array.coll_edit_folder_marked_long_click;
		int menuIconResId = R.array.coll_edit_folder_marked_long_click_icon;

		String[] menuNames = getResources().getStringArray(menuResId);
		TypedArray menuIcons = getResources().obtainTypedArray(menuIconResId);

		// For backed-up files two entries are dropped. Removing index size-3 twice removes the
		// original third- and fourth-from-last items, so 7 names [0..6] become [0,1,2,5,6].
		if (fi.isbackup.equals("1") && menuNames.length > 1) {
			List<String> list = Arrays.asList(menuNames);
			List<String> menuNamesList = new ArrayList<String>(list);
			menuNamesList.remove(menuNamesList.size() - 3);
			menuNamesList.remove(menuNamesList.size() - 3);
			menuNames = menuNamesList.toArray(new String[menuNamesList.size()]);
		}
		// Icon ids are copied out of the TypedArray so that they can be filtered in step with the
		// names.
		Integer[] imgResArray = new Integer[menuIcons.length()];

		// When download-and-open is disabled, the first name and the first icon are dropped
		// together so that the two arrays stay aligned.
		if (apicfg.enableDownloadAndOpen == 0) {
			List<String> list = Arrays.asList(menuNames);
			List<String> menuNamesList = new ArrayList<String>(list);
			menuNamesList.remove(0);
			menuNames = menuNamesList.toArray(new String[menuNamesList.size()]);

			imgResArray = new Integer[menuIcons.length() - 1];
			for (int j = 1; j < menuIcons.length(); j++) {
				imgResArray[j - 1] = menuIcons.getResourceId(j, -1);
			}
		} else {
			for (int j = 0; j < menuIcons.length(); j++) {
				imgResArray[j] = menuIcons.getResourceId(j, -1);
			}
		}

		// The same two removals are applied to the icons, but only while there are more icons than
		// names, so the arrays end up the same length.
		if (fi.isbackup.equals("1") && imgResArray.length > menuNames.length) {
			List<Integer> iconList = new ArrayList<Integer>(Arrays.asList(imgResArray));
			iconList.remove(iconList.size() - 3);
			iconList.remove(iconList.size() - 3);
			imgResArray = iconList.toArray(new Integer[iconList.size()]);
		}

		// When public sharing is disabled, the share entry is removed by its text and the
		// share-link icon by its resource id.
		if ((AWSFunction.isUnLimiteUser(this, apicfg) && apicfg.enableCreatePublicShare == 0)
				|| apicfg.enableCreatePublicShare == 0) {
			List<String> list = Arrays.asList(menuNames);
			List<String> menuNamesList = new ArrayList<String>(list);
			for (int i = 0; i < menuNamesList.size(); i++) {
				if (menuNamesList.get(i).equals(
						getString(R.string.file_long_click_share))) {
					menuNamesList.remove(i);
				}
			}

			menuNames = menuNamesList.toArray(new String[menuNamesList.size()]);
			// Icons are rebuilt into a fresh list rather than removed in place, which keeps the
			// loop index valid.
			List<Integer> imgResList = new ArrayList<Integer>();

			for (int i = 0; i < imgResArray.length; i++) {
				if (imgResArray[i].intValue() != R.drawable.icon_menu_sharelink) {
					imgResList.add(imgResArray[i]);
				}
			}

			imgResArray = imgResList.toArray(new Integer[imgResList.size()]);

		}

		// Each regular item's id is its index in the filtered arrays, while the appended items
		// below use other ids, which the click handler relies on.
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();

		String userid = ASUSWebstorage.getApiCfg("0").userid;
		String contributor = fi.contributor;
		String collOwnerId = fi.collOwnerId;
		String privilege = fi.privilege;

		// File privileges use the file's own collaboration owner and privilege fields, unlike the
		// folder menu.
		CheckPrivilege cp = new CheckPrivilege(userid, contributor,
				collOwnerId, privilege);

		// The loop is driven by the icon count and indexes menuNames with the same index, so there
		// must be at least as many names as icons.
		for (int i = 0; i < imgResArray.length; i++) {
			IconContextMenuItem menuItem = new IconContextMenuItem(
					getResources(), menuNames[i], imgResArray[i], i);

			boolean addFlg = true;
			int iconitem = -1;

			iconitem = imgResArray[i];

			// Without read access, edit, view and download are hidden; edit also requires write,
			// delete requires delete access, and infected files lose copy.
			if (addFlg && !cp.canRead) {
				if (iconitem == R.drawable.icon_menu_edit
						|| iconitem == R.drawable.icon_menu_view) {

					addFlg = false;
				} else if (iconitem == R.drawable.icon_menu_download) {
					addFlg = false;
				}

			}

			if (addFlg && !cp.canWrite) {
				if (iconitem == R.drawable.icon_menu_edit) {
					addFlg = false;
				}
			}

			if (addFlg && !cp.canDel) {
				if (iconitem == R.drawable.icon_menu_del) {
					addFlg = false;
				}
			}

			// isinfected is compared directly with "1", so it must be non-null for every file
			// shown.
			if (addFlg && fi.isinfected.equals("1")) {
				if (iconitem == R.drawable.icon_menu_copy) {
					addFlg = false;
				}
			}

			if (addFlg) {
				itemList.add(menuItem);
			}

		}

		// Cancel-share appears only in the all-shares view and only for files whose trimmed public
		// flag is "1".
		if (bv != null
				&& this.bv.getBrowseType() == BrowseType.AllShares
				&& fi.ispublic.trim().equals("1")) {
			IconContextMenuItem menuItem = new IconContextMenuItem(
					getResources(), getResources().getString(
							R.string.cancel_share),
							R.drawable.icon_menu_sharecancel, itemList.size());
			itemList.add(menuItem);
		}

		// The version text must be a number once it is non-blank; history is offered only when
		// more than one version exists, for example "3" but not "1".
		if (fi.version != null && fi.version.trim().length() > 0
				&& Integer.valueOf(fi.version) > 1) {

			IconContextMenuItem menuItem = new IconContextMenuItem(
					getResources(), getResources().getString(
							R.string.long_click_view_versions),
							R.drawable.icon_menu_versions, itemList.size());
			itemList.add(menuItem);
		}

		// The external office-viewer entry needs the plain browse view, a configured start-on URL,
		// the app-level flag set to 1 and the resource flag enabled.
		if (this.bv != null && this.bv.getBrowseType() == BrowseType.Browse
				&& ASUSWebstorage.getApiCfg("0").startOnUrl != null
				&& ASUSWebstorage.getApiCfg("0").startOnUrl.trim().length() > 0
				&& apicfg.enableOmniApp == 1) {
			if (getResources().getBoolean(R.bool.enable_starton)) {
				// The extension picks the format label inserted into the menu text; PDF is
				// considered only when its separate resource flag is on.
				String fName = fi.display.trim().toLowerCase();
				String enableFName = null;

				if (fName.endsWith(".doc") || fName.endsWith(".docx")) {
					enableFName = String.format(
							getString(R.string.long_click_menu_open_with_starton),
							"Word");
				} else if (fName.endsWith(".xls") || fName.endsWith(".xlsx")
						|| fName.endsWith(".xlsm")) {
					enableFName = String.format(
							getString(R.string.long_click_menu_open_with_starton),
							"Excel");
				} else if (fName.endsWith(".ppt") || fName.endsWith(".pptx")) {
					enableFName = String.format(
							getString(R.string.long_click_menu_open_with_starton),
							"PowerPoint");
				} else if (getResources().getBoolean(R.bool.starton_pdf)) {
					if (fName.endsWith(".pdf")) {
						enableFName = String
								.format(getString(R.string.long_click_menu_open_with_starton),
										"PDF");
					}
				}
				// The item id is set to the resource id R.bool.enable_starton, which marks this
				// entry for the click handler.
				if (enableFName != null) {
					IconContextMenuItem menuItem = new IconContextMenuItem(
							getResources(), enableFName, R.drawable.icon_menu_office,
							R.bool.enable_starton);
					itemList.add(menuItem);
				}
			}

		}
		// The second web editor needs the browse view, a configured URL and an enableSps value
		// present and not "0"; its item id is R.bool.enable_sps.
		if (this.bv != null && this.bv.getBrowseType() == BrowseType.Browse
				&& ASUSWebstorage.getApiCfg("0").spsUrl != null
				&& ASUSWebstorage.getApiCfg("0").spsUrl.trim().length() > 0
				&& apicfg.enableSps != null && !apicfg.enableSps.equals("0")) {

			if (getResources().getBoolean(R.bool.enable_sps)) {
				String fileName = fi.display.trim().toLowerCase();
				String enableFName = null;

				// Only these extensions qualify, and all of them get the same fixed label.
				if (fileName.endsWith(".doc") || fileName.endsWith(".docx"))
				{
					enableFName = "View by Office";
				} else if (fileName.endsWith(".xlsx") || fileName.endsWith(".xlsm"))
				{
					enableFName = "View by Office";
				} else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx"))
				{
					enableFName = "View by Office";
				}

				if (enableFName != null) {
					IconContextMenuItem menuItem = new IconContextMenuItem(
							getResources(), enableFName, R.drawable.icon_menu_office,
							R.bool.enable_sps);
					itemList.add(menuItem);
				}
			}
		}

		// In bulletin mode only the first download entry survives; if there is none, the list ends
		// up empty and no dialog is shown.
		if (getIntent().getBooleanExtra("is_bulletin", false)) {
			ArrayList<IconContextMenuItem> tmpItemList = new ArrayList<IconContextMenuItem>();
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).imgResource == R.drawable.icon_menu_download) {
					tmpItemList.add(itemList.get(i));
					break;
				}
			}
			itemList.clear();
			for (int j = 0; j < tmpItemList.size(); j++) {
				itemList.add(tmpItemList.get(j));
			}
		}

		// The dialog's clicks read their items back through this adapter, so the ids and icons set
		// above decide the action taken.
		final IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this,
				R.layout.s_menu_item, itemList);

		// show the long click menu
		if (itemList.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle(fi.display)
					.setAdapter(tmpAdapter,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									// Path where an offline copy of a recent-change file would be
									// stored, named after the file's display name.
									File offlineFile = new File(
											ExternalStorageHandler
													.getRecentChangeOfflineRoot(),
											fi.display);

									long localFileLastModifyTime = 0;
									try {
										localFileLastModifyTime = Long
												.valueOf(fi.attribute
														.getLastwritetime()) * 1000;
									} catch (Exception e) {
									}

									// The offline copy is used only with no connection, in the
									// recent-changes view, when offline support is on, the offline
									// root includes the recent-change entry and the local file
									// exists.
									boolean offlineStatus = false;

									if (!ASUSWebstorage.haveInternet()
											&& bto.getBrowseType() == BrowseType.RecentChanges
											&& ASUSWebstorage.accSetting != null
											&& ASUSWebstorage.offlineObj != null
											&& ASUSWebstorage.offlineObj.canOffline
											&& ASUSWebstorage.accSetting.offlineRootStr != null
											&& ASUSWebstorage.accSetting.offlineRootStr
													.indexOf(String
															.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1
											&& ASUSWebstorage.offlineObj.canOffline
											&& offlineFile.exists())
										offlineStatus = true;

									// The cancel-share entry is matched by icon; the two
									// web-editor entries are matched by their resource-id item
									// ids; all other entries are matched by icon in the final
									// branch.
									if (tmpAdapter.getItem(which).imgResource == R.drawable.icon_menu_sharecancel) {
										new DeleteShareCodeModel(
												CollaborationEditBrowseActivity.this,
												apicfg,
												(BrowseAdapter) ba,
												position);
									} else if (Long.valueOf(tmpAdapter
											.getItemId(which)).intValue() == R.bool.enable_starton) {

										// The name stays empty if encoding fails, and the URL is
										// then built without a file name.
										String base64NameRead = "";

										try {
											byte[] bb = fi.display
													.getBytes("UTF-8");

											// The file name is Base64-encoded as UTF-8 and then
											// URL-encoded, so characters such as '+', '/' and '='
											// become %2B, %2F and %3D inside the query.
											base64NameRead = java.net.URLEncoder
													.encode(new String(Base64
															.encodeToByte(bb),
															"UTF-8"), "UTF-8");
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}

										// Connection values come from the shared account
										// configuration, not from the activity's apicfg.
										ApiConfig _apicfg = ASUSWebstorage
												.getApiCfg("0");

										Uri uri = null;

										// The scheme follows the SSL resource flag. The query
										// holds user, token, gateways, parent folder, file id,
										// encoded name and a dash-free random UUID, and it is
										// encrypted with AESEncrypt and URL-encoded as a single
										// token parameter.
										try {
											uri = Uri
													.parse((getResources()
															.getBoolean(
																	R.bool.enable_starton_ssl) ? "https://"
															: "http://")
															+ _apicfg.startOnUrl
															+ "/omniapps/successor.aspx?token="
															+ java.net.URLEncoder
																	.encode(AESEncrypt
																			.Encrypt("userid="
																					+ _apicfg.userid
																					+ "&token="
																					+ _apicfg.getToken()
																					+ "&servicegateway=https://"
																					+ _apicfg.ServiceGateway
																					+ "&webrelay=https://"
																					+ _apicfg.getWebRelay()
																					+ "&parentid="
																					+ bv.getBrowseFolderId()
																					+ "&fileid="
																					+ fi.id
																					+ "&filename="
																					+ base64NameRead
																					+ "&r="
																					+ UUID.randomUUID()
																							.toString()
																							.replaceAll(
																									"-",
																									""),
																					"omniapps.asuswebstorage.com")));
										} catch (Exception e1) {
											e1.printStackTrace();
										}

										// A URI that failed to build is simply dropped with no
										// feedback.
										if (uri != null) {
											// The explicit browser component is tried first; if
											// starting it throws, a generic ACTION_VIEW intent
											// lets the platform pick a handler.
											try {
												Intent intent = new Intent();
												intent.setClassName(
														"com.android.chrome",
														"com.google.android.apps.chrome.Main");
												intent.setData(uri);
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												CollaborationEditBrowseActivity.this
														.startActivity(intent);
											} catch (Exception e) {
												Intent intent = new Intent(
														Intent.ACTION_VIEW,
														uri);
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												CollaborationEditBrowseActivity.this
														.startActivity(intent);
											}

										}
									} else if (Long.valueOf(tmpAdapter
											.getItemId(which)).intValue() == R.bool.enable_sps) {
										// Uses the same name encoding as the office-viewer branch.
										String base64NameRead = "";

										try {
											byte[] bb = fi.display
													.getBytes("UTF-8");

											base64NameRead = java.net.URLEncoder
													.encode(new String(Base64
															.encodeToByte(bb),
															"UTF-8"), "UTF-8");
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}

										ApiConfig _apicfg = ASUSWebstorage
												.getApiCfg("0");

										Uri uri = null;

										try {
											// The query carries the type, relay, token, parent,
											// file, encoded name and a random UUID, encrypted with
											// AESEncrypt and sent over plain http.
											String tmpSpsEditUrl = "";

											if ("com.brireria.sps" != null) {
												tmpSpsEditUrl = "http://"
														+ _apicfg.spsUrl
														+ "/OWAConnect/SpseditorGate.aspx?token="
														+ java.net.URLEncoder
																.encode(AESEncrypt
																		.Encrypt("type="
																				+ apicfg.enableSps
																				+ "&webrelay="
																				+ _apicfg.getWebRelay()
																				+ "&token="
																				+ _apicfg.getToken()
																				+ "&parentid="
																				+ bv.getBrowseFolderId()
																				+ "&fileid="
																				+ fi.id
																				+ "&filename="
																				+ base64NameRead
																				+ "&r="
																				+ UUID.randomUUID()
																						.toString()
																						.replaceAll(
																								"-",
																								""),
																				"com.brireria.sps"));

											} else {
												tmpSpsEditUrl = "http://"
														+ _apicfg.spsUrl
														+ "/OWAConnect/SpseditorGate.aspx?token="
														+ java.net.URLEncoder
																.encode(new String(
																		Base64.encodeToBase64String("type="
																				+ apicfg.enableSps
																				+ "&webrelay="
																				+ _apicfg.getWebRelay()
																				+ "&token="
																				+ _apicfg.getToken()
																				+ "&parentid="
																				+ bv.getBrowseFolderId()
																				+ "&fileid="
																				+ fi.id
																				+ "&filename="
																				+ base64NameRead
																				+ "&r="
																				+ UUID.randomUUID()
																						.toString()
																						.replaceAll(
																								"-",
																								""))),
																								"UTF-8")
																								+ "&ecd=1";

											}

											// Uri.parse does not check the string, so any
											// exception here comes from building the token.
											uri = Uri.parse(tmpSpsEditUrl);
										} catch (Exception e1) {
											e1.printStackTrace();
										}

										// The explicit launch clears the activity stack above the
										// target, while the fallback uses no animation like the
										// other branch.
										if (uri != null) {
											try {
												Intent intentedit = new Intent();
												intentedit.setClassName(
														"com.android.chrome",
														"com.google.android.apps.chrome.Main");
												intentedit.setData(uri);
												intentedit
														.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												CollaborationEditBrowseActivity.this
														.startActivity(intentedit);
											} catch (Exception e) {
												Intent intent = new Intent(
														Intent.ACTION_VIEW,
														uri);
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												CollaborationEditBrowseActivity.this
														.startActivity(intent);
											}
										}
									} else {

										// The remaining actions are chosen by icon, so two entries
										// sharing an icon would always take the first matching
										// branch.
										IconContextMenuItem item = tmpAdapter
												.getItem(which);

										if (item.imgResource == R.drawable.icon_menu_download) {

											// With an offline copy available, the download reads
											// that local path instead of the network.
											if (offlineStatus) {
												downloadOfflineFile(
														CollaborationEditBrowseActivity.this,
														fi,
														offlineFile
																.getAbsolutePath());
											} else {
												downloadFile(
														CollaborationEditBrowseActivity.this,
														fi);
											}
										} else if (item.imgResource == R.drawable.icon_menu_versions) {
											Intent versionHistoryIntent = new Intent(
													CollaborationEditBrowseActivity.this,
													FileHistoryActivity.class);

											versionHistoryIntent
													.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

											// The version screen receives the file id, area 0 and
											// the display name.
											versionHistoryIntent.putExtra(
													"fileId", fi.id);
											versionHistoryIntent
													.putExtra("area", 0);
											versionHistoryIntent.putExtra(
													"fileName", fi.display);

											startActivity(versionHistoryIntent);
										}
										else if (item.imgResource == R.drawable.icon_menu_edit) {
											inputFileNameDialog
													.showCloudFileRenameDialog(
															CollaborationEditBrowseActivity.this,
															apicfg,
															(BrowseAdapter) ba,
															position, bto);
										} else if (item.imgResource == R.drawable.icon_menu_message) {
											((BrowseAdapter) ba)
													.goMsgAction(fi);
										} else if (item.imgResource == R.drawable.icon_menu_del) {
											showRemoveDialog(
													CollaborationEditBrowseActivity.this,
													apicfg,
													(BrowseAdapter) ba, position);
										} else if (item.imgResource == R.drawable.icon_menu_copy) {
											// The copy call is given a one-element id list and the
											// file owner, with -1 in both trailing arguments.
											ArrayList<String> infos = new ArrayList<String>();
											infos.add(fi.id);
											copyFile(infos, fi.owner,
													-1,
													-1); // shareid
														// use
														// -1
										} else if (item.imgResource == R.drawable.icon_menu_move) {
											ArrayList<String> ids = new ArrayList<String>();
											ids.add(fi.id);

											// moveInfo must be set before moveToFunction so that
											// the move flow knows which file it is handling.
											moveInfo = fi;
											moveToFunction(ids, 899);
										}
									}
								}
					}).show();
		}
	}

	/**
	 * The sync, backup and collection buttons call goToNextPageFunction before starting their
	 * tasks; the recent-changes, recent-uploads and all-shares buttons start their tasks directly.
	 */
	public void mSyncBtFunction(View v) {
		goToNextPageFunction();

		new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true,
				false).execute(null);
	}

	public void mBackupBtFunction(View v) {
		goToNextPageFunction();

		new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), true,
				false).execute(null);
	}

	public void mCollectionBtFunction(View v) {
		goToNextPageFunction();

		new GoMyCollectionTask(this, ASUSWebstorage.getApiCfg("0"),
				true, false).execute(null);
	}

	public void recentChangedBtFunction(View v) {

		new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"),
				true).execute(null);

	}

	public void recentUploadBtFunction(View v) {

		new GoRecentUploadFilesTask(this,
				ASUSWebstorage.getApiCfg("0"), true).execute(null);

	}

	public void allSharesBtFunction(View v) {

		new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"),
				true).execute(null);
	}

	@Override
	public void multiSelectFunction() {
		if (this.isCircle) {

		}
		super.multiSelectFunction();
	}

	/**
	 * The search flag passed by the caller is ignored and true is always sent to the base class.
	 */
	@Override
	protected void setListAdapter(ListView listView,
			FsInfoArrayAdapter fsInfoArrayAdapter, View emptyView,
			boolean useSearch2) {

		super.setListAdapter(listView, fsInfoArrayAdapter, emptyView,
				true);
	}

	/**
	 * After the base class shows the listing, the home button acts as back only below the share
	 * root, using the same test as backProcess.
	 */
	protected void successBrowseDisplay(BrowseVo _bv, boolean resetSelectMode) {
		super.successBrowseDisplay(_bv, resetSelectMode);
		if (bv == null || bv.getBrowseFolderId() == null
				|| bv.getBrowseFolderId().equals(shareRootId))
			super.setHomeIsBack(false);
		else
			super.setHomeIsBack(true);
	}

	/**
	 * The circle button does nothing while a circle is being browsed.
	 */
	public void circleBtFunction(View v) {
		if (!this.isCircle)
			super.circleBtFunction(v);
	}
}
