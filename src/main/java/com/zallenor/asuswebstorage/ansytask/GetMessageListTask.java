/*
 * Downloads the user's message list, mirrors it into the local message tables and reports the
 * parsed list to the listener. doInBackground asks MessageHelper for the list and parses its JSON
 * result into a MessageInfoList with Gson. It then either clears the local records when there are
 * no entries, or inserts or updates one record per entry, keyed by entryId. It returns 1 on
 * success and -1 on a non-zero status or any exception, and onPostExecute passes mi to the
 * listener only for 1.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;
import com.zallenor.asuswebstorage.sqlite.helper.MessageEntryHelper;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.view.message.MessageInfoList;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

public class GetMessageListTask extends AWSBaseAsynTask{

	public static final String TAG = "GetMessageListTask";
	
	/**
	 * Parsed list; its models field is filled only when the server returned entries.
	 */
	MessageInfoList mi;
	ApiConfig apicfg;
	public GetMessageListTask(Context context, ApiConfig apicfg) {
		super(context, apicfg);
		this.apicfg = apicfg;
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		MessageHelper mHelper = new MessageHelper(apicfg.chameleonDB, apicfg.isPrivate);
		try {
			HashMap<String, Object> msgList = mHelper.queryList(apicfg);
			Log.e("message list by key", msgList.get("result")+"");
			// A missing status unboxes to a NullPointerException, which the outer catch turns into
			// -1.
			if((Integer)msgList.get("status") == 0)
			{
				Gson gson = new Gson();
				try
				{
				    mi = (MessageInfoList) gson.fromJson((String)msgList.get("result"), new TypeToken<MessageInfoList>(){}.getType());
					if(mi.Entries.isEmpty())
					{
						MessageInfoHelper.deleteMessageInfo(context, apicfg.userid);
						MessageEntryHelper.deleteMessageInfo(context, apicfg.userid);
					}else{
						ArrayList<MessageInfoModel> models = new ArrayList<MessageInfoModel>();
						for (int i=0; i<mi.Entries.size(); i++) {
							MessageInfoModel model = new MessageInfoModel();
							// Gson leaves untyped entries as string-keyed maps and turns JSON
							// numbers into Double, hence the Double cast for type below.
							StringMap map = (StringMap)mi.Entries.get(i);
							model.setKey((String)map.get("key"));
							model.setEntryId((String)map.get("entryId"));
							model.setOwner((String)map.get("owner"));
							try {
								model.setIsFolder((Boolean)map.get("isFolder"));
							} catch (Exception e) {
								// When isFolder arrives as a string, the cast fails and
								// parseBoolean gives true only for "true" in any letter case, so
								// "1" becomes false.
								boolean b =  Boolean.parseBoolean((String)(map.get("isFolder")));
								model.setIsFolder(b);
							}
							// Names arrive URL-encoded, so "a%20b" is stored as "a b".
							model.setFname(URLDecoder.decode((String)(map.get("fname")),"utf-8"));
							model.setRootFolder((String)map.get("rootFolder"));
							model.setType((Double)map.get("type"));
							model.msg_key = (String)map.get("msg_key");
							try {
							model.setRead((Boolean)map.get("read"));
							} catch (ClassCastException e) {
								String isRead = (String)map.get("read");
								model.setRead(Boolean.parseBoolean(isRead));
							}
							models.add(model);
							// The insert-or-update on entryId means a repeated run updates
							// existing rows instead of adding duplicates.
							if(!MessageInfoHelper.isMessageInfoExist(context, model.getEntryId()))
							{
								MessageInfoHelper.insertMessageInfo(context, model, apicfg.userid);
							}else{
								Log.e("xxx", "info exist");
								MessageInfoHelper.updateMessageInfo(context, model, apicfg.userid);
							}
						}
						mi.models = models;
					}
					rtn = 1;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					rtn = -1;
				}
			}
			else
			{
				rtn = -1;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			rtn = -1;
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try
		{
			if(listener != null && result==1){
				listener.taskSuccess(TAG,mi);
			} 
			publishProgress(100);
		}
		catch (Exception e) {
			
		}
		
	}
	
}
