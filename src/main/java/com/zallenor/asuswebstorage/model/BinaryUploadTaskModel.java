/*
 * Uploads one queued item to the web storage API in three server steps: init, resume (stream the
 * bytes) and finish. doBinaryUploadProcess first decodes the stored name and path and, for some
 * upload types, copies the source into a local cache file. It then hashes the content with SHA-512
 * if no checksum is stored, and sends the init request. If init reports an existing file id, the
 * upload ends as a dedup. Otherwise the transaction id and offset are saved to the queue tables,
 * the bytes are streamed while progress is broadcast through reportUploadProgress, and finish is
 * called. The outcome comes back as an UploadReturn status code, and the fileId and latestChecksum
 * fields carry state between the steps.
 */
package com.zallenor.asuswebstorage.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AutoUploadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.utils.ByteUtils;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FinishBinaryUploadResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;
import net.obmevia.aws.api.entity.ResumeBinaryUploadResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FinishBinaryUploadHelper;
import net.obmevia.aws.api.helper.InitBinaryUploadHelper;
import net.obmevia.aws.api.helper.ResumeBinaryUploadHelper;

import org.apache.commons.io.FileUtils;

import static com.zallenor.asuswebstorage.utility.AccessLogUtility.showErrorMessage;
import static com.zallenor.asuswebstorage.utility.AccessLogUtility.showInfoMessage;
import static com.zallenor.asuswebstorage.utility.AccessLogUtility.showWarmMessage;

public class BinaryUploadTaskModel {
    private static final String TAG = "BinaryUploadTaskModel";
    public static final int CLIENT_TYPE_UPLOAD = 0;
    public static final int CLIENT_TYPE_AUTO_UPLOAD = 1;
    /**
     * Status value that every API step is compared against; any other value from init, resume or
     * finish ends the process early.
     */
    public static final int SUCCESS_STATUS = 0;
    /**
     * Stays null until init reports a dedup file id or finish succeeds. It lives on the instance,
     * so getFileId reflects the last upload this object completed.
     */
    private Long fileId = null;
    /**
     * Set from the init response and sent to finish in place of the locally computed checksum.
     */
    private String latestChecksum;
    private ApiConfig apicfg;

    private Context context;
    /**
     * Static, so one intent is shared by every instance. It is created once with the package name
     * of the first context that reports progress, and its extras are overwritten on each report.
     */
    private static Intent m_broadcast_intent;
    /**
     * Read chunk of 1048576 bytes; 50 of them make exactly the 52428800-byte interval used for the
     * pause check while hashing.
     */
    private static final int BUFFER_SIZE = 1024*1024;

    public BinaryUploadTaskModel(Context context, ApiConfig apicfg) {
        this.context = context;
        this.apicfg = apicfg;
    }

    /**
     * Returns at the first failing step. The status code is set to a value from a step, an
     * exception or a fixed code such as 219 (source missing) or 999 (generic failure).
     */
    public UploadModel.UploadReturn doBinaryUploadProcess(UploadItem uitem) {
        UploadModel.UploadReturn upret = new UploadModel.UploadReturn();
        // Sentinels that stay in place unless a step overwrites them. rtnFileId only becomes real
        // on dedup or a successful finish.
        upret.rtnFileId = -999L;
        upret.statusCode = 999;
        //step 1: init binary upload
        try {
            String transid = null;
            // An empty stored transid is passed to init as null rather than as an empty string.
            if (!StringUtility.isEmpty(uitem.transid))
                transid = uitem.transid;
            String uploadFileName = null;
            String path = null;
            try {
                // Name and path may be stored Base64-encoded. If decoding throws, the raw stored
                // value is used as is.
                uploadFileName = new String(Base64.decode(uitem.uploadFileName));
            } catch (Exception e) {
                uploadFileName = uitem.uploadFileName;
            }
            try {
                path = new String(Base64.decode(uitem.path));
            } catch (Exception e) {
                path = uitem.path;
            }
            File uploadFileCache = null;
            // these upload types point at a content uri (uptype 3 also at a plain file path) and
            // are copied to a local cache first
            if (uitem.uptype == 6 ||
                    uitem.uptype == 3 ||
                uitem.uptype == 5
                        ) {
                try {
                    // A path starting with "/" is wrapped as a file uri, and anything else is
                    // parsed as a uri. From here on, path points at the cache copy, so hashing,
                    // streaming and deletion all use the cache.
                    uploadFileCache = createUploadFileCache(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path), uploadFileName);
                    path = uploadFileCache.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    // createUploadFileCache rethrows a missing source, which is reported as 219.
                    showErrorMessage(false, TAG, String.format("Uploading file ( %s )  is not existed!", uitem.uploadFileId), null);
                    //upload status update:
                    upret.statusCode = 219;
                    return upret;
                } catch (NullPointerException e){
                    showErrorMessage(false, TAG, String.format("Uploading file ( %s )  is not existed!", uitem.uploadFileId), null);
                    //upload status update:
                    upret.statusCode = 219;
                    return upret;
                } catch (Exception e){
                    showErrorMessage(false, TAG, String.format("Uploading file ( %s )  is not existed!", uitem.uploadFileId), null);
                    //upload status update:
                    upret.statusCode = 999;
                    return upret;
                }
            }
            String checkSum = "";
            // A checksum stored by an earlier attempt (see updateTransidAndOffset below) is
            // reused, so a retried item is not hashed again.
            if (StringUtility.isEmpty(uitem.checksum)) {
                //Get file's checksum
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("SHA-512");
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                }
                InputStream is = null;
                DigestInputStream dis = null;
                try {
                    // On Android 10 and later, uptype 0 and 1 paths are treated as content uris.
                    // Otherwise the cache file or the plain path is read. The same three-way
                    // choice is repeated before streaming and must stay in step with this one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            (uitem.uptype == 0 ||
                                    uitem.uptype == 1)) {
                        // on Android 10+ these items are read through the content resolver
                        is = context.getContentResolver().openInputStream(Uri.parse(path));
                    } else if (uploadFileCache != null) {
                        is = new FileInputStream(uploadFileCache);
                    } else {
                        File imported_file = new File(path);
                        is = new FileInputStream(imported_file);
                    }
                    dis = new DigestInputStream(is, md);
                    showInfoMessage(true, TAG, "Calculator File Checksum", null);

                    byte[] byteArray = new byte[BUFFER_SIZE];
                    int bytesCount;
                    long filesize = 0;
                    // 52428800 is 50 × 1024 × 1024 bytes, so only items larger than 50 MiB are
                    // checked while hashing.
                    boolean isBigger = uitem.size > 52428800L ? true : false;
                    while ((bytesCount = dis.read(byteArray, 0, BUFFER_SIZE)) != -1) {
                        filesize += bytesCount;
                        // every 50 MB, check whether the queue item was paused or removed
                        if (isBigger && (filesize % (52428800L) == 0)) {
                            int status = -999;
                            // The item is looked up by idx in the manual queue first, then in the
                            // auto-upload queue.
                            UploadItem upQueueItem = UploadQueueHelper.getUploadQueueItem(context, uitem.idx);
                            if (upQueueItem == null){
                                upQueueItem = AutoUploadQueueHelper.getUploadQueueItem(context, uitem.idx);
                            }
                            // Status -2 in the queue stops hashing and returns -2. If the item is
                            // in neither queue, the method returns with the 999 sentinel.
                            if (upQueueItem!=null && upQueueItem.status == -2) {
                                status = -2;
                                upret.statusCode = status;
                                return upret;
                            } else if (upQueueItem==null) {
                                return upret;
                            }
                        }
                    }
                    showInfoMessage(true, TAG, String.format("File Checksum length = %s ", filesize), null);
                    byte[] digest = md.digest();
                    // The SHA-512 digest as a hex string; this is what init receives and what gets
                    // stored with the transaction.
                    checkSum = ByteUtils.getHexString(digest);
                } catch (FileNotFoundException e) {
                    showErrorMessage(false, TAG, String.format("Uploading file ( %s )  is not existed!", uitem.uploadFileId), e);
                    //upload status update:
                    upret.statusCode = 219;
                    return upret;
                } catch (IOException e) {
                    showErrorMessage(false, TAG, String.format("Calculating file checksum error: %s ", e.getMessage()), e);
                    //status update:
                    upret.statusCode = 999;
                    return upret;
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (dis != null)
                            dis.close();
                    } catch (IOException e1) {
                        showErrorMessage(false, TAG, "close stream error", e1);
                    }
                }
            } else {
                checkSum = uitem.checksum;
            }
            showInfoMessage(true, TAG, "Initial Binary Uploading...", null);
            InitBinaryUploadHelper helperOne =
                    new InitBinaryUploadHelper(apicfg.getToken(), uitem.uploadFolder, uploadFileName, uitem.attr,
                    uitem.size, checkSum, transid, uitem.isGroupware);
            InitBinaryUploadResponse initres =
                    (InitBinaryUploadResponse)helperOne.process(apicfg);
            // A null init response is treated as the generic 999 failure.
            if (initres == null){
                upret.statusCode = 999;
            } else {
                upret.statusCode = initres.getStatus();
            }
            if (upret.statusCode != SUCCESS_STATUS) {
                //upload status update:
                String message =
                        String.format("InitBinaryUpload fail, status: %s ",
                                upret.statusCode);
                showWarmMessage(true, TAG, message, null);
                return upret;
            }
            //step 2: resume binary upload
            String current_transid = initres.getTransactionId();
            // Offset from the server for the transaction; it is passed to the resume step together
            // with the stream.
            long current_offset = initres.getOffSet();

            latestChecksum = initres.getLatestChecksum();

            String dataMessage =
                    String.format("transid: %s ,offset: %s", current_transid,
                            current_offset);
            showInfoMessage(true, TAG, dataMessage, null);
            // A positive file id from init means the server already holds this content. No bytes
            // are sent, the id is returned and isDedup is set.
            if (initres.getFileId() != null && initres.getFileId() > 0) {
                fileId = initres.getFileId();
                showInfoMessage(true, TAG, String.format("Get FileId:%s", fileId),
                        null);
                //upload status update:
                upret.statusCode = SUCCESS_STATUS;
                upret.rtnFileId = initres.getFileId();
                upret.isDedup = true;
                return upret;
            } else if (current_transid == null || current_transid.trim().length() == 0) {
                //upload status update:
                upret.statusCode = 999;
                showInfoMessage(true, TAG, "Fetching transactionId fail!", null);
                return upret;
            } else {
                // The same idx is written to both queue tables, so the record is updated in
                // whichever queue holds the item. The stored checksum lets a retry skip hashing.
                UploadQueueHelper.updateTransidAndOffset(context, uitem.idx, current_transid ,current_offset,checkSum);
                AutoUploadQueueHelper.updateTransidAndOffset(context, uitem.idx, current_transid ,current_offset,checkSum);
            }
            InputStream uplodFileStream = null;
            try {
                showInfoMessage(true, TAG, "Resume Binary Uploading...", null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        (uitem.uptype == 0 ||
                                uitem.uptype == 1)) {
                    // on Android 10+ these items are read through the content resolver
                    uplodFileStream = context.getContentResolver().openInputStream(Uri.parse(path));
                }
                else if (uploadFileCache != null) {
                    uplodFileStream = new FileInputStream(uploadFileCache);
                } else {
                    uplodFileStream = new FileInputStream(new File(path));
                }
                // Receives the whole source stream plus the init offset. The auto-upload flag is
                // reduced to 1 or 0.
                ResumeBinaryUploadHelper helperTwo =
                        new ResumeBinaryUploadHelper(apicfg.getToken(), uitem.idx,
                                uploadFileName,
                        uitem.size, current_transid, current_offset, uitem.isGroupware,
                                uitem.isAutoUpload == 1 ? 1 : 0,
                                uplodFileStream);
                // Each progress callback from the helper is turned into a broadcast by
                // reportUploadProgress.
                helperTwo.setUploadTaskListener((upidx, progressFileName, percent) ->
                        reportUploadProgress(upidx, progressFileName, percent));
                ResumeBinaryUploadResponse resumeres =
                        (ResumeBinaryUploadResponse)helperTwo.process(apicfg);
                upret.statusCode = resumeres.getStatus();
                if (upret.statusCode != SUCCESS_STATUS) {
                    //upload status update:
                    String message =
                            String.format("ResumeBinaryUpload fail, status: %s",
                                    upret.statusCode);
                    showWarmMessage(true, TAG, message, null);
                    return upret;
                }
            } catch (FileNotFoundException e) {
                //upload status update:
                upret.statusCode = 219;
                showErrorMessage(false, TAG, String.format("Uploading file ( %s ) is not existed!", uitem.uploadFileId), e);
                return upret;
            } catch (APIException e) {
                //upload status update:
                upret.statusCode = e.status;
                String message = e.getMessage();
                if (message != null) {
                    String trace =
                            String.format("ResumeBinaryUpload error:(%s) %s",
                                    upret.statusCode, message);
                    showErrorMessage(false, TAG, trace, e);
                }
                return upret;
            } finally {
                // The source stream is closed whether resume succeeds or fails, and always before
                // finish runs.
                try {
                    if (uplodFileStream != null)
                        uplodFileStream.close();
                } catch (IOException e) {
                    showErrorMessage(false, TAG, "close stream error", e);
                }
            }
            //Step 3: finish upload
            try {
                showInfoMessage(true, TAG, "Finish Binary Uploading...", null);
                // Finish sends the transaction id from init with latestChecksum from init, not the
                // locally computed checkSum.
                FinishBinaryUploadHelper helperThree =
                        new FinishBinaryUploadHelper(apicfg.getToken(),
                        current_transid, latestChecksum, uitem.isGroupware);
                FinishBinaryUploadResponse finishRes =
                        (FinishBinaryUploadResponse)helperThree.process(apicfg);
                upret.statusCode = finishRes.getStatus();
                if (upret.statusCode == SUCCESS_STATUS) {
                    // The finish file id is kept both in the field and in the return value.
                    fileId = finishRes.getFileId();
                    upret.rtnFileId = fileId;
                    //delete uploaded file
                    if (uitem.delAfterUpload == 1) {
                        File file2Del = new File(path);
                        if (file2Del.exists() && file2Del.isFile()) {
                            try {
                                file2Del.delete();
                            } catch (Exception e){
                                showWarmMessage(true, TAG, "delete uploaded file failed", e);
                            }
                        }
                        //delete file cache
                        if (uploadFileCache != null && uploadFileCache.exists() && uploadFileCache.isFile()) {
                            try {
                                uploadFileCache.delete();
                            } catch (Exception e){
                                showWarmMessage(true, TAG, "delete uploaded file failed", e);
                            }
                        }
                    }
                } else {
                    String message =
                            String.format("FinishBinaryUpload fail, status: %s",
                                    upret.statusCode);
                    showWarmMessage(true, TAG, message, null);
                    return upret;
                }
            } catch (APIException e) {
                // Finish failures raised as APIException return that exception's status.
                upret.statusCode = e.status;
                showErrorMessage(false, TAG, String.format("FinishBinaryUpload error:(%s)", upret.statusCode), e);
                return upret;
            }
        } catch (APIException e) {
            upret.statusCode = e.status;
            String message = e.getMessage();
            if (message != null) {
                showErrorMessage(false, TAG, String.format("InitBinaryUpload error:( %s ) %s", upret.statusCode, message), e);
            }
            // Known helper message strings map to fixed codes 214, 224 and 251, overriding the
            // status taken from the exception.
            if ("InitBinaryUploadHelper214".equals(message)) {
                showErrorMessage(false, TAG, "InitBinaryUpload error:214", null);
                //upload status update:
                upret.statusCode = 214;
            }
            if ("InitBinaryUploadHelper224".equals(message)) {
                showErrorMessage(false, TAG, "InitBinaryUpload error:224", null);
                //upload status update:
                upret.statusCode = 224;
            }
            if ("InitBinaryUploadHelper251".equals(message)) {
                showErrorMessage(false, TAG, "InitBinaryUpload error:251", null);
                //upload status update:
                upret.statusCode = 251;
            }
            return upret;
        }
        // Reached only after a successful finish, with status 0 and the finish file id.
        return upret;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }
    /**
     * Broadcasts upload progress (percent, upload id and file name) to this app's package, and
     * mirrors the percent onto AWSUploader's current uploading item when there is one.
     */
    private void reportUploadProgress(long upid, String uploadFileName, int percent) {
        if (m_broadcast_intent == null) {
            m_broadcast_intent = new Intent();
            m_broadcast_intent.setAction(AWSUploader.UPLOADPERCENTUPDATE);
            m_broadcast_intent.setPackage(context.getPackageName());
        }
        m_broadcast_intent.putExtra("percent", percent);
        m_broadcast_intent.putExtra("upid", upid);
        m_broadcast_intent.putExtra("file", uploadFileName);

        if (AWSUploader.getUploadingItem() != null)
        {
            AWSUploader.getUploadingItem().percent = percent;
        }
        if (context != null)
            context.sendBroadcast(m_broadcast_intent);
    }

    /**
     * Copies the uri's content into the app cache directory under the upload file name, replacing
     * any file already there. A missing source rethrows FileNotFoundException. A null stream or
     * any other failure returns null, which the caller reports as 219.
     */
    private File createUploadFileCache(Uri fileUri, String uploadFileName) throws FileNotFoundException {
        File localImageFile = null;
        ContentResolver cr = context.getContentResolver();
        try {
            InputStream is = cr.openInputStream(fileUri);
            if (is != null) {
                localImageFile = new File(StorageUtility.getCacheDir(context), uploadFileName);
                FileUtils.copyInputStreamToFile(is, localImageFile);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            localImageFile = null;
        }
        return localImageFile;
    }
}
