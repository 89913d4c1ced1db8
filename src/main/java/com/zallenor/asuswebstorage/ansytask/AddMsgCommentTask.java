/*
 * Posts a text comment on a folder or file entry, then downloads the entry's full comment list and
 * stores it. If EntryCommonHelper.add reports status 0, queryList is called. Its JSON result is
 * parsed into a MessageInfoList, and each raw entry map is turned into a MessageEntryInfoModel.
 * Entries not yet stored locally are inserted. The list is published through
 * ASUSWebstorage.entryInfoList and 1 is returned. Any other outcome returns -1. onPostExecute
 * tells the listener only on 1.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.EntryCommonHelper;
import com.zallenor.asuswebstorage.sqlite.helper.MessageEntryHelper;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

public class AddMsgCommentTask extends AWSBaseAsynTask {
	public final static String tag="AddMsgCommentTask";
	MessageInfoModel model;
	String msg;
	ApiConfig apicfg;

	public AddMsgCommentTask(Context context, ApiConfig apiconfig,
			MessageInfoModel model, String msg) {
		super(context, apiconfig);

		this.model = model;
		this.msg = msg;
		this.apicfg = apiconfig;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		EntryCommonHelper helper = null;
		String isFolder = null;
		try {

			publishProgress(0);

			helper = new EntryCommonHelper(apicfg.chameleonDB,apicfg.isPrivate);
			// The service expects the folder flag as the string "1" for a folder and "0" for a
			// file.
			isFolder = (model.isFolder() ? "1" : "0");
		} catch (Exception ex) {
		}

		try {
			HashMap r = helper.add(apicfg, model.getOwner(),
					model.getEntryId(), isFolder, msg);
			// The status value is cast to Integer, so the helper's map must hold an Integer under
			// "status". A nonzero status skips the refresh and falls through to -1.
			if (((Integer) r.get("status")) == 0) {

				EntryCommonHelper mHelper = new EntryCommonHelper(apicfg.chameleonDB,apicfg.isPrivate);
				// The list is re-queried after posting so the stored list includes the new
				// comment.
				HashMap listRtn = mHelper.queryList(apicfg, model.getEntryId(), isFolder, model.getOwner());

				if (((Integer) listRtn.get("status")) == 0) {
					Gson c_gson = new Gson();
					MessageInfoList t_infoList = c_gson.fromJson(
							(String) listRtn.get("result"),
							new TypeToken<MessageInfoList>() {
							}.getType());

					ArrayList<MessageEntryInfoModel> entryModels = new ArrayList<MessageEntryInfoModel>();
					for (int j = 0; j < t_infoList.Entries.size(); j++) {
						MessageEntryInfoModel tmodel = new MessageEntryInfoModel();

						// Gson parses untyped entries into StringMap objects, so each field is
						// read by key and cast to String.
						StringMap et = (StringMap) t_infoList.Entries.get(j);
						tmodel.setDatetime((String) et.get("datetime"));
						tmodel.setMsg((String) et.get("msg"));
						tmodel.setAuthor((String) et.get("author"));

						entryModels.add(tmodel);

						// A local entry counts as a duplicate when the entry id and datetime
						// match. A duplicate is not inserted again but is still added to
						// entryModels, so the published list is complete.
						if (!MessageEntryHelper.isMessageEntryExist(
								context, model.getEntryId(),
								tmodel.getDatetime())) {
							MessageEntryHelper.insertMessageEntry(context,
									model.getEntryId(), tmodel,apicfg.userid);
						} else {
							Log.e("xxx", "entry exist");
						}
					}
					t_infoList.entryModels = entryModels;
					ASUSWebstorage.entryInfoList = t_infoList;

					return 1;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			return -1;
		} finally {

			// The finally block runs on every exit of this try, including return 1 and the
			// IOException path, so progress 100 is always published.
			publishProgress(100);
		}
		
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {

		try {
			if (result == 1) {
				// The tag identifies this task to a listener that may be shared by several tasks.
				if(listener != null)
					listener.taskSuccess(tag, null);
			}
		} catch (Exception ex) {
		}
	}

}
