/*
 * Static helpers for the auto-upload queue that wrap AutoUploadQueueAdapter database calls. Each
 * call opens a new adapter, works on it and closes it, so no connection is kept between calls.
 * When ConfigUtility reports a security app, the user id is first AES-encrypted with the cloud key
 * from SharedPreferencesUtility, because rows are stored and matched under that encrypted id.
 * Readers put the caller's plain id back onto the UploadItem objects they return. Calls that
 * change status or delete rows also patch ASUSWebstorage.autoUploadList so the in-memory copy
 * follows the database, treating status 0 as success and positive statuses as failure.
 */
package com.zallenor.asuswebstorage.sqlite.helper

import android.content.Context
import android.database.Cursor
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem
import com.zallenor.asuswebstorage.utility.AccessLogUtility
import com.zallenor.asuswebstorage.utility.ConfigUtility
import com.zallenor.asuswebstorage.utility.EncryptUtility
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility
import java.util.ArrayList
import java.util.LinkedList

class AutoUploadQueueHelper {

    companion object {
        /**
         * The fully qualified class name is used as the tag for every log line written here.
         */
        private val TAG: String = AutoUploadQueueHelper::class.java.name

        @JvmStatic
        fun updatePhotoUploadFolder(
            context: Context,
            userid: String,
            homeid: String,
            photoUploadFolder: String,
        ) {
            AccessLogUtility.showInfoMessage(true, TAG, "updatePhotoUploadFolder:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()
            var userid = userid
            // Rows are written under the encrypted id in security mode (see insertUploadItem), so
            // the update has to use the same encrypted form to match any rows.
            if(ConfigUtility.isSecurityApp(context)){
                val eu = EncryptUtility()
                val key: String = SharedPreferencesUtility.getCloudKey(context)
                userid = eu.encryptByAES(key, userid)
            }
            // Changes the upload folder only on rows matching this user and home; the shared
            // in-memory list is not touched.
            aqa.updatePhotoUploadFolder(userid, homeid, photoUploadFolder)

            aqa.close()
        }

        @JvmStatic
        fun insertUploadItem(context: Context, ui: UploadItem) {
            AccessLogUtility.showInfoMessage(true, TAG, "insertUploadItem:$ui", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()

            var userid = ui.userid

            if(ConfigUtility.isSecurityApp(context)){
                val eu = EncryptUtility()
                val key: String = SharedPreferencesUtility.getCloudKey(context)
                userid = eu.encryptByAES(key, userid)
            }

            // Duplicate guard: the adapter is asked whether a row already exists for this user,
            // home, path and folder, first with -1 and then with -2 as the final argument.
            var isExist = aqa.getUploadItemExist(userid, ui.homeid, ui.path, ui.uploadFolder, -1);
            // The second lookup runs only when the first finds nothing, so an insert happens only
            // if both report no match.
            if(!isExist) isExist = aqa.getUploadItemExist(userid, ui.homeid, ui.path, ui.uploadFolder, -2);

            if(!isExist){
                // Stores the encrypted id when security mode is on; every other field is copied
                // from the UploadItem unchanged.
                aqa.insertUpload(
                    userid,
                    ui.homeid,
                    ui.path,
                    ui.uploadFileName,
                    ui.size,
                    ui.uptype,
                    ui.uploadFolder,
                    ui.attr,
                    ui.delAfterUpload,
                    ui.isGroupware,
                    ui.isAutoUpload
                )
            }

            aqa.close()
        }

        @JvmStatic
        fun getAllUploadQueueItem(context: Context, userid: String, homeid: String): LinkedList<UploadItem> {
            AccessLogUtility.showInfoMessage(true, TAG, "getAllUploadQueueItem:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()
            val list: LinkedList<UploadItem> = LinkedList<UploadItem>()
            var cursor: Cursor? = null

            try {
                var euUserid = userid


                if(ConfigUtility.isSecurityApp(context)){
                    val eu = EncryptUtility()
                    val key: String = SharedPreferencesUtility.getCloudKey(context)
                    euUserid = eu.encryptByAES(key, userid)
                }

                // The query uses the encrypted id, but the plain one is kept in userid so it can
                // be written back onto each item.
                cursor = aqa.getAllUploadQueue(euUserid, homeid)

                if (cursor != null) {
                    // An empty or null cursor leaves the list empty, and the caller then gets an
                    // empty list rather than null.
                    if (cursor.moveToFirst()) {
                        do {
                            val item = UploadItem(cursor)
                            // Overwrites the id read from the row, which may be encrypted, with
                            // the caller's plain id.
                            item.userid = userid
                            list.add(item)
                        } while (cursor.moveToNext())
                    }
                }
                // The return happens inside try, so the finally block still closes the cursor and
                // the adapter after the list is built.
                return reSortUploadList(list);
            } finally {
                if (cursor != null) cursor.close()
                aqa.close()
            }
        }

        // 調整佇列順序(狀態為0的項目放在上方)
        fun reSortUploadList(list: List<UploadItem>): LinkedList<UploadItem> {
            AccessLogUtility.showInfoMessage(true, TAG, "reSortUploadList:" + list.size, null)

            val resultlist = LinkedList<UploadItem>()

            // An empty input returns a new empty list. Otherwise, statuses [2, 0, -1, 0] come out
            // as [0, 0, 2, -1]: status 0 items go first and each group keeps its original relative
            // order.
            if (!list.isEmpty()) {
                val retryList = ArrayList<UploadItem>() // 狀態為0的清單
                val otherList = ArrayList<UploadItem>() // 其他狀態的清單
                // Not marked @JvmStatic, so Java code has to call this through Companion.
                for (i in list.indices) {
                    val item = list[i]
                    if (item.status == 0) {
                        retryList.add(item)
                    } else {
                        otherList.add(item)
                    }
                }
                resultlist.addAll(retryList)
                resultlist.addAll(otherList)
            }
            return resultlist
        }

        @JvmStatic
        fun getTopUploadQueueItem(context: Context, userid: String, homeid: String, isUseWifiLimit: Boolean): UploadItem? {
            AccessLogUtility.showInfoMessage(true, TAG, "getTopUploadQueueItem:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()
            var item: UploadItem? = null
            var cursor: Cursor? = null
            try {
                var euUserid = userid

                if(ConfigUtility.isSecurityApp(context)){
                    val eu = EncryptUtility()
                    val key: String = SharedPreferencesUtility.getCloudKey(context)
                    euUserid = eu.encryptByAES(key, userid)
                }

                // Passes the Wi-Fi limit flag through to the adapter, which builds the query.
                cursor = aqa.popTopUploadQueueItem(euUserid, homeid, isUseWifiLimit)
                // Only the first row is read; if the cursor has no rows, null is returned.
                if (cursor!!.moveToFirst()) {
                    item = UploadItem(cursor)
                    // Restores the plain id so callers never see the encrypted form.
                    item.userid = userid
                }
            } finally {
                cursor?.close()
                aqa.close()
            }

            return item
        }

        // 取得最上層的狀態為失敗的項目
        @JvmStatic
        fun getTopUploadFailQueueItem(
            context: Context,
            userid: String,
            homeid: String,
            isUseWifiLimit: Boolean
        ): UploadItem? {
            AccessLogUtility.showInfoMessage(true, TAG, "getTopUploadQueueItem:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()
            var item: UploadItem? = null
            var cursor: Cursor? = null
            try {
                var euUserid = userid

                if(ConfigUtility.isSecurityApp(context)){
                    val eu = EncryptUtility()
                    val key: String = SharedPreferencesUtility.getCloudKey(context)
                    euUserid = eu.encryptByAES(key, userid)
                }

                // Same flow as getTopUploadQueueItem, but the adapter query is the fail-queue
                // variant.
                cursor = aqa.popTopUploadFailQueueItem(euUserid, homeid, isUseWifiLimit)
                if (cursor!!.moveToFirst()) {
                    item = UploadItem(cursor)
                    item.userid = userid
                }
            } finally {
                cursor?.close()
                aqa.close()
            }

            return item
        }

        @JvmStatic
        fun getSuccessCnt(context: Context, userid: String, homeid: String): Int {
            AccessLogUtility.showInfoMessage(true, TAG, "getSuccessCnt:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()

            var userid = userid

            if(ConfigUtility.isSecurityApp(context)){
                val eu = EncryptUtility()
                val key: String = SharedPreferencesUtility.getCloudKey(context)
                userid = eu.encryptByAES(key, userid)
            }

            // Counts rows with status 0, the status that the delete and resume helpers below treat
            // as success.
            val cnt = aqa.getStatusCnt(userid, homeid, 0)
            aqa.close()

            return cnt
        }

        @JvmStatic
        fun getAllStatusCnt(context: Context, userid: String, homeid: String): IntArray {
            AccessLogUtility.showInfoMessage(true, TAG, "getAllStatusCnt:$userid", null)

            // Slot 0 holds the status 0 count, slot 1 the status 999 count and slot 2 the status
            // -2 count, and every slot starts at zero.
            val cntArray = intArrayOf(0, 0, 0)
            val aqa = AutoUploadQueueAdapter(context)

            try {
                var userid = userid

                if(ConfigUtility.isSecurityApp(context)){
                    val eu = EncryptUtility()
                    val key: String = SharedPreferencesUtility.getCloudKey(context)
                    userid = eu.encryptByAES(key, userid)
                }

                // open is inside try, so a failure while opening is logged and the finally block
                // still closes the adapter.
                aqa.open()
                cntArray[0] = aqa.getStatusCnt(userid, homeid, 0)
                cntArray[1] = aqa.getStatusCnt(userid, homeid, 999)
                cntArray[2] = aqa.getStatusCnt(userid, homeid, -2)
            } catch (e: Exception) {
                AccessLogUtility.showDebugMessage(
                    true,
                    TAG,
                    e.message,
                    null
                )
            } finally {
                aqa.close()
            }

            return cntArray
        }

        @JvmStatic
        fun updateItemStatus(context: Context, rowid: Long, status: Int, fileName: String, fileId: Long) {
            AccessLogUtility.showInfoMessage(true, TAG, "updateItemStatus:$status", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()
            // The row is updated by rowid alone, so no user id encryption is needed here.
            aqa.changeItemStatus(rowid, status, fileName, fileId)
            aqa.close()

            //同時修改共用變數內的狀態
            if (ASUSWebstorage.autoUploadList!= null) {
                // Mirrors the change into the shared list; only the first item whose idx equals
                // rowid is updated.
                for (item in ASUSWebstorage.autoUploadList!!) {
                    if (item.idx == rowid) {
                        item.status = status
                        item.uploadFileName = fileName
                        item.uploadFileId = fileId
                        break
                    }
                }
            }
        }

        @JvmStatic
        fun getUploadQueueItem(context: Context, rowId: Long): UploadItem? {
            AccessLogUtility.showInfoMessage(true, TAG, "getUploadQueueItem:$rowId", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()
            var item: UploadItem? = null
            var cursor: Cursor? = null
            try {
                // Looked up by row id only. The returned item keeps the userid exactly as stored
                // in the row, which is encrypted in security mode.
                cursor = aqa.getUploadQueueItem(rowId)
                if (cursor.moveToFirst()) {
                    item = UploadItem(cursor)
                }
            } finally {
                cursor?.close()
                aqa.close()
            }

            return item
        }

        @JvmStatic
        fun updateTransidAndOffset(context: Context, rowid: Long, transid: String, offset: Long, checksum: String) {
            AccessLogUtility.showInfoMessage(true,
                TAG, "updateTransidAndOffset:$rowid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()
            // Writes the transfer id, offset and checksum only to the database; the shared list is
            // not updated.
            aqa.updateTransidAndOffset(rowid, transid, offset, checksum)
            aqa.close()
        }

        @JvmStatic
        fun deleteAllSuccessUploadItem(context: Context, userid: String, homeid: String) {
            AccessLogUtility.showInfoMessage(true,
                TAG, "deleteAllSuccessUploadItem:$userid", null)

            val dapter = AutoUploadQueueAdapter(context)
            dapter.open()

            var userid = userid

            if(ConfigUtility.isSecurityApp(context)){
                val eu = EncryptUtility()
                val key: String = SharedPreferencesUtility.getCloudKey(context)
                userid = eu.encryptByAES(key, userid)
            }

            // Deletes the user's success rows in the database before the in-memory list is pruned
            // to match.
            dapter.deleteAllSuccessUploadItem(userid, homeid)
            dapter.close()

            // 同時刪除共用變數內的項目
            if (ASUSWebstorage.autoUploadList != null) {
                // The explicit iterator lets items be removed during the loop; removing through
                // the list inside a for-each would throw ConcurrentModificationException.
                val it = ASUSWebstorage.autoUploadList!!.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    // Drops only status 0 items, matching the success rows just deleted in the
                    // database.
                    if (item.status == 0) {
                        it.remove()
                    }
                }
            }
        }

        @JvmStatic
        fun deleteAllFailUploadItem(context: Context, userid: String, homeid: String) {
            AccessLogUtility.showInfoMessage(true,
                TAG, "deleteAllFailUploadItem:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()

            var userid = userid

            if(ConfigUtility.isSecurityApp(context)){
                val eu = EncryptUtility()
                val key: String = SharedPreferencesUtility.getCloudKey(context)
                userid = eu.encryptByAES(key, userid)
            }

            // Deletes the user's fail rows in the database before the shared list is pruned.
            aqa.deleteAllFailUploadItem(userid, homeid)
            aqa.close()

            // 同時刪除共用變數內的項目
            if (ASUSWebstorage.autoUploadList != null) {
                val it = ASUSWebstorage.autoUploadList!!.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    // Any positive status counts as failed here, so statuses 0 and below stay in
                    // the shared list.
                    if (item.status > 0) {
                        it.remove()
                    }
                }
            }
        }

        @JvmStatic
        fun resumeAllFailItems(context: Context, userid: String, homeid: String) {
            AccessLogUtility.showInfoMessage(true, TAG, "resumeAllFailItems:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()

            var userid = userid

            if(ConfigUtility.isSecurityApp(context)){
                val eu = EncryptUtility()
                val key: String = SharedPreferencesUtility.getCloudKey(context)
                userid = eu.encryptByAES(key, userid)
            }

            // The adapter resets the user's failed rows in the database, and the loop below
            // applies the same reset in memory.
            aqa.resumeAllFailItems(userid, homeid)
            aqa.close()

            // 同時修改共用變數內的項目
            if (ASUSWebstorage.autoUploadList != null) {
                val it = ASUSWebstorage.autoUploadList!!.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    if (item.status > 0) {
                        // For example, an item with status 3 becomes -1, while items with status 0
                        // or below are left unchanged.
                        item.status = -1
                    }
                }
            }
        }

        @JvmStatic
        fun deleteUploadItem(context: Context, userid: String, homeid: String) {
            AccessLogUtility.showInfoMessage(true,
                TAG, "deleteUploadItem:$userid", null)

            val aqa = AutoUploadQueueAdapter(context)
            aqa.open()

            var userid = userid

            if(ConfigUtility.isSecurityApp(context)){
                val eu = EncryptUtility()
                val key: String = SharedPreferencesUtility.getCloudKey(context)
                userid = eu.encryptByAES(key, userid)
            }

            // Calls the adapter's success-row delete for this user and home, and unlike
            // deleteAllSuccessUploadItem it leaves ASUSWebstorage.autoUploadList untouched.
            aqa.deleteAllSuccessUploadItem(userid, homeid)
            aqa.close()
        }
    }
}
