/*
 * Fills one list row's views from an FsInfo entry: icon or thumbnail, title, two bottom text
 * lines, star, check box, share, virus and privacy badges, upload progress and offline markers.
 * display is the entry point; it records the entry's kind and id, resets badges and progress bars,
 * hands off to one type-specific display method, then runs displayOthers for thumbnails, status
 * tokens, the offline bold title, the star mark and the version badge. What is shown depends on
 * the owning BrowseAdapter (host activity, select mode, busy state, offline use, selection map)
 * and on static state in ASUSWebstorage and AWSUploader. displayUploadStatus and displayFolder
 * write fi.icon back, so later steps of the same pass read the updated icon. Modified times go
 * through getFriendlyDate, which moves from "a few seconds ago" through today's time, yesterday
 * and days ago to a localized month, day and year.
 */
package net.obmevia.aws.view.navigate;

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
import com.zallenor.asuswebstorage.DateUitility;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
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
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.search.ResultActivity;
import net.obmevia.aws.view.search.ResultStarTagActivity;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

/**
 * The view fields have package access and are not assigned in this class, so they must be set
 * before display runs for the layouts that use them; the optional ones such as star, msg,
 * collShare and multiVersion are null-checked on some paths.
 */
public class BrowserViewHolder {
    /**
     * Bottom text colour used by displayFile when fi.isinfected is "1".
     */
    private static final int VIRUS_TEXT_COLOR = Color.parseColor("#cc0000");
    /**
     * Bottom text colour used by displayFile for privacy-risk files when the alarm is enabled; it
     * is applied after the virus colour, so it wins when both flags are set.
     */
    private static final int PRIVACY_RISK_TEXT_COLOR = Color.parseColor("#ff9c00");
    /**
     * Passed to DateUitility.isAfewDaysAgo in getFriendlyDate to decide whether an older time is
     * shown as "N days ago" or as a month and day.
     */
    private static final int DAYS_OF_AGO = -6;

    View blockLayout;
    TextView title;
    TextView bottom_subTitle;
    TextView bottom_modifiedDate;
    ImageView icon;
    ImageView icon_re_upload;
    ImageView icon_upload_cancel;
    ImageView privacyrisk;
    ImageView virusImg;
    ImageView collectShare;
    ImageView collShare;

    ProgressBar progressBar;
    ProgressBar upload_progressbar;

    View uploading_layout;
    View file_detail_layout;

    ImageView star;
    ImageView dwDone;
    ImageView btn_check;

    ImageView quickmenu;
    ImageView msg;
    TextView createrText;

    ImageView multiVersion;

    /**
     * In this class the flag is only ever reset to false, in displaySomeTokens when the entry is
     * not shown as starred.
     */
    boolean isStarred;
    /**
     * Starts at -1 and is set to BROWSE_MORE by displayMore; nothing in this class resets it, so
     * once a more-row is bound on this holder the value stays.
     */
    int broseState = -1;
    public static final int BROWSE_MORE = 1;

    Button nomalBtn, advBtn;

    /**
     * Supplies the context and host-activity tests, select and offline modes, the busy flag, the
     * selection map, thumbnail URLs and the star click wiring.
     */
    BrowseAdapter _browseAdapter;

    /**
     * Set from fi.id at the start of display and read by both thumbnail methods to build the
     * request URL and the image view tag.
     */
    private String fid;
    private String kind;

    /**
     * Row position used as the key into the adapter's selection map and passed to
     * starClickListener, so it must be set for the current row before display.
     */
    private int indexOfList;

    public BrowserViewHolder(BrowseAdapter browseAdapter) {
        _browseAdapter = browseAdapter;
    }

    public int getIndexOfList() {
        return indexOfList;
    }

    public void setIndexOfList(int indexOfList) {
        this.indexOfList = indexOfList;
    }

    /**
     * Log tag for the exceptions caught in displaySomeTokens.
     */
    private static final String TAG = "BrowserViewHolder";

    private void setSubTitleVisible(int visible) {
        bottom_subTitle.setVisibility(visible);
    }

    private void setModifiedDateVisible(int visible) {
        bottom_modifiedDate.setVisibility(visible);
    }

    private void setBottomTextColor(int color) {
        bottom_subTitle.setTextColor(color);
        bottom_modifiedDate.setTextColor(color);
    }

    private void setSubTitle(String s) {
        bottom_subTitle.setText(s);
    }

    private void setModifiedDate(String s) {
        bottom_modifiedDate.setText(s);
    }

    private void setSubTitle(CharSequence text, TextView.BufferType type) {
        bottom_subTitle.setText(text, type);
    }

    /**
     * Clears and hides both bottom lines; used by the loading, null, more and share-collection
     * rows and by displayContributor in collaboration hosts.
     */
    private void hideBottomText() {
        setSubTitle("");
        setSubTitleVisible(View.GONE);
        setModifiedDate("");
        setModifiedDateVisible(View.GONE);
    }

    /**
     * Falls back to ASUSWebstorage.getApiCfg("0") when no config is given or it has no token, so
     * thumbnail URLs always have a relay host and token to build from.
     */
    private ApiConfig getApiCfgIfNeed(ApiConfig apicfg) {
        if (apicfg == null || apicfg.getToken() == null) {
            return ASUSWebstorage.getApiCfg("0");
        }
        return apicfg;
    }

    /**
     * Saved searches and separators skip the icon, thumbnail and token work; the offline, star and
     * version steps at the end run for every entry type.
     */
    private void displayOthers(FsInfo fi, ApiConfig apicfg, DisplayImageOptions options) {
        if (!fi.isEntryTypeSavedSearch() && !fi.isEntryTypeSeparate()) {
            // Folder and share-collection icons were already chosen by their own display methods,
            // so they are left alone; every other type, files included, shows fi.icon.
            if (!fi.isEntryTypeShareCollection() && !fi.isEntryTypeFolder()) {
                icon.setImageResource(fi.icon);
            }


            // Thumbnails are requested only while the adapter reports not busy and only for files
            // whose icon is the photo or video list icon; the loaded image then replaces the icon
            // set just above.
            if (!_browseAdapter.isBusy() && fi.isEntryTypeFile()) {
                if (fi.icon == R.drawable.icon_list_photo) {
                    displayPhotoThumbnail(apicfg, fi, options);
                } else if (fi.icon == R.drawable.icon_list_video) {
                    displayVideoThumbnail(apicfg, options);
                }
            }

            // Status tokens (upload state, share badges, check box, star, download marker) apply
            // only to files and folders.
            if (fi.isEntryTypeFile() || fi.isEntryTypeFolder()) {
                displaySomeTokens(fi);
            }

        }
        // These three run for every entry type, including separators and saved searches.
        displayOfflineFileIfNeed(fi);
        displayStarMark();
        displayMultiVersion(fi);
    }

    /**
     * Only ever hides the star, never shows it; it runs after displaySomeTokens, so it overrides
     * any visibility set there for share-collection and select-target-folder hosts or when the
     * star mark is off.
     */
    private void displayStarMark() {
        if (star != null) {
            if (_browseAdapter.isUseStarMark()) {
                if (_browseAdapter.isShareCollectionActivity()) {
                    star.setVisibility(View.GONE);
                }
                if (_browseAdapter.isSelectTargetFolderActivity()) {
                    star.setVisibility(View.GONE);
                }
            } else {
                star.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bolds the title when all checks pass: offline is allowed, offlineRootStr contains
     * recentChangeIdInDb, the host is a BrowseActivity browsing RecentChanges, the entry is a file
     * or folder, the file filter is empty or contains the entry's filter number, and a file named
     * fi.display exists under the recent-change offline root.
     */
    private void displayOfflineFileIfNeed(FsInfo fi) {
        if (ASUSWebstorage.accSetting != null && ASUSWebstorage.offlineObj != null) {
            if (ASUSWebstorage.offlineObj.canOffline) {
                // Both containment tests use indexOf on the string form, so they are substring
                // matches: an id of 3 is found in a string holding "13".
                if (ASUSWebstorage.accSetting.offlineRootStr != null &&
                        ASUSWebstorage.accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1) {
                    if (_browseAdapter.isBrowseActivity()) {
                        if (fi.isEntryTypeFile() || fi.isEntryTypeFolder()) {
                            if (((BrowseActivity) _browseAdapter.getContext()).bto != null &&
                                    ((BrowseActivity) _browseAdapter.getContext()).bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
                                // Any exception here is swallowed and the title keeps its current
                                // weight; this method sets bold but never clears it.
                                try {
                                    File offlineFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), fi.display);
                                    if (ASUSWebstorage.accSetting.filefilter == null || ASUSWebstorage.accSetting.filefilter.length() == 0 ||
                                            ASUSWebstorage.accSetting.filefilter.indexOf(String.valueOf(ASUSWebstorage.getFileFilterNo(fi))) > -1) {
                                        if (offlineFile.exists()) {
                                            title.getPaint().setFakeBoldText(true);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the upload, share, check-box, star and download-marker state for a file or folder row,
     * then wires the star click listener for the current list index.
     */
    private void displaySomeTokens(FsInfo fi) {
        // In shared-browse and select-target-folder hosts the upload, share and check-box handling
        // is skipped and the star is made invisible, although the starred block further down can
        // show it again.
        if (!_browseAdapter.isSharedBrowseActivity()
                && !_browseAdapter.isSelectTargetFolderActivity()) {
            try {
                // Entries showing an uploading, error or stopped icon go through
                // displayUploadStatus, which may rewrite fi.icon; upload_ok is not in this list,
                // so such a row gets the plain star and hidden upload layout.
                if (fi.icon != R.drawable.ic_icon_list_uploading && fi.icon != R.drawable.ic_icon_list_upload_err && fi.icon != R.drawable.ic_icon_list_upload_stop) {
                    star.setVisibility(View.VISIBLE);
                    uploading_layout.setVisibility(View.GONE);
                } else {
                    displayUploadStatus(fi);

                }
                // Share badges; an exception from either call, such as Long.valueOf failing on a
                // non-numeric id, is logged and the remaining steps still run.
                displayShareStatus(fi);
            } catch (Exception e) {
                Log.e(TAG, "displayShareStatus Exception");
            }

            // Select mode hides the star and shows the check box for non-queue items; outside it,
            // non-queue items show the star with no check box and queue folders show the star.
            if (_browseAdapter.isSelectmode()) {
                star.setVisibility(View.GONE);
                if (!fi.isUploadQItem) {
                    btn_check.setVisibility(View.VISIBLE);
                } else {
                    btn_check.setVisibility(View.GONE);
                }
            } else if (!fi.isUploadQItem) {
                if (star != null)
                    star.setVisibility(View.VISIBLE);
                btn_check.setVisibility(View.GONE);
            } else if (fi.entryType == FsInfo.EntryType.Folder && star != null) {
                star.setVisibility(View.VISIBLE);
            }

            // entries in an upload state cannot be checked
            if (!fi.isUploadQItem) {
                // fi.icon may already have been rewritten by displayUploadStatus above, so this
                // sees the icon the row now shows.
                if (fi.icon == R.drawable.ic_icon_list_uploading ||
                        fi.icon == R.drawable.ic_icon_list_upload_ok ||
                        fi.icon == R.drawable.ic_icon_list_upload_stop) {

                    btn_check.setVisibility(View.GONE);
                }

                if (fi.icon == R.drawable.ic_icon_list_upload_err) {
                    btn_check.setVisibility(View.GONE);
                }

            } else {
                btn_check.setVisibility(View.GONE);
            }


            // A non-null value in the adapter's selection map at this row's index means the row is
            // selected and gets the pressed check image.
            if (_browseAdapter.getHm() != null && _browseAdapter.getHm().get(getIndexOfList()) != null) {
                btn_check.setImageResource(R.drawable.btn_check_down);
            } else {
                btn_check.setImageResource(R.drawable.btn_check_up);
            }

        } else {
            try {
                star.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "star.setVisibility Exception");
            }
        }

        //has starred
        if (fi.isMarkProcessing) {
            // While a star change is in progress only the progress star is set; the starred state,
            // download marker and star click listener in the else branch are left untouched for
            // this bind.
            star.setImageResource(R.drawable.icon_star_process);
        } else {
            // A starred entry shows the lit star only outside select mode; otherwise the off star
            // is set and isStarred is reset.
            if (fi.isStarred && star != null && !_browseAdapter.isSelectmode()) {
                star.setVisibility(View.VISIBLE);
                star.setImageResource(R.drawable.icon_star_on);
            } else {
                if (_browseAdapter.getContext() instanceof ResultStarTagActivity) {
                    star.setImageResource(R.drawable.icon_star_off);
                } else {
                    if (star != null)
                        star.setImageResource(R.drawable.icon_star_off);
                }
                isStarred = false;
            }

            //偵測是否已下載
            if (_browseAdapter.isOfflineUsed()) {
                // Marker for files: a local copy gives the complete icon; a missing copy gives the
                // syncing icon only when the name maps to an offline type other than OTHER and the
                // adapter's filter accepts that type's value; folders never show the marker.
                File usefile = new File(fi.localFilePath);
                dwDone.setVisibility(View.VISIBLE);


                if (fi.entryType == FsInfo.EntryType.File) {
                    if (!usefile.exists()) {

                        if (FileUtil.getOfflineFileType(fi.display) != AWSFileType.OTHER &&
                                _browseAdapter.getFileFilters(FileUtil.getOfflineFileType(fi.display).value())) {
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

            // The listener is re-wired with the current index on each bind, so the star acts on
            // the row this holder now shows.
            if (star != null)
                _browseAdapter.starClickListener(star, getIndexOfList());

        }
    }

    /**
     * Group-aware entries (isgroupaware 1) show only collShare; otherwise ispublic "1" shows only
     * collectShare, and anything else hides both. A null ispublic makes equals throw, which the
     * caller catches and logs.
     */
    private void displayShareStatus(FsInfo fi) {
        if (fi.isgroupaware == 1) {
            collShare.setVisibility(View.VISIBLE);
            collectShare.setVisibility(View.GONE);
        } else {
            if (fi.ispublic.equals("1")) {

                collectShare.setVisibility(View.VISIBLE);
                collShare.setVisibility(View.GONE);
            } else {
                collectShare.setVisibility(View.GONE);
                collShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches a row between finished, in-progress, error and stopped upload looks, using the
     * queue row and the uploader's current item, and writes the chosen icon into fi.icon.
     */
    private void displayUploadStatus(FsInfo fi) {
        // A positive id is a server entry, so the row is shown as an uploaded file with its star;
        // an id of 0 or below goes to the queue branch.
        if (Long.valueOf(fi.id) > 0) {
            fi.icon = R.drawable.ic_icon_list_upload_ok;
            icon.setImageResource(R.drawable.ic_icon_list_upload_ok);
            star.setVisibility(View.VISIBLE);
            uploading_layout.setVisibility(View.GONE);
        } else {
            // queued uploads carry the negated queue row id
            star.setVisibility(View.GONE);
            uploading_layout.setVisibility(View.VISIBLE);
            // For fi.id "-42" this gives 42, the key used for UploadQueueHelper and compared with
            // AWSUploader.uploadingItem.idx.
            long id = -1 * Long.valueOf(fi.id);
            UploadItem ui = UploadQueueHelper.getUploadQueueItem(_browseAdapter.getContext(), id);
            // The item the uploader is working on now swaps the file detail layout for the
            // progress bar; a percent of 0 leaves the bar at whatever value it already holds.
            if (AWSUploader.uploadingItem != null && (AWSUploader.uploadingItem.idx == id)) {
                file_detail_layout.setVisibility(View.GONE);
                upload_progressbar.setVisibility(View.VISIBLE);
                if (AWSUploader.uploadingItem.percent > 0) {
                    upload_progressbar.setProgress(AWSUploader.uploadingItem.percent);
                }

                if (ui != null && ui.status == 1) //is uploading
                {
                    fi.icon = R.drawable.ic_icon_list_uploading;
                    icon.setImageResource(R.drawable.ic_icon_list_uploading);
                }
            } else {
                // A queued item that is not the current one but has status 1 keeps the uploading
                // icon, shows its status text in the subtitle and hides the re-upload button.
                if (ui != null && ui.status == 1) //is uploading
                {
                    fi.icon = R.drawable.ic_icon_list_uploading;
                    icon.setImageResource(R.drawable.ic_icon_list_uploading);
                    bottom_subTitle.setText(ASUSWebstorage.getProcessStatus(_browseAdapter.getContext(), ui.status));
                    icon_re_upload.setVisibility(View.GONE);
                }
            }

            // uploadFileId <= 0 means the server has not assigned an id yet. Status then picks the
            // badge: > 0 other than 1 is error, -2 is stopped, 0 is done. Status 1 and other
            // negative values leave the icon as it is, so the "uploading" icon set just above
            // stays.
            if (ui != null && ui.uploadFileId <= 0) //is not uploaded yet
            {
                if (ui != null && ui.status > 0 && ui.status != 1) {
                    fi.icon = R.drawable.ic_icon_list_upload_err;
                    icon.setImageResource(R.drawable.ic_icon_list_upload_err);
                    bottom_subTitle.setText(ASUSWebstorage.getProcessStatus(_browseAdapter.getContext(), ui.status));
                    icon_re_upload.setVisibility(View.VISIBLE);
                } else if (ui != null && ui.status == -2) {
                    fi.icon = R.drawable.ic_icon_list_upload_stop;
                    icon.setImageResource(R.drawable.ic_icon_list_upload_stop);
                    bottom_subTitle.setText(ASUSWebstorage.getProcessStatus(_browseAdapter.getContext(), ui.status));
                    icon_re_upload.setVisibility(View.VISIBLE);
                } else if (ui != null && ui.status == 0) {
                    fi.icon = R.drawable.ic_icon_list_upload_ok;
                    icon.setImageResource(R.drawable.ic_icon_list_upload_ok);
                    uploading_layout.setVisibility(View.GONE);
                }
            } else {
                // Reached when the queue row is gone (ui null) or already has a positive
                // uploadFileId; both are shown as finished with the progress layout hidden.
                fi.icon = R.drawable.ic_icon_list_upload_ok;
                icon.setImageResource(R.drawable.ic_icon_list_upload_ok);
                uploading_layout.setVisibility(View.GONE);
            }
        }
    }

    private void displayVideoThumbnail(ApiConfig apicfg, DisplayImageOptions options) {
        apicfg = getApiCfgIfNeed(apicfg);
        String args = Base64.encodeToBase64String("fi=" + getFid() + ",pv=1");
        String img_url = "https://" + apicfg.getWebRelay() + "/webrelay/getvideosnapshot/" + apicfg.getToken() + "/" + URLDecoder.decode(args) + ".jpg" + "?dis=" + ApiCookies.sid + "&ecd=1";
        icon.setTag("icon" + getFid());
        ImageLoader.getInstance().displayImage(img_url, icon, options);
    }

    private void displayPhotoThumbnail(ApiConfig apicfg, FsInfo fi, DisplayImageOptions options) {
        apicfg = getApiCfgIfNeed(apicfg);
        String img_url = _browseAdapter.getThumbnailUrl(apicfg, Long.valueOf(getFid()), 1);
        icon.setTag("icon" + getFid());
        // prefer the offline copy when it exists
        if (_browseAdapter.isOfflineUsed()) {
            File localfile = new File(fi.localFilePath);
            if (localfile.exists()) {
                icon.setTag(localfile.getAbsolutePath());
                ImageLoader.getInstance().displayImage("file:///" + localfile.getAbsolutePath(), icon, options);
            } else
                ImageLoader.getInstance().displayImage(img_url, icon, options);
        } else
            ImageLoader.getInstance().displayImage(img_url, icon, options);
    }

    /**
     * Shows the version badge when fi.version parses above 1, except in share-collection,
     * search-result and collaboration-browse hosts; since it runs for every entry type when
     * multiVersion is set, each entry needs a numeric version string or parseInt throws.
     */
    private void displayMultiVersion(FsInfo fi) {
        if (multiVersion != null) {
            int version = Integer.parseInt(fi.version);
            if (version > 1) {
                if (!(_browseAdapter.getContext() instanceof ShareCollectionActivity) &&
                        !(_browseAdapter.getContext() instanceof ResultActivity) &&
                        !(_browseAdapter.getContext() instanceof CollaborationBrowseActivity))
                    multiVersion.setVisibility(View.VISIBLE);
                else
                    multiVersion.setVisibility(View.GONE);
            } else
                multiVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the detail layout, progress bars and risk badges before choosing a branch so values
     * from an earlier call on this holder do not carry over; entry types matching no branch get
     * only these resets and displayOthers.
     */
    public void display(FsInfo fi, ApiConfig apicfg, DisplayImageOptions options) {

        // Kind and fid are recorded first because the thumbnail methods reached through
        // displayOthers read getFid.
        setKind(fi.entryType.getString());
        setFid(fi.id);
        if (file_detail_layout != null) file_detail_layout.setVisibility(View.VISIBLE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (upload_progressbar != null) upload_progressbar.setVisibility(View.GONE);
        if (virusImg != null) virusImg.setVisibility(View.GONE);
        if (privacyrisk != null) privacyrisk.setVisibility(View.GONE);

        if (fi.isEntryTypeSavedSearch()) {
            displaySavedSearch(fi);
        } else if (fi.isEntryTypeShareCollection()) {
            displayShareCollection(fi);
        } else if (fi.isEntryTypeFile()) {
            displayFile(fi, apicfg);
        } else if (fi.isEntryTypeFolder()) {
            displayFolder(fi, apicfg);
        } else if (fi.isEntryTypeSearchMore() || fi.isEntryTypeBrowseMore()) {
            displayMore(fi);
        } else if (fi.isEntryTypeNull()) {
            displayNull();
        } else if (fi.isEntryTypeProcess()) {
            displayProcess();
        } else if (fi.isEntryTypeSeparate()) {
            displaySeparator(fi);
        }
        displayOthers(fi, apicfg, options);
    }

    /**
     * Only the title and an invisible star; displayOthers skips icon and token work for
     * separators.
     */
    private void displaySeparator(FsInfo fi) {
        title.setText(fi.display);
        if (star != null) {
            star.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loading row: spinner on, icon and star invisible, bottom text cleared and the message and
     * share badges hidden.
     */
    private void displayProcess() {
        progressBar.setVisibility(View.VISIBLE);
        title.setText(R.string.dialog_loading);
        icon.setVisibility(View.INVISIBLE);
        if (star != null)
            star.setVisibility(View.INVISIBLE);
        hideBottomText();
        if (msg != null)
            msg.setVisibility(View.INVISIBLE);
        if (collShare != null)
            collShare.setVisibility(View.INVISIBLE);
        if (collectShare != null)
            collectShare.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as the loading row but without turning on the spinner.
     */
    private void displayNull() {
        title.setText(R.string.dialog_loading);
        icon.setVisibility(View.INVISIBLE);
        star.setVisibility(View.INVISIBLE);
        hideBottomText();
        if (msg != null)
            msg.setVisibility(View.INVISIBLE);
        if (collShare != null)
            collShare.setVisibility(View.INVISIBLE);
        if (collectShare != null)
            collectShare.setVisibility(View.INVISIBLE);
    }

    /**
     * Title comes from fi.display unless fi.icon is 0, in which case the generic "more" text is
     * used. Each bind also notifies browseEventHandler through onBrowseMoreEvent when a handler is
     * set.
     */
    private void displayMore(FsInfo fi) {
        title.setText(fi.display);
        if (fi.icon == 0) {
            title.setText(R.string.common_more);
        }
        progressBar.setVisibility(View.VISIBLE);
        if (quickmenu != null)
            quickmenu.setVisibility(View.GONE);

        if (btn_check != null)
            btn_check.setVisibility(View.GONE);


        broseState = BROWSE_MORE;
        icon.setVisibility(View.GONE);
        hideBottomText();
        if (_browseAdapter.browseEventHandler != null) {
            _browseAdapter.browseEventHandler.onBrowseMoreEvent();
        }
        if (collShare != null)
            collShare.setVisibility(View.INVISIBLE);
        if (collectShare != null)
            collectShare.setVisibility(View.INVISIBLE);
        if (star != null)
            star.setVisibility(View.INVISIBLE);
    }

    /**
     * ShareCollection parses fi.display; the row shows its display name with the folder icon and
     * no bottom text.
     */
    private void displayShareCollection(FsInfo fi) {
        ShareCollection sharecollection = new ShareCollection(fi.display);
        title.setText(sharecollection.getDisplay());
        icon.setImageResource(R.drawable.icon_list_folder);
        hideBottomText();
    }

    /**
     * Search parses fi.display; srhopt "1" picks the all-content icon, anything else the file-name
     * icon, and the chosen file types become the subtitle.
     */
    private void displaySavedSearch(FsInfo fi) {

        Search search = new Search(fi.display);
        title.setText(search.getName());
        if (search.getSrhopt() != null && search.getSrhopt().equals("1")) {
            icon.setImageResource(R.drawable.icon_list_all);
        } else {
            icon.setImageResource(R.drawable.icon_list_filename);
        }
        String strInfo = "";
        // Each choice index 0 to 3 adds the document, picture, movie or music label and every
        // entry adds a space: choices ["0","2"] give "<doc> <movie> ". A non-numeric entry ends
        // the loop keeping the text built so far.
        String[] all = Search.getChoicesArray(search.getChoice());
        if (all != null && all.length > 0) {
            try {
                for (int i = 0; i < all.length; i++) {
                    int idx = Integer.parseInt(all[i]);
                    switch (idx) {
                        case 0:
                            strInfo += getResourceString(R.string.aty_search_select_doc);
                            break;
                        case 1:
                            strInfo += getResourceString(R.string.aty_search_select_pic);
                            break;
                        case 2:
                            strInfo += getResourceString(R.string.aty_search_select_movie);
                            break;
                        case 3:
                            strInfo += getResourceString(R.string.aty_search_select_music);
                            break;
                    }
                    strInfo += " ";
                }
            } catch (Exception e) {
            }
        }
        setSubTitle(strInfo);
        setModifiedDateVisible(View.GONE);
    }

    /**
     * Shows a folder row: HTML title, folder icon and size and date text, with contributor
     * handling last, which can hide the bottom text again.
     */
    private void displayFolder(FsInfo fi, ApiConfig apicfg) {
        setBottomTextColor(_browseAdapter.getContext().getResources().getColor(Res.color.materialdesign_browse_item_subhead));

        // Any failure turning fi.display into HTML is rethrown as a RuntimeException, so it ends
        // the whole display call.
        try {
            title.setText(Html.fromHtml(fi.display), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            throw new RuntimeException("displayFolder RuntimeException Should Not Here!!!");
        }
        title.setTextColor(Color.BLACK);
        // A non-null id different from the account's quickUploadFolder gives the normal icon (the
        // announcement icon for bulletins, though fi.icon is still set to the plain folder); a
        // null id or the quick-upload folder gets the rfolder icon. Long.parseLong throws on a
        // non-numeric id.
        if (fi.id != null &&
                ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder != Long.parseLong(fi.id)) {
            fi.icon = R.drawable.icon_list_folder;
            if (fi.isBulletin) {
                icon.setImageResource(R.drawable.icon_announce_folder);
            } else {
                icon.setImageResource(R.drawable.icon_list_folder);
            }
        } else {
            fi.icon = R.drawable.icon_list_rfolder;
            icon.setImageResource(R.drawable.icon_list_rfolder);
        }

        // The empty tag replaces any thumbnail tag left by an earlier file bind on this view.
        icon.setTag("");
        // All-shares browsing shows only the trimmed date; elsewhere a search highlight replaces
        // size and date, otherwise size and date are both shown.
        if (_browseAdapter.getContext() instanceof BrowseActivity && ((BrowseActivity) _browseAdapter.getContext()).bto != null &&
                ((BrowseActivity) _browseAdapter.getContext()).bto.getBrowseType() == BrowseToObject.BrowseType.AllShares) {
            setModifiedDate(getModifiedDateOfFile(fi).trim());
        } else {
            if (fi.searchHightLightName != null) {
                setSubTitle(Html.fromHtml(fi.searchHightLightName), TextView.BufferType.SPANNABLE);
                setModifiedDate("");
            } else {
                setSubTitle(getFriendlyFileSize(fi.fsize));
                setModifiedDate(getModifiedDateOfFile(fi));
            }
        }
        setSubTitleVisible(View.VISIBLE);
        setModifiedDateVisible(View.VISIBLE);

        if (virusImg != null)
            virusImg.setVisibility(View.GONE);

        if (privacyrisk != null)
            privacyrisk.setVisibility(View.GONE);
        displayContributor(fi);
    }

    /**
     * Shows a file row: HTML title, size and date, then virus and privacy warnings, search
     * snippets and a highlighted name, each able to replace the subtitle set before it.
     */
    private void displayFile(FsInfo fi, ApiConfig apicfg) {
        setBottomTextColor(_browseAdapter.getContext().getResources().getColor(Res.color.materialdesign_browse_item_subhead));
        if (fi.display == null)
            fi.display = "";
        title.setText(Html.fromHtml(fi.display), TextView.BufferType.SPANNABLE);

        setSubTitle(getFriendlyFileSize(fi.fsize));
        setSubTitleVisible(View.VISIBLE);
        setModifiedDate(getModifiedDateOfFile(fi));
        setModifiedDateVisible(View.VISIBLE);
        String str = "";
        // Infection replaces the size with the virus message, hides the date and switches to the
        // virus colour.
        if (fi.isinfected.equals("1")) {
            virusImg.setVisibility(View.VISIBLE);
            str = getResourceString(R.string.msg_file_contain_virus);
            setSubTitle(str);
            setModifiedDateVisible(View.GONE);
            setBottomTextColor(VIRUS_TEXT_COLOR);
        }

        // With the alarm enabled the sensitive-data message is appended after " / " when a virus
        // message is already there, giving "<virus> / <sensitive>" in the privacy colour.
        if (fi.isprivacyrisk) {
            if (apicfg.enablePrivacyRiskAlarm == 1) {
                if (privacyrisk != null)
                    privacyrisk.setVisibility(View.VISIBLE);

                if (str.trim().length() > 0)
                    str += " / ";
                str += getResourceString(R.string.msg_file_contain_sensitive);
                setSubTitle(str);
                setModifiedDateVisible(View.GONE);
                setBottomTextColor(PRIVACY_RISK_TEXT_COLOR);
            }
        }
        if (fi.icon == 0) {
            icon.setImageResource(R.drawable.icon_list_other);
        }

        // Snippets are joined each with a leading "...", so ["a","b"] becomes "...a...b"; this
        // replaces any warning text and clears the date text.
        if (fi.content != null) {
            String strContent = "";
            for (int idx = 0; idx < fi.content.size(); idx++) {
                strContent += "..." + fi.content.get(idx);
            }

            setSubTitle(Html.fromHtml(strContent), TextView.BufferType.SPANNABLE);
            setModifiedDate("");

        }

        // Applied last, so a highlighted name wins over snippets and warnings.
        if (fi.searchHightLightName != null) {
            setSubTitle(Html.fromHtml(fi.searchHightLightName), TextView.BufferType.SPANNABLE);
            setModifiedDate("");
        }

        displayContributor(fi);

    }

    /**
     * In collaboration hosts the host activity's non-blank ownerId is shown as contributor, else
     * the entry's contributor or empty text, and the bottom lines are hidden; other hosts clear
     * and hide the contributor text.
     */
    private void displayContributor(FsInfo fi) {
        if (createrText != null) {
            if (_browseAdapter.isCollaborationBrowseActivity()
                    || _browseAdapter.isCollaborationEditByOthersBrowseActivity()) {
                if (((AWSBaseSherlockActivity) _browseAdapter.getContext()).ownerId != null &&
                        ((AWSBaseSherlockActivity) _browseAdapter.getContext()).ownerId.trim().length() > 0) {
                    createrText.setText(String.format(getResourceString(R.string.file_detail_contributor),
                            ((AWSBaseSherlockActivity) _browseAdapter.getContext()).ownerId));
                } else {
                    if (fi.isNullContributor() || fi.lengthOfContributor() <= 0) {
                        createrText.setText("");
                    } else {
                        createrText.setText(String.format(getResourceString(R.string.file_detail_contributor),
                                fi.contributor));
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

    private String getResourceString(int resId) {
        return _browseAdapter.getContext().getString(resId);
    }

    /**
     * Picks the AM or PM format by Calendar.AM_PM even in 24-hour locales, then fills hour and
     * minute as unpadded strings: 14:05 gives "2" and "5", or "14" and "5" in a 24-hour locale.
     */
    private String showTime(Calendar c) {
        boolean isAm = (c.get(Calendar.AM_PM) == Calendar.AM) ? true : false;
        String result = isAm ? getResourceString(R.string.date_time_am_hour_min) :
                getResourceString(R.string.date_time_pm_hour_min);

        String hourStr = null;

        if (use24HoursCountries()) {
            hourStr = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
        } else {
            hourStr = Integer.toString(c.get(Calendar.HOUR));
        }

        String minuteStr = Integer.toString(c.get(Calendar.MINUTE));
        return String.format(result, hourStr, minuteStr);
    }

    /**
     * Exact language and country pairs only: de_DE, fr_FR, pt_PT and ru_RU; de_AT or plain "de"
     * give false.
     */
    private boolean use24HoursCountries() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry();

        return ("de".equals(language) && "DE".equals(country)) ||
                ("fr".equals(language) && "FR".equals(country)) ||
                ("pt".equals(language) && "PT".equals(country)) ||
                ("ru".equals(language) && "RU".equals(country));
    }

    /**
     * Takes the 0-based Calendar.MONTH value, so 0 is January and 11 December; any other value
     * throws. Each returned string is a format that takes the day.
     */
    private String getMonth(int month) {
        switch (month) {
            case 0:
                return getResourceString(R.string.date_monthday_jan);
            case 1:
                return getResourceString(R.string.date_monthday_feb);
            case 2:
                return getResourceString(R.string.date_monthday_mar);
            case 3:
                return getResourceString(R.string.date_monthday_apr);
            case 4:
                return getResourceString(R.string.date_monthday_may);
            case 5:
                return getResourceString(R.string.date_monthday_jun);
            case 6:
                return getResourceString(R.string.date_monthday_jul);
            case 7:
                return getResourceString(R.string.date_monthday_aug);
            case 8:
                return getResourceString(R.string.date_monthday_sep);
            case 9:
                return getResourceString(R.string.date_monthday_oct);
            case 10:
                return getResourceString(R.string.date_monthday_nov);
            case 11:
                return getResourceString(R.string.date_monthday_dec);
            default: {
                throw new RuntimeException();
            }
        }
    }

    /**
     * Fills the month's format with the day of month, so the 7th of Calendar month 2 uses the
     * March format with "7".
     */
    private String showMonthAndDay(Calendar c) {
        String result = "";

        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        //加上日期
        String monthDayStr = getMonth(month);
        result = String.format(monthDayStr, Integer.toString(day));

        return result;
    }

    /**
     * Same-year times show month and day only; other years use date_monthday_year with year,
     * 1-based month and day for ja_JP (Calendar month 2 passes "3"), or with the month-day text
     * and year elsewhere.
     */
    private String showMonthDayAndYear(Calendar modifiedCalendar) {
        String result = "";
        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.YEAR) == modifiedCalendar.get(Calendar.YEAR)) {
            result = showMonthAndDay(modifiedCalendar);
        } else {
            String yearStr = Integer.toString(modifiedCalendar.get(Calendar.YEAR));
            String str = getResourceString(R.string.date_monthday_year);

            if (useStandardDateCountries()) {
                String monthStr = Integer.toString(modifiedCalendar.get(Calendar.MONTH) + 1);
                String dayStr = Integer.toString(modifiedCalendar.get(Calendar.DAY_OF_MONTH));
                result = String.format(str, yearStr, monthStr, dayStr);
            } else {
                String monthDayStr = showMonthAndDay(modifiedCalendar);
                result = String.format(str, monthDayStr, yearStr);
            }
        }
        return result;
    }

    /**
     * True only when the default locale is exactly ja_JP.
     */
    private boolean useStandardDateCountries() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry();
        return "ja".equals(language) && "JP".equals(country);
    }

    /**
     * Size text from AWSFunction.getSizeDisp with surrounding whitespace removed.
     */
    private String getFriendlyFileSize(long size) {
        return AWSFunction.getSizeDisp(size).trim();
    }

    //取得顯示的最近時間
    private String getFriendlyDate(long modifiedInMs) {
        // Takes milliseconds; the order of tests decides the wording, from seconds and minutes by
        // elapsed time to today's clock time, yesterday, a number of days, and finally a full
        // date.
        Date modifiedDate = new Date(modifiedInMs);
        Date now = new Date();
        String result = "";
        long now_ms = now.getTime();
        // A modified time later than now yields an empty string.
        if (modifiedInMs > now_ms) {
            return result;
        }
        long diff = now_ms - modifiedInMs;
        if (DateUitility.isAFewSecondsAgo(diff)) {
            result = getResourceString(R.string.date_a_few_seconds);
        } else if (DateUitility.isAFewMinutesAgo(diff)) {
            result = getResourceString(R.string.date_a_few_minutes);
        } else {
            Calendar modifiedInCalendar = Calendar.getInstance();
            modifiedInCalendar.setTime(modifiedDate);

            if (DateUitility.isSameDay(modifiedInCalendar)) {
                result = showTime(modifiedInCalendar);
            } else if (DateUitility.isYesterday(modifiedInCalendar)) {
                result = getResourceString(R.string.date_yesterday);
            } else if (DateUitility.isAfewDaysAgo(modifiedInCalendar, DAYS_OF_AGO)) {
                // Day count comes from DateUitility.getNumberOfDays and fills the date_days_ago
                // format as a string.
                long days = DateUitility.getNumberOfDays(modifiedDate, now);
                result = String.format(getResourceString(R.string.date_days_ago), Long.toString(days));
            } else {
                result = showMonthDayAndYear(modifiedInCalendar);
            }
        }
        return result;
    }

    //lastwrite為主, 其次為creation, 再其次為lastaccess
    private String getModifiedDateOfFile(FsInfo fi) {
        // Returns a single space when there is no attribute, no usable time or a parse failure;
        // displayFolder trims it in the all-shares case.
        String result = " ";
        if (fi.isNullAttribute()) {
            return result;
        }

        Attribute attribute = fi.attribute;
        try {
            long dateLong = 0;
            // A field with surrounding spaces passes the emptiness check but fails Long.valueOf
            // and lands in the catch, returning the space.
            if (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0) {
                dateLong = Long.valueOf(attribute.getLastwritetime());
            } else if (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0) {
                dateLong = Long.valueOf(attribute.getCreationtime());
            } else if (attribute.getLastaccesstime() != null && attribute.getLastaccesstime().trim().length() > 0) {
                dateLong = Long.valueOf(attribute.getLastaccesstime());
            }
            if (dateLong > 0) {
                // Attribute times are in seconds: "1500" becomes 1500000 ms before formatting.
                return (getFriendlyDate(dateLong * 1000));
            } else {
                return result;
            }
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Holds entryType.getString() of the last bound entry; nothing in this class reads it.
     */
    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

}
