/*
 * Opens a collaboration message. It marks the message read on the server and then in the local
 * database, fetches the entry's info, and builds an FsInfo from it. The result stays -1 unless
 * every step succeeds. On 1, onPostExecute passes the FsInfo to the listener inherited from the
 * base class under this class's tag, then publishes 100.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.io.IOException;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.MessageHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.view.message.MessageInfoModel;

public class GoCollaborationMessageTask extends AWSBaseAsynTask {

	public static final String tag = "GoCollaborationMessageTask";
	FsInfo fsinfo;
	ApiConfig apicfg;
	MessageInfoModel model;

	public GoCollaborationMessageTask(Context context, ApiConfig apicfg,
			MessageInfoModel model) {
		super(context, apicfg);
		this.model = model;
		this.apicfg = apicfg;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer rtn = -1;
		publishProgress(0);

		FsInfo.EntryType etype = model.isFolder() ? FsInfo.EntryType.Folder : FsInfo.EntryType.File;
		// An entry type whose int code is 1 is looked up as a file. The model's entry id is parsed
		// as the numeric id sent to GetEntryInfoHelper.
		boolean isFile = etype.getInt() == 1 ? true
				: false;
		long messageId = Long.parseLong(model.getEntryId());
		BaseHelper apihelper = new GetEntryInfoHelper(isFile, messageId);

		try {

			String chameleonDB = apicfg.chameleonDB;
			boolean isPrivate = apicfg.isPrivate;

			MessageHelper helper = new MessageHelper(chameleonDB, isPrivate);
			// Sends "true" as the read flag for this entry along with its folder flag and message
			// type. A null map or a non-zero status returns -1 before any local change is made.
			HashMap map = helper.update(apicfg,
					model.getEntryId(), Boolean.toString(model.isFolder()),
					null, Integer.toString((int) model.getType()), "true", null);

			if (map == null || (Integer) map.get("status") != 0) {
				return rtn;
			} else {
				// The local read status changes only after the server has accepted the update.
				MessageInfoHelper.updateMessageReadStatus(context,
						model.getEntryId(), true);
			}
			
			GetEntryInfoResponse resp = (GetEntryInfoResponse) apihelper
					.process(apicfg);

			// A missing or failed entry lookup leaves rtn at -1, although the message has already
			// been marked read on both sides.
			if (resp != null && resp.getStatus() == 0) {
				fsinfo = new FsInfo();
				fsinfo.id = model.getEntryId();
				fsinfo.display = resp.getDisplay();
				fsinfo.entryType = model.isFolder() ? FsInfo.EntryType.Folder
						: FsInfo.EntryType.File;
				fsinfo.fsize = resp.getFileSize();
				fsinfo.attribute = resp.getAttribute();
				// The icon is chosen from the display name and entry type, so both must be set
				// before this call.
				fsinfo.icon = fsinfo.getBrowseRawIcon(fsinfo.display,
						fsinfo.entryType);

				fsinfo.collOwnerId = model.getOwner();

				rtn = 1;
			}
		} catch (APIException e) {
			e.printStackTrace();
			rtn = -1;
		} catch (IOException e) {
			e.printStackTrace();
			rtn = -1;
		}

		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (listener != null && result == 1)
				listener.taskSuccess(tag, fsinfo);

			publishProgress(100);
		} catch (Exception e) {
		}
	}
}
