/*
 * Runs one upload in a fixed order: it first asks the server whether the target folder already
 * holds a file of that name, then performs the binary upload, then maps the returned status to
 * queue updates or an exception. Subclasses override reportProgress, successUploadFile and
 * cancelUploadFile to react; the base versions only set percent, write the queue row, or do
 * nothing.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;

import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.utils.codec.Base64;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FindPropfindHelper;

/**
 * Uploads one queue item with the binary upload (init, resume, finish) of BinaryUploadTaskModel
 * and tells the queue runners the outcome through the hooks they override.
 */
public class UploadModel {

	/**
	 * Result of one upload; a reader sees the defaults -999 for the file id and 999 for the status
	 * for any value the upload did not set.
	 */
	public static class UploadReturn {
		public long rtnFileId = -999L;
		public int statusCode = 999;
		public boolean isDedup = false;
		public boolean isSameFileName = false;
	}

	private Context ctx;
	private ApiConfig apicfg;

	public UploadModel(Context ctx, ApiConfig apicfg) {
		this.ctx = ctx;
		this.apicfg = apicfg;
	}

	public Context getCtx() {
		return ctx;
	}

	public ApiConfig getApicfg() {
		return apicfg;
	}

	protected void reportProgress(UploadItem ui, int progress) {
		ui.percent = progress;
	}

	/**
	 * Marks the upload queue row done (status 0) with the new file id, so the runner does not pick
	 * it again.
	 */
	protected void successUploadFile(UploadItem ui) {
		ui.status = 0;
		UploadQueueHelper.updateItemStatus(ctx, ui.idx, ui.status, ui.uploadFileName, ui.uploadFileId);
	}

	protected void cancelUploadFile(UploadItem ui) {
	}

	/**
	 * Status 0 (uploaded, or already on the server) calls successUploadFile. A paused item (-2) or
	 * one removed from the queue (999) calls cancelUploadFile; a missing local file (219) is written
	 * to the row. These return normally; any other status is thrown as an APIException carrying it.
	 * isSameFileName tells whether the folder held a file of that name before the upload. The
	 * binary upload has no rename flag, so isAutoRename (the direct upload's "ar") is not sent.
	 */
	public UploadReturn upload(UploadItem ui, boolean isAutoRename) throws APIException {
		// Checked before the upload: once the file is uploaded its name exists in the folder, so a
		// later check would find the new file itself.
		boolean isSameFileName = hasSameFileName(ui);
		UploadReturn ur = new BinaryUploadTaskModel(ctx, apicfg).doBinaryUploadProcess(ui);
		ur.isSameFileName = isSameFileName;

		if (ur.statusCode == 0) {
			ui.uploadFileId = ur.rtnFileId;
			reportProgress(ui, 100);
			successUploadFile(ui);
		} else if (ur.statusCode == -2) {
			ui.status = -2;
			cancelUploadFile(ui);
		} else if (ur.statusCode == 219) {
			ui.status = 219;
			UploadQueueHelper.updateItemStatus(ctx, ui.idx, ui.status, ui.uploadFileName, -999);
		} else if (ur.statusCode == 999 && UploadQueueHelper.getUploadQueueItem(ctx, ui.idx) == null) {
			ui.status = 999;
			cancelUploadFile(ui);
		} else {
			throw new APIException("upload fail, status: " + ur.statusCode, ur.statusCode);
		}
		return ur;
	}

	// Names may be stored Base64 encoded, as BinaryUploadTaskModel reads them.
	private boolean hasSameFileName(UploadItem ui) {
		String name;
		try {
			// If decoding throws, the stored name is used as it is.
			name = new String(Base64.decode(ui.uploadFileName));
		} catch (Exception e) {
			name = ui.uploadFileName;
		}
		try {
			FindPropfindResponse response = (FindPropfindResponse) new FindPropfindHelper(
					String.valueOf(ui.uploadFolder), name, "system.file").process(apicfg);
			return response != null && response.getStatus() == 0
					&& response.getId() != null && response.getId().trim().length() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
