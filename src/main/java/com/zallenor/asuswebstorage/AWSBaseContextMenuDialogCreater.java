/*
 * Builds the long-press operation dialog for one folder or file entry, taken from a list adapter
 * or a recycler adapter at a given position. contextMenuItemCreate walks the caller's parallel
 * label and icon arrays and filters each action. The filters are permission flags, server config,
 * ownership, entry type and the current browse page, and a second pass then drops a few more
 * items. getAlertDialog wraps the result in an AlertDialog whose taps go to onClick, which
 * forwards the chosen icon id, label and position to the AWSBaseContextMenuListener. The listener
 * has to be set through setContextMenuListener before a tap can be reported.
 */
package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import androidx.appcompat.app.AlertDialog;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * Also serves as the click listener of the dialogs built by the getAlertDialog forms that take
 * operation arrays.
 */
public class AWSBaseContextMenuDialogCreater implements DialogInterface.OnClickListener {
    protected Context context = null;
    protected ApiConfig apicfg = null;
    /**
     * Stays null until setContextMenuListener is called; both click paths read it at tap time.
     */
    protected AWSBaseContextMenuListener listener = null;
    /**
     * Index into whichever adapter list this was built from; currentEntry reuses it, and it is
     * sent back with every chosen action.
     */
    protected int position = -1;
    /**
     * Set only by the array-driven getAlertDialog forms; onClick maps the tapped row through it,
     * so it must describe the dialog that is showing.
     */
    protected IconMenuAdapter2 tmpAdapter = null;
    protected int type;
    /**
     * Snapshot of the entry taken at construction; most permission checks read it, while the
     * entry-type switches re-read the entry through currentEntry.
     */
    protected FsInfo fi = null;
    /**
     * Exactly one of ba and fsInfoRecyclerViewAdapter is set, depending on the constructor;
     * currentEntry tries ba first.
     */
    protected FsInfoArrayAdapter ba = null;
    protected int backRemove = -1;
    protected FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter = null;

    /**
     * position must be a valid index into ba.list, or List.get throws IndexOutOfBoundsException
     * here at construction.
     */
    public AWSBaseContextMenuDialogCreater(Context context, ApiConfig apicfg, FsInfoArrayAdapter ba, int position, int backRemove) {
        this.context = context;
        this.apicfg = apicfg;
        this.ba = ba;
        this.position = position;
        this.fi = ba.list.get(position);
        this.backRemove = backRemove;

    }

    /**
     * Same as the list-adapter constructor, but reads the entry from the recycler adapter's list
     * and leaves ba null.
     */
    public AWSBaseContextMenuDialogCreater(Context context, ApiConfig apicfg, FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, int position, int backRemove) {
        this.context = context;
        this.apicfg = apicfg;
        this.fsInfoRecyclerViewAdapter = fsInfoRecyclerViewAdapter;
        this.position = position;
        this.fi = fsInfoRecyclerViewAdapter.getList().get(position);
        this.backRemove = backRemove;

    }

    /**
     * Two-item menu offering the public and public-collaboration sharing choices, titled with the
     * entry's display name.
     */
    public AlertDialog getAlertDialog() {

        List<IconContextMenuItem> list = new ArrayList<IconContextMenuItem>();

        // Both items share the link icon and id 0, so only their label tells them apart; the click
        // handler below reports that label.
        IconContextMenuItem temp1 =
                new IconContextMenuItem(context, context.getString(R.string.title_sharing_type_public), R.drawable.icon_menu_link,
                        0);

        IconContextMenuItem temp2 =
                new IconContextMenuItem(context, context.getString(R.string.title_sharing_type_public_collaboration), R.drawable.icon_menu_link,
                        0);
        list.add(temp1);
        list.add(temp2);

        // This local adapter hides the tmpAdapter field, which keeps its old value, and taps go to
        // the anonymous listener rather than onClick.
        final IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(context, R.layout.item_operation_menu, list);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Reports resource -1 for both choices, with the label and position; it reads the
                // listener field at tap time.
                AWSBaseContextMenuDialogCreater.this.listener.contextMenuActionPerform(-1, tmpAdapter.getItem(which).text.toString(), position);
            }
        };
        AlertDialog dialog = (new AlertDialog.Builder(context).setTitle(fi.display).setAdapter(tmpAdapter,
                listener)).create();
        return dialog;
    }

    /**
     * The operation menu of the entry with every action the caller allows; a null title shows the
     * entry's display name. Taps reach the listener through onClick.
     */
    public AlertDialog getAlertDialog(String title, String[] operationStrings, TypedArray operationIcons) {
        return getAlertDialog(title, operationStrings, operationIcons, true, true, true, false);
    }

    /**
     * The item builder gets a null BrowseVo here, so on page -512 a folder's link item is never
     * added, since that branch needs a non-null vo. Passing this as the listener routes taps to
     * onClick, which reads the adapter stored just below.
     */
    public AlertDialog getAlertDialog(String title, String[] operationStrings, TypedArray operationIcons,
                                      boolean canOperate, boolean canRename, boolean canDelete, boolean isCommentFlowNull) {
        tmpAdapter = new IconMenuAdapter2(context, R.layout.item_operation_menu, contextMenuItemCreate(null,
                operationStrings, operationIcons, canOperate, canRename, canDelete, isCommentFlowNull));
        return new AlertDialog.Builder(context).setTitle(title != null ? title : fi.display).setAdapter(tmpAdapter, this).create();
    }

    /**
     * Replaces any earlier listener; it serves both the array-driven dialogs and the two-item
     * sharing dialog.
     */
    public void setContextMenuListener(AWSBaseContextMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the kept items in the caller's array order, each carrying its original index i as
     * id, so ids skip numbers where actions were dropped. operationStrings and operationIcons must
     * line up index by index; an index with no icon reads as -1 and matches no icon-specific rule.
     */
    public List<IconContextMenuItem> contextMenuItemCreate(BrowseVo vo, String[] operationStrings,
                                                           TypedArray operationIcons, boolean canOperate, boolean canRename, boolean canDelete, boolean isCommentFlowNull) {
        // 把原本"分享"字眼換成"分享設定"
        for (int i = 0; i < operationStrings.length; i++) {
            // Rewrites the caller's array in place and stops at the first match, so any later
            // share label stays unchanged and the caller's array keeps the new text.
            if (operationStrings[i].equals(context.getString(R.string.file_long_click_share))) {
                operationStrings[i] = context.getString(R.string.title_sharing_settings);
                break;
            }
        }

        // Other contexts (the activity browse screens) take the drawer's default page, -511.
        int nowBrowseType = context instanceof BaseDrawerActivity ? ((BaseDrawerActivity) context).nowBrowseType : -511;

        // This global config with key "0" drives the download, open and offline rules; the apicfg
        // field passed to the constructor drives the ownership checks.
        ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");

        List<IconContextMenuItem> list = new ArrayList<IconContextMenuItem>();
        // Each action passes a chain of checks that can clear insert; if it survives, the switch
        // on entry type and browse page decides whether it is actually added.
        for (int i = 0; i < operationStrings.length; i++) {
            IconContextMenuItem temp = new IconContextMenuItem(context, operationStrings[i],
                    operationIcons.getResourceId(i, -1), i);

            // A starred entry gets the same icon and index but the remove-star label, so the
            // listener sees the different text.
            if (operationIcons.getResourceId(i, -1) == R.drawable.icon_menu_starred) {
                if (fi.isStarred) {
                    temp = new IconContextMenuItem(context, context.getString(R.string.long_click_remove_star), R.drawable.icon_menu_starred,
                            i);
                }
            }

            int tempResId = operationIcons.getResourceId(i, -1);

            boolean insert = true;

            // Without canOperate, rename, preview and download are dropped whatever the other
            // flags say.
            if (!canOperate
                    && (tempResId == R.drawable.icon_menu_rename
                    || tempResId == R.drawable.icon_menu_preview || tempResId == R.drawable.icon_menu_download_operating)) {
                insert = false;
            }
            if (apiCfg != null) {
                if (apiCfg.enableDownloadAndOpen != 1) {
                    // 鎖住回傳設定enableDownloadAndOpen後,強制把彈窗裡面的下載與開啟拿掉
                    if (tempResId == R.drawable.icon_menu_download_operating)
                        insert = false;
                }
            }
            if (insert && !canRename && tempResId == R.drawable.icon_menu_rename) {
                insert = false;
            }
            // Owner exception: with canDelete false, delete is still kept when apicfg.userid
            // equals fi.collOwnerId, and dropped otherwise.
            if (insert && !canDelete && (tempResId == R.drawable.icon_menu_delete)) {
                // 群組建立者仍可刪除
                if (!apicfg.userid.equals(fi.collOwnerId)) {
                    insert = false;
                }
            }
            if (insert && tempResId == R.drawable.icon_menu_comment) {
                if (fi.entryType == FsInfo.EntryType.Folder) {
                    if (isCommentFlowNull) {
                        insert = false;
                    }
                }
            }
            // 只有貢獻者才看得到分享連結
            if (insert && tempResId == R.drawable.icon_menu_link) {
                // A null contributor keeps the link, and the comparison ignores case: for example,
                // contributor "Abc" with user id "abc" keeps it, while "xyz" drops it.
                if ((null != fi.contributor)
                        && !fi.contributor.toLowerCase().equals(apicfg.userid.toLowerCase())) {
                    insert = false;
                }
            }
            // Only folders lose move here; files keep it for the page switch below to decide.
            if (insert && tempResId == R.drawable.icon_menu_move_operating && fi.entryType == FsInfo.EntryType.Folder) {
                if (nowBrowseType == -511 || nowBrowseType == -513) {// 後台交換與版本記錄頁面就不會把<移動>拿掉
                } else {
                    insert = false;
                }
            }
            if (!insert) {
                continue;
            }

            // Reads the type through currentEntry, not fi, so it reflects the adapter list at this
            // moment.
            if (currentEntry().entryType == FsInfo.EntryType.Folder) {// 資料夾

                // For folders, each page code keeps only the icons listed under its case and
                // silently drops the rest.
                switch (nowBrowseType) {
                    case -525: // 共享的檔案
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_rename
                                || tempResId == R.drawable.icon_menu_delete
                                || tempResId == R.drawable.icon_menu_starred
                                || tempResId == R.drawable.icon_menu_comment) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_copy_operating) {
                            list.add(temp); //複製到雲端
                        }
                        break;
                    case -521: //共享的檔案上層
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_rename
                                || tempResId == R.drawable.icon_menu_delete
                                || tempResId == R.drawable.icon_menu_starred
                                || tempResId == R.drawable.icon_menu_comment) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_copy_operating) {
                            list.add(temp); //複製到雲端
                        }
                        break;
                    case -512://群組
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_starred
                                || tempResId == R.drawable.icon_menu_comment) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_copy_operating) {
                            list.add(temp); //複製到雲端
                        } else if (tempResId == R.drawable.icon_menu_link) {
                            // The group link item also needs a BrowseVo whose browse folder id is
                            // not "-3".
                            if (null != vo &&
                                    !vo.getBrowseFolderId().equals("-3")) {
                                list.add(temp);
                            }
                        }
                        break;
                    case -514: // 離線緩存
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_starred) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_comment) {
                            list.add(temp);
                        }
                        break;
                    case -516://收藏夾
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_starred) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_comment
                                || tempResId == R.drawable.icon_menu_copy_operating) {
                            list.add(temp);
                        } else if (apicfg.userid.equals(fi.contributor)) {
                            if (tempResId == R.drawable.icon_menu_link
                                    || tempResId == R.drawable.icon_menu_rename
                                    || tempResId == R.drawable.icon_menu_delete) {
                                list.add(temp);
                            }
                        } else if (tempResId == R.drawable.icon_menu_delete) {
                            IconContextMenuItem dropOutTemp =
                                    new IconContextMenuItem(context, R.string.drop_out,
                                            R.drawable.icon_menu_quit,
                                            i);
                            list.add(dropOutTemp);
                        }
                        break;
                    // Folders on this page get no items at all, so the menu comes back empty.
                    case -515://我的最愛
                        break;
                    // Page -526 falls into default, which keeps every item that survived the
                    // earlier checks.
                    case -526:// 能分享的檔案
                    default:
                        list.add(temp);
                        break;
                }
            } else if (currentEntry().entryType == FsInfo.EntryType.File) {// 檔案

                switch (nowBrowseType) {
                    // For files, these three pages share one list of allowed icons.
                    case -525: // 共享的檔案
                    case -521: // 共享的檔案上層
                    case -516://收藏夾
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_preview
                                || tempResId == R.drawable.icon_menu_starred
                                || tempResId == R.drawable.icon_menu_filesoffline
                                || tempResId == R.drawable.icon_menu_rename
                                || tempResId == R.drawable.icon_menu_delete
                                || tempResId == R.drawable.icon_menu_comment
                                || tempResId == R.drawable.icon_menu_copy_operating
                                || tempResId == R.drawable.icon_menu_version) {
                            list.add(temp);
                        }
                        break;
                    case -514: // 離線緩存
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_preview
                                || tempResId == R.drawable.icon_menu_starred
                                || tempResId == R.drawable.icon_menu_filesoffline) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_comment) {
                            list.add(temp);
                        }
                        break;
                    case -526:
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_preview
                                || tempResId == R.drawable.icon_menu_filesoffline) {
                            list.add(temp);
                        }
                        break;
                    case -515://我的最愛
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_preview
                                || tempResId == R.drawable.icon_menu_link
                                || tempResId == R.drawable.icon_menu_starred
                                || tempResId == R.drawable.icon_menu_filesoffline
                                || tempResId == R.drawable.icon_menu_rename
                                || tempResId == R.drawable.icon_menu_delete
                                || tempResId == R.drawable.icon_menu_comment) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_copylink_operating) {
                            list.add(temp);
                        }
                        break;
                    case -512://群組
                        if (tempResId == R.drawable.icon_menu_download_operating
                                || tempResId == R.drawable.icon_menu_preview
                                || tempResId == R.drawable.icon_menu_link
                                || tempResId == R.drawable.icon_menu_starred
                                || tempResId == R.drawable.icon_menu_filesoffline
                                || tempResId == R.drawable.icon_menu_comment
                                || tempResId == R.drawable.icon_menu_copy_operating
                                || tempResId == R.drawable.icon_menu_version
                        ) {
                            list.add(temp);
                        } else if (tempResId == R.drawable.icon_menu_copylink_operating) {
                            list.add(temp);
                        }
                        break;
                    // Files on any unlisted page keep every surviving item.
                    default:
                        list.add(temp);
                        break;
                }
            } else if (currentEntry().entryType == FsInfo.EntryType.ShareCollection) {
                list.add(temp);
            }
        }

        // Removals are gathered and applied after the loop, because removing from list inside the
        // for-each would throw ConcurrentModificationException.
        List<IconContextMenuItem> deleteItems = new ArrayList<>();
        for (IconContextMenuItem item : list) {
            // Unlike the check above, this runs only for exactly 0; values other than 0 and 1 were
            // already filtered out by the != 1 test, so this mainly covers the preview icon. Like
            // the check used earlier, a null apiCfg removes nothing.
            if (apiCfg != null && apiCfg.enableDownloadAndOpen == 0) {
                // 下載跟處理檔案
                if (item.imgResource == R.drawable.icon_menu_download_operating) {
                    deleteItems.add(item);
                }
                if (item.imgResource == R.drawable.icon_menu_preview) {
                    deleteItems.add(item);
                }

            }

            // Folders never show preview, whatever the config.
            if (currentEntry().entryType == FsInfo.EntryType.Folder) {
                if (item.imgResource == R.drawable.icon_menu_preview) {
                    deleteItems.add(item);
                }
            } else if (currentEntry().entryType == FsInfo.EntryType.File) {
                // The offline item goes when offlinePreview is not 1; a null apiCfg keeps it.
                if (item.imgResource == R.drawable.icon_menu_filesoffline) {
                    if (apiCfg != null && apiCfg.offlinePreview != 1) {
                        deleteItems.add(item);
                    }
                }

                // 只有一個版本時不顯示版本記錄
                if (item.imgResource == R.drawable.icon_menu_version) {
                    // Example: a version of null, "", "  ", "0" or "1" hides the version item,
                    // while "2" keeps it.
                    if (null == fi.version
                            || fi.version.trim().length() <= 0
                            || (Integer.valueOf(fi.version) <= 1)) {
                        deleteItems.add(item);
                    }

                }
            }
        }
        if (deleteItems.size() > 0) {
            list.removeAll(deleteItems);
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("aws", Context.MODE_PRIVATE);
        boolean isOxOfficeEnabled = sharedPrefs.getBoolean("oxoffice_enable", false);
        if (fi.entryType == FsInfo.EntryType.File && isOxOfficeEnabled) {
            String ext = fi.display.trim().toLowerCase();
            if (ext.endsWith(".doc") || ext.endsWith(".docx") || ext.endsWith(".xls") || ext.endsWith(".xlsx")
                    || ext.endsWith(".ppt") || ext.endsWith(".pptx") || ext.endsWith(".odt") || ext.endsWith(".ods")
                    || ext.endsWith(".odp") || ext.endsWith(".csv") || ext.endsWith(".txt")
                    || ext.endsWith(".pdf")) {

            }
        }

        return list;
    }


    /**
     * Re-reads the entry at position from whichever adapter this was built with, instead of the fi
     * snapshot.
     */
    private FsInfo currentEntry() {
        return ba != null ? ba.list.get(position) : fsInfoRecyclerViewAdapter.getList().get(position);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores clicks unless the entry id parses to a positive number; Long.valueOf throws on a
        // non-numeric id. tmpAdapter is the field set by the getAlertDialog forms that take the
        // operation arrays (the no-argument form keeps its own adapter and listener).
        if (fi != null && Long.valueOf(fi.id) > 0) {
            IconContextMenuItem item = tmpAdapter.getItem(which);
            if (listener != null) {
                // Sends the icon id so the listener can tell actions apart by icon (the drop-out
                // item reports icon_menu_quit); the text is the shown label, such as sharing
                // settings or remove star.
                listener.contextMenuActionPerform(item.imgResource, item.text.toString(), position);
            }
        }
    }

}
