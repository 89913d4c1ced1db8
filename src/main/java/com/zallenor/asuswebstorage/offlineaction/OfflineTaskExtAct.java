/*
 * Keeps the deleted flag on offline records in step with a list of items from the server. Each
 * public method loads offline records through OfflineFileListHelper. It then builds, in matching
 * order, the records' fsItemId values and the ids of the given FsInfo list, and walks the records
 * by index. offlineItemIsDelActByParent flags records under one parent that the list no longer
 * holds, and offlineItmeRecoverAct clears the flag on star-marked records the list does hold. Both
 * pass each changed record back to the helper.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class OfflineTaskExtAct {

    /*
     * #判斷離線檔案和來自列表的檔案,來作刪除動作
     * */
    public static void offlineItemIsDelActByParent(Context context, ApiConfig config, String parentId, List<FsInfo> listItemAction) {

        // A null or empty result ends the method with no changes; listItemAction itself must be
        // non-null because getFsInfoIds reads its size.
        ArrayList<OfflineItem> offlineList = OfflineFileListHelper.getAlignParentOfflineList(context, parentId, config.userid, config.deviceId);    // 在資料庫的所有檔案
        if (offlineList != null && !offlineList.isEmpty()) {

            ArrayList<String> offlineListId = getOfflineIds(offlineList);
            ArrayList<String> listActionId = getFsInfoIds(listItemAction);

            // Index i addresses both offlineListId and offlineList because getOfflineIds keeps the
            // record order; for example, offline ids [a, b, c] against listed ids [a, c] send only
            // b to setOfflineItemDelete.
            for (int i = 0; i < offlineListId.size(); i++) {

                if (!listActionId.contains(offlineListId.get(i))) {

                    setOfflineItemDelete(context, offlineList.get(i));
                }

            }


        }
    }



    /*
     * #判斷是否有標星標記的檔案為否的檔案,來作復原正常的動作
     * */
    public static void offlineItmeRecoverAct(Context context, ApiConfig config, ArrayList<FsInfo> listItemAction) {

        ArrayList<OfflineItem> offlineList = OfflineFileListHelper.getAlignStarMarkOfflineListByIsDel(context, config.userid, config.deviceId);    // 在資料庫的所有檔案

        if (offlineList != null && !offlineList.isEmpty()) {

            ArrayList<String> offlineListId = getOfflineIds(offlineList);
            ArrayList<String> listActionId = getFsInfoIds(listItemAction);

            for (int i = 0; i < offlineListId.size(); i++) {

                // Matching is exact string equality through contains, which scans the whole id
                // list once for each record.
                if (listActionId.contains(offlineListId.get(i))) {

                    setOfflineItemRecover(context, offlineList.get(i));

                }
            }
        }
    }

    private static ArrayList<String> getOfflineIds(ArrayList<OfflineItem> list) {

        ArrayList<String> offlineIds = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            String fsItemId = list.get(i).fsItemId;
            offlineIds.add(fsItemId);
        }

        return offlineIds;
    }


    private static ArrayList<String> getFsInfoIds(List<FsInfo> list) {

        ArrayList<String> fsInfoId = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            String id = list.get(i).id;
            fsInfoId.add(id);
        }

        return fsInfoId;
    }


    /*
     * #標記離線點為已刪除
     * */
    private static void setOfflineItemDelete(Context context, OfflineItem offlineItem) {

        // Records already at 1 are skipped, so running the same pass twice writes nothing more.
        if (offlineItem.isOriginalDeleted == 1) return;

        Log.e("offline_task", "delete");

        offlineItem.isOriginalDeleted = 1;
        OfflineFileListHelper.deleteOfflineItem(context, offlineItem);
    }


    /*
     * #回復離線檔案原始狀態
     * */
    private static void setOfflineItemRecover(Context context, OfflineItem offlineItem) {

        // Any value other than 0 goes on, so the record is reset to 0 and handed to the same
        // helper call the delete path uses.
        if (offlineItem.isOriginalDeleted == 0) return;

        Log.e("offline_task", "delete");

        offlineItem.isOriginalDeleted = 0;
        OfflineFileListHelper.deleteOfflineItem(context, offlineItem);
    }


}
