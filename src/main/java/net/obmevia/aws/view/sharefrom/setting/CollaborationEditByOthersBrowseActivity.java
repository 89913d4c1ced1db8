/*
 * Shows a folder that another owner has shared for collaborative editing, and limits what the
 * current user may do in it. onCreate reads the share root id, owner id and privilege strings from
 * the launching intent, and the context menus later use them to build CheckPrivilege objects. Back
 * navigation stops at the share root instead of climbing above it. A long press on a file builds
 * the menu from a resource array, drops entries according to config flags, privileges and item
 * state, and adds entries for cancelling a share, viewing versions and opening in a web office
 * service. A tap on a menu entry is routed by its icon or, for the web office entries, by its item
 * id. The navigation buttons start async tasks against the API config "0".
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
import java.net.URLEncoder;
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
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DeleteShareCodeModel;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.navigate.FileHistoryActivity;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.utility.AESEncrypt;

/**
 * Fields such as ownerId, privilege, nonmemberprivilege, isCircle and browseCp are inherited, and
 * onCreate overwrites them from intent extras.
 */
public class CollaborationEditByOthersBrowseActivity extends BrowseActivity {
	private static final String TAG = "CollaborationEditByOthersBrowseActivity";
	
	/**
	 * Folder id of the share's top folder, from the "fi.id" extra. backProcess compares the
	 * current folder with it so that navigation never goes above the share.
	 */
	private String shareRootId;

	@Override
	protected void onCreate(Bundle icicle) {
		// The intent extras are copied only after super.onCreate returns, so any code run inside
		// super.onCreate still sees the earlier field values.
		super.onCreate(icicle);

		shareRootId = getIntent().getStringExtra("fi.id");
		ownerId = getIntent().getStringExtra("owner_id");
		privilege = getIntent().getStringExtra("fi.privilege");	
		nonmemberprivilege = getIntent().getStringExtra("fi.nonmemberprivilege");
		Log.e(TAG, "privilege:" + privilege);
		isCircle = getIntent().getBooleanExtra("is_circle", false);
		// Set unconditionally, unlike the fields around it, which all come from intent extras.
		isGroupware = 1;
		
		// A null contributor makes this a check on the share as a whole rather than on one item.
		// When canCreate is false, the empty-list view shows a different text resource.
		browseCp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, null, ownerId, privilege);
		useSearch = true;
		if (browseCp != null && !browseCp.canCreate) {
			setEmptyViewResource(Res.id.s_browse_empty_txt);
		}
		// isBulletin is later passed to the folder menu builder.
		isBulletin = getIntent().getBooleanExtra("is_bulletin", false);
	}

	@Override
	protected void setInitContentView() {
		setContentView(Res.layout.s_browse);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(Res.id.swipe_refresh_layout);
		listView = (ListView) findViewById(Res.id.s_browse_list);
		
		// When public sharing is disabled, the all-shares button is hidden. The null check covers
		// layouts that have no such button.
		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(Res.id.allSharesBt) != null) {
				findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void enableSelectMode(boolean isEnable) {
		super.enableSelectMode(isEnable);
		// Runs after super so that the move button stays hidden whatever visibility the parent
		// gave it when select mode was toggled.
		findViewById(Res.id.movetoBt).setVisibility(View.GONE);
	}
	
	@Override
	protected void backProcess(View v) {
		// Steps up through the parent only while inside a subfolder of the share. At the share
		// root (folder id equal to shareRootId), or with no folder id at all, the activity
		// finishes. For example, with shareRootId "123", pressing back in folder "123" closes the
		// screen.
		if (bv != null && bv.getBrowseFolderId() != null && !bv.getBrowseFolderId().equals(shareRootId)) {
            super.backProcess(v);
        } else {
            finish();
        }
	}
	
	@Override
	protected void showFolderContextMenu(final int position) {
		final FsInfo fi = ba.list.get(position);
		
        String[] itemArray = getResources().getStringArray(Res.array.coll_edit_folder_marked_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.coll_edit_folder_marked_long_click_icon);
	
        // The privilege check is built per item from its contributor, so two files in the same
        // folder can allow different actions.
        CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, 
        										fi.contributor, 
        										ownerId, 
        										privilege);
        
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
				this, 
				apicfg, 
				ba, 
				position,
				3);
		
		creater.setContextMenuListener(this);

		// Read, write and delete privileges and bulletin mode go to the dialog creator. A null
		// dialog means there is nothing to show, so no dialog opens.
		AlertDialog ad = creater.getAlertDialog(null, itemArray, itemIconArray, cp.canRead, cp.canWrite, cp.canDel, isBulletin);
		if(ad != null){
			ad.show();
		}
	}
	
	@Override
	protected void showFileContextMenu(final int position){
		final FsInfo fi = ba.list.get(position);

		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "Now Position -->" + position);
		}
		// Files use the same label and icon arrays as folders and are then filtered further below.
		int menuid = Res.array.coll_edit_folder_marked_long_click;
		int menuIconid = Res.array.coll_edit_folder_marked_long_click_icon;
		
		String[] itemArray = getResources().getStringArray(menuid);
		
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconid);
		// Backup files lose the last two labels. The length > 1 guard makes sure both removals
		// have an element to take; for example, 8 labels become 6. The icon array is not touched
		// here.
		if (fi.isbackup.equals("1") && itemArray.length > 1) {
			List list = Arrays.asList(itemArray); 
			List<String> strList = new ArrayList<String>(list);
			
			strList.remove(strList.size() - 1);
			strList.remove(strList.size() - 1);
			
			itemArray = strList.toArray(new String[strList.size()]);
		}
		
		// The icon array is sized after the backup trim, so its length follows the label count.
		Integer[] imgResArray = new Integer[itemArray.length];
		// With download-and-open disabled, the first label is dropped and icons are read from
		// index 1, shifting them by one. For example, labels [A,B,C] become [B,C], paired with
		// icons 1 and 2.
		if (apicfg.enableDownloadAndOpen == 0) {
			List list = Arrays.asList(itemArray); 
			List<String> strList = new ArrayList<String>(list);
			
			strList.remove(0);
			
			itemArray = strList.toArray(new String[strList.size()]);

			imgResArray = new Integer[strList.size()];
			for (int k = 1; k <= imgResArray.length; k++) {
				imgResArray[k - 1] = itemIconArray.getResourceId(k, -1);
			}
			
		}else {
			// Otherwise label k pairs directly with icon k.
			for (int k = 0; k < imgResArray.length; k++) {
				imgResArray[k] = itemIconArray.getResourceId(k, -1);
			}
		}

		/*
		 * 分享檔案 Menu 不顯示
		 */
		if ((AWSFunction.isUnLimiteUser(this, apicfg) && apicfg.enableCreatePublicShare == 0) ||
			apicfg.enableCreatePublicShare == 0) {
			List list = Arrays.asList(itemArray); 
			List<String> strList = new ArrayList<String>(list);
			
			for (int s = 0; s < strList.size(); s++) {
				if (strList.get(s).equals(getString(Res.string.file_long_click_share))) {
					strList.remove(s);
				}
			}
			
			itemArray = strList.toArray(new String[strList.size()]);
			
			// Icons are filtered by drawable id, independently of the label filter above.
			List<Integer> imgList = new ArrayList<Integer>();
			for (int x = 0; x < imgResArray.length; x++) {
				if (imgResArray[x] != Res.drawable.icon_menu_sharelink) {
					imgList.add(imgResArray[x]);
				}
			}
			
			imgResArray = imgList.toArray(new Integer[imgList.size()]);
		}
		
		
		final List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();

		final CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, 
													 fi.contributor, 
													 ownerId, 
													 privilege);
		
		// The loop runs over the icon array. Each item's id is its index i in the trimmed arrays,
		// and the click handler does not use that id for these entries.
		for (int i = 0; i < imgResArray.length; i++) {
			IconContextMenuItem menuItem = new IconContextMenuItem(
					getResources(), 
					itemArray[i], 
					imgResArray[i], 
					i);
			
			// Once addFlg turns false, the later checks short-circuit. Without read rights, edit,
			// view and download are hidden. Without write rights, edit is hidden. Without delete
			// rights, delete is hidden. Infected files lose copy.
			boolean addFlg = true;
			int iconitem = imgResArray[i];

			if((addFlg && !cp.canRead)
				&& (iconitem == Res.drawable.icon_menu_edit 
				  || iconitem == Res.drawable.icon_menu_view
				  || iconitem == Res.drawable.icon_menu_download)){
					addFlg = false;
			}
			
			if((addFlg && !cp.canWrite)
				&& (iconitem == Res.drawable.icon_menu_edit)){
					addFlg = false;
			}
			
			if((addFlg && !cp.canDel)
				&& (iconitem == Res.drawable.icon_menu_del)){
					addFlg = false;
			}
			
			if(addFlg && fi.isinfected.equals("1")
					&&(iconitem == Res.drawable.icon_menu_copy)){
				addFlg = false;
			}
			
			if(addFlg){
				itemList.add(menuItem);
			}
		}
		
		// Cancel-share is offered only in the all-shares browse type and only for public items.
		// Its id, itemList.size(), is simply the next position in the list.
		if (bv != null && bv.getBrowseType() == BrowseToObject.BrowseType.AllShares) { 
			if (fi.ispublic.trim().equals("1")) {
				IconContextMenuItem menuItem = new IconContextMenuItem(
						getResources(), 
						getResources().getString(Res.string.cancel_share), 
						Res.drawable.icon_menu_sharecancel, 
						itemList.size());
				itemList.add(menuItem);
			}
		}
		
		// A versions entry is added only when the version string is non-blank and parses to more
		// than 1.
		if (fi.version != null && fi.version.trim().length() > 0) {
			if (Integer.valueOf(fi.version).intValue() > 1) {
				IconContextMenuItem menuItem = new IconContextMenuItem(
						getResources(), 
						getResources().getString(Res.string.long_click_view_versions), 
						Res.drawable.icon_menu_versions, 
						itemList.size());
				itemList.add(menuItem);
			}
		}
		
		/*
		 * Open With STARTON To Support Office
		 */
		if (bv != null && 
			bv.getBrowseType() == BrowseToObject.BrowseType.Browse && 
			ASUSWebstorage.getApiCfg("0").startOnUrl != null && 
			ASUSWebstorage.getApiCfg("0").startOnUrl.trim().length() > 0 &&
			apicfg.enableOmniApp == 1) {
			
			// Word, Excel and PowerPoint extensions always qualify; PDF qualifies only when
			// starton_pdf is true. The item id is the resource id Res.bool.enable_starton. It acts
			// as a marker so the click handler can tell this entry apart from the other office
			// entry, since both use icon_menu_office.
			if (getResources().getBoolean(Res.bool.enable_starton)) {
				String display = fi.display.trim().toLowerCase();
				String actionName = null;
				
				if (display.endsWith(".doc") || display.endsWith(".docx")) {
					actionName = String.format(getString(Res.string.long_click_menu_open_with_starton), "Word"); 
				
				}else if (display.endsWith(".xls") || display.endsWith(".xlsx") || display.endsWith(".xlsm")) {
					actionName = String.format(getString(Res.string.long_click_menu_open_with_starton), "Excel"); 
				
				}else if (display.endsWith(".ppt") || display.endsWith(".pptx")) {
					actionName = String.format(getString(Res.string.long_click_menu_open_with_starton), "PowerPoint"); 
				
				}else if (getResources().getBoolean(Res.bool.starton_pdf) && display.endsWith(".pdf")) {
					actionName = String.format(getString(Res.string.long_click_menu_open_with_starton), "PDF"); 
				
				}

				if (actionName != null) {
					IconContextMenuItem menuItem = new IconContextMenuItem(
						getResources(), 
						actionName, 
						Res.drawable.icon_menu_office, 
						Res.bool.enable_starton);
				
					itemList.add(menuItem);
				}
			}
		}
		
		// Needs a non-blank spsUrl on config "0" and an enableSps value that is neither null nor
		// "0".
		if (bv != null && 
			bv.getBrowseType() == BrowseToObject.BrowseType.Browse && 
			ASUSWebstorage.getApiCfg("0").spsUrl != null && 
			ASUSWebstorage.getApiCfg("0").spsUrl.trim().length() > 0 &&
			apicfg.enableSps != null &&
			!apicfg.enableSps.equals("0")) {
			if (getResources().getBoolean(Res.bool.enable_sps)) {
				String display = fi.display.trim().toLowerCase();
				String actionName = null;
				
				// Only these six extensions qualify; .xls and .pdf do not. The item id
				// Res.bool.enable_sps marks the entry for the click handler.
				if (display.endsWith(".doc") || 
					display.endsWith(".docx") || 
					display.endsWith(".xlsx") || 
					display.endsWith(".xlsm") || 
					display.endsWith(".ppt") || 
					display.endsWith(".pptx")) {
					actionName = "View by Office"; 
				}
				
				if (actionName != null) {
					IconContextMenuItem menuItem = new IconContextMenuItem(
						getResources(), 
						actionName, 
						Res.drawable.icon_menu_office, 
						Res.bool.enable_sps);
					
					itemList.add(menuItem);
				}
			}
		}		
		
		// The move action is removed when the folder belongs to someone other than the current
		// user.
		if (ownerId != null && !ownerId.equals(apicfg.userid)) {
			/*
			 * 移除移到指令
			 */
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).imgResource == Res.drawable.icon_menu_move) {
					itemList.remove(i);
				}
			}
		}
		
		// Bulletin mode keeps only the download and copy entries, in their existing order. This
		// reads the intent extra directly rather than the isBulletin field.
		if (getIntent().getBooleanExtra("is_bulletin", false)) {
			ArrayList<IconContextMenuItem> tmpList = new ArrayList<IconContextMenuItem>();
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).imgResource == Res.drawable.icon_menu_download ||
					itemList.get(i).imgResource == Res.drawable.icon_menu_copy) {
					tmpList.add(itemList.get(i));
				}
			}
			itemList.clear();
			for (int i = 0; i < tmpList.size(); i++) {
				itemList.add(tmpList.get(i));
			}
		}
		
		final IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this, Res.layout.s_menu_item, itemList);

		// If filtering removed every entry, no dialog is shown.
		if (itemList.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle(fi.display)
					.setAdapter(
							tmpAdapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									/*
									 * Check Offline File Exists
									 */
									File offlineFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(),
											fi.display);
									long offlineLastTime = 0l;
									try {
										offlineLastTime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000l;
									} catch (Exception e) {
									}
									
									// onlineStatus becomes true only when there is no internet,
									// the view is Recent Changes, offline settings allow it, the
									// offline root string contains the recent-change id, and the
									// local file exists. In that case download uses the local
									// copy.
									boolean onlineStatus = false;
									if (!ASUSWebstorage.haveInternet()) {
										if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges &&
											ASUSWebstorage.accSetting != null &&
											ASUSWebstorage.offlineObj != null &&
											ASUSWebstorage.offlineObj.canOffline && 
											ASUSWebstorage.accSetting.offlineRootStr != null && 
											ASUSWebstorage.accSetting.offlineRootStr
												.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1 && 
											ASUSWebstorage.offlineObj.canOffline && 
											offlineFile.exists()) {
											onlineStatus = true;
										}
									}
									
									// Cancel-share is matched by icon, the two web office entries
									// by their marker item ids, and all other entries by icon in
									// the final else.
									if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_sharecancel) {
										// The model is only constructed and is not kept; all of
										// its effect comes from its constructor.
										@SuppressWarnings("unused")
										DeleteShareCodeModel tmpSharCodeModel2 = new DeleteShareCodeModel(
												CollaborationEditByOthersBrowseActivity.this,
												apicfg, (BrowseAdapter) ba,
												position);
									
									}else if(Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_starton) {
										/*
										 * 開啟 STARTON
										 */
										String base64NameRead = "";
										// The file name is turned into UTF-8 bytes, Base64-encoded
										// and then URL-encoded, so that any characters can travel
										// as one query value.
										try {
											byte[] bb = fi.display.getBytes("UTF-8");
											base64NameRead = URLEncoder.encode(new String(Base64.encodeToByte(bb), "UTF-8"), "UTF-8");
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
																				
										ApiConfig targetApiCfg = ASUSWebstorage.getApiCfg("0");
										Uri uri = null;
										try {
											// The scheme depends on enable_starton_ssl. The
											// payload carries user id, token, gateway and relay
											// hosts, folder id, file id, encoded name and a 32-hex
											// random value (a UUID without dashes). It is passed
											// through AESEncrypt.Encrypt and URL-encoded. Any
											// exception leaves uri null, and then nothing opens.
											uri = Uri.parse(
												(getResources().getBoolean(Res.bool.enable_starton_ssl) ? "https://" : "http://") +  
												targetApiCfg.startOnUrl + 
												"/omniapps/successor.aspx?token=" + 
												URLEncoder.encode(
													AESEncrypt.Encrypt(
														"userid=" + 
														targetApiCfg.userid + 
														"&token=" + 
														targetApiCfg.getToken() + 
														"&servicegateway=" + 
														"https://" + 
														targetApiCfg.ServiceGateway + 
														"&webrelay=" + 
														"https://" +
														targetApiCfg.getWebRelay() + 
														"&parentid=" + 
														bv.getBrowseFolderId() + 
														"&fileid=" + 
														fi.id + 
														"&filename=" + 
														base64NameRead + 
														"&r=" +
														UUID.randomUUID().toString().replaceAll("-", ""), "OMNIAPPS_AES_KEY")));
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										if (uri != null) {
											// First tries the named browser activity. If
											// startActivity throws, for example because that app
											// is absent, it falls back to a generic ACTION_VIEW
											// intent for the same URI.
											try {
												Intent intent = new Intent();
												intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
												intent.setData(uri);
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(intent);
											}catch(Exception e){
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(intent);
											}
										}
									}else if(Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_sps) {
										/*
										 * Open with sps, view only
										 */
										String base64NameRead = "";
										try {
											byte[] bb = fi.display.getBytes("UTF-8");
											base64NameRead = URLEncoder.encode(new String(Base64.encodeToByte(bb), "UTF-8"), "UTF-8");
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
										
										// Unlike the other office link, this one always uses http.
										// Its payload has a type taken from enableSps and no user
										// id or service gateway.
										ApiConfig targetApiCfg = ASUSWebstorage.getApiCfg("0");
										Uri uri = null;
										try {
											String url = null;
											if ("SPS_AES_KEY" != null) {
												url = "http://" + 
														targetApiCfg.spsUrl + 
														"/OWAConnect/SpseditorGate.aspx?token=" + 
														URLEncoder.encode(
															AESEncrypt.Encrypt(
																"type=" + 
																apicfg.enableSps +
																"&webrelay=" + 
																targetApiCfg.getWebRelay() +
																"&token=" + 
																targetApiCfg.getToken() + 
																"&parentid=" +
																bv.getBrowseFolderId() +
																"&fileid=" + 
																fi.id + 
																"&filename=" + 
																base64NameRead + 
																"&r=" +
																UUID.randomUUID().toString().replaceAll("-", ""), "SPS_AES_KEY")
														);
											}else {
												url = "http://" + 
												targetApiCfg.spsUrl + 
												"/OWAConnect/SpseditorGate.aspx?token=" + 
												URLEncoder.encode(
													new String(Base64.encodeToBase64String(
														"type=" + 
														apicfg.enableSps +
														"&webrelay=" + 
														targetApiCfg.getWebRelay() +
														"&token=" + 
														targetApiCfg.getToken() + 
														"&parentid=" +
														bv.getBrowseFolderId() +
														"&fileid=" + 
														fi.id + 
														"&filename=" + 
														base64NameRead + 
														"&r=" +
														UUID.randomUUID().toString().replaceAll("-", "")))
												, "UTF-8") +
												"&ecd=1";
											}
											
											uri = Uri.parse(url);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										if (uri != null) {
											// Opens the URL the same way, with a generic
											// ACTION_VIEW intent as the fallback if the named
											// browser activity fails.
											try {
												Intent intentedit = new Intent();
												intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
												intentedit.setData(uri);
												intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intentedit);
											}catch(Exception e){
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(intent);
											}
									    }
									}else{
										// Every remaining action is chosen by the tapped item's
										// icon resource.
										IconContextMenuItem item = tmpAdapter.getItem(which);
										
										if (item.imgResource == Res.drawable.icon_menu_download) {
											// If the offline check above succeeded, the file is
											// taken from its local path instead of being
											// downloaded.
											if(onlineStatus){
												/*
												 * 存在 offline 中
												 */
													downloadOfflineFile(
															CollaborationEditByOthersBrowseActivity.this, 
															fi, 
															offlineFile.getAbsolutePath());
											}else{
												downloadFile(CollaborationEditByOthersBrowseActivity.this, 
															 fi);
											}
										}else if (item.imgResource == Res.drawable.icon_menu_versions) {
											// Opens the version history for this file, passing its
											// id and display name.
											Intent versionHistoryIntent = new Intent(
												CollaborationEditByOthersBrowseActivity.this, 
												FileHistoryActivity.class);
											
											versionHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											versionHistoryIntent.putExtra("fileId", fi.id);
											versionHistoryIntent.putExtra("area", 0);
											versionHistoryIntent.putExtra("fileName", fi.display);
											startActivity(versionHistoryIntent);
										}else if (item.imgResource == Res.drawable.icon_menu_edit) {
											// Rename uses the adapter and position so that the
											// list row can be updated.
											inputFileNameDialog.showCloudFileRenameDialog(
												CollaborationEditByOthersBrowseActivity.this, 
												apicfg,
												(BrowseAdapter) ba, 
												position, 
												bto);
										}else if (item.imgResource == Res.drawable.icon_menu_message) {
											((BrowseAdapter) ba).goMsgAction(fi);
										} else if (item.imgResource == Res.drawable.icon_menu_del) {
											showRemoveDialog(CollaborationEditByOthersBrowseActivity.this, 
															 apicfg,
															 (BrowseAdapter) ba, position);
										}else if (item.imgResource == Res.drawable.icon_menu_copy) {
						                    ArrayList<String> infos = new ArrayList<String>();
						                    infos.add(fi.id);
						                    copyFile(infos, 
						                    		fi.owner,
						                    		-1,
						                    		-1);
						                }else if (item.imgResource == Res.drawable.icon_menu_move) {
						                    ArrayList<String> infos = new ArrayList<String>();
						                    infos.add(fi.id);
						                    // moveInfo is set before moveToFunction runs, so the
						                    // move flow has the file that was long-pressed.
						                    moveInfo = fi;
						                    moveToFunction(infos, 899);
						                }
									}
								}
							})
					.show();
		}
	}
	
	@Override
    public void mSyncBtFunction(View v) {
		// Sync, backup and collection call goToNextPageFunction before starting their task; the
		// recent-changes, recent-upload and all-shares buttons below do not.
		goToNextPageFunction();
		new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void) null);
	}
	
	@Override
    public void mBackupBtFunction(View v) {
		goToNextPageFunction();
		new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void) null);
	}
	
	@Override
    public void mCollectionBtFunction(View v) {
		goToNextPageFunction();
		new GoMyCollectionTask(this, ASUSWebstorage.getApiCfg("0"), true, false).execute(null, (Void) null);
	}
	
	@Override
    public void recentChangedBtFunction(View v) {
		new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void) null);
	}
	
	@Override
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(this, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void) null);
	}
	
	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void) null);
	}
	
	@Override
    public void createFolderFunction() {
		// The no-argument form delegates with a null view.
		createFolderFunction(null);
	}
	
	public void createFolderFunction(View v) {
		// Folders can be created only in plain Browse mode, outside backup and read-only views.
		if (bv != null && !bv.isBackup() && !bv.isReadOnly() && bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
			uploadFolder = 0l;
			// The home-root pseudo id maps to 0, and any other folder id is parsed as a long; for
			// example, "12345" becomes 12345.
			if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
	            uploadFolder = 0l;
	        } else {
	        	uploadFolder = Long.valueOf(bv.getBrowseFolderId());
	        }
			inputFileNameDialog.showCreateCloudFolderDialog(
				CollaborationEditByOthersBrowseActivity.this, 
				apicfg,
				(BrowseAdapter) ba, 
				String.valueOf(uploadFolder), 
				null,
				true);
		}
	}
	
	@Override
	public void multiSelectFunction() {
		super.multiSelectFunction();
	}
	
	@Override
	protected void setListAdapter(ListView listView, FsInfoArrayAdapter adapter, View emptyView, boolean useSearch) {
		// Search is always switched on, whatever useSearch was passed. The adapter is then given
		// the share owner's id.
		super.setListAdapter(listView, adapter, emptyView, true);
		((BrowseAdapter) adapter).setCollOwnerId(ownerId);
	}
	
	@Override
	public void circleBtFunction(View v) {
		// When the screen was opened with is_circle, the circle button does nothing.
		if (!isCircle) {
			super.circleBtFunction(v);
		}
	}
}
