/*
 * Lists the entries of a cloud folder in a ListView and handles what the user does with them:
 * per-row quick menus, a batch selection mode, and batch move, copy and download. A row tap goes
 * through quickMenu. In select mode it toggles the row in the adapter's index-keyed map hm;
 * otherwise it opens a context menu or a queue screen. The batch buttons then read hm and pass the
 * chosen ids by Intent extras to SelectMoveToActivity, SelectCopyFolderActivity or FolderActivity.
 * displayList refreshes on-screen row icons, and scrollAction lets pull-to-refresh act only at the
 * list's top.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.AWSToast;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.model.DownloadModel.DownloadStatus;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditBrowseActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;

/**
 * Browsing screen that is also its own context-menu listener and search target; the collaboration
 * edit screens tested in copyFile must be subclasses of it for those instanceof checks to compile.
 */
public class BrowseActivity extends AWSBaseSherlockActivity implements
        AWSBaseContextMenuListener, ISearch {
    /**
     * Describes what is being browsed: its browse type and backup flag decide FAB visibility, and
     * copyFile reads its collaboration owner id and group-aware flag.
     */
    public BrowseToObject bto;
    protected ListView listView;
    protected FloatingActionButton fab;
    /**
     * Set back to zero by copyAll whenever at least one copy warning dialog is about to be shown.
     */
    private int copyEXCount;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Compared against -511 and -513 in setFabVisibility, where either value shows the FAB.
     */
    private int nowBrowseType;

    /**
     * Enables swipe-to-refresh only while the list is scrolled fully to its top, so a downward
     * pull in mid-list scrolls instead of refreshing. mSwipeRefreshLayout must already be set;
     * listView may be null. The second setEnabled call decides the final state, from the
     * firstVisibleItem argument and the first child's top offset.
     */
    private void scrollAction(int firstVisibleItem) 
    {
        boolean enable = false;
        if(listView != null && listView.getChildCount() > 0)
        {
            // check if the first item of the list is visible
            boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout
            enable = firstItemVisible && topOfFirstItemVisible;
        }


        mSwipeRefreshLayout.setEnabled(enable);

        // An empty or missing list counts as a top offset of 0. Example: firstVisibleItem 0 with
        // the first child's top at -12, partly scrolled off, gives false; a top of 0 gives true.
        int topRowVerticalPosition =
                (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
        mSwipeRefreshLayout.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0));
    }

    /**
     * VISIBLE shows the select-option bar and hides the FAB while selecting; any other value hides
     * the bar and lets setFabVisibility restore the FAB according to the browse type.
     */
    private void setSelectionModeVisibility(int visibility) {
        if(visibility == View.VISIBLE)
        {
            findViewById(R.id.selectmodeoption).setVisibility(View.VISIBLE);
            if(fab!=null) {

                fab.setVisibility(View.GONE);

            }
        }
        else
        {
            findViewById(R.id.selectmodeoption).setVisibility(View.GONE);
            setFabVisibility();
           
        }
    }

    /**
     * Hides the FAB for recent-changes or backup browsing. Otherwise it shows the FAB for plain
     * Browse, or when nowBrowseType is -511 or -513, and leaves it as it is in every other case.
     */
    private void setFabVisibility(){
        if(fab!=null) {

            if(bto!=null&&(bto.getBrowseType()== BrowseToObject.BrowseType.RecentChanges||bto.isBackup())){


                fab.setVisibility(View.GONE);


            }else if(bto!=null&&bto.getBrowseType()== BrowseToObject.BrowseType.Browse||nowBrowseType == -511 || nowBrowseType == -513){
             
                    fab.setVisibility(View.VISIBLE);

            }



        }
    }
    /**
     * Hands this activity to the static reconnect helper and does nothing else.
     */
    private void homeCloudReconnect() {

        HomeCloudUtil.homeCloudReconenct(this);
    }

    /**
     * Updates the icons of the rows now on screen without rebuilding the adapter. Child i maps to
     * list position first + i, so with first 20 and 6 children it visits entries 20 to 25. Rows
     * without a BrowserViewHolder tag, or past the end of ba.list, are skipped.
     */
    private void displayList(AbsListView view) {
        int first = view.getFirstVisiblePosition();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View convertView = view.getChildAt(i);
            if (convertView.getTag() != null) {
                if (convertView.getTag() instanceof BrowserViewHolder) {
                    BrowserViewHolder holder = (BrowserViewHolder) convertView
                            .getTag();
                    ImageView iv = (ImageView) convertView
                            .findViewById(R.id.iconid);
                    ImageView star = (ImageView) convertView
                            .findViewById(R.id.iconstar);
                    if (ba == null || ba.list == null) {
                        continue;
                    }
                    if (first + i >= ba.list.size()) {
                        continue;
                    }
                    FsInfo fi = ba.list.get(first + i);
                    try {
                        // Pending upload rows look up their queue record by the negated id, so an
                        // id of -7 looks up 7. Status 0 maps to ok, positive to error and -2 to
                        // stopped; other negative statuses keep the icon. Rows already showing ok
                        // are not queried again, and any exception leaves the icon unchanged.
                        if (fi.isUploadQItem
                                && fi.icon != R.drawable.ic_icon_list_upload_ok) {
                            UploadItem ui = UploadQueueHelper
                                    .getUploadQueueItem(this,
                                            -1 * Long.valueOf(fi.id));

                            if (ui != null) {
                                if (ui.status == 0) {
                                    fi.icon = R.drawable.ic_icon_list_upload_ok;
                                } else if (ui.status > 0) {
                                    fi.icon = R.drawable.ic_icon_list_upload_err;
                                } else if (ui.status == -2) {
                                    fi.icon = R.drawable.ic_icon_list_upload_stop;
                                }
                            }
                            holder.icon.setImageResource(fi.icon);
                        }
                    } catch (Exception e) {
                    }
                    // Photo rows fetch a thumbnail URL for the holder's file id and load it
                    // through ImageLoader. A non-numeric id or any other failure is swallowed and
                    // leaves the current image.
                    if (fi.icon == R.drawable.icon_list_photo) {
                        try {
                            String url = ba.getThumbnailUrl(apicfg,
                                    Long.valueOf(holder.getFid()), 1);
                            holder.icon.setTag("icon" + holder.getFid());
                            ImageLoader.getInstance().displayImage(url, holder.icon);
                        } catch (Exception e) {
                        }

                    } else if (fi.icon == R.drawable.icon_list_video) {
                        try {
                            // The video snapshot URL is built from the web relay host, the token,
                            // the URL-decoded Base64 of the fid string and the session id from
                            // ApiCookies as a query parameter; failures are swallowed.
                            String byteName = URLDecoder
                                    .decode(Base64
                                            .encodeToBase64String("fi="
                                                    + holder.getFid()
                                                    + ",pv=1"));
                            String url = "https://" + apicfg.getWebRelay()
                                    + "/webrelay/getvideosnapshot/"
                                    + apicfg.getToken() + "/" + byteName
                                    + ".jpg?dis=" + ApiCookies.sid
                                    + "&ecd=1";
                            holder.icon.setTag("icon" + holder.getFid());
                            ImageLoader.getInstance().displayImage(url, holder.icon);
                        } catch (Exception e) {
                        }
                    } else {
                        // Other rows show their own icon, except share collections, which take the
                        // folder icon.
                        if (fi != null && holder.icon != null) {
                            if (fi.entryType == EntryType.ShareCollection) {
                                holder.icon
                                        .setImageResource(R.drawable.icon_list_folder);
                            } else {
                                holder.icon.setImageResource(fi.icon);
                            }
                        }
                    }
                    // Folders are set to the folder icon last, overriding whatever any branch
                    // above chose.
                    if (fi.entryType == EntryType.Folder) {
                        holder.icon.setImageResource(R.drawable.icon_list_folder);
                    }
                }

            }
        }

    }

    /**
     * Toggles a file or folder row in the map hm keyed by list index: the first call adds the
     * entry and the next removes it. Other entry types are ignored, and hm is created on first
     * use. After the redraw, enableSelectMode gets true only while hm holds at least one entry, so
     * unchecking the last one passes false.
     */
    private void setChecked(BrowserViewHolder holder) {
        FsInfo fi = ba.list.get(holder.getIndexOfList());
        if (fi.entryType == EntryType.File || fi.entryType == EntryType.Folder) {
            BrowseAdapter adapter = (BrowseAdapter) ba;
            if (adapter.hm == null) {
                adapter.hm = new HashMap<Integer, FsInfo>();
            }
            if (adapter.hm.get(holder.getIndexOfList()) == null) {
                adapter.hm.put(holder.getIndexOfList(), fi);
            } else {
                adapter.hm.remove(holder.getIndexOfList());
            }
        }
        ba.notifyDataSetChanged();
        // findViewById returns null when the layout lacks the select-option view, and then the bar
        // and select-mode state are left alone.
        if (null != findViewById(R.id.selectmodeoption)) {

            setSelectionModeVisibility(View.VISIBLE);
            if (((BrowseAdapter) ba).hm == null
                    || ((BrowseAdapter) ba).hm.size() == 0) {
                enableSelectMode(false);
            } else {
                enableSelectMode(true);
            }
        }
    }

    /**
     * Opens the move-target picker starting at the sync folder root. folderIds is sent as
     * exe_folders and may be null when no folder was selected. resultcode is the request code the
     * result comes back under.
     */
    public void moveToFunction(ArrayList<String> folderIds, int resultcode) {
        Intent it = new Intent();
        it.setClass(this, SelectMoveToActivity.class);
        it.putExtra("windowtitle",
                getString(R.string.window_choose_move_to_location));
        it.putExtra("rulesave", getString(R.string.btn_move));
        it.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
        it.putExtra("currentTargetFolderDisplay",
                getString(R.string.navigate_root_my_syncfolder));
        it.putExtra("exe_folders", folderIds);
        startActivityForResult(it, resultcode);
    }

    /**
     * Collects only the ids of selected folders, so selected files are not passed on. With no
     * folders, moveFolders stays null. hm must be non-null, so setChecked must have run first. The
     * result returns under request code 900.
     */
    public void moveto(View v) {
        ArrayList<String> moveFolders = null;
        for (Object key : ((BrowseAdapter) ba).hm.keySet()) {
            FsInfo fi = ((BrowseAdapter) ba).hm.get(key);
            if (fi.entryType == EntryType.Folder) {
                if (moveFolders == null) {
                    moveFolders = new ArrayList<String>();
                }
                moveFolders.add(fi.id);
            }
        }
        moveToFunction(moveFolders, 900);
    }

    /**
     * Passes every selected entry, files and folders alike, to downloadFiles in the map's
     * iteration order.
     */
    public void downloadAll(View v) {
        ArrayList<FsInfo> selectFi = new ArrayList<FsInfo>();
        for (Object key : ((BrowseAdapter) ba).hm.keySet()) {
            FsInfo fi = ((BrowseAdapter) ba).hm.get(key);
            selectFi.add(fi);
        }
        
        downloadFiles(selectFi);
    }

    /**
     * Copies only when the selection has no folder and no infected entry. Otherwise it shows one
     * warning per problem kind, at most two dialogs, and copies nothing.
     */
    public void copyAll(View v) {
        ArrayList<String> fileId = new ArrayList<String>();

        boolean copyFolder = false;
        boolean infectFile = false;

        for (Object key : ((BrowseAdapter) ba).hm.keySet()) {
            FsInfo fi = ((BrowseAdapter) ba).hm.get(key);

            boolean isCanAddFileForCopy = false;

            if (fi.entryType == EntryType.File) {
                isCanAddFileForCopy = true;
            } else if (fi.entryType == FsInfo.EntryType.Folder
                    && !copyFolder) {
                copyFolder = true;
            }

            // An isinfected value of "1" cancels the add even for a file that passed the type
            // check, and raises the infected warning.
            if (fi.isinfected.equals("1")) {
                isCanAddFileForCopy = false;
                infectFile = true;
            }

            if (isCanAddFileForCopy) {
                fileId.add(fi.id);
            }
        }
        
        // Example: one folder plus one infected file gives 2 and shows both dialogs; a plain file
        // selection gives 0 and goes on to copy.
        int alertCount = (copyFolder ? 1 : 0) + (infectFile ? 1 : 0);
        if (alertCount > 0) {
            copyEXCount = 0;
        }
        if (copyFolder) {
            AlertDialog.Builder okInfo = new AlertDialog.Builder(
                    BrowseActivity.this);
            okInfo.setTitle(Res.string.dialog_warning);
            okInfo.setMessage(Res.string.copy_item_folder);
            okInfo.setPositiveButton(Res.string.Btn_confirm, null);
            okInfo.show();
        }
        if (infectFile) {
            AlertDialog.Builder okInfo1 = new AlertDialog.Builder(
                    BrowseActivity.this);
            okInfo1.setTitle(Res.string.dialog_warning);
            okInfo1.setMessage(Res.string.data_infected_cannot_copy);
            okInfo1.setPositiveButton(Res.string.Btn_confirm, null);
            okInfo1.show();
        }
        // Passing -1 for both exclusion values satisfies the exF == exD check in copyFile.
        if (!copyFolder && !infectFile) {
            copyFile(fileId, bto.getCollOwnerId(), -1, -1);
        }
        
    }

    /**
     * Handles a row's menu button. In select mode only file rows toggle selection, and nothing
     * else happens. Read-only entries open the upload queue when they are upload items and
     * otherwise do nothing.
     */
    public void quickMenu(View v) {
        BrowserViewHolder holder = (BrowserViewHolder) v.getTag();

        if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
            String kind = holder.getKind();
            if (kind.equals(FsInfo.EntryType.File.getString())) {
                setChecked(holder);
            }
            return;
        }

        FsInfo fi = ba.list.get(holder.getIndexOfList());
        if (fi.isReadOnly) {
            if (fi.isUploadQItem) {
                startActivity(new Intent().setClass(this,
                        UploadQueueActivity.class));
            }
            return;
        }

        if (fi.entryType == EntryType.Folder) {
            // The folder set as the account's quick-upload folder gets its own menu. parseLong
            // throws on a non-numeric folder id.
            if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long
                    .parseLong(fi.id)) {
                showDefaultUploadFolderContextMenu(holder.getIndexOfList());
            } else {
                showFolderContextMenu(holder.getIndexOfList());
            }
        } else if (fi.entryType == EntryType.File) {
            if (fi.entryType != EntryType.NUll
                    && fi.entryType != EntryType.Separate
                    && fi.entryType != EntryType.Process) {
                // Infected files go straight to the file menu without a download-queue lookup.
                if (fi.isinfected != null && fi.isinfected.equals("1")) {
                    showFileContextMenu(holder.getIndexOfList());
                } else {
                    DownloadItem downloadItem = DownloadQueueHelper
                            .getDownloadQueueItemByFileId(BrowseActivity.this,
                                    apicfg.userid, apicfg.deviceId,
                                    Long.valueOf(fi.id));
                    // Files with no queue record or a successful one get a menu. Those with fsize
                    // at or above 524288000 get the over-cache menu instead. Any other queue
                    // status opens the download queue screen.
                    if (downloadItem == null
                            || downloadItem.status == DownloadStatus.Success
                            .getInt()) {

                        if (fi.fsize >= 524288000L) {

                            showOverCacheFileContextMenu(holder
                                    .getIndexOfList());

                        } else {

                            showFileContextMenu(holder.getIndexOfList());
                        }
                    } else {
                        // still queued or downloading: show the download queue

                        startActivity(new Intent().setClass(this,
                                DownloadQueueActivity.class));

                    }


                }
            }
        }

    }

    // FOR batch select mode

    public void copyFile(ArrayList<String> fileId, String collOwnerId,
                         int exF, int exD) {

        // Proceeds only when exF equals exD. The picker starts at the sync folder root and
        // receives the file ids and the owner id as provide_user_id. The collaboration edit
        // screens always send is_group_aware true; others take it from bto. The result returns
        // under request code 901.
        if (exF == exD) {
            Bundle bundle = new Bundle();
            bundle.putString("currentTargetFolder", apicfg.MySyncFolderId);
            bundle.putString("currentTargetFolderDisplay",
                    getString(R.string.navigate_root_my_syncfolder));
            bundle.putStringArrayList("fileid", fileId);
            bundle.putString("provide_user_id",collOwnerId);
            
            if(this instanceof CollaborationEditByOthersBrowseActivity || this instanceof CollaborationEditBrowseActivity) {
                bundle.putBoolean("is_group_aware",true);
            }
            else
                bundle.putBoolean("is_group_aware", bto.isGroupAware());
            Intent it = new Intent(this, SelectCopyFolderActivity.class);
            it.putExtras(bundle);

            startActivityForResult(it, 901);
        }
    }

    /**
     * Opens a single file through FolderActivity, but only when the config for key "0" exists and
     * its enableDownloadAndOpen is 1; otherwise it does nothing.
     */
    protected void downloadFile(Context ctx,FsInfo fi) {
    	
    	ApiConfig _apicfg =  ASUSWebstorage.getApiCfg("0");
    	
    	
    	if(_apicfg!=null&&_apicfg.enableDownloadAndOpen==1){
    		
            String fileName = fi.display;
            // dotPos > 0 ignores a leading dot, so ".profile" gives an empty extension while
            // "a.PDF" gives "pdf".
            int dotPos = fileName.lastIndexOf(".");
            String fileExt = (dotPos > 0) ? fileName.substring(dotPos + 1).toLowerCase() : "";

            long fileTime = 0;
            try {
                // lastwritetime is scaled by 1000 so it can be compared with File.lastModified,
                // which is in milliseconds. A missing or unparsable value leaves 0.
                fileTime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000;
            } catch (Exception e) {
            }
            // The cache name joins id, time and extension, for example id 42, time 5000 and pdf
            // give "42.5000.pdf".
            File cacheFile = new File(
                    ExternalStorageHandler.getOpenCacheRoot(),
                    fi.id + "." + fileTime
                    + "." + fileExt);
            // A cache hit needs both the exact size and the exact modification time; either
            // mismatch falls back to the online path.
            if (cacheFile.length() == fi.fsize
                    && cacheFile.lastModified() == fileTime) {
                // Use offline file:
                downloadOfflineFile(ctx,fi,
                        cacheFile.getAbsolutePath());

            } else {
                // No cache, download online:

                if (ASUSWebstorage.haveInternet()) {
                    // The online path sends the file's fields as single-value extras, unlike the
                    // array extras built by downloadFiles.
                    Intent it = new Intent();
                    it.putExtra("fi.display", fi.display);
                    it.putExtra("fi.id", Long.valueOf(fi.id));
                    it.putExtra("fi.si", fi.fsize);
                    it.putExtra("fi.fileUploadTime", Long.valueOf(fi.fileUploadTime));
                    it.putExtra("fi.privacyrisk", fi.isprivacyrisk);
                    it.setClass(ctx, FolderActivity.class);
                    
                    startActivity(it);
                } else {
                    // Without a connection it only shows a failure toast and starts nothing.
                    AWSToast.makeText(ctx.getApplicationContext(),
                    		Res.string.dialog_na_server_fail, 1)
                            .show();
                    return;
                }

            }

    	}
    }
    
    

    /**
     * Batch form of downloadFile under the same config gate. Files with a valid cache copy are
     * opened one by one through downloadOfflineFile. The rest, and all folders, are gathered into
     * parallel lists and sent in one FolderActivity start with all_download set. The same index
     * across the file lists refers to the same file.
     */
    protected void downloadFiles(ArrayList<FsInfo> fis) {
    	
    	ApiConfig _apicfg =  ASUSWebstorage.getApiCfg("0");
    	
    	if(_apicfg!=null&&_apicfg.enableDownloadAndOpen==1){
    	
    		
    		
            boolean isGoFolderActivity = false;
            long fileTime = 0;
            // files
            ArrayList<String> fileName = new ArrayList<String>();
            ArrayList<Long> fileIds = new ArrayList<Long>();
            ArrayList<Long> fileSize = new ArrayList<Long>();
            ArrayList<Long> fileUploadTime = new ArrayList<Long>();
            ArrayList<Boolean> fileIsPriRist = new ArrayList<Boolean>();
            // folder
            ArrayList<String> folderName = new ArrayList<String>();
            ArrayList<Long> folderId = new ArrayList<Long>();
            ArrayList<Boolean> folderIsPrivacy = new ArrayList<Boolean>();
    		
            File cacheFile;
            for(int i = 0; i < fis.size(); i++) {
            	if(fis.get(i).entryType == EntryType.File) {
            		
                	int dotPos = fis.get(i).display.lastIndexOf(".");
                    String fileExt = (dotPos > 0) ? fis.get(i).display.substring(dotPos + 1).toLowerCase() : "";

                    fileTime = 0;
                    try {
                        fileTime = Long.valueOf(fis.get(i).attribute.getLastwritetime()) * 1000;
                    } catch (Exception e) {
                    }
                    
                    // Uses the same id.time.extension cache naming and size-plus-time match as
                    // downloadFile.
                    cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), fis.get(i).id + "." + fileTime + "." + fileExt);
                    if (cacheFile.length() == fis.get(i).fsize && cacheFile.lastModified() == fileTime) {
                        // Use offline file:
                        downloadOfflineFile(BrowseActivity.this, fis.get(i), cacheFile.getAbsolutePath());
                    } else {
                        // No cache, download online:
                        if (ASUSWebstorage.haveInternet()) {
                            isGoFolderActivity = true;

                            fileName.add(fis.get(i).display);
                            fileIds.add(Long.valueOf(fis.get(i).id));
                            fileSize.add(Long.valueOf(fis.get(i).fsize));
                            fileUploadTime.add(Long.valueOf(fis.get(i).fileUploadTime));
                            fileIsPriRist.add(Boolean.valueOf(fis.get(i).isprivacyrisk));
                        } else {
                            AWSToast.makeText(BrowseActivity.this,
                            		Res.string.dialog_na_server_fail, 1).show();
                            // Losing the connection stops the loop and clears the flag, so nothing
                            // gathered so far is sent. Cached files already handed to
                            // downloadOfflineFile before that point are not undone.
                            isGoFolderActivity = false;
                            break;
                        }
                    }
            	} else if(fis.get(i).entryType == EntryType.Folder) {
            		// Folders are never cached, so each one needs a connection and follows the
            		// same stop rule as files.
            		if(!ASUSWebstorage.haveInternet()) {
                        AWSToast.makeText(BrowseActivity.this, 
                        		Res.string.dialog_na_server_fail, 1)
                                .show();
                        isGoFolderActivity = false;
                        break;
                    } else{
                		isGoFolderActivity = true;
                
                		folderName.add(fis.get(i).display);
                		folderId.add(Long.parseLong(fis.get(i).id));
                		folderIsPrivacy.add(fis.get(i).isprivacyrisk);
                	}
            	}
            }
            
            
            // Starts only if at least one file or folder needs online download. For example, three
            // cached files and no folders start three offline activities and no batch one.
            if(isGoFolderActivity) {
            	Intent it = new Intent();
            	it.putExtra("all_download", true);
        		
            	if(!fileName.isEmpty()) {
        			String[] nowFileName = new String[fileName.size()];
        			fileName.toArray(nowFileName);
        			
        			long[] nowFileId = new long[fileIds.size()];
        			long[] nowFileSize = new long[fileSize.size()];
        			long[] nowFileUploadTime = new long[fileUploadTime.size()];
        			boolean[] nowFileIsPrivacyRisk = new boolean[fileIsPriRist.size()];
        			// Unboxes into primitive arrays because the Intent extras are sent as long[]
        			// and boolean[]. All four file lists grow together, so one index loop fills
        			// them.
        			for(int i = 0; i < fileIds.size(); i++) {
        				nowFileId[i] = fileIds.get(i);
        				nowFileSize[i] = fileSize.get(i);
        				nowFileUploadTime[i] = fileUploadTime.get(i);
        				nowFileIsPrivacyRisk[i] = fileIsPriRist.get(i);
        			}
                    
                    it.putExtra("fi.display", nowFileName);
                    it.putExtra("fi.id", nowFileId);
                    it.putExtra("fi.si", nowFileSize);
                    it.putExtra("fi.fileUploadTime", nowFileUploadTime);
                    it.putExtra("fi.privacyrisk", nowFileIsPrivacyRisk);
        		}
            	
            	if(!folderName.isEmpty()) {
        			String[] nowFolderName = new String[folderName.size()];
        			folderName.toArray(nowFolderName);
        			
        			long[] nowFolderId = new long[folderId.size()];
        			boolean[] nowFolderIsPrivacy = new boolean[folderIsPrivacy.size()];
        			for(int i = 0; i < nowFolderId.length; i++) {
        				nowFolderId[i] = folderId.get(i);
        				nowFolderIsPrivacy[i] = folderIsPrivacy.get(i);
        			}
                    
        			it.putExtra("folder.display", nowFolderName);
                    it.putExtra("folder.id", nowFolderId);
                    it.putExtra("folder.privacyrisk", nowFolderIsPrivacy);
        		}
            	
            	it.setClass(BrowseActivity.this, FolderActivity.class);
            	startActivity(it);
            }
    	}
    }

    /**
     * Opens FolderActivity on an existing cached copy by passing its absolute path as offlineFile,
     * along with the name, id and size. ctx only sets the Intent's component; this activity starts
     * it.
     */
    protected void downloadOfflineFile(Context ctx , FsInfo fi, String offlineFile) {
        Intent it = new Intent();
        it.putExtra("fi.display", fi.display);
        it.putExtra("fi.id", Long.valueOf(fi.id));
        it.putExtra("fi.si", fi.fsize);
        it.putExtra("offlineFile", offlineFile);
        it.setClass(ctx, FolderActivity.class);
        startActivity(it);
    }

    /**
     * Builds the long-click menu for a normal folder from parallel resource arrays of labels and
     * icons. It shows the menu with this activity as the listener, so the chosen item comes back
     * through AWSBaseContextMenuListener.
     */
    protected void showFolderContextMenu(int index) {
        FsInfo fsInfo = ba.list.get(index);
        // normal folder
        String[] folderTypeList = getResources().getStringArray(Res.array.folder_marked_long_click);
        TypedArray folderTypeListIcon = getResources().obtainTypedArray(Res.array.folder_marked_long_click_icon);

        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, index,
                3);

        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, folderTypeList, folderTypeListIcon).show();
    }

}
