/*
 * Binds one file-list entry (FsInfo) to the child views of a reused list row. display() first
 * resets the row's badges and spinners, then picks one renderer by entry type (saved search, share
 * collection, file, folder, more, null, process, separator), and finally runs displayOthers to
 * layer icons, thumbnails, upload and share status, offline markers, menu and checkbox state, and
 * the version badge. The renderers write fsI.icon back, and later steps branch on it, so the order
 * inside display() matters. setIndexOfList must be called before display(), because the selection
 * map and the menu click wiring are keyed by that index.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.search.ResultActivity;
import com.zallenor.asuswebstorage.view.search.ResultStarTagActivity;
import com.zallenor.asuswebstorage.view.sharefrom.ShareCollectionActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Attribute;

/**
 * Holds the child views of one list row plus the adapter that owns it. The view fields are
 * package-private and are assigned from outside before display() runs; several are null-checked
 * because some row layouts lack them. A holder is reused across positions, so every indicator a
 * pass may turn on has to be reset or overwritten on the next pass.
 */
public class BrowserViewHolder {

	private static final String TAG = "BrowserViewHolder";

	/**
	 * Stored in broseState by displayMore when the row renders a "more" entry.
	 */
	public static final int BROWSE_MORE = 1;

	/**
	 * Passed as the window argument to DateUtility.isAfewDaysAgo in getFriendlyDate.
	 */
	private static final int DAYS_OF_AGO = -6;
	
	/**
	 * Only written here: cleared to false in displaySomeTokens when the row is not shown with a
	 * star.
	 */
	boolean isStarred;

	/**
	 * Applied to both bottom texts by displayFile when the file is flagged infected.
	 */
	private static final int VIRUS_TEXT_COLOR = Color.parseColor("#cc0000");

	/**
	 * Applied to the bottom texts when an item is flagged as a privacy risk or suspect and the
	 * account's privacy alarm is enabled.
	 */
	private static final int PRIVACY_RISK_TEXT_COLOR = Color.parseColor("#ff9c00");

	/**
	 * Starts at -1; displayMore sets it to BROWSE_MORE.
	 */
	int broseState = -1;

	/**
	 * Thumbnail loads set a tag on this view before loading: "icon" plus fid, or the local file
	 * path when an offline copy is used.
	 */
	public ImageView icon;

	/**
	 * Subtitle line; its text and visibility are overwritten by several steps, so the last writer
	 * in display() wins.
	 */
	TextView bottom_subTitle;

	TextView bottom_modifiedDate;

	TextView title;
	
	/**
	 * Contributor line, filled only on collaboration screens by displayContributor; it may be null
	 * in layouts without it.
	 */
	TextView createrText;

	ProgressBar progressBar;
	
	/**
	 * Shown only while this row's queue item is the one AWSUploader reports as uploading.
	 */
	ProgressBar upload_progressbar;

	/**
	 * Overflow button. Its visibility is set by many steps in turn (displaySomeTokens,
	 * displayStarMark, the type renderers), so its final state depends on call order.
	 */
	ImageView menu;

	ImageView quickmenu;

	/**
	 * Selection checkbox. Its image reflects whether the adapter's getHm() holds an entry for this
	 * row's index.
	 */
	ImageView btn_check;

	ImageView starImg;

	ImageView virusImg;

	ImageView privacyrisk;

	// 檢查訊息
	ImageView msg;

	/**
	 * Shown only when the item's version number is above 1, outside the excluded screens, and the
	 * item is not flagged.
	 */
	ImageView multiVersion;

	/**
	 * Shown for group-aware items that are not project-space folders; collectShare is shown for
	 * public items instead.
	 */
	ImageView collShare;
	ImageView collectShare;
	Button nomalBtn;

	Button advBtn;

	/**
	 * Retry icon; displayUploadStatus shows it for failed queue items and for queue status -2.
	 */
	ImageView icon_upload_cancel;
	ImageView icon_re_upload;
	/**
	 * Offline sync marker: complete icon, syncing icon, or hidden.
	 */
	ImageView dwDone;

	/**
	 * Hidden while upload_progressbar is shown for the item currently uploading.
	 */
	View file_detail_layout;
	View uploading_layout;
	View blockLayout;

	/**
	 * Supplies the Context, the screen and mode flags (select mode, busy, offline, star mark), the
	 * selection map, the thumbnail URLs and the menu click wiring.
	 */
	BrowseAdapter _browseAdapter;

	public BrowserViewHolder(BrowseAdapter browseAdapter) {
		this._browseAdapter = browseAdapter;
	}

	/**
	 * Position of this row in the adapter. It is the key into getHm() and the argument passed to
	 * menuClickListener.
	 */
	private int indexOfList;

	public int getIndexOfList() {
		return indexOfList;
	}

	public void setIndexOfList(int indexOfList) {
		this.indexOfList = indexOfList;
	}

	private void setSubTitleVisible(int inputVisible) {
		bottom_subTitle.setVisibility(inputVisible);

	}
	
	private void setModifiedDateVisible(int inputVisible) {
		bottom_modifiedDate.setVisibility(inputVisible);

	}
	
	private void setBottomTextColor(int inputColor) {
		bottom_subTitle.setTextColor(inputColor);
		bottom_modifiedDate.setTextColor(inputColor);
	}
	
	private void setSubTitle(String asdf) {
		bottom_subTitle.setText(asdf);
	}
	
	private void setModifiedDate(String sss) {
		bottom_modifiedDate.setText(sss);
	}

	/**
	 * CharSequence overload, so that Spanned results from Html.fromHtml keep their styling through
	 * the given BufferType.
	 */
	private void setSubTitle(CharSequence sss, TextView.BufferType aaa) {
		bottom_subTitle.setText(sss, aaa);
	}

	/**
	 * Blanks and hides both bottom lines. Renderers that want the text back must set it visible
	 * again, as displayFolder and displayFile do.
	 */
	private void hideBottomText() {
		setSubTitle("");
		setSubTitleVisible(View.GONE);
		setModifiedDate("");
		setModifiedDateVisible(View.GONE);
	}
	
	/**
	 * Falls back to the shared config keyed "0" when the given one is null or has no token,
	 * because the thumbnail URLs need a token.
	 */
	private ApiConfig getApiCfgIfNeed(ApiConfig apicfg){
		if (apicfg==null || apicfg.getToken()==null){
			apicfg = ASUSWebstorage.getApiCfg("0");
		}
		return apicfg;
	}
	
	
	/**
	 * Runs after the type renderer. Saved searches and separators skip icon, thumbnail and token
	 * handling. Share collections and folders keep the icon their renderer set, while other types
	 * get fsI.icon. Thumbnails load only for files and only while the adapter does not report
	 * busy. The offline bolding, the star and menu state and the version badge run for every type.
	 */
	private void displayOthers(final FsInfo fsI, ApiConfig apiCfg, DisplayImageOptions options) {
		if (!fsI.isEntryTypeSavedSearch() && !fsI.isEntryTypeSeparate()){
			if (!(fsI.isEntryTypeShareCollection() || fsI.isEntryTypeFolder()))
				icon.setImageResource(fsI.icon);
			if (!_browseAdapter.isBusy() && fsI.isEntryTypeFile()) {

				// These checks compare fsI.icon, so they depend on the icon resource already
				// chosen for the entry upstream.
				if (fsI.icon == R.drawable.icon_file_image) {
					displayPhotoThumbnail(apiCfg, fsI, options);
				} else if (fsI.icon == R.drawable.icon_file_video) {
					displayVideoThumbnail(apiCfg, options);
				}
			}

			if (fsI.isEntryTypeFile() || fsI.isEntryTypeFolder()){
				displaySomeTokens(fsI, apiCfg);
			}
		}

		displayOfflineFileIfNeed(fsI);
		displayStarMark();
		displayMultiVersion(fsI);
	}

	/**
	 * Only toggles the menu button. With star marks in use, share-collection screens show the menu
	 * and wire its click, and the target-folder picker hides it. Other screens keep whatever the
	 * earlier steps set. Without star marks the menu is hidden.
	 */
	private void displayStarMark(){		
			if (menu != null) {

				if (_browseAdapter.isUseStarMark()) {

					if (_browseAdapter.isShareCollectionActivity()) {
						menu.setVisibility(View.VISIBLE);
						_browseAdapter.menuClickListener(menu, getIndexOfList());
					}
					if (_browseAdapter.isSelectTargetFolderActivity()) {
						menu.setVisibility(View.GONE);
					}
				} else {
					menu.setVisibility(View.GONE);
				}
			}	
	}
	
	/**
	 * Bolds the title in the RecentChanges view of BrowseActivity when offline is enabled, the
	 * account's offlineRootStr contains recentChangeIdInDb as a substring, the file filter passes,
	 * and a file named fsI.display exists in the recent-change offline root.
	 */
	private void displayOfflineFileIfNeed(FsInfo fsI){
		AccSetting setting = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);

		if (setting != null && ASUSWebstorage.offlineObj != null) {
			// check offline
			if (ASUSWebstorage.offlineObj != null && ASUSWebstorage.offlineObj.canOffline && setting.offlineRootStr != null && setting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1 && _browseAdapter.isBrowseActivity() && (fsI.isEntryTypeFile() || fsI.isEntryTypeFolder())) {

				// This cast relies on the isBrowseActivity() check in the condition above.
				BrowseActivity aty = (BrowseActivity) _browseAdapter.getContext();
				if (aty.bto != null && aty.bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
					// Any exception while building or checking the file is swallowed and leaves
					// the title as it was.
					try {
						File file = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), fsI.display);
						// A null or empty filter accepts every type. Otherwise the item's filter
						// number must occur as a substring: for example, filter "13" accepts
						// numbers 1, 3 and 13.
						if (setting.filefilter == null || setting.filefilter.length() == 0 || setting.filefilter.indexOf(String.valueOf(ASUSWebstorage.getFileFilterNo(fsI))) > -1) {
							if (file.exists()) {
								title.getPaint().setFakeBoldText(true); // 立即加粗顯示
							}
						}
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
	}
	
	/**
	 * Applies only outside shared-browse and target-picker screens. It sets the upload and share
	 * status, the menu and checkbox per selection mode, and the checkbox image. Unless a mark is
	 * being processed, it then sets the star badge, the offline sync marker and the privacy
	 * subtitle, and rewires the menu click. The star step can make the menu visible again after
	 * earlier steps hid it.
	 */
	private void displaySomeTokens(final FsInfo fsI, ApiConfig apiCfg) {
		if (!_browseAdapter.isSharedBrowseActivity() && !_browseAdapter.isSelectTargetFolderActivity()) {
			// Exceptions here, such as a non-numeric id or a null ispublic, are only logged, and
			// the rest of the method still runs.
			try {
				// These icons mark entries from the upload queue; displayUploadStatus may replace
				// fsI.icon with one of the others.
				if (fsI.icon == R.drawable.icon_add_file || fsI.icon == R.drawable.icon_file_failed || fsI.icon == R.drawable.icon_add_file_normal) {
					displayUploadStatus(fsI);
				} else {

					this.menu.setVisibility(View.VISIBLE);


					uploading_layout.setVisibility(View.GONE);

				}

				displayShareStatus(fsI);
			} catch (Exception e) {
				Log.e(TAG, "displayShareStatus Exception");
			}
			// 被選取時
			if (_browseAdapter.isSelectmode()) {

				// In select mode the menu is hidden, and only regular items (not upload-queue
				// items) get a checkbox.
				this.menu.setVisibility(View.GONE);

				// 並非 上傳佇列中的項目，檔案or資料夾
				if (!fsI.isUploadQItem) {
					this.btn_check.setVisibility(View.VISIBLE);
				} else {
					this.btn_check.setVisibility(View.GONE);
				}

			} else {
				// Outside select mode, regular items get the menu and no checkbox, and queued
				// folders get the menu. Queued files keep the menu visibility displayUploadStatus
				// chose.
				if (!fsI.isUploadQItem) {
					if (menu != null) {
						this.menu.setVisibility(View.VISIBLE);


					}
					this.btn_check.setVisibility(View.GONE);
				} else {
					if (fsI.entryType == FsInfo.EntryType.Folder) {
						if (menu != null) {
							this.menu.setVisibility(View.VISIBLE);

						}
					}
				}



			}

			// Overrides the mode logic above: any queue item or upload-state icon never shows a
			// checkbox.
			if (fsI.isUploadQItem || fsI.icon == R.drawable.icon_add_file || fsI.icon == R.drawable.icon_file_black
					|| fsI.icon == R.drawable.icon_add_file_normal || fsI.icon == R.drawable.icon_file_failed) {
				this.btn_check.setVisibility(View.GONE);
			}


			// For example, if getHm() has an entry for index 3, row 3 shows the pressed image. The
			// image is set even when the checkbox is hidden.
			if (_browseAdapter.getHm() != null && _browseAdapter.getHm().get(getIndexOfList()) != null) {
				this.btn_check.setImageResource(R.drawable.btn_check_down);
			} else {
				this.btn_check.setImageResource(R.drawable.btn_check_up);
			}


		}else{
			try {
				// INVISIBLE keeps the button's space in the row. If menu is null the exception is
				// logged.
				this.menu.setVisibility(View.INVISIBLE);


			} catch (Exception e) {
				 Log.e(TAG, "star.setVisibility Exception");
			}
		}




		// Reset on every bind, because the view is reused.
		this.menu.setImageResource(R.drawable.icon_more);


		// While fsI.isMarkProcessing is set, the star, offline, privacy and menu-click steps are
		// all skipped, leaving the row as the previous steps left it.
		if (!fsI.isMarkProcessing) {
			// 星號標記處理
			if (fsI.isStarred && menu != null && !_browseAdapter.isSelectmode()) {
				// A starred row outside select mode forces the menu visible. The star badge is
				// suppressed for infected or privacy-flagged items.
				menu.setVisibility(View.VISIBLE);
				if (fsI.isinfected || fsI.isprivacyrisk || fsI.isprivacysuspect) {
					starImg.setVisibility(View.GONE);
				} else {
					starImg.setVisibility(View.VISIBLE);
				}
			} else {
				boolean isStarTagResult = _browseAdapter.getContext() instanceof ResultStarTagActivity;
				isStarred = false;
			}

			// In offline mode, files show complete when the local copy exists. When it is missing,
			// they show syncing if the type is not OTHER and is enabled in the adapter's filters;
			// otherwise the marker is hidden. Folders never show it.
			if (_browseAdapter.isOfflineUsed()) {
				File f2 = new File(fsI.localFilePath);
				dwDone.setVisibility(View.VISIBLE);
				if (fsI.entryType == FsInfo.EntryType.File) {
					if (!f2.exists()) {
						AWSFileType filetype = FileUtil.getOfflineFileType(fsI.display);
						if (filetype != AWSFileType.OTHER && _browseAdapter.getFileFilters(FileUtil.getOfflineFileType(fsI.display).value())) {
							dwDone.setVisibility(View.VISIBLE);
							dwDone.setImageResource(R.drawable.icon_syncing);
						} else {
							dwDone.setVisibility(View.GONE);
						}

					} else {
						dwDone.setVisibility(View.VISIBLE);
						dwDone.setImageResource(R.drawable.icon_complete);
					}
				} else {
					dwDone.setVisibility(View.GONE);
				}

			} else {
				if (dwDone != null) {
					dwDone.setVisibility(View.GONE);
				}
			}

			String subTitle = "";

			// Requires both a flag and enablePrivacyRiskAlarm == 1. Risk wins over suspect. The
			// text replaces the subtitle, hides the date and recolors both lines.
			if ((fsI.isprivacyrisk || fsI.isprivacysuspect) && apiCfg.enablePrivacyRiskAlarm == 1) {
				if (privacyrisk != null) {
					privacyrisk.setVisibility(View.VISIBLE);
				}

				if (subTitle.trim().length() > 0) {
					subTitle += " / ";
				}
				if (fsI.isprivacyrisk) {
					subTitle += getResourceString(R.string.omniprotect_a_sensitivedata);
				} else if (fsI.isprivacysuspect) {
					subTitle += getResourceString(R.string.omniprotect_a_doubtsdata);
				}
				setSubTitle(subTitle);
				setModifiedDateVisible(View.GONE);
				setBottomTextColor(PRIVACY_RISK_TEXT_COLOR);
			}


			// Rewired on every bind with the current index, because the same menu view is reused
			// for other positions.
			_browseAdapter.menuClickListener(menu, getIndexOfList());
			

		}


	}
	
	/**
	 * Group-aware takes precedence over public. A group-aware project-space folder falls through
	 * to the public check. A null ispublic throws NullPointerException, which displaySomeTokens
	 * catches and logs.
	 */
	private void displayShareStatus(FsInfo fsI) {
		if (fsI.isgroupaware == 1 && !fsI.isProjectSpaceFolder) {
			collShare.setVisibility(View.VISIBLE);
			collectShare.setVisibility(View.GONE);
		} else if (fsI.ispublic.equals("1")) {
			collShare.setVisibility(View.GONE);

			collectShare.setVisibility(View.VISIBLE);

		} else {
			collShare.setVisibility(View.GONE);
			collectShare.setVisibility(View.GONE);

		}
	}
	
	/**
	 * A positive id means the item is already on the server and shows as a plain file. Otherwise
	 * the item is a queue entry and its queue record drives the icon, status text and retry
	 * button. A non-numeric id throws NumberFormatException, which the caller catches.
	 */
	private void displayUploadStatus(FsInfo fsI) {
		if (Long.valueOf(fsI.id) > 0) {
			fsI.icon = R.drawable.icon_file_black;
			icon.setImageResource(R.drawable.icon_file_black);
			this.menu.setVisibility(View.VISIBLE);


			uploading_layout.setVisibility(View.GONE);

		} else {

			this.menu.setVisibility(View.GONE);

			uploading_layout.setVisibility(View.VISIBLE);


			// queued uploads are listed with the negated queue index as id
			long _upid = Long.valueOf(fsI.id) * -1;
			// For example, id "-5" gives queue index 5, which is looked up in the upload queue.
			UploadItem item = UploadQueueHelper.getUploadQueueItem(_browseAdapter.getContext(), _upid);

			// The entry being uploaded is matched by queue idx. Progress is written only when
			// percent is above 0, so at 0 the bar keeps its previous value.
			if (AWSUploader.getUploadingItem() != null && AWSUploader.getUploadingItem().idx == _upid) {
				file_detail_layout.setVisibility(View.GONE);
				upload_progressbar.setVisibility(View.VISIBLE);


				if (AWSUploader.getUploadingItem().percent > 0) {
					upload_progressbar.setProgress(AWSUploader.getUploadingItem().percent);
				}

				if (item.status == -1) {
					fsI.icon = R.drawable.icon_add_file;
					icon.setImageResource(R.drawable.icon_add_file);
				}

			} else {

				if (item.status == -1) {
					fsI.icon = R.drawable.icon_add_file;
					icon.setImageResource(R.drawable.icon_add_file);
					this.bottom_subTitle.setText(ASUSWebstorage.getProcessStatus(_browseAdapter.getContext(), item.status));
					this.icon_re_upload.setVisibility(View.GONE);
				}
			}

			// For a queue record with no uploadFileId: status above 0 means failed (failed icon
			// plus retry), -2 gives the normal add icon plus retry, and 0 shows a plain file with
			// the upload layout hidden. A null record or one with uploadFileId above 0 is shown as
			// a finished file.
			if (item != null && item.uploadFileId <= 0) {
				if (item != null && item.status > 0) {
					fsI.icon = R.drawable.icon_file_failed;
					icon.setImageResource(R.drawable.icon_file_failed);
					this.bottom_subTitle.setText(ASUSWebstorage.getProcessStatus(_browseAdapter.getContext(), item.status));
					this.icon_re_upload.setVisibility(View.VISIBLE);
				} else if (item != null && item.status == -2) {
					fsI.icon = R.drawable.icon_add_file_normal;
					icon.setImageResource(R.drawable.icon_add_file_normal);
					this.bottom_subTitle.setText(ASUSWebstorage.getProcessStatus(_browseAdapter.getContext(), item.status));
					this.icon_re_upload.setVisibility(View.VISIBLE);
				} else if (item != null && item.status == 0) {
					fsI.icon = R.drawable.icon_file_black;
					icon.setImageResource(R.drawable.icon_file_black);
					this.uploading_layout.setVisibility(View.GONE);
				}
			} else {
				fsI.icon = R.drawable.icon_file_black;
				icon.setImageResource(R.drawable.icon_file_black);
				uploading_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the string "fi=" plus fid plus ",pv=1", Base64-encodes it and URL-decodes the result.
	 * That value goes into the webrelay video-snapshot path after the token, and the session id is
	 * appended as the dis parameter. It reads fid from getFid(), so setFid must have run first.
	 */
	private void displayVideoThumbnail(ApiConfig aCfg, DisplayImageOptions options){
		ApiConfig apiCfg = getApiCfgIfNeed(aCfg);
		
		String x = "fi=" + getFid() + ",pv=1";

		String base64 = Base64.encodeToBase64String(x);

		String url = "https://" + apiCfg.getWebRelay() + "/webrelay/getvideosnapshot/" + apiCfg.getToken() + "/" + URLDecoder.decode(base64) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";

		icon.setTag("icon" + getFid());
		ImageLoader.getInstance().displayImage(url, icon, options);
	}
	
	
	
	private void displayPhotoThumbnail(ApiConfig aCfg, FsInfo fsI, DisplayImageOptions options){
		ApiConfig apiCfg = getApiCfgIfNeed(aCfg);
		String thumbnailUrl = _browseAdapter.getThumbnailUrl(apiCfg, Long.valueOf(getFid()), 1);
		icon.setTag("icon" + getFid());
		if (_browseAdapter.isOfflineUsed()) {
			File file = new File(fsI.localFilePath);
			if (file.exists()) {
				icon.setTag(file.getAbsolutePath());
				ImageLoader.getInstance().displayImage("file:///" + file.getAbsolutePath(), icon, options);
			} else {
				ImageLoader.getInstance().displayImage(thumbnailUrl, icon, options);
			}
		} else {
			ImageLoader.getInstance().displayImage(thumbnailUrl, icon, options);
		}
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on a null or non-numeric version, and nothing
	 * here catches it. The badge stays hidden on share-collection, search-result and collaboration
	 * screens, and for flagged items.
	 */
	private void displayMultiVersion(FsInfo fs){
		if (multiVersion != null) {

			if (Integer.parseInt(fs.version) > 1) {
				if (_browseAdapter.getContext() instanceof ShareCollectionActivity || _browseAdapter.getContext() instanceof ResultActivity || _browseAdapter.getContext() instanceof CollaborationBrowseActivity) {
					multiVersion.setVisibility(View.GONE);
				} else {
					if (fs.isinfected || fs.isprivacyrisk || fs.isprivacysuspect) {
						multiVersion.setVisibility(View.GONE);
					} else {
						multiVersion.setVisibility(View.VISIBLE);
					}
				}
			} else {
				multiVersion.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * setKind and setFid run first because the thumbnail builders read getFid(). Shared indicators
	 * are then reset, because the holder is reused. For example, a folder goes through
	 * displayFolder, which sets fsI.icon to a folder icon; displayOthers then leaves that icon
	 * alone and adds the share and menu state. An entry type matching no branch gets only
	 * displayOthers.
	 */
	public void display(FsInfo fsI, ApiConfig apiCfg, DisplayImageOptions options) {
		setKind(fsI.entryType.getString());
		setFid(fsI.id);
		if (file_detail_layout != null) {
			file_detail_layout.setVisibility(View.VISIBLE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (upload_progressbar != null) {
			upload_progressbar.setVisibility(View.GONE);
		}

		if (starImg != null) {
			this.starImg.setVisibility(View.GONE);
		}

		if (virusImg != null) {
			this.virusImg.setVisibility(View.GONE);
		}

		if (privacyrisk != null) {
			this.privacyrisk.setVisibility(View.GONE);
		}

		if (fsI.isEntryTypeSavedSearch()) {
			displaySavedSearch(fsI, apiCfg);
		} else if (fsI.isEntryTypeShareCollection()) {
			displayShareCollection(fsI, apiCfg);
		} else if (fsI.isEntryTypeFile()) {
			displayFile(fsI, apiCfg);
		} else if (fsI.isEntryTypeFolder()) {
			displayFolder(fsI, apiCfg);
		} else if (fsI.isEntryTypeSearchMore() || fsI.isEntryTypeBrowseMore()) {
			displayMore(fsI);
		} else if (fsI.isEntryTypeNull()) {
			displayNull();
		} else if (fsI.isEntryTypeProcess()) {
			displayProcess();
		} else if (fsI.isEntryTypeSeparate()) {
			displaySeparator(fsI);
		}

		displayOthers(fsI, apiCfg, options);
	}
	
	/**
	 * Only the title is set. displayOthers also skips icon and token handling for separators.
	 */
	private void displaySeparator(FsInfo fsI) {
		title.setText(fsI.display);
		if (menu != null) {
			this.menu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loading placeholder: spinner on, icon hidden, bottom lines and share badges hidden.
	 */
	private void displayProcess() {
		progressBar.setVisibility(View.VISIBLE);
		title.setText(R.string.dialog_loading);
		icon.setVisibility(View.INVISIBLE);
		if (menu != null) {
			this.menu.setVisibility(View.INVISIBLE);
		}
		hideBottomText();

		if (this.msg != null) {
			msg.setVisibility(View.INVISIBLE);
		}
		if (collShare != null) {
			this.collShare.setVisibility(View.INVISIBLE);
		}
		if (collectShare != null) {
			this.collectShare.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same placeholder as displayProcess but without the spinner. This method dereferences menu
	 * without a null check.
	 */
	private void displayNull() {
		title.setText(R.string.dialog_loading);
		icon.setVisibility(View.INVISIBLE);
		this.menu.setVisibility(View.INVISIBLE);
		hideBottomText();

		if (this.msg != null) {
			msg.setVisibility(View.INVISIBLE);
		}
		if (collShare != null) {
			this.collShare.setVisibility(View.INVISIBLE);
		}
		if (collectShare != null) {
			this.collectShare.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * An icon of 0 replaces the title with the generic "more" label. The adapter's
	 * browseEventHandler is notified on every bind of this row, not just the first.
	 */
	private void displayMore(FsInfo fsI) {
		title.setText(fsI.display);
		if (fsI.icon == 0)
			title.setText(R.string.common_more);

		progressBar.setVisibility(View.VISIBLE);

		if (quickmenu != null) {
			this.quickmenu.setVisibility(View.GONE);
		}
		if (this.btn_check != null) {
			this.btn_check.setVisibility(View.GONE);
		}
		broseState = BROWSE_MORE;
		icon.setVisibility(View.GONE);
		hideBottomText();
		if (_browseAdapter.browseEventHandler != null)
			_browseAdapter.browseEventHandler.onBrowseMoreEvent();

		if (collShare != null) {
			this.collShare.setVisibility(View.INVISIBLE);
		}
		if (collectShare != null) {
			this.collectShare.setVisibility(View.INVISIBLE);
		}
		if (this.menu != null) {
			this.menu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The title comes from ShareCollection parsed out of fsI.display. The icon is file or folder
	 * by entryType. The bottom lines are hidden, and the privacy text may then be written into the
	 * subtitle.
	 */
	private void displayShareCollection(FsInfo fsI, ApiConfig apiCfg) {
		ShareCollection shareName = new ShareCollection(fsI.display);
		title.setText(shareName.getDisplay());


		if (fsI.entryType == FsInfo.EntryType.File) {
			icon.setImageResource(R.drawable.icon_file);

		} else {

			icon.setImageResource(R.drawable.icon_folder);

		}
		hideBottomText();
		String subTitle = "";

		if ((fsI.isprivacyrisk || fsI.isprivacysuspect) && apiCfg.enablePrivacyRiskAlarm == 1) {
			if (privacyrisk != null) {
				privacyrisk.setVisibility(View.VISIBLE);
			}

			if (subTitle.trim().length() > 0) {
				subTitle += " / ";
			}
			if (fsI.isprivacyrisk) {
				subTitle += getResourceString(R.string.omniprotect_a_sensitivedata);
			} else if (fsI.isprivacysuspect) {
				subTitle += getResourceString(R.string.omniprotect_a_doubtsdata);
			}
			setSubTitle(subTitle);
			setModifiedDateVisible(View.GONE);
			setBottomTextColor(PRIVACY_RISK_TEXT_COLOR);
		}

	}

	/**
	 * The name and choices are parsed from fsI.display, and srhopt "1" selects the list-all icon.
	 * Each choice adds its label and a space: for example, choices "0" and "2" give the document
	 * label, a space, the movie label and a space. Unknown numbers add only the space. A
	 * non-numeric choice ends the loop and keeps the labels built so far.
	 */
	private void displaySavedSearch(FsInfo fsI, ApiConfig apiCfg) {
		Search search = new Search(fsI.display);
		title.setText(search.getName());

		if (search.getSrhopt() != null && search.getSrhopt().equals("1")) {
			icon.setImageResource(R.drawable.icon_list_all);
		} else {
			icon.setImageResource(R.drawable.icon_list_filename);
		}

		String[] select = Search.getChoicesArray(search.getChoice());
		String subTitle = "";

		if (select != null && select.length > 0) {
			try {
				for (int i = 0; i < select.length; i++) {
					int currentSelect = Integer.parseInt(select[i]);
					switch (currentSelect) {
						case 0:
							subTitle += getResourceString(R.string.aty_search_select_doc);
							break;
						case 1:
							subTitle += getResourceString(R.string.aty_search_select_pic);
							break;
						case 2:
							subTitle += getResourceString(R.string.aty_search_select_movie);
							break;
						case 3:
							subTitle += getResourceString(R.string.aty_search_select_music);
							break;
					}
					subTitle += " ";// format for select item

				}
			} catch (Exception e) {
				
			}
		}
		setSubTitle(subTitle);
		setModifiedDateVisible(View.GONE);

	}
	
	/**
	 * The name goes through Html.fromHtml so search highlights render, and any failure there is
	 * rethrown as RuntimeException. A null id, or an id equal to the account's quickUploadFolder,
	 * gets the special folder icon. Bulletin folders get the post icon, and other folders the
	 * plain icon.
	 */
	private void displayFolder(FsInfo fsI, ApiConfig apiCfg) {
		setBottomTextColor(_browseAdapter.getContext().getResources().getColor(R.color.materialdesign_browse_item_subhead));

		try {
			title.setText(Html.fromHtml(fsI.display), TextView.BufferType.SPANNABLE);

		} catch (Exception e) {
			throw new RuntimeException("displayFolder RuntimeException Should Not Here!!!");
		}
		title.setTextColor(Color.BLACK);
		if (fsI.id != null && ASUSWebstorage.getAccSetting(apiCfg.userid).quickUploadFolder != Long.parseLong(fsI.id)) {
			fsI.icon = (R.drawable.icon_folder);
			if (fsI.isBulletin) {
				// 公告
				icon.setImageResource(R.drawable.icon_folder_post);
			} else {
				icon.setImageResource(R.drawable.icon_folder);
			}
		} else {
			fsI.icon = (R.drawable.icon_list_rfolder);
			icon.setImageResource(R.drawable.icon_list_rfolder);
		}

		// Clears any thumbnail tag left on this reused view by a previous file.
		icon.setTag("");

		// In the AllShares view only the trimmed date is written. Search results show the
		// highlighted name with no date. Otherwise the size and date are shown.
		if (_browseAdapter.getContext() instanceof BrowseActivity && ((BrowseActivity) _browseAdapter.getContext()).bto != null && ((BrowseActivity) _browseAdapter.getContext()).bto.getBrowseType() == BrowseToObject.BrowseType.AllShares) {
			String _filetime = getModifiedDateOfFile(fsI);
			setModifiedDate(_filetime.trim());

		} else if (fsI.searchHightLightName != null) {
			setSubTitle(Html.fromHtml(fsI.searchHightLightName), TextView.BufferType.SPANNABLE);
			setModifiedDate("");
		} else {
			setSubTitle(getFriendlyFileSize(fsI.fsize));
			setModifiedDate(getModifiedDateOfFile(fsI));
		}
		setSubTitleVisible(View.VISIBLE);
		setModifiedDateVisible(View.VISIBLE);

		// The star is shown unless the folder is flagged. The virus and privacy badges are then
		// forced off for folders.
		if (fsI.isStarred) {
			if (fsI.isinfected || fsI.isprivacyrisk || fsI.isprivacysuspect) {
				starImg.setVisibility(View.GONE);
			} else {
				starImg.setVisibility(View.VISIBLE);
			}
		}
		if (virusImg != null) {
			this.virusImg.setVisibility(View.GONE);
		}

		if (privacyrisk != null) {
			this.privacyrisk.setVisibility(View.GONE);
		}

		// On collaboration screens this hides the bottom lines again and shows the contributor
		// instead.
		displayContributor(fsI);
	}

	/**
	 * Subtitle writers run in order and later ones win: size, then the virus message, then the
	 * content snippets, then the search highlight or privacy text. A null display becomes ""
	 * before Html.fromHtml.
	 */
	private void displayFile(FsInfo fsI, ApiConfig apiCfg) {
		setBottomTextColor(_browseAdapter.getContext().getResources().getColor(R.color.materialdesign_browse_item_subhead));
		if (fsI.display == null)
			fsI.display = "";
		title.setText(Html.fromHtml(fsI.display), TextView.BufferType.SPANNABLE);


		setSubTitle(getFriendlyFileSize(fsI.fsize));
		setSubTitleVisible(View.VISIBLE);
		setModifiedDate(getModifiedDateOfFile(fsI));
		setModifiedDateVisible(View.VISIBLE);
		if (fsI.isStarred) {
			if (fsI.isinfected || fsI.isprivacyrisk || fsI.isprivacysuspect) {
				starImg.setVisibility(View.GONE);
			} else {
				starImg.setVisibility(View.VISIBLE);
			}
		}
		String subTitle = "";
		if (fsI.isinfected) {
			virusImg.setVisibility(View.VISIBLE);
			subTitle = getResourceString(R.string.msg_file_contain_virus);
			setSubTitle(subTitle);
			setModifiedDateVisible(View.GONE);
			setBottomTextColor(VIRUS_TEXT_COLOR);			
		}

		// Only icon 0 is set here; any other fsI.icon is applied later by displayOthers.
		if (fsI.icon == 0) {
			icon.setImageResource(R.drawable.icon_file);
		}

		// Snippets are joined with "..." in front of each: for example, ["a","b"] gives
		// "...a...b". The date line is then blanked.
		if (fsI.content != null) {
			String contentStr = "";
			for (int i = 0; i < fsI.content.size(); i++) {
				String cnt = fsI.content.get(i);
				contentStr += "..." + cnt;
			}
			setSubTitle(Html.fromHtml(contentStr), TextView.BufferType.SPANNABLE); // 關鍵字
			setModifiedDate("");

		}

		if (fsI.searchHightLightName != null) {

			// subTitle may already hold the virus message, so an infected file that is also a
			// privacy risk shows the virus text, then " / ", then the sensitive-data label. The
			// privacy text takes precedence over the highlight.
			if ((fsI.isprivacyrisk || fsI.isprivacysuspect) && apiCfg.enablePrivacyRiskAlarm == 1) {
				if (privacyrisk != null) {
					privacyrisk.setVisibility(View.VISIBLE);
				}

				if (subTitle.trim().length() > 0) {
					subTitle += " / ";
				}
				if (fsI.isprivacyrisk) {
					subTitle += getResourceString(R.string.omniprotect_a_sensitivedata);
				} else if (fsI.isprivacysuspect) {
					subTitle += getResourceString(R.string.omniprotect_a_doubtsdata);
				}
				setSubTitle(subTitle);
				setModifiedDateVisible(View.GONE);
				setBottomTextColor(PRIVACY_RISK_TEXT_COLOR);
			} else {
				setSubTitle(Html.fromHtml(fsI.searchHightLightName), TextView.BufferType.SPANNABLE);
				setModifiedDate("");
			}
		}

		displayContributor(fsI);
	}
	
	/**
	 * Only on collaboration screens: a non-blank ownerId from the hosting activity is preferred,
	 * otherwise fsI.contributor, and the text is empty when there is none. The bottom lines are
	 * then hidden. On other screens the line is cleared and hidden.
	 */
	private void displayContributor(FsInfo fsI){
		if(createrText != null)
		{
			if (_browseAdapter.isCollaborationBrowseActivity() || _browseAdapter.isCollaborationEditByOthersBrowseActivity() ) {
				// 父資料夾為邀請協作或是收件匣
				AWSBaseSherlockActivity temp = (AWSBaseSherlockActivity) _browseAdapter.getContext();
				if (temp.ownerId!=null&&temp.ownerId.trim().length()>0){
					createrText.setText(String.format(getResourceString(R.string.file_detail_contributor), ((AWSBaseSherlockActivity) _browseAdapter.getContext()).ownerId));
				} else {
					if (fsI.isNullContributor() || fsI.lengthOfContributor()<=0) {
						createrText.setText("");
					} else {
						createrText.setText(String.format(getResourceString(R.string.file_detail_contributor), fsI.contributor));
					}
				}	
				createrText.setVisibility(View.VISIBLE);
				hideBottomText();
				
			} else {
				createrText.setText("");
				createrText.setVisibility(View.GONE);				

			}
		}
	}
	
	/**
	 * Resolves strings through the adapter's Context.
	 */
	private String getResourceString(final int resourceId){
		return _browseAdapter.getContext().getString(resourceId);
	}

	/** Shows the time of day. */
	private String showTime(final Calendar dt) {
		// The minute is not zero-padded: minute 5 is passed as "5". Outside 24-hour locales, HOUR
		// gives 0 to 11.
		boolean am = dt.get(Calendar.AM_PM) == Calendar.AM;
		String hour = use24HoursCountries() ? Integer.toString(dt.get(Calendar.HOUR_OF_DAY)) : Integer.toString(dt.get(Calendar.HOUR));
		String minute = Integer.toString(dt.get(Calendar.MINUTE));
		String format = am ? getResourceString(R.string.date_time_am_hour_min) : getResourceString(R.string.date_time_pm_hour_min);

		return String.format(format, hour, minute);
	}

	/** Return true if the default country of user used 24-hours format */
	private boolean use24HoursCountries() {
		// Only the exact pairs de-DE, fr-FR, pt-PT and ru-RU return true; for example, de-AT
		// returns false.
		final Locale locale = Locale.getDefault();
		final String language = locale.getLanguage();
		final String country = locale.getCountry();

		return ("de".equals(language) && "DE".equals(country)) || ("fr".equals(language) && "FR".equals(country)) || ("pt".equals(language) && "PT".equals(country)) || ("ru".equals(language) && "RU".equals(country));
	}

	/** Returns the month name */
	private String getMonth(final int month) {
		// Each case returns a format string that showMonthAndDay fills with the day. Any value
		// outside JANUARY to DECEMBER throws RuntimeException.
		switch (month) {
			case Calendar.JANUARY:
				return getResourceString(R.string.date_monthday_jan);
			case Calendar.FEBRUARY:
				return getResourceString(R.string.date_monthday_feb);
			case Calendar.MARCH:
				return getResourceString(R.string.date_monthday_mar);
			case Calendar.APRIL:
				return getResourceString(R.string.date_monthday_apr);
			case Calendar.MAY:
				return getResourceString(R.string.date_monthday_may);
			case Calendar.JUNE:
				return getResourceString(R.string.date_monthday_jun);
			case Calendar.JULY:
				return getResourceString(R.string.date_monthday_jul);
			case Calendar.AUGUST:
				return getResourceString(R.string.date_monthday_aug);
			case Calendar.SEPTEMBER:
				return getResourceString(R.string.date_monthday_sep);
			case Calendar.OCTOBER:
				return getResourceString(R.string.date_monthday_oct);
			case Calendar.NOVEMBER:
				return getResourceString(R.string.date_monthday_nov);
			case Calendar.DECEMBER:
				return getResourceString(R.string.date_monthday_dec);
		}
		throw new RuntimeException();
	}

	/** Shows the month and day. */
	private String showMonthAndDay(final Calendar dt) {
		// The month string from getMonth is the format, and the day is its only argument.
		int month = dt.get(Calendar.MONTH);
		int day = dt.get(Calendar.DAY_OF_MONTH);

		return String.format(getMonth(month), Integer.toString(day));
	}

	/**
	 * Friendly way to show a date with the month, day, and possibly the year.
	 * First check to see if the year is this year. Whether the date
	 * should be shown in standard form or reversed is determined by the COUNTRY
	 * each user is in.
	 */
	private String showMonthDayAndYear(final Calendar dt) {
		// For ja-JP, Calendar.MONTH is zero-based, so MARCH (2) is passed as "3" after year and
		// before day. Other locales pass the month-day text and then the year to the same format.
		Calendar now = Calendar.getInstance();

		if (now.get(Calendar.YEAR) == dt.get(Calendar.YEAR)) {
			return showMonthAndDay(dt);
		} else {
			String year = Integer.toString(dt.get(Calendar.YEAR));
			final String format = getResourceString(R.string.date_monthday_year);

			if (useStandardDateCountries()) {
				String month = Integer.toString(dt.get(Calendar.MONTH) + 1);
				String day = Integer.toString(dt.get(Calendar.DAY_OF_MONTH));

				return String.format(format, year, month, day);
			} else {
				String monthAndDay = showMonthAndDay(dt);

				return String.format(format, monthAndDay, year);
			}
		}
	}

	/**
	 * Returns true if the user is in a Country whose date is formatted from
	 * the numeric year, month and day
	 */
	private boolean useStandardDateCountries() {
		// Only the ja-JP pair returns true.
		final Locale locale = Locale.getDefault();
		final String language = locale.getLanguage();
		final String country = locale.getCountry();

		return ("ja".equals(language) && "JP".equals(country));
	}

	private String getFriendlyFileSize(final long size) {

		// Delegates to AWSFunction.getSizeDisp and trims the result.
		return AWSFunction.getSizeDisp(size).trim();
	}
	
	/**
	 * Takes epoch milliseconds. A future time returns "". Checks run from the finest to the
	 * coarsest: a few seconds, a few minutes, time of day if today, yesterday, a days-ago count
	 * within the DAYS_OF_AGO window, and otherwise month and day, with the year when it differs.
	 */
	private String getFriendlyDate(final long date) {
		final Date dt = new Date(date);
		final Date now = new Date();
		final long diff = now.getTime() - date;

		if (date > now.getTime()) {
			return "";
		}

		if (DateUtility.isAFewSecondsAgo(diff)) {
			return getResourceString(R.string.date_a_few_seconds);
		} else if (DateUtility.isAFewMinutesAgo(diff)) {
			return getResourceString(R.string.date_a_few_minutes);
		}

		Calendar queryDt = Calendar.getInstance();

		queryDt.setTime(dt);

		if (DateUtility.isSameDay(queryDt)) {
			return showTime(queryDt);
		} else if (DateUtility.isYesterday(queryDt)) {
			return getResourceString(R.string.date_yesterday);
		} else if (DateUtility.isAfewDaysAgo(queryDt, DAYS_OF_AGO)) {
			final long daysAgo = DateUtility.getNumberOfDays(dt, now);
			String daysAgoStr = Long.toString(daysAgo);

			return String.format(getResourceString(R.string.date_days_ago), daysAgoStr);
		} else {
			return showMonthDayAndYear(queryDt);
		}
	}
	
	/**
	 * The attribute times are read as seconds, in priority order lastwritetime, then creationtime,
	 * then lastaccesstime, and multiplied by 1000: "1500" becomes 1500000 ms. A missing attribute,
	 * a non-numeric value or 0 yields a single space.
	 */
	private String getModifiedDateOfFile(FsInfo aFile) {
		if (aFile.isNullAttribute())
			return " ";

		Attribute _attr = aFile.attribute;

		try {
			long _date_d = 0;
			if (_attr.getLastwritetime() != null && _attr.getLastwritetime().trim().length() > 0) {
				_date_d = Long.valueOf(_attr.getLastwritetime());
			} else if (_attr.getCreationtime() != null && _attr.getCreationtime().trim().length() > 0) {
				_date_d = Long.valueOf(_attr.getCreationtime());
			} else if (_attr.getLastaccesstime() != null && _attr.getLastaccesstime().trim().length() > 0) {
				_date_d = Long.valueOf(_attr.getLastaccesstime());
			}

			if (_date_d > 0) {
				return getFriendlyDate(_date_d * 1000);
			}
		} catch (Exception e) {
		}

		return " ";
	}
	
	//Get Method and Set Method
	public String getKind() {
		// Holds the entry type's string form, set at the start of display().
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	private String kind;


	public String getFid() {
		// Raw id string of the bound entry. The thumbnail URLs and view tags are built from it,
		// and queue entries carry a negative id.
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	private String fid;

}
