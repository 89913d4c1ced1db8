/*
 * Binds one FsInfo entry onto a list row, switching the row between a "load more" spinner, a
 * queued-upload row, an offline-download progress or failure row, and the normal file or folder
 * row with icon, subtitle, date and status badges. initView must run first to look up the child
 * views, then display is called on each bind. display resets the shared views and may hand the row
 * to displayUploadStatus or displayOfflineDownload, which can end the bind before the icon,
 * subtitle, badges and selection state are drawn. The fid field is set in display and later read
 * by the icon tags, the thumbnail URLs and the offline cancel callback. Button clicks are sent to
 * the adapter's clickListener.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Attribute;

/**
 * Rows are recycled, so every branch below must set the visibility, text and listeners of the
 * views it relies on, or the previous entry's state stays on screen.
 */
public class FsInfoRecyclerViewListHolder {

    /**
     * Evaluates to -6 and is passed to DateUtility.isAfewDaysAgo as the day window that decides
     * when the "N days ago" label is used instead of a month and day.
     */
    private static final int DAYS_OF_AGO = -7 + 1;

    /**
     * The upload button listeners read the holder's adapter position at click time rather than the
     * position seen at bind time, and they ignore clicks when it is RecyclerView.NO_POSITION.
     */
    private FsInfoRecyclerViewHolder viewHolder;
    private LinearLayout background;

    private ProgressBar pbLoadingMore;
    private RelativeLayout iconGroup;
    private ImageView itemImageView;
    private LinearLayout centerLayout;
    private TextView title;
    private RelativeLayout fileInfoView;
    private TextView subTitle;
    private TextView modifiedDate;

    private RelativeLayout buttonGroup;
    private ImageView listBtn;

    private LinearLayout uploadingButtonGroup;
    private ImageView reuploadBtn;
    private ImageView cancelUploadBtn;

    private ProgressBar uploadProgressBar;
    private TextView statusTitle;

    private ImageView subStatusStarred;
    private ImageView subStatusLink;
    private ImageView subStatusOffline;
    private ImageView subStatusVersion;
    private ImageView subStatusVirus;
    private ImageView subStatusSensitive;

    /**
     * Id of the entry bound last, written at the start of display. Icon tags, thumbnail URLs and
     * the offline cancel callback read it, so it must be set before displayIcon runs.
     */
    private String fid;
    /**
     * Fixed by initView; displaySelectMode uses it to choose between the checkbox and the menu
     * button.
     */
    private boolean selectMode = false;

    FsInfoRecyclerViewListHolder(FsInfoRecyclerViewHolder holder) {
        viewHolder = holder;
    }

    /**
     * Must run before display, because every view field stays null until this lookup. findViewById
     * returns null for an id that is not in the given layout.
     */
    void initView(View itemView, boolean selectMode) {
        background = (LinearLayout) itemView.findViewById(R.id.s_browse_item_block);
        pbLoadingMore = (ProgressBar) itemView.findViewById(R.id.pb_loading_more);

        iconGroup = (RelativeLayout) itemView.findViewById(R.id.browse_item_icon_group);
        itemImageView = (ImageView) itemView.findViewById(R.id.iv_item_icon);

        centerLayout = (LinearLayout) itemView.findViewById(R.id.centerLayout);
        title = (TextView) itemView.findViewById(R.id.toptext);
        fileInfoView = (RelativeLayout) itemView.findViewById(R.id.file_detail_layout);
        subTitle = (TextView) itemView.findViewById(R.id.bottom_subtitle);
        modifiedDate = (TextView) itemView.findViewById(R.id.bottom_modifieddate);


        buttonGroup = (RelativeLayout) itemView.findViewById(R.id.browse_item_button_group);
        listBtn = (ImageView) itemView.findViewById(R.id.icon_menu);
        uploadingButtonGroup = (LinearLayout) itemView.findViewById(R.id.uploading_layout);
        reuploadBtn = (ImageView) itemView.findViewById(R.id.icon_re_upload);
        cancelUploadBtn = (ImageView) itemView.findViewById(R.id.icon_upload_cancel);

        uploadProgressBar = (ProgressBar) itemView.findViewById(R.id.upload_progressbar);
        statusTitle = (TextView) itemView.findViewById(R.id.offline_download_status);

        subStatusStarred = (ImageView) itemView.findViewById(R.id.s_browse_item_star_img);
        subStatusLink = (ImageView) itemView.findViewById(R.id.s_browse_item_link_img);
        subStatusOffline = (ImageView) itemView.findViewById(R.id.s_browse_item_offline_img);
        subStatusVersion = (ImageView) itemView.findViewById(R.id.s_browse_item_multiversion_img);
        subStatusVirus = (ImageView) itemView.findViewById(R.id.s_browse_item_virus_img);
        subStatusSensitive = (ImageView) itemView.findViewById(R.id.s_browse_item_privacyrisk_img);

        this.selectMode = selectMode;
    }

    /**
     * Entry point for each bind. mPosition is captured by the menu button listener at bind time
     * and is also the key used to look up the selection state.
     */
    public void display(FsInfoRecyclerViewAdapter adapter, int mPosition, FsInfo fi, ApiConfig apicfg) {
        // Paging placeholders only show the spinner, and the rest of the row is hidden by
        // displayMore.
        if (fi.isEntryTypeSearchMore() || fi.isEntryTypeBrowseMore()) {
            displayMore();
            return;
        }

        // Process entries are left as they are
        if (fi.isEntryTypeProcess()) {
            return;
        }

        // Resets the views that the upload and offline branches change, so a recycled row starts
        // from the normal layout.
        pbLoadingMore.setVisibility(View.GONE);
        uploadingButtonGroup.setVisibility(View.GONE);
        iconGroup.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        buttonGroup.setVisibility(View.VISIBLE);
        listBtn.setVisibility(View.VISIBLE);
        fileInfoView.setVisibility(View.VISIBLE);
        statusTitle.setVisibility(View.GONE);

        // Converts 50dp to pixels with rounding; at density 2.0 this gives (int)(100 + 0.5) = 100
        // px. The reset matters because the failure branches widen the group to 100dp.
        float scale = adapter.ctx.getResources().getDisplayMetrics().density;
        int pixsels = (int) (50 * scale + 0.5f);
        buttonGroup.getLayoutParams().width = pixsels;


        // Must come before displayIcon and the thumbnail calls, which read fid through getFid.
        setFid(fi.id);
        listBtn.setOnClickListener(v -> {
            if (adapter.clickListener != null) {
                adapter.clickListener.onButtonClick(mPosition);
            }
        });

        displayTitle(fi);

        uploadProgressBar.setVisibility(View.GONE);

        //如果是離線檔類
        OfflineItem offlineModel = ASUSWebstorage.offlineItemModelMap.get(fi.id);

        // Queue items skip icon, subtitle and badge drawing; displayUploadStatus owns those views,
        // and only the selection state is applied afterwards.
        if (fi.isUploadQItem == true) {
            displayUploadStatus(adapter, fi, adapter.ctx);
            displaySelectMode(adapter, mPosition, fi);
            return;
        } else {
            // Only an offline entry whose downloadStatus is not 1 checks its download record. A
            // false result means displayOfflineDownload has drawn a waiting, progress or failure
            // row, so normal drawing must not overwrite it.
            if (offlineModel != null && offlineModel.downloadStatus != 1) {
                //下載失敗判斷
                DownloadItem d = ASUSWebstorage.offlineDownloadItems.get(fi.id);
                boolean result = displayOfflineDownload(adapter.ctx, adapter, d);
                if (result == false) {
                    return;
                }
            }
        }
        // Subtitle first, then badges, because displayItemStatus can replace the subtitle text,
        // color and date visibility that displaySub set.
        displayIcon(adapter, fi, apicfg, mPosition);

        displaySub(adapter.ctx, apicfg, fi);
        displayItemStatus(adapter.ctx, apicfg, fi);

        displaySelectMode(adapter, mPosition, fi);
    }

    /**
     * Hides everything but the spinner. The views hidden here are made visible again at the start
     * of the next normal bind.
     */
    private void displayMore() {
        pbLoadingMore.setVisibility(View.VISIBLE);
        iconGroup.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        buttonGroup.setVisibility(View.GONE);
    }

    /**
     * A null display is replaced with "" so Html.fromHtml always gets a string. Share collections
     * show their parsed display text when present. Queue items store their name Base64-encoded,
     * and any decoding failure falls back to the raw text.
     */
    private void displayTitle(FsInfo fi) {
        if (fi.display == null) {
            fi.display = "";
        }

        if (fi.isEntryTypeShareCollection()) {
            ShareCollection sc = new ShareCollection(fi.display);
            if (sc.getDisplay() == null) {
                title.setText(Html.fromHtml(fi.display), TextView.BufferType.SPANNABLE);
            } else {
                title.setText(Html.fromHtml(sc.getDisplay()), TextView.BufferType.SPANNABLE);
            }
        } else if (fi.isUploadQItem) {
            try {
                title.setText(Html.fromHtml(new String(Base64.decode(fi.display))), TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                title.setText(Html.fromHtml(fi.display), TextView.BufferType.SPANNABLE);
            }
        } else {
            title.setText(Html.fromHtml(fi.display), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The image tag caches which entry and position the icon was drawn for. For example, fid "123"
     * at position 4 gives "folder icon1234", and a rebind with the same tag skips reloading.
     * Folders and files use different prefixes, so a row that changes type always reloads its
     * icon.
     */
    private void displayIcon(FsInfoRecyclerViewAdapter adapter, FsInfo fi, ApiConfig apicfg, int mPosition) {
        FsInfo.EntryType mEntryType = null;
        // Share collections are drawn with the folder icon, through the local entry type rather
        // than by changing the entry.
        if (fi.isEntryTypeShareCollection()) {
            mEntryType = FsInfo.EntryType.Folder;
        }

        if (fi.isEntryTypeFolder() || mEntryType == FsInfo.EntryType.Folder) {
            //圖片類, tag不一樣時, 重新更換
            if (itemImageView.getTag() == null || !itemImageView.getTag().equals("folder icon" + getFid() + mPosition)) {
                // The null check short-circuits, so Long.parseLong only runs on a non-null id. The
                // quick-upload folder always gets the plain folder icon, without the special
                // variants below.
                if (fi.id == null || ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long.parseLong(fi.id)) {
                    fi.icon = R.drawable.icon_folder;
                    itemImageView.setImageResource(R.drawable.icon_folder);
                } else {
                    // fi.icon is set to the plain folder resource even when a variant drawable is
                    // shown, so code that reads fi.icon sees one folder value.
                    fi.icon = R.drawable.icon_folder;

                    if(fi.isBulletin) {
                      itemImageView.setImageResource(R.drawable.icon_folder_post);
                    }else if(fi.isCollaborationFolder) {
                        itemImageView.setImageResource(R.drawable.icon_folder_collaboration);
                    }else if(fi.isProjectSpaceFolder && ((BaseDrawerActivity) adapter.ctx).nowBrowseType == -525) {
                        itemImageView.setImageResource(R.drawable.icon_folder_projectspace);
                    }else {
                        itemImageView.setImageResource(R.drawable.icon_folder);
                    }
                }
                itemImageView.setTag("folder icon" + getFid() + mPosition);
            }
        } else if (fi.isEntryTypeFile()) {

            //圖片類, tag不一樣時, 重新更換
            if ( (itemImageView.getTag() == null || !itemImageView.getTag().equals("icon" + getFid() + mPosition))) {
                // The tag is set before the image is loaded, so a later bind for the same entry
                // and position does not start a second Glide request.
                itemImageView.setTag( "icon" + getFid() + mPosition );

                // The image and video file icons are replaced by server thumbnails. Other files
                // show the resource stored in fi.icon.
                if (fi.icon == R.drawable.icon_file_image) {
                    displayPhotoThumbnail(adapter.ctx, apicfg);
                } else if (fi.icon == R.drawable.icon_file_video) {
                    displayVideoThumbnail(adapter.ctx, apicfg);
                } else {
                    if (fi.isEntryTypeShareCollection() || fi.isEntryTypeFolder()) {
                        if (fi.icon == 0) {
                            itemImageView.setImageResource(R.drawable.icon_file);
                        }
                    } else {
                        itemImageView.setImageResource(fi.icon);
                    }
                }
            }
        }
    }

    /**
     * fid must parse as a long or Long.parseLong throws. Glide shows the image icon while loading
     * and on error, caches the result on disk and skips the memory cache. Type 1 selects the video
     * snapshot path in getThumbnailUrl.
     */
    private void displayVideoThumbnail(Context ctx, ApiConfig apicfg) {
        String url = getThumbnailUrl(getApiCfgIfNeed(apicfg), Long.parseLong(getFid()), 1);

        Glide.with(ctx).load(url)
                .error(R.drawable.icon_file_image)
                .fallback(R.drawable.icon_file_image)
                .placeholder(R.drawable.icon_file_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .into(itemImageView);
    }

    /**
     * Same Glide setup as the video thumbnail, but type 0 selects the resized-photo path and the
     * pfd parameter.
     */
    private void displayPhotoThumbnail(Context ctx, ApiConfig apicfg) {
        String url = getThumbnailUrl(getApiCfgIfNeed(apicfg), Long.parseLong(getFid()), 0);

        Glide.with(ctx).load(url)
                .error(R.drawable.icon_file_image)
                .fallback(R.drawable.icon_file_image)
                .placeholder(R.drawable.icon_file_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .into(itemImageView);
    }

    /**
     * The subtitle depends on the activity's nowBrowseType. In -516 it shows whether the
     * contributor is the current user. In -525 a project-space folder shows its size. In -523 it
     * prefers the first content element, then the first rawentryName, then the search highlight
     * name, and otherwise the size. Every other mode shows the size.
     */
    private void displaySub(Context ctx, ApiConfig apiConfig, FsInfo fsInfo) {
        if (((BaseDrawerActivity) ctx).nowBrowseType == -516) {
            if (fsInfo.contributor.equals(apiConfig.userid)) {
                subTitle.setText(getResourceString(R.string.collaboration_initiated_by_me));
            } else {
                subTitle.setText(getResourceString(R.string.collaboration_participated_in_others));
            }
        } else if (((BaseDrawerActivity) ctx).nowBrowseType == -525 && fsInfo.isProjectSpaceFolder == true) {
            subTitle.setText(getFriendlyFileSize(fsInfo.fsize));
        } else if (((BaseDrawerActivity) ctx).nowBrowseType == -523) {
            if (fsInfo.content != null) {
                subTitle.setText(Html.fromHtml(fsInfo.content.get(0)), TextView.BufferType.SPANNABLE);
            } else if (fsInfo.rawentryName != null) {
                subTitle.setText(Html.fromHtml(fsInfo.rawentryName.get(0)), TextView.BufferType.SPANNABLE);
            } else if (fsInfo.searchHightLightName != null) {
                subTitle.setText(Html.fromHtml(fsInfo.searchHightLightName), TextView.BufferType.SPANNABLE);
            } else {
                subTitle.setText(getFriendlyFileSize(fsInfo.fsize));
            }
        } else {
            subTitle.setText(getFriendlyFileSize(fsInfo.fsize));
        }
        subTitle.setVisibility(View.VISIBLE);

        // The modified date is cleared and hidden for browse types -516 and -523 and shown for the
        // rest. displayItemStatus may change its visibility again.
        if (((BaseDrawerActivity) ctx).nowBrowseType == -516 ||
                ((BaseDrawerActivity) ctx).nowBrowseType == -523) {
            modifiedDate.setText("");
            modifiedDate.setVisibility(View.GONE);
        } else {
            modifiedDate.setText(getModifiedDateOfFile(fsInfo));
            modifiedDate.setVisibility(View.VISIBLE);
        }
    }

    private void displayItemStatus(Context ctx, ApiConfig apiConfig, FsInfo fsInfo) {
        // The link badge shows when the entry is group-aware (value 1) or public (string "1").
        // Project-space folders in browse type -525 then hide it whatever these flags say.
        if (fsInfo.isgroupaware == 1 || fsInfo.ispublic.equals("1")) {
            subStatusLink.setVisibility(View.VISIBLE);
        } else {
            subStatusLink.setVisibility(View.GONE);
        }

        if (((BaseDrawerActivity)ctx).nowBrowseType == -525 &&
                fsInfo.isProjectSpaceFolder == true) {
            subStatusLink.setVisibility(View.GONE);
        }

        if (subStatusStarred != null) {
            if (fsInfo.isStarred == true) {
                subStatusStarred.setVisibility(View.VISIBLE);
            } else {
                subStatusStarred.setVisibility(View.GONE);
            }
        }

        OfflineItem offlineModel = ASUSWebstorage.offlineItemModelMap.get(fsInfo.id);
        // The offline badge needs offline preview enabled in the config (value 1) and a tracked
        // item with downloadStatus 1. It uses INVISIBLE rather than GONE, so it keeps its layout
        // space when hidden.
        if (apiConfig.offlinePreview == 1 && offlineModel != null && offlineModel.downloadStatus == 1) {
                subStatusOffline.setVisibility(View.VISIBLE);
        } else {
            subStatusOffline.setVisibility(View.INVISIBLE);
        }

        // When the link, star and offline badges are all visible, the version badge stays hidden.
        // Otherwise it shows for versions above 1, except in browse types -518, -523 and -516. For
        // example, version "3" with no star shows it in any other mode. The version must parse as
        // an int.
        if (subStatusVersion != null) {
            if (subStatusLink.getVisibility() == View.VISIBLE &&
                    subStatusStarred.getVisibility() == View.VISIBLE &&
                    subStatusOffline.getVisibility() == View.VISIBLE) {
                subStatusVersion.setVisibility(View.GONE);
            } else {
                if (Integer.parseInt(fsInfo.version) > 1) {
                    if (((BaseDrawerActivity) ctx).nowBrowseType == -518 ||
                            ((BaseDrawerActivity) ctx).nowBrowseType == -523 ||
                            ((BaseDrawerActivity) ctx).nowBrowseType == -516) {
                        subStatusVersion.setVisibility(View.GONE);
                    } else {
                        subStatusVersion.setVisibility(View.VISIBLE);
                    }
                } else {
                    subStatusVersion.setVisibility(View.GONE);
                }
            }
        }

        // Infected files replace the subtitle with the virus message in bold virus color, hide the
        // date and hide the other badges. This overrides what displaySub and the badge checks
        // above set.
        if (fsInfo.isinfected == true) {
            subStatusVirus.setVisibility(View.VISIBLE);
            String status = getResourceString(R.string.msg_file_contain_virus);

            subTitle.setText(status);
            modifiedDate.setVisibility(View.GONE);
            subTitle.setTextColor(ContextCompat.getColor(ctx, R.color.list_item_text_color_virus));
            subTitle.setTypeface(Typeface.DEFAULT_BOLD);

            subStatusStarred.setVisibility(View.GONE);
            subStatusLink.setVisibility(View.GONE);
            subStatusOffline.setVisibility(View.INVISIBLE);
            subStatusVersion.setVisibility(View.GONE);

        } else {
            // The color and typeface are reset here because a recycled row may still carry the
            // bold colored styling from an infected or sensitive entry.
            subStatusVirus.setVisibility(View.GONE);
            modifiedDate.setVisibility(View.VISIBLE);
            subTitle.setTextColor(ContextCompat.getColor(ctx, R.color.list_item_text_color_sub));
            subTitle.setTypeface(Typeface.DEFAULT);

            // The sensitive-data alarm applies only when the config enables it (value 1). A
            // confirmed risk shows the stronger message, and a mere suspect shows the doubt
            // message.
            if ((fsInfo.isprivacysuspect == true || fsInfo.isprivacyrisk == true) &&
                    apiConfig.enablePrivacyRiskAlarm == 1) {
                if (subStatusSensitive != null) {
                    subStatusSensitive.setVisibility(View.VISIBLE);
                }

                String status = "";
                if (fsInfo.isprivacyrisk == true) {
                    status += getResourceString(R.string.msg_file_contain_sensitive);
                } else {
                    status += getResourceString(R.string.omniprotect_a_doubtsdata);
                }

                subTitle.setText(status);
                modifiedDate.setVisibility(View.GONE);
                subTitle.setTextColor(ContextCompat.getColor(ctx, R.color.list_item_text_color_sensitive));
                subTitle.setTypeface(Typeface.DEFAULT_BOLD);

                subStatusStarred.setVisibility(View.GONE);
                subStatusLink.setVisibility(View.GONE);
                subStatusOffline.setVisibility(View.INVISIBLE);
                subStatusVersion.setVisibility(View.GONE);
            } else {
                // Unlike the branch above, this line has no null check on subStatusSensitive.
                subStatusSensitive.setVisibility(View.GONE);
                modifiedDate.setVisibility(View.VISIBLE);
                subTitle.setTextColor(ContextCompat.getColor(ctx, R.color.list_item_text_color_sub));
                subTitle.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Selection is keyed by adapter position. The row counts as selected when the adapter's
     * selected-items collection has a non-null entry for mPosition. In selection mode the menu
     * button becomes a checked or unchecked box and the row background is tinted.
     */
    private void displaySelectMode(FsInfoRecyclerViewAdapter adapter, int mPosition, FsInfo fsInfo) {
        if (selectMode) {
            // Queue rows cannot be selected, so their buttons are hidden. "#00FFFFFF" has zero
            // alpha, which clears the tint a recycled row may carry.
            if (fsInfo.isUploadQItem == true) {
                reuploadBtn.setVisibility(View.GONE);
                cancelUploadBtn.setVisibility(View.GONE);
                listBtn.setVisibility(View.GONE);

                background.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            } else {
                fileInfoView.setVisibility(View.VISIBLE);
                subTitle.setVisibility(View.VISIBLE);
                listBtn.setVisibility(View.VISIBLE);

                if (adapter.getSelectItems() != null && adapter.getSelectItems().get(mPosition) != null) {
                    background.setBackgroundColor(Color.parseColor("#4DBCD5FF"));
                    listBtn.setImageResource(R.drawable.icon_choose_checked);
                } else {
                    background.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    listBtn.setImageResource(R.drawable.icon_choose_notchecked);
                }
            }
        } else {
            // Outside selection mode, queue rows hide the menu button. Other rows show the
            // information icon for project-space folders in browse type -525 and the more icon for
            // everything else.
            if (fsInfo.isUploadQItem == true) {
                listBtn.setVisibility(View.GONE);
            } else {
                fileInfoView.setVisibility(View.VISIBLE);
                subTitle.setVisibility(View.VISIBLE);
                listBtn.setVisibility(View.VISIBLE);

                if (((BaseDrawerActivity)adapter.ctx).nowBrowseType == -525 &&
                        fsInfo.isProjectSpaceFolder == true) {
                    listBtn.setImageResource(R.drawable.icon_information);
                } else {
                    listBtn.setImageResource(R.drawable.icon_more);
                }
            }
        }
    }

    /**
     * Starts from an uploading layout: progress bar and upload group shown, both buttons hidden,
     * file details, badges and date hidden, and a black file icon. The branches below then refine
     * it. The id must parse as a long.
     */
    private void displayUploadStatus(FsInfoRecyclerViewAdapter adapter, FsInfo fi, Context context) {
        uploadProgressBar.setVisibility(View.VISIBLE);
        uploadProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.item_grid_upload_progressbar));
        uploadingButtonGroup.setVisibility(View.VISIBLE);
        reuploadBtn.setVisibility(View.GONE);
        cancelUploadBtn.setVisibility(View.GONE);


        buttonGroup.setVisibility(View.VISIBLE);
        listBtn.setVisibility(View.GONE);
        fileInfoView.setVisibility(View.GONE);

        subStatusStarred.setVisibility(View.GONE);
        subStatusLink.setVisibility(View.GONE);
        subStatusVersion.setVisibility(View.GONE);
        subStatusVirus.setVisibility(View.GONE);
        subStatusSensitive.setVisibility(View.GONE);

        modifiedDate.setVisibility(View.GONE);

        fi.icon = R.drawable.icon_file_black;
        itemImageView.setImageResource(R.drawable.icon_file_black);

        // A positive id means the entry is not a queue index, so the progress bar and buttons are
        // hidden and nothing else is drawn.
        if (Long.parseLong(fi.id) > 0) {
            uploadProgressBar.setVisibility(View.GONE);
            buttonGroup.setVisibility(View.GONE);

        } else {

            // Queue items carry the negated queue index as their id
            long itemIdx = Long.parseLong(fi.id) * -1;

            // For example, id "-7" gives itemIdx 7. If the queue has no record for it, the row
            // keeps the default uploading layout set above.
            UploadItem item = UploadQueueHelper.getUploadQueueItem(context, itemIdx);

            if (item == null) {
                return;
            }

            // The item currently held by the uploader gets a pause button wired to
            // onUploadStopClick. Its progress is shown when percent is above 0. With no progress
            // and status -1 it shows the add-file icon and a waiting label instead.
            if ((AWSUploader.getUploadingItem() != null && AWSUploader.getUploadingItem().idx == itemIdx)) {
                uploadProgressBar.setVisibility(View.VISIBLE);

                if (AWSUploader.getUploadingItem().percent > 0) {
                    uploadProgressBar.setProgress(AWSUploader.getUploadingItem().percent);
                } else if (item.status == -1) {
                    fi.icon = R.drawable.icon_add_file;
                    itemImageView.setImageResource(R.drawable.icon_add_file);

                    //等待中, pb不顯示
                    uploadProgressBar.setProgress(0);
                    uploadProgressBar.setVisibility(View.GONE);

                    fileInfoView.setVisibility(View.VISIBLE);
                    subTitle.setText(context.getString(R.string.dialog_waiting));
                    modifiedDate.setVisibility(View.GONE);
                }

                //UploadItem_START狀態, 圖片換成 暫停 符號
                cancelUploadBtn.setVisibility(View.VISIBLE);
                cancelUploadBtn.setImageResource(R.drawable.icon_upload_pause);
                cancelUploadBtn.setOnClickListener(v -> {
                    if (adapter.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        adapter.clickListener.onUploadStopClick(viewHolder.getAdapterPosition());
                    }
                });

            } else {
                //此項目等待中, 所以進度條為0
                if (item.status == -1) {
                    uploadProgressBar.setProgress(0);
                    cancelUploadBtn.setVisibility(View.VISIBLE);
                    cancelUploadBtn.setImageResource(R.drawable.icon_close);

                    cancelUploadBtn.setOnClickListener(v -> {
                        if (adapter.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            adapter.clickListener.onUploadCancelClick(viewHolder.getAdapterPosition());
                        }
                    });
                }
            }

            // Resets the button area to 50dp before the status checks. The failure and stopped
            // branches widen it to 100dp so both buttons fit.
            float scale = context.getResources().getDisplayMetrics().density;
            int pixsels = (int) (50 * scale + 0.5f);
            buttonGroup.getLayoutParams().width = pixsels;


            // A non-zero uploadFileId means the upload produced a file, so the progress bar and
            // buttons are hidden. These later blocks run after the ones above and override them.
            if (item.uploadFileId > 0) {
                uploadProgressBar.setVisibility(View.GONE);
                buttonGroup.setVisibility(View.GONE);
            } else {
                // Any positive status is a failure. Restore and close buttons are wired to
                // onUploadReloadClick and onUploadCancelClick, and the subtitle shows a message
                // picked by status code. Codes 224, 245, 550 and 551 have their own strings, 552
                // and 553 share one, and the rest show the generic upload-failure title.
                if (item.status > 0) {
                    uploadProgressBar.setVisibility(View.GONE);

                    scale = context.getResources().getDisplayMetrics().density;
                    pixsels = (int) (100 * scale + 0.5f);
                    buttonGroup.getLayoutParams().width = pixsels;

                    reuploadBtn.setVisibility(View.VISIBLE);

                    reuploadBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upload_restore));
                    reuploadBtn.setOnClickListener(v -> {
                        if (adapter.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            adapter.clickListener.onUploadReloadClick(viewHolder.getAdapterPosition());
                        }
                    });

                    cancelUploadBtn.setVisibility(View.VISIBLE);
                    cancelUploadBtn.setImageResource(R.drawable.icon_close);

                    cancelUploadBtn.setOnClickListener(v -> {
                        if (adapter.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            adapter.clickListener.onUploadCancelClick(viewHolder.getAdapterPosition());
                        }
                    });

                    fileInfoView.setVisibility(View.VISIBLE);

                    if (item.status == 224) {
                        subTitle.setText(context.getString(R.string.cloud_status_224));
                        subTitle.setSelected(true);
                    } else if (item.status == 245) {
                        subTitle.setText(context.getString(R.string.add_office_document_message));
                        subTitle.setSelected(true);
                    } else if (item.status == 550) {
                        subTitle.setText(context.getString(R.string.virus_cannot_upload));
                        subTitle.setSelected(true);
                    } else if (item.status == 551) {
                        subTitle.setText(context.getString(R.string.risk_cannot_upload));
                        subTitle.setSelected(true);
                    } else if (item.status == 552 || item.status == 553) {
                        subTitle.setText(context.getString(R.string.dlp_module_unknow_error_message));
                        subTitle.setSelected(true);
                    } else {
                        subTitle.setText(R.string.dialog_upload_fail_title);
                    }

                    modifiedDate.setVisibility(View.GONE);

                    itemImageView.setImageResource(R.drawable.icon_file_failed);
                } else if (item.status == -2) {
                    uploadProgressBar.setProgress(0);
                    uploadProgressBar.setVisibility(View.GONE);

                    fileInfoView.setVisibility(View.VISIBLE);
                    subTitle.setText(context.getString(R.string.queue_stop));
                    modifiedDate.setVisibility(View.GONE);

                    scale = context.getResources().getDisplayMetrics().density;
                    pixsels = (int) (100 * scale + 0.5f);
                    buttonGroup.getLayoutParams().width = pixsels;


                    reuploadBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upload_restore));
                    reuploadBtn.setVisibility(View.VISIBLE);
                    reuploadBtn.setOnClickListener(v -> {
                        if (adapter.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            adapter.clickListener.onUploadRestartClick(viewHolder.getAdapterPosition());
                        }
                    });

                    cancelUploadBtn.setVisibility(View.VISIBLE);
                    cancelUploadBtn.setImageResource(R.drawable.icon_close);

                    cancelUploadBtn.setOnClickListener(v -> {
                        if (adapter.clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            adapter.clickListener.onUploadCancelClick(viewHolder.getAdapterPosition());
                        }
                    });
                } else if (item.status == 0) {
                    uploadingButtonGroup.setVisibility(View.GONE);
                    buttonGroup.setVisibility(View.GONE);
                }
            }
        }
    }

    //return 代表繼續執行下一步
    private boolean displayOfflineDownload(Context context, FsInfoRecyclerViewAdapter adapter, DownloadItem d) {
        // A finished download (status 0), or a failed one outside the offline list, lets the
        // caller go on and draw the normal row. Every other case returns false and this method
        // owns the row's look.
        if (d != null && d.status == 0) {
            return true;
        }

        //執行中, 或出錯
        buttonGroup.setVisibility(View.VISIBLE);
        uploadingButtonGroup.setVisibility(View.VISIBLE);

        cancelUploadBtn.setVisibility(View.GONE);
        cancelUploadBtn.setImageResource(R.drawable.icon_close);
        cancelUploadBtn.setOnClickListener(v -> {
            if (adapter.clickListener != null) {
                adapter.clickListener.onOfflineDownloadCancelClick(String.valueOf(fid));
            }
        });

        reuploadBtn.setVisibility(View.GONE);
        reuploadBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upload_restore));
        reuploadBtn.setOnClickListener(v -> {
            if (adapter.clickListener != null) {
                adapter.clickListener.onOfflineDownloadRefreshClick(String.valueOf(d.fileid));
            }
        });

        // Base width for the single-button states. The failure branch widens it to 100dp for two
        // buttons.
        float scale = context.getResources().getDisplayMetrics().density;
        int pixsels = (int) (50 * scale + 0.5f);
        buttonGroup.getLayoutParams().width = pixsels;

        // A missing record, or status -1 with zero percent, is drawn as waiting. Clearing the icon
        // tag makes displayIcon reload the real icon after the download finishes, since a null tag
        // never matches.
        if (d == null || (d.status == -1 && d.percent == 0)) { //等待中 percent 為 0
            fileInfoView.setVisibility(View.GONE);
            reuploadBtn.setVisibility(View.GONE);
            cancelUploadBtn.setVisibility(View.VISIBLE);
            listBtn.setVisibility(View.GONE);
            statusTitle.setVisibility(View.VISIBLE);
            statusTitle.setText(context.getString(R.string.brireria_offline_waiting));
            itemImageView.setImageResource(R.drawable.icon_file_black);
            itemImageView.setTag(null);
        } else if (d.status == -1 && d.percent > 0) { //下載中, percent 大於 0
            statusTitle.setVisibility(View.GONE);
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.item_grid_upload_progressbar));

            cancelUploadBtn.setVisibility(View.GONE);
            reuploadBtn.setVisibility(View.GONE);
            listBtn.setVisibility(View.GONE);

            fileInfoView.setVisibility(View.GONE);

            itemImageView.setImageResource(R.drawable.icon_file_black);
            itemImageView.setTag(null);

            uploadProgressBar.setVisibility(View.VISIBLE);
            if (d.percent >= 0) {
                uploadProgressBar.setProgress(d.percent);
            }
        } else if (((BaseDrawerActivity)adapter.ctx).nowBrowseType == -526 && d.status != DownloadModel.DownloadStatus.Success.getInt()) {
            scale = context.getResources().getDisplayMetrics().density;
            pixsels = (int) (100 * scale + 0.5f);
            buttonGroup.getLayoutParams().width = pixsels;

            cancelUploadBtn.setVisibility(View.VISIBLE);
            reuploadBtn.setVisibility(View.VISIBLE);
            fileInfoView.setVisibility(View.GONE);
            statusTitle.setVisibility(View.VISIBLE);
            listBtn.setVisibility(View.GONE);

            itemImageView.setImageResource(R.drawable.icon_file_failed);
            itemImageView.setTag(null);

            if (d.status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                statusTitle.setText(context.getString(R.string.cloud_status_224));
            } else if (d.status == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                statusTitle.setText(context.getString(R.string.dialog_download_failed));
            } else {
                statusTitle.setText(context.getString(R.string.dialog_download_failed));
            }
        } else {
            uploadingButtonGroup.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Returns easy to read file size.
     *
     * @param size the size to be converted
     */
    private String getFriendlyFileSize(long size) {
        // Trims the formatted size, so any padding from the conversion utility does not affect the
        // subtitle layout.
        return UnitConversionUtil.getFileSizeFormatFunction(size).trim();
    }

    /**
     * Dates in the future give "". Past dates are bucketed by age: a few seconds or a few minutes
     * ago, a time of day for today, "yesterday", "N days ago" inside the DAYS_OF_AGO window, and
     * otherwise a month and day, with the year added for other years. The DateUtility checks
     * decide where each bucket ends.
     */
    private String getFriendlyDate(long dateInMs) {
        Date date = new Date(dateInMs);
        Date today = new Date();
        long todayTime = today.getTime();
        if (dateInMs > todayTime)
            return "";

        long different = todayTime - dateInMs;

        // Whether dateMs time is counted as a few seconds ago
        if (DateUtility.isAFewSecondsAgo(different)) {
            return getResourceString(R.string.date_a_few_seconds);
        }
        // Whether dateMs time is counted as a few minutes ago
        else if (DateUtility.isAFewMinutesAgo(different)) {
            return getResourceString(R.string.date_a_few_minutes);
        }
        // Whether date is on today
        else {
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTime(date);

            // Whether dateTime is in the same day as today
            if (DateUtility.isSameDay(dateTime)) {
                return showTime(dateTime);
            }
            // Whether date is yesterday
            else if (DateUtility.isYesterday(dateTime)) {
                return getResourceString(R.string.date_yesterday);
            }
            // Whether dateTime is within the last few days
            else if (DateUtility.isAfewDaysAgo(dateTime, DAYS_OF_AGO)) {
                long numberOfDays = DateUtility.getNumberOfDays(date, today);
                // The day count from DateUtility.getNumberOfDays fills the resource's format
                // placeholder as a decimal string.
                return String.format(getResourceString(R.string.date_days_ago), Long.toString(numberOfDays));
            }
            // The other cases
            else {
                return showMonthDayAndYear(dateTime);
            }
        }
    }

    /**
     * Calendar months are 0-based, so one is added. Hour and minute are zero-padded, but month and
     * day are not. For example, March 5 at 9:07 gives "3/5 09:07".
     */
    private String showMonthAndDay(Calendar date) {
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);

        int hour = date.get(Calendar.HOUR_OF_DAY);
        int min = date.get(Calendar.MINUTE);
        String minStr = "" + min;
        String hourStr = "" + hour;

        if (min < 10)
            minStr = "0" + min;

        if (hour < 10)
            hourStr = "0" + hour;

        return Integer.toString(month) + "/" + Integer.toString(day) + " " + hourStr + ":" + minStr;
    }

    /**
     * Takes Calendar's 0-based month constants and returns the localized short month names. Any
     * other index throws RuntimeException.
     */
    private String getMonth(int index) {
        switch (index) {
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
            default:
                throw new RuntimeException();
        }
    }

    /**
     * For the current year only month, day and time are shown. For other years the year is
     * prefixed, so year Y, March 5 at 9:07 gives "Y/3/5 09:07".
     */
    private String showMonthDayAndYear(Calendar dateTime) {
        Calendar todayTime = Calendar.getInstance();
        int todayYear = todayTime.get(Calendar.YEAR);
        int year = dateTime.get(Calendar.YEAR);

        if (todayYear == year)
            return showMonthAndDay(dateTime);

        String yearStr = Integer.toString(year);
        String timeStr = "";

        // For ja_JP the calendar month is kept as is before formatting; showMonthAndDay makes it
        // 1-based.
        if (useStandardDateCountries()) {
            int month = dateTime.get(Calendar.MONTH);
            dateTime.set(Calendar.MONTH, month);
        }
        timeStr = showMonthAndDay(dateTime);

        return yearStr + "/" + timeStr;
    }

    /**
     * Return the countries where the standard date by default.
     * <p>
     *
     * @return boolean
     */
    private boolean useStandardDateCountries() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (("ja".equals(lang)) && ("JP".equals(country))) {
            return true;
        }

        return false;
    }

    /**
     * Uses the application context rather than the row's context, so strings come from the
     * app-wide resources.
     */
    private String getResourceString(int resourceId) {
        return ASUSWebstorage.applicationContext.getString(resourceId);
    }

    /**
     * Picks the AM or PM format resource and fills it with the hour and a zero-padded minute. The
     * hour comes from HOUR_OF_DAY (0 to 23) in the four 24-hour locales and from HOUR (0 to 11)
     * elsewhere. For example, 14:05 in en_US gives the PM format with "2" and "05".
     */
    private String showTime(Calendar time) {
        boolean am = (time.get(Calendar.AM_PM) == Calendar.AM);

        String timeStr = String.format(am ? getResourceString(R.string.date_time_am_hour_min)
                : getResourceString(R.string.date_time_pm_hour_min), use24HoursCountries() ? Integer.toString(time
                .get(Calendar.HOUR_OF_DAY)) : Integer.toString(time.get(Calendar.HOUR)),
                ((time.get(Calendar.MINUTE) >= 10) ? Integer.toString(time.get(Calendar.MINUTE)) : ("0" + time
                        .get(Calendar.MINUTE))));

        return timeStr;
    }

    /**
     * Return the countries where use 24 hours by default.
     *
     * @return boolean
     */
    private boolean use24HoursCountries() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (("de".equals(lang)) && ("DE".equals(country)) || ("fr".equals(lang)) && ("FR".equals(country))
                || ("pt".equals(lang)) && ("PT".equals(country)) || ("ru".equals(lang)) && ("RU".equals(country))) {
            return true;
        }

        return false;
    }

    /**
     * Uses the first non-blank of last-write, creation and last-access time. Each is read as epoch
     * seconds and multiplied by 1000 for getFriendlyDate, so "60" becomes 60000 ms. A missing
     * attribute, a zero or negative value, or a parse error all give a single space.
     */
    private String getModifiedDateOfFile(FsInfo fi) {
        if (fi.isNullAttribute()) {
            return " ";
        }

        Attribute att = fi.attribute;
        try {
            long sec = 0;
            if (att.getLastwritetime() != null && att.getLastwritetime().trim()
                    .length() > 0) {
                sec = Long.parseLong(att.getLastwritetime());
            } else if (att.getCreationtime() != null && att.getCreationtime().trim().length() > 0) {
                sec = Long.parseLong(att.getCreationtime());
            } else if (att.getLastaccesstime() != null && att.getLastaccesstime().trim()
                    .length() > 0) {
                sec = Long.parseLong(att.getLastaccesstime());
            }

            if (sec > 0) {
                return getFriendlyDate(sec * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return " ";
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * When no config or token is given, falls back to the config stored under key "0", so
     * thumbnails can still be requested.
     */
    private ApiConfig getApiCfgIfNeed(ApiConfig apiConfig) {
        if (apiConfig == null || apiConfig.getToken() == null) {
            apiConfig = ASUSWebstorage.getApiCfg("0");
        }
        return apiConfig;
    }

    //itemType 0: photo, 1:video
    private String getThumbnailUrl(ApiConfig cfg, long fid, int itemType) {
        // Builds an https URL from the web relay host, a path picked by itemType, the token, a
        // Base64 parameter string and a ".jpg?dis=" query carrying the cookie sid. A null config
        // gives an empty string, and an itemType other than 0 or 1 gets no path or parameter
        // segment.
        StringBuilder sb = new StringBuilder();

        try {
            if (cfg != null) {
                sb.append("https://");
                sb.append(cfg.getWebRelay());
                if (itemType == 0) {
                    sb.append("/webrelay/getresizedphoto/");
                } else if (itemType == 1) {
                    sb.append("/webrelay/getvideosnapshot/");
                }

                sb.append(cfg.getToken());

                String custom = "";
                sb.append("/");
                // Photos take the id from the fid argument and videos from the fid field. Both
                // callers pass the parsed fid field, so the two values match.
                if (itemType == 0) { //photo
                    custom = "pfd=" + fid + ",st=1,pv=1";
                    sb.append(URLDecoder.decode(Base64.encodeToBase64String(custom), "UTF-8"));
                } else if (itemType == 1) { //video
                    custom = "fi=" + getFid() + ",pv=1";
                    sb.append(URLDecoder.decode(Base64.encodeToBase64String(custom), "UTF-8"));
                }

                sb.append(".jpg?dis=");
                sb.append(ApiCookies.sid);
                sb.append("&ecd=1");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
