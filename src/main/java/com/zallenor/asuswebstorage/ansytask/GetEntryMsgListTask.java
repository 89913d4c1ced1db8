/*
 * Loads the message list for one file or folder entry and turns each raw entry into a
 * MessageEntryInfoModel with a URL-decoded message. It stores the whole list in the static
 * ASUSWebstorage.entryInfoList and then opens FilesMessageListActivity. The intent carries no
 * extras, so the list reaches that screen only through the static field, which is written before
 * the activity is started.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.message.activity.FilesMessageListActivity;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.EntryCommonHelper;

public class GetEntryMsgListTask extends BaseAsyncTask {
	public static final String TAG = GetEntryMsgListTask.class.getSimpleName();
	private MessageInfoList infoList;
	private MessageInfoModel model;
	
	public GetEntryMsgListTask(Context context,ApiConfig apiConfig,MessageInfoModel model){
		this.context = context;
		this.apiConfig = apiConfig;
		// -9999 marks a task that has not run yet. Only status 1 leads to the activity.
		this.status = -9999;
		this.usedDialog = true;
		
		this.model = model;
	}

	@Override
	protected Void doInBackground(Void... params) {
		EntryCommonHelper helper=new EntryCommonHelper(apiConfig.chameleonDB, apiConfig.isPrivate);
		try {
			// The query type is "1" for a folder and "0" otherwise.
			String type="0";
			if(model.isFolder()){
				type="1";
			}
			
			HashMap<String,Object> objMap = helper.queryList(apiConfig, model.getEntryId(), type,model.getOwner());
			// The helper returns a map, and its "result" holds the JSON only when "status" is 0.
			// Any other status leaves infoList unset and sets status to -1.
			if((Integer)objMap.get("status")==0){
				infoList = new Gson().fromJson((String) objMap.get("result"), new TypeToken<MessageInfoList>(){}.getType());
				ArrayList<MessageEntryInfoModel> entryModels = new ArrayList<MessageEntryInfoModel>();
				for(int i=0;i < infoList.Entries.size();i++){
					// Gson parses untyped list items into StringMap objects, so each field is read
					// by key and cast to String. msg arrives URL-encoded and is decoded as UTF-8,
					// so "a+b%21" becomes "a b!". An unsupported encoding is an IOException and
					// lands in the catch.
					StringMap map = (StringMap)infoList.Entries.get(i);
					MessageEntryInfoModel entryModel = new MessageEntryInfoModel();
					entryModel.setDatetime((String)map.get("datetime"));
					entryModel.setMsg(URLDecoder.decode((String)map.get("msg"),"UTF-8"));
					entryModel.setAuthor((String)map.get("author"));
					entryModels.add(entryModel);
				}
				infoList.entryModels = entryModels;
				ASUSWebstorage.entryInfoList = infoList;
				status = 1;
			}else{
				status = -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = -1;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Only status 1 does anything. A failure shows nothing.
		switch(status){
		case 1:
			context.startActivity(new Intent(context,FilesMessageListActivity.class));
			break;
		}
	}

}
