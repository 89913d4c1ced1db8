/*
 * Uploads one queued file in three server steps: initialise with a SHA-512 checksum and any saved
 * transaction id, resume from the offset the server returns, then finish to obtain the file id.
 * The checksum is taken from the queue item when present, otherwise computed locally, and for
 * large files the queue is polled during hashing so a removed or status -2 item stops work. Before
 * resuming, the transaction id, offset and checksum are stored in the upload queue so a later
 * attempt can continue. The result carries a status code (0 success, 999 for local failures,
 * otherwise the server or exception status) and the file id, also kept in fileId.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.util.Log;

import com.brireria.webstorage.util.ResumeBinaryUploadHelper;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.utils.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class BinaryUploadTaskModel {

	private final static String TAG = "BinaryUploadTaskModel";
	/**
	 * One 1 MiB read per loop; 50 of these, 52,428,800 bytes, is both the file size above which
	 * queue checks run during hashing and their spacing.
	 */
	private final static int BUFFER_SIZE = 1048576; //1024 * 1024

	public final static int SUCCESS_STATUS = 0;
	
	/**
	 * Set from the init response on deduplication or from the finish response; null until one of
	 * those succeeds.
	 */
	private Long fileId = null;
	
	private Context context = null;
	private ApiConfig apicfg = null;

	public BinaryUploadTaskModel(Context context, ApiConfig apicfg) {
		super();
		this.context = context;
		this.apicfg = apicfg;
	}

	public UploadModel.UploadReturn doBinaryUploadProcess(UploadItem uitem) {

		UploadModel.UploadReturn uploadReturn = new UploadModel.UploadReturn();
		// These defaults stand unless a step overwrites them, so every exit before the init call
		// reports status 999 and file id -999.
		uploadReturn.rtnFileId = -999;
		uploadReturn.statusCode = 999;
		

		String transid = null;
		String checksum = null;
		long offset = 0;

		// A transaction id saved by an earlier attempt is passed to init; a blank one is sent as
		// null.
		if (!StringUtil.isEmpty(uitem.transid))
			transid = uitem.transid;

		StringBuilder msg = new StringBuilder();

		msg.append("Uploading file from ").append(uitem.uploadFileId).append(" to folder (").append(uitem.uploadFolder).append(")...");
		
		// Get the file checksum
		if (StringUtil.isEmpty(uitem.checksum)) {
			
			// A missing file at the stored path ends the upload with status 999 before any server
			// call.
			File file = new File(uitem.path);
			
			//檔案不存在表檔案已意外被刪除
			if(!file.exists()){
				msg.delete(0, msg.length());
				msg.append("Uploading file (").append(uitem.uploadFileId).append(") is not existed!");
				uploadReturn.statusCode = 999;
				return uploadReturn;
			}
			
			FileInputStream fis = null;
			DigestInputStream dis = null;

			MessageDigest md = null;
			try {
				md = java.security.MessageDigest.getInstance("SHA-512");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}

			try {
				fis = new FileInputStream(file);
				dis = new DigestInputStream(fis, md);

				byte[] buff = new byte[BUFFER_SIZE];
				int len = -1;
				long totalLength = 0;

				boolean useProgress = false;

				if (file.length() > BUFFER_SIZE * 50) {
					useProgress = true;
				}

				// Each byte read also feeds the digest through DigestInputStream, so the loop only
				// has to drain the stream before md.digest() below.
				while ((len = dis.read(buff, 0, BUFFER_SIZE)) != -1) {
					totalLength += len;
					// every 50 MB, stop if the queue item was removed or its status is -2
					if (useProgress && (totalLength % (BUFFER_SIZE * 50)) == 0) {
						UploadItem ui = UploadQueueHelper.getUploadQueueItem(
								context, uitem.idx);
						// A null item means the queue row was deleted; either case abandons
						// hashing with status 999 and no server call.
						if (ui == null || ui.status == -2) {
							uploadReturn.statusCode = 999;
							return uploadReturn;
						}
					}
				}

				Log.d(TAG, "Read Length:" + totalLength);
				checksum = ByteUtils.getHexString(md.digest());

			} catch (IOException e) {
				msg.delete(0, msg.length());
				msg.append("Calculating file checksum error:").append(e.getMessage());
				Log.e(TAG, msg.toString(), e);
				uploadReturn.statusCode = 999;
				return uploadReturn;
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (dis != null)
						dis.close();
				} catch (IOException e) {
				}
			}
			
		} else
			checksum = uitem.checksum;

		msg.delete(0, msg.length());
		/*
		 * Initial Upload
		 */
		InitBinaryUploadResponse ibuResult = null;
		try {

			Log.d(TAG, "Initial Binary Uploading...");

			InitBinaryUploadHelper ibu = new InitBinaryUploadHelper(apicfg.getToken(), uitem.uploadFolder, uitem.uploadFileName, uitem.attr, uitem.size, checksum, transid, uitem.isGroupware);		
			// transid is null on a first attempt; init returns either a positive file id, handled
			// as a deduplicated upload below, or a transaction id and the byte offset to resume
			// from.
			ibuResult = (InitBinaryUploadResponse) ibu.process(apicfg);
			
			// A null response is treated as failure with status 999.
			if(ibuResult==null){
				uploadReturn.statusCode = 999;
			}else
				uploadReturn.statusCode = ibuResult.getStatus();
			
			if (uploadReturn.statusCode == SUCCESS_STATUS) {
				transid = ibuResult.getTransactionId();
				offset = ibuResult.getOffSet();

				Log.i(TAG, "transid:" + transid + ",offset:" + offset);
			} else {
				msg.append("InitBinaryUpload fail, status:").append(
						uploadReturn.statusCode);
				return uploadReturn;
			}

		} catch (APIException e) {

			uploadReturn.statusCode = e.status;
			String eMessage = e.getMessage();
			if (eMessage != null) {
				msg.append("InitBinaryUpload error:(").append(uploadReturn.statusCode).append(")").append(eMessage);
				Log.e(TAG, msg.toString(), e);
			}
			// An exception whose message is exactly "InitBinaryUploadHelper214" is reported as
			// status 214 whatever e.status held.
			if("InitBinaryUploadHelper214".equals(eMessage)){
				Log.e(TAG, "214");
				uploadReturn.statusCode = 214;
			}
			return uploadReturn;

		}

		// A positive file id from init ends the upload as a success with isDedup set; the resume
		// and finish steps are skipped.
		if (ibuResult.getFileId() != null && ibuResult.getFileId() > 0) {
			// check feedback fileid
			this.fileId = ibuResult.getFileId();
			Log.d(TAG, "Get FileId:" + this.fileId);
			uploadReturn.statusCode = SUCCESS_STATUS;
			uploadReturn.rtnFileId = ibuResult.getFileId();
			uploadReturn.isDedup = true;
		}else if (transid == null || transid.trim().length() == 0) {
			// invalid transaction id.
			uploadReturn.statusCode = 999;
			Log.d(TAG, "Fetching transactionId fail!");
		} else {

			// save transactionId and offset
			UploadQueueHelper.updateTransidAndOffset(context, uitem.idx, transid, offset, checksum);

			/*
			 * Resume Upload
			 */
			ResumeBinaryUploadResponse rbuResult = null;
			msg.delete(0, msg.length());
			try {
				Log.d(TAG, "Resume Binary Uploading...");
				// The resume step is given the queue index, transaction id, offset and local path;
				// only status 0 from it lets the finish step run.
				ResumeBinaryUploadHelper rbu = new ResumeBinaryUploadHelper(context.getApplicationContext(), apicfg.getToken(), uitem.idx, transid, offset, uitem.path, uitem.isGroupware);
				rbuResult = (ResumeBinaryUploadResponse) rbu.process(apicfg);

				uploadReturn.statusCode = rbuResult.getStatus();

				if (uploadReturn.statusCode != SUCCESS_STATUS) {
					msg.append("ResumeBinaryUpload fail, status:").append(uploadReturn.statusCode);
					Log.e(TAG, msg.toString());
					return uploadReturn;
				}

			} catch (APIException e) {
				uploadReturn.statusCode = e.status;
				String eMessage = e.getMessage();
				if (eMessage != null) {
					msg.append("ResumeBinaryUpload error:(").append(uploadReturn.statusCode).append(")").append(eMessage);
					Log.e(TAG, msg.toString(), e);
				}
				return uploadReturn;
			}
			
			/*
			 * Finish Upload
			 */
			msg.delete(0, msg.length());
			try {

				Log.d(TAG, "Finish Binary Uploading...");

				// Finish uses the same transaction id; on status 0 its file id replaces the -999
				// default.
				FinishBinaryUploadHelper fbu = new FinishBinaryUploadHelper(
						apicfg.getToken(), transid, uitem.isGroupware);

				FinishBinaryUploadResponse fbuResult = (FinishBinaryUploadResponse) fbu
						.process(apicfg);

				uploadReturn.statusCode = fbuResult.getStatus();

				if (uploadReturn.statusCode != SUCCESS_STATUS) {
					msg.append("FinishBinaryUpload fail, status:").append(uploadReturn.statusCode);
				} else {

					this.fileId = fbuResult.getFileId();
					uploadReturn.rtnFileId = this.fileId;

					//完成上傳才做刪檔動作
					if(uitem.delAfterUpload == 1){
						
						// The local file is deleted only when delAfterUpload is 1 and finish
						// succeeded, so a failed or partial upload keeps its source.
						File file = new File(uitem.path);
						
						if(file.exists() && file.isFile()){
							try{
								file.delete();
							}catch(Exception e){
								Log.e("BinaryUploadTaskModel::uploadFile", e.getMessage());
							}
						}
					}

					msg.append("FileId:").append(this.fileId);
					Log.d(TAG, msg.toString());
				}

			} catch (APIException e) {
				// An exception here leaves rtnFileId at -999 and returns the exception status.
				uploadReturn.statusCode = e.status;
				String eMessage = e.getMessage();
				msg.append("FinishBinaryUpload error:(").append(uploadReturn.statusCode).append(")").append(eMessage);
				Log.e(TAG, msg.toString(), e);
			}
		}

		return uploadReturn;
	}

	public Long getFileId() {
		return fileId;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}

}
