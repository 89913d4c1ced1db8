/*
 * Marks a message entry as read on the server, or queries it when adding a message. It then
 * fetches the entry's message list, copies entries not yet stored into the local database, and
 * publishes the list in the static ASUSWebstorage.entryInfoList. doInBackground returns 1 or -1.
 * On 1, onPostExecute stores the model in the application's nowUseInfoModel and starts
 * MessageEntryInfoActivity. Otherwise it falls back to locally stored entries when no list has
 * been published yet.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.helper.MessageEntryHelper;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.message.activity.MessageEntryInfoActivity;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.EntryCommonHelper;
import net.obmevia.aws.api.helper.MessageHelper;

public class GoMsgFilePreviewTask extends AWSBaseAsynTask{
	MessageInfoModel model;
	FsInfo infoResult;
	boolean isAddMsg;
    /**
     * This declaration hides the inherited apicfg, so code in this class reads this copy, which
     * the constructor sets from the same argument.
     */
    ApiConfig apicfg;
	
	public GoMsgFilePreviewTask(
			Context context
			,ApiConfig apicfg
			,MessageInfoModel model
			,boolean isAddMsg) {
		super(context, apicfg);
		this.model = model;
		this.cancelAble = true;
		this.isAddMsg = isAddMsg;
        this.apicfg=apicfg;
	}
	

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		String isFolder;
		if(model.isFolder()){
			isFolder = "1";
		}else{
			isFolder = "0";
		}
		try{
	        MessageHelper readHelper = new MessageHelper(apicfg.chameleonDB, apicfg.isPrivate);
	        HashMap<String,Object> readMap;
	        if (isAddMsg) {
	        	// The query key joins the entry id, the folder flag and 1, so entry "42" that is a
	        	// folder gives "42_1_1".
	        	readMap = readHelper.queryEntry(apicfg, model.getEntryId()+"_"+isFolder+"_1");
			} else {
				// The update sends the folder flag as "true" or "false" text, unlike the "1"/"0"
				// form used elsewhere. It also sends the model's type narrowed to an int, so 3.0
				// becomes "3".
				readMap = readHelper.update(apicfg, 
						model.getEntryId(), 
						Boolean.toString(model.isFolder()), 
						null, 
						Integer.toString((int)model.getType()), 
						"true", 
						null);
			}
			
			// Status 253 is accepted as well; only status 0 updates the local read flag
			if(readMap == null || (Integer)readMap.get("status")!=0){
				if((Integer)readMap.get("status") != 253){
					return -1;
				}
			}

			if((Integer)readMap.get("status")==0){
				MessageInfoHelper.updateMessageReadStatus(context, model.getEntryId(), true);
			}

			EntryCommonHelper mHelper = new EntryCommonHelper(apicfg.chameleonDB, apicfg.isPrivate);
			HashMap<String,Object> msgList =
					mHelper.queryList(apicfg, model.getEntryId(), isFolder, model.getOwner());

			// On status 0, the "result" value is a JSON string that Gson parses into a
			// MessageInfoList.
			if ((Integer) msgList.get("status") == 0) {
				Gson gson = new Gson();
				MessageInfoList infoList = gson.fromJson((String) msgList.get("result"),
						new TypeToken<MessageInfoList>() {
						}.getType());
				
				
				ArrayList<MessageEntryInfoModel> models = new ArrayList<MessageEntryInfoModel>();

				// Each raw entry arrives as a Gson StringMap. The loop's local model hides the
				// field, which is why the entry id comes from this.model.
				for (int i = 0; i < infoList.Entries.size(); i++) {
						MessageEntryInfoModel model = new MessageEntryInfoModel();
						StringMap map = (StringMap) infoList.Entries.get(i);
						model.setDatetime((String) map.get("datetime"));
						model.setMsg((String) map.get("msg"));
						model.setAuthor((String) map.get("author"));
						models.add(model);
					// Duplicates are detected by entry id plus datetime, so two entries with the
					// same datetime are stored once, though both stay in the published list.
					if(!MessageEntryHelper.isMessageEntryExist(context,this.model.getEntryId()
							,model.getDatetime())){
						
						MessageEntryHelper.insertMessageEntry(context, this.model.getEntryId(), model,apicfg.userid);
					}else{
						Log.e("xxx","entry exist");
					}
				}
				
				infoList.entryModels=models;
				// The list is published statically for the activity to read, replacing any list
				// from an earlier run.
				ASUSWebstorage.entryInfoList = infoList;
				return 1;
			}else{
				return -1;
			}
		}catch(IOException e){
			e.printStackTrace();
			return -1;
		}catch(Exception e){
			// Any other exception also yields -1. The finally block reports 100 before the result
			// is delivered.
			Log.e("MsgADD",e.getMessage());
			return -1;
		}finally{
			publishProgress(100);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try{
			if(result==1){
				final ASUSWebstorage app = (ASUSWebstorage) context.getApplicationContext();
				app.nowUseInfoModel = model;
				Intent it = new Intent(context, MessageEntryInfoActivity.class);
				context.startActivity(it);
			}else{
				
				Log.e("xxx","something error");
				// The fallback runs only when no list has been published, and an existing list is
				// left as it is. A null result from the database becomes an empty list, so
				// entryModels is not null on this path.
				if(ASUSWebstorage.entryInfoList==null){
					ASUSWebstorage.entryInfoList = new MessageInfoList();
					ASUSWebstorage.entryInfoList.entryModels = 
							MessageEntryHelper.getMessageEntryList(context,
								model.getEntryId());
					if(ASUSWebstorage.entryInfoList.entryModels==null){
						ASUSWebstorage.entryInfoList.entryModels = new ArrayList<MessageEntryInfoModel>();
					}
				}
			}
		}catch(Exception e){}
	}
}
