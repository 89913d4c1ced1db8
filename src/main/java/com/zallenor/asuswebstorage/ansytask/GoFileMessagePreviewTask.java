/*
 * Loads the message thread attached to a file or folder entry, stores new messages locally, and
 * opens or refreshes the message list screen. In the background it first either queries the entry
 * (when adding a message) or sends an update for it. If the server answers with status 0 or 253,
 * it fetches the entry's message list, parses it with Gson and URL-decodes each message. It
 * inserts messages not yet stored locally and publishes the whole list through
 * ASUSWebstorage.entryInfoList. The status field carries the outcome to onPostExecute: 1 for
 * success, -1 for any failure.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.helper.MessageEntryHelper;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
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
import net.obmevia.aws.api.helper.MessageHelper;

public class GoFileMessagePreviewTask extends BaseAsyncTask{
	public static final String TAG=GoFileMessagePreviewTask.class.getSimpleName();
	private MessageInfoModel model;
	private boolean isAddMsg;
	public GoFileMessagePreviewTask(Context context, ApiConfig apiConfig,MessageInfoModel model,boolean isAddMsg){
		this.context=context;
		this.apiConfig=apiConfig;
		// -9999 means no outcome has been recorded yet; doInBackground overwrites it with 1 or -1
		// on every path that ends in a caught exception or a return.
		super.status=-9999;//not set
		super.usedDialog=true;
		this.model=model;
		this.isAddMsg=isAddMsg;
	}
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String,Object> map;
		HashMap<String,Object> map2;
		String oResponse;
		// The folder flag travels as "1" or "0"; for example, folder entry 42 gives the query key
		// "42_1_1" when adding a message.
		String isFolder="0";
		if(model.isFolder()){
			isFolder="1";
		}
		try {
			
			MessageHelper messageHelper=new MessageHelper(apiConfig.chameleonDB,apiConfig.isPrivate);
			// When adding, the entry is only queried with the composite key; otherwise update
			// sends the folder flag as "true"/"false" and the type truncated to an int string.
			if(isAddMsg)
				map=messageHelper.queryEntry(apiConfig,model.getEntryId()+"_"+isFolder+"_1");
			else
				map=messageHelper.update(apiConfig,model.getEntryId(),Boolean.toString(model.isFolder()),null,Integer.toString((int) model.getType()),"true",null);
			
			// Both 0 and 253 let the list fetch go ahead, but only 0 marks the message as read in
			// the local database; a null map or any other status ends with -1.
			if(map!=null&&(((Integer)map.get("status")).intValue()==0||((Integer)map.get("status")).intValue()==253)){
				if(((Integer)map.get("status")).intValue()==0)
					MessageInfoHelper.updateMessageReadStatus(context,model.getEntryId(),true);
				
				EntryCommonHelper entryCommonHelper=new EntryCommonHelper(apiConfig.chameleonDB,apiConfig.isPrivate);
				map2=entryCommonHelper.queryList(apiConfig,model.getEntryId(),isFolder,model.getOwner());
				
				// Only status 0 from the list query counts as success; its "result" value is the
				// JSON text parsed below.
				if(((Integer)map2.get("status")).intValue()==0){
					oResponse=(String) map2.get("result");
					Gson gson=new Gson();
					
					java.lang.reflect.Type mapToken = new TypeToken<MessageInfoList>(){}.getType();
					MessageInfoList messageInfoList=gson.fromJson(oResponse,mapToken);
					ArrayList<MessageEntryInfoModel> tmpModels=new ArrayList<MessageEntryInfoModel>();
					for(int i=0;i<messageInfoList.Entries.size();i++){
						// Gson leaves each element of Entries as a StringMap, so the fields are
						// read by key and cast to String.
						StringMap messageInfoModelMap = (StringMap) messageInfoList.Entries.get(i);
						MessageEntryInfoModel messageEntryInfoModel=new MessageEntryInfoModel();
						messageEntryInfoModel.setDatetime((String) messageInfoModelMap.get("datetime"));
						// Messages arrive URL-encoded and are decoded as UTF-8; a decoding failure
						// is an IOException and ends the task with status -1.
						messageEntryInfoModel.setMsg(URLDecoder.decode((String) messageInfoModelMap.get("msg"), "UTF-8"));
						messageEntryInfoModel.setAuthor((String) messageInfoModelMap.get("author"));
						tmpModels.add(messageEntryInfoModel);
						
						// Entry id plus datetime decides whether a message is already stored, so a
						// repeated message is not inserted again but still appears in tmpModels.
						if(!MessageEntryHelper.isMessageEntryExist(context, model.getEntryId(), messageEntryInfoModel.getDatetime())){
							MessageEntryHelper.insertMessageEntry(context, model.getEntryId(), messageEntryInfoModel, apiConfig.userid);
						}else{
							Log.e("xxx","entry exist");
						}
						
					}
					messageInfoList.entryModels=tmpModels;
					// The list is shared through a static field so that FilesMessageListActivity
					// can read it after it starts.
					ASUSWebstorage.entryInfoList=messageInfoList;
					status=1;
				}else{
					status=-1;
				}
			}else{
				status=-1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			status=-1;
		}catch(Exception e){
			Log.e("MsgADD",e.getMessage());
			status=-1;
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
			if(status==1){
				// The current model is published before navigation so that the list screen knows
				// which entry it shows.
				ASUSWebstorage.nowUseInfoModel=model;
				// When the task already runs inside the list screen, the listener is told to
				// refresh instead of starting a second copy of that screen.
				if(context instanceof FilesMessageListActivity)
					listener.taskSuccess(TAG, null);
				else
					context.startActivity(new Intent(context,FilesMessageListActivity.class));
			}else{
				Toast.makeText(context,context.getString(R.string.dialog_na_server_fail),Toast.LENGTH_LONG).show();
				// On failure, a list loaded earlier is kept; only when none exists is one built
				// from the messages stored locally.
				if(ASUSWebstorage.entryInfoList==null){
					ASUSWebstorage.entryInfoList=new MessageInfoList();
					ASUSWebstorage.entryInfoList.entryModels=
							MessageEntryHelper.getMessageEntryList(context,model.getEntryId());
					// This guarantees that entryModels is never null for the screen, even when
					// nothing is stored for the entry.
					if(ASUSWebstorage.entryInfoList.entryModels==null)
						ASUSWebstorage.entryInfoList.entryModels=new ArrayList<MessageEntryInfoModel>();
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

}
