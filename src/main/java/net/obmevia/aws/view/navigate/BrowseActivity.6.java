/*
 * A long press on a file in the cloud browser opens an action dialog built from this code.
 * showFileContextMenu starts from a string and icon resource array, then adds or drops entries
 * based on the file's flags, the current browse type and the server's api config. A single click
 * listener routes the chosen entry, by icon or by marker id, to download, view, star, share,
 * rename, delete, copy, move, version history or a browser-based document editor.
 * showDefaultUploadFolderContextMenu instead hands menu building and click handling to
 * AWSBaseContextMenuDialogCreater, with this activity as its listener.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.Log;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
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
import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DeleteShareCodeModel;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.AESEncrypt;

/**
 * Both menus read the adapter list ba and the config apicfg, which live in the base activity, so
 * ba must already hold the item at the given position.
 */
public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener, ISearch {
	/**
	 * Its browse type decides whether Move is hidden and whether offline copies under the
	 * recent-changes root may stand in for server downloads.
	 */
	public BrowseToObject bto;
	/**
	 * Nullable, and every use in the menu checks it first; its browse type gates the
	 * cancel-sharing and editor entries, and its folder id becomes the parentid sent to the
	 * editors.
	 */
	public BrowseVo bv;
	public static AccSetting accSetting = null;
	
	/**
	 * Used by the rename action, so it must be set before a user can pick Edit.
	 */
	protected InputFileNameDialog inputFileNameDialog;
	
	protected void showDefaultUploadFolderContextMenu(final int position) {
		final FsInfo fi = ba.list.get(position);

		String[] itemArray = getResources().getStringArray(Res.array.default_uploadfolder_marked_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.default_uploadfolder_marked_long_click_icon);
		
		// The creater receives the adapter and position so it can act on the chosen item itself,
		// and setContextMenuListener routes its callbacks back to this activity.
		AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, position, 2);
		creater.setContextMenuListener(this);
		AlertDialog dia = creater.getAlertDialog(null, itemArray, itemIconArray, true, true, true, false);
		dia.show();
	}
	
	protected void showFileContextMenu(final int position) {
		final FsInfo fi = ba.list.get(position);
		if (ASUSWebstorage.DEBUG)
			Log.d("BrowseActivity", "Now Position -->" + position);
		int menuid = Res.array.file_marked_long_click;
		int menuIconid = Res.array.file_marked_long_click_icon;
		String[] itemArray = this.getResources().getStringArray(menuid);
		TypedArray itemIconArray = this.getResources().obtainTypedArray(menuIconid);

		List<IconContextMenuItem> list = new ArrayList<IconContextMenuItem>();
		
		// Only the first entry whose label equals the share string is relabelled as the
		// sharing-settings title; its icon and index stay the same.
		for(int j = 0; j < itemArray.length; j++) {
			if(itemArray[j].equals(getString(Res.string.file_long_click_share))) {
				itemArray[j]  = getString(Res.string.title_sharing_settings);
				break;
			}
		}
		
		// Each item's id is its index z in the resource arrays. A starred file gets a remove-star
		// item with the star-off icon in the star slot, and the share-link slot is skipped
		// entirely for a home box.
		for(int z = 0; z < itemArray.length; z++) {
			IconContextMenuItem tmpICMI = new IconContextMenuItem(this.getResources(), itemArray[z], 
					itemIconArray.getResourceId(z, -1), z); 
			if(itemIconArray.getResourceId(z, -1) == Res.drawable.icon_menu_star && fi.isStarred) {
				tmpICMI = new IconContextMenuItem(this.getResources(), this.getResources().getString(Res.string.long_click_remove_star),Res.drawable.icon_star_off,z);
			}
			if(itemIconArray.getResourceId(z, -1) == Res.drawable.icon_menu_sharelink && Res.isHomeBox(this)) {
				continue;
			}
			list.add(tmpICMI);
		}
		// The two removals count from the end of the list as it is then: with eight entries, index
		// 4 goes first, then index 3 of the remaining seven, so the fourth- and fifth-last
		// original entries are dropped.
		if(fi.isbackup.equals("1") && itemArray.length > 1) {
			list.remove(list.size() - 4);
			list.remove(list.size() - 4);
		}
		// The version-history entry appears only when the version string parses to more than 1,
		// and its id is the list size at the time it is appended.
		if(fi.version != null && fi.version.trim().length() > 0
				&& Integer.valueOf(fi.version) > 1) {
			IconContextMenuItem iCMI = new IconContextMenuItem(
            		this.getResources(), this.getResources().getString(Res.string.long_click_view_versions),Res.drawable.icon_menu_versions, list.size());
            list.add(iCMI);
		}
		
		// When the config sets enableDownloadAndOpen to 0, the Download and View entries are
		// removed by matching their icons, since labels may have been replaced above.
		if(apicfg.enableDownloadAndOpen == 0) {
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).imgResource == Res.drawable.icon_menu_download) {
					list.remove(i);
				}
			}
			for(int k = 0; k < list.size(); k++) {
				if(list.get(k).imgResource == Res.drawable.icon_menu_view) {
					list.remove(k);
				}
			}
		}		
		// An infected file gets no share-link entry.
		if(fi.isinfected.equals("1")) {
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).imgResource == Res.drawable.icon_menu_sharelink) {
					list.remove(i);
				}
			}
		}
		// Files in the recent-changes view offer no Move entry.
		if(bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
			for(int j = 0; j < list.size(); j++) {
				if(list.get(j).imgResource == Res.drawable.icon_menu_move) {
					list.remove(j);
				}
			}
		}
		// The first clause also requires enableCreatePublicShare == 0, so the second clause alone
		// decides: share links are removed whenever public sharing is disabled.
		if((AWSFunction.isUnLimiteUser(this, apicfg) && apicfg.enableCreatePublicShare == 0) || 
				(apicfg.enableCreatePublicShare == 0)) {
			List<String> original = Arrays.asList(itemArray);
			List<String> orginalList = new ArrayList<String>(original);
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).imgResource == Res.drawable.icon_menu_sharelink) {
					list.remove(i);
				}
			}
		}
		// In the all-shares view, a file whose ispublic is "1" gets a cancel-sharing entry at the
		// end of the list.
		if(bv != null && bv.getBrowseType() == BrowseToObject.BrowseType.AllShares && fi.ispublic.trim().equals("1")) {
			IconContextMenuItem cancelSharing = new IconContextMenuItem(
            		this.getResources(), this.getResources().getString(Res.string.cancel_share), Res.drawable.icon_menu_sharecancel, list.size());
            list.add(cancelSharing);
		}
		
		//加入開啟選項 Word/Excel/Powerpoint/PDF
		if(bv != null && bv.getBrowseType() == BrowseToObject.BrowseType.Browse
				&& ASUSWebstorage.getApiCfg("0").startOnUrl != null
				&& ASUSWebstorage.getApiCfg("0").startOnUrl.trim().length() > 0 && apicfg.enableOmniApp == 1) {
			// The lower-cased display name picks the label, so "Report.XLSX" becomes an Excel
			// entry; PDF is offered only when the starton_pdf resource is true. The item id is set
			// to the resource id Res.bool.enable_starton so the click handler can tell it apart
			// from the index-based ids.
			if (getResources().getBoolean(R.bool.enable_starton)) {
				String tmpName = fi.display.trim().toLowerCase();
				String openByFileType = null;
				if(tmpName.endsWith(".doc") || tmpName.endsWith(".docx")) {
					openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "Word");
				} else if (tmpName.endsWith(".xls") || tmpName.endsWith(".xlsx") || tmpName.endsWith(".xlsm")) {
					openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "Excel");
				} else if (tmpName.endsWith(".ppt") || tmpName.endsWith(".pptx")) {
					openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "PowerPoint");
				} else if (getResources().getBoolean(R.bool.starton_pdf) && tmpName.endsWith(".pdf")) {
					openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "PDF");
				}
				if (openByFileType != null) {
					IconContextMenuItem openOfficeItem = new IconContextMenuItem(
							this.getResources(), openByFileType, Res.drawable.icon_menu_office, Res.bool.enable_starton);
					list.add(openOfficeItem);
				}	
			}
		}
		
		if(bv != null && bv.getBrowseType() == BrowseToObject.BrowseType.Browse
				&& apicfg.spsUrl != null && apicfg.spsUrl.trim().length() > 0 
				&& apicfg.enableSps != null && !apicfg.enableSps.equals("0")) {
			// The same marker-id scheme is used with Res.bool.enable_sps. The extension list here
			// covers .doc, .docx, .xlsx, .xlsm, .ppt and .pptx, and the label is a fixed English
			// string.
			if (getResources().getBoolean(R.bool.enable_sps)) {
				String tmpName = fi.display.trim().toLowerCase();
				String openByFileType = null;
				if(tmpName.endsWith(".doc") || tmpName.endsWith(".docx")
						|| tmpName.endsWith(".xlsx") || tmpName.endsWith(".xlsm")
						|| tmpName.endsWith(".ppt") || tmpName.endsWith(".pptx")) {
					openByFileType = "View by Office";
				}
				if (openByFileType != null) {
					IconContextMenuItem openOfficeItem = new IconContextMenuItem(
							this.getResources(), openByFileType, Res.drawable.icon_menu_office, Res.bool.enable_sps);
					list.add(openOfficeItem);
				}	
			}
		}
		
		// The adapter keeps the final order of list, so which in the click handler indexes this
		// filtered list, not the original resource arrays.
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this, Res.layout.s_menu_item, list);
		new AlertDialog.Builder(this)
			.setTitle(fi.display)
			.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The local candidate is the file's display name under the recent-changes
					// offline root; it is used only when canOffline ends up true.
					File rootFile = ExternalStorageHandler.getRecentChangeOfflineRoot();
					File t = new File(rootFile, fi.display);
					long lastwritetime = 0;
					try {
						// The server time is in seconds and is turned into milliseconds, so "1500"
						// gives 1500000. A missing or unparsable value leaves it at 0.
						lastwritetime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000;
					} catch (Exception e) {
					}
					
					boolean canOffline = false;
					// The offline copy is used only with no internet, in the recent-changes view,
					// when offlineRootStr contains the recent-change id and the local file exists.
					if (!ASUSWebstorage.haveInternet() && (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges && ASUSWebstorage.accSetting != null && ASUSWebstorage.offlineObj != null && ASUSWebstorage.offlineObj.canOffline)) {
						if (ASUSWebstorage.accSetting.offlineRootStr != null 
								&& ASUSWebstorage.accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1) {
							if (ASUSWebstorage.offlineObj.canOffline && t.exists()) {
								canOffline = true;
							}
						}
					}
					
					// drawable resource id
					if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_sharecancel) {
        				// Constructing the model is the whole action here; it receives the adapter
        				// and position of the shared item.
        				DeleteShareCodeModel dialg = new DeleteShareCodeModel(BrowseActivity.this, 
            					apicfg, (BrowseAdapter) ba,
            					position);	
					} else if (Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_starton) {
						// Branch chosen by the marker id rather than an icon, because both editor
						// entries share the office icon.
						String base64NameRead = "";
						try {
							// The display name is sent as UTF-8 bytes in Base64 and then
							// URL-encoded, so spaces or non-ASCII names survive the query string.
							// If encoding fails, an empty name is sent.
							byte[] bb = fi.display.getBytes("UTF-8");
							base64NameRead = URLEncoder.encode(new String(Base64.encodeToByte(bb), "UTF-8"), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
						Uri EditFunctionUri = null;
						try {
							// The enable_starton_ssl resource picks the scheme. All user, token,
							// gateway, folder and file parameters are encrypted into one token
							// value, and the random UUID without dashes in r makes every generated
							// link differ.
							String Scheme = getResources().getBoolean(R.bool.enable_starton_ssl) ? "https://" : "http://";
							EditFunctionUri = Uri.parse(Scheme + apicfg.startOnUrl + "/omniapps/successor.aspx?"
									+ "token=" + URLEncoder.encode(AESEncrypt.Encrypt("userid=" + apicfg.userid + "&token=" + apicfg.getToken() + "&servicegateway=https://" 
									+ apicfg.ServiceGateway + "&webrelay=https://" + apicfg.getWebRelay() + "&parentid=" + bv.getBrowseFolderId()
									+ "&fileid=" + fi.id + "&filename=" + base64NameRead
									+ "&r="  
									+ UUID.randomUUID().toString().replaceAll("-", ""),"OMNIAPPS_AES_KEY")) );
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(EditFunctionUri != null) {
							try {
					        	// The named browser activity is tried first; if starting it throws
					        	// for any reason, a generic ACTION_VIEW intent for the same Uri is
					        	// sent instead.
					        	Intent intentedit = new Intent();
								intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
								intentedit.setData(EditFunctionUri);
								intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intentedit);
							} catch (Exception e1) {
								Intent intentedit = new Intent(Intent.ACTION_VIEW, EditFunctionUri);
								intentedit.setFlags(1 << 16);
								startActivity(intentedit);
							}
						}
					} else if (Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_sps) {
						// The same name encoding as the other editor branch; the type parameter
						// carries the enableSps value from this activity's apicfg, while the other
						// fields come from the config fetched as "0".
						String base64NameRead = "";
						try {
							byte[] bb = fi.display.getBytes("UTF-8");
							base64NameRead = URLEncoder.encode(new String(Base64.encodeToByte(bb), "UTF-8"), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
						Uri EditFunctionUri = null;
						try {
							String para = "";
							if ("SPS_AES_KEY" != null) {
								para = URLEncoder.encode(AESEncrypt.Encrypt("type=" + BrowseActivity.this.apicfg.enableSps + "&webrelay="
										+ apicfg.getWebRelay() + "&token=" + apicfg.getToken() 
										+ "&parentid=" + bv.getBrowseFolderId()
										+ "&fileid=" + fi.id + "&filename=" + base64NameRead
										+ "&r="
										+ UUID.randomUUID().toString().replaceAll("-", ""), "SPS_AES_KEY"));
								EditFunctionUri = Uri.parse("http://" + apicfg.spsUrl + "/OWAConnect/SpseditorGate.aspx?" + "token=" + para);
							} else {
								para = URLEncoder.encode(new String(Base64.encodeToBase64String("type=" + BrowseActivity.this.apicfg.enableSps + "&webrelay="
										+ apicfg.getWebRelay() + "&token=" + apicfg.getToken() 
										+ "&parentid=" + bv.getBrowseFolderId()
										+ "&fileid=" + fi.id + "&filename=" + base64NameRead
										+ "&r="
										+ UUID.randomUUID().toString().replaceAll("-", ""))), "UTF-8")
										+ "&ecd=1";
								EditFunctionUri = Uri.parse("http://" + apicfg.spsUrl + "/OWAConnect/SpseditorGate.aspx?"
										+ "token=" + para
										);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(EditFunctionUri != null) {
							try {
					        	Intent intentedit = new Intent();
								intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
								intentedit.setData(EditFunctionUri);
								intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intentedit);
							} catch (Exception e1) {
								Intent intentedit = new Intent(Intent.ACTION_VIEW, EditFunctionUri);
								intentedit.setFlags(1 << 16);
								startActivity(intentedit);
							}
						}
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_download) {
						// The offline copy under the recent-changes root is used without a
						// network; otherwise a normal server download starts.
						if (canOffline) {
							downloadOfflineFile(BrowseActivity.this, fi, t.getAbsolutePath());
						} else {
							downloadFile(BrowseActivity.this, fi);
						}
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_versions) {
						// The history screen gets the file id, its name for display, and area 0.
						Intent intent = new Intent(BrowseActivity.this, FileHistoryActivity.class);
						intent.addFlags(1 << 16);
						intent.putExtra("fileId", fi.id);
						intent.putExtra("area", 0);
						intent.putExtra("fileName", fi.display);
						startActivity(intent);
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_view) {
						if (canOffline) {
							openLocalFile(t);
						} else {
							// Reading is allowed unless the contributor privilege check says no,
							// or the global config has download-and-open switched off; only then
							// does the download-and-open task run with size and modification time.
							boolean canRead = true;
							if(privilege != null) {
								if(fi.contributor != null) {
									CheckPrivilege check = new CheckPrivilege(apicfg.userid, fi.contributor, 
											ownerId, privilege);
									canRead = check.canRead;
								}
							}
							ApiConfig tmpApicfg = ASUSWebstorage.getApiCfg("0");
							if(tmpApicfg != null)	{
								if(tmpApicfg.enableDownloadAndOpen != 1) {
									canRead = false;
								}		
							}
							if(canRead) {
								new DownloadAndOpenTask(BrowseActivity.this, 0, apicfg, Long.valueOf(fi.id), fi.display, fi.fsize, lastwritetime).execute((Void[]) null);
							}
						}
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_star 
								|| tmpAdapter.getItem(which).imgResource == Res.drawable.icon_star_off) {	
						// Both the star and the star-off entry run the same task, which acts on
						// the item at this position.
						new MarkTask(BrowseActivity.this, apicfg, ba, position).execute((Void[]) null);
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_message) {
						((BrowseAdapter) ba).goMsgAction(fi);
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_sharelink) {
						ShareEarlyTypeFunctionHandler EarlyFunction = new ShareEarlyTypeFunctionHandler(BrowseActivity.this, 
            					apicfg, ba);
						EarlyFunction.goShareFunction(position);
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_edit) {
            			if(fi.isgroupaware == 1) {
        				}
            			// The rename dialog receives the adapter, position and browse object so it
            			// can update the entry shown in the list.
            			inputFileNameDialog.showCloudFileRenameDialog(BrowseActivity.this, apicfg,
            					(BrowseAdapter) ba, position, bto);
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_del) {
						showRemoveDialog(BrowseActivity.this, apicfg, 
            					(BrowseAdapter) ba, position);
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_copy) {
						// Copy and move wrap the single file id in a list, so they use the same
						// calls as a multi-select.
						ArrayList<String> fileInfosId = new ArrayList<String>();
						fileInfosId.add(fi.id);
						copyFile(fileInfosId, apicfg.userid, -1, -1);
					} else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_move) {
						ArrayList<String> fileInfosId = new ArrayList<String>();
						fileInfosId.add(fi.id);
						// moveInfo is set before moveToFunction so the file being moved stays
						// available after the destination is chosen.
						moveInfo = fi;
						moveToFunction(fileInfosId, 899);
					}
				}
		}).show();
	}

}
