/*
 * Marks a message entry as read, or queries it when isAddMsg is set, then downloads its message
 * thread. Entries not yet stored locally are inserted, and the list is published in a static field
 * before the message detail screen opens. doInBackground returns 1 on success and -1 on any
 * failure or exception, and a finally block dismisses progress on every path. On failure,
 * onPostExecute builds the list from locally stored entries if none is published yet.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;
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
import net.obmevia.aws.api.helper.MessageHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.MessageEntryHelper;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.view.message.MessageEntryInfoModel;
import net.obmevia.aws.view.message.MessageInfoList;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.message.activity.MessageEntryInfoActivity;

public class GoMsgFilePreviewTask extends AWSBaseAsynTask {
	MessageInfoModel model;
	FsInfo infoResult;
	ApiConfig apicfg;
	boolean isAddMsg;

	public GoMsgFilePreviewTask(Context context, ApiConfig apicfg,
								MessageInfoModel model, boolean isAddMsg) {
		super(context, apicfg);
		this.model = model;
		this.cancelAble = true;
		this.isAddMsg = isAddMsg;
		this.apicfg = apicfg;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		publishProgress(0);
		// The folder flag is "1" or "0", and it is used both in the query key and in the list
		// query.
		String isFolder;
		if (model.isFolder()) {
			isFolder = "1";
		} else {
			isFolder = "0";
		}
		try {
			MessageHelper mHelper = new MessageHelper(apicfg.chameleonDB,apicfg.isPrivate);
			HashMap readMap;
			// The query key joins the entry id, the folder flag and 1; for example, entry 42 as a
			// folder gives "42_1_1". Otherwise update sends "true" along with the type as an
			// integer string.
			if(isAddMsg)
				readMap = mHelper.queryEntry(apicfg, model.getEntryId() + "_" + isFolder + "_1");
			else
				readMap = mHelper.update(apicfg, model.getEntryId(), Boolean.toString(model.isFolder()), null, Integer.toString((int) model.getType()), "true", null);
			// Status 0 or 253 is accepted, and a null map or any other status fails; only 0 also
			// marks the message read in the local database.
			if (readMap == null || (int) readMap.get("status") != 0 && (int) readMap.get("status") != 253) {
				return -1;
			}
			if((int) readMap.get("status") == 0)MessageInfoHelper.updateMessageReadStatus(context,model.getEntryId(),true);
			EntryCommonHelper helper1 = new EntryCommonHelper(
					apicfg.chameleonDB, apicfg.isPrivate);
			HashMap map = helper1.queryList(apicfg,model.getEntryId(),isFolder,model.getOwner());
			if((int)(map.get("status")) == 0){
				Gson gson = new Gson();
				// The result JSON is parsed into a list whose entries arrive as string maps with
				// datetime, msg and author keys.
				MessageInfoList infoList = gson.fromJson((String) map.get("result"), new TypeToken<MessageInfoList>() {}.getType());
				ArrayList<MessageEntryInfoModel> models = new ArrayList<>();
				for(int k = 0; k < infoList.Entries.size();k++){
					// This local model shadows the field, so this.model still refers to the
					// message being opened.
					MessageEntryInfoModel model = new MessageEntryInfoModel();
					StringMap stringMap = (StringMap)infoList.Entries.get(k);
					model.setDatetime((String)stringMap.get("datetime"));
					model.setMsg((String)stringMap.get("msg"));
					model.setAuthor((String)stringMap.get("author"));
					models.add(model);
					// An entry counts as already stored when the same entry id and datetime exist
					// locally; only new entries are inserted, tagged with the current user id.
					if(!MessageEntryHelper.isMessageEntryExist(context,this.model.getEntryId(),model.getDatetime()))
						MessageEntryHelper.insertMessageEntry(context,this.model.getEntryId(),model,apicfg.userid);
					else{
						Log.e("xxx","entry exist");
					}
				}
				infoList.entryModels = models;
				// The static list is what the detail screen displays.
				ASUSWebstorage.entryInfoList = infoList;
			}else{
				return -1;
			}
			return 1;
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e){
			Log.e("MsgADD", String.valueOf(e.getMessage()));
		} finally {
			publishProgress(100);
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			// nowUseInfoModel is set before the screen starts, so the screen can read which
			// message it shows.
			if(result == 1){
				ASUSWebstorage _appContext = ((ASUSWebstorage) this.context
						.getApplicationContext());
				ASUSWebstorage.nowUseInfoModel = model;
				Intent it = new Intent(context, MessageEntryInfoActivity.class);
				context.startActivity(it);
			}else{
				Log.e("xxx","something error");
				// A list that is already published is left as it is; otherwise the locally stored
				// entries are loaded, and a null result becomes an empty list.
				if(ASUSWebstorage.entryInfoList == null){
					ASUSWebstorage.entryInfoList = new MessageInfoList();
					ASUSWebstorage.entryInfoList.entryModels = MessageEntryHelper.getMessageEntryList(context,model.getEntryId());
					if(ASUSWebstorage.entryInfoList.entryModels == null)
						ASUSWebstorage.entryInfoList.entryModels = new ArrayList<>();
				}
			}
		} catch (Exception ex) {
		}
	}
}
