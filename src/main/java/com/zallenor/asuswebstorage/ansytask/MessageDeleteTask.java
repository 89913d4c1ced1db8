/*
 * Removes each given message on the server. For each one the server reports removed, it deletes
 * the local message record and its entries. An IOException on one message is printed and the loop
 * moves on. doInBackground returns 1 when the loop completes, including for an empty list, and 0
 * when any other exception escapes. onPostExecute notifies the listener only on 1.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.sqlite.helper.MessageEntryHelper;
import com.zallenor.asuswebstorage.sqlite.helper.MessageInfoHelper;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class MessageDeleteTask extends AWSBaseAsynTask{
	ApiConfig apicfg;
	public static final String tag = "MessageDeleteTask";
	private ArrayList<MessageInfoModel> models;
	public MessageDeleteTask(Context context, ApiConfig apicfg,ArrayList<MessageInfoModel> models) {
		super(context, apicfg);
		this.models = models;
        this.apicfg = apicfg;
	}


	@Override
	protected Integer doInBackground(Void... arg0) {
		try{
			publishProgress(0);


			if (models.isEmpty() == false) {
	
				MessageHelper dHelper = new MessageHelper(apicfg.chameleonDB, apicfg.isPrivate);
				for (int i = 0; i < models.size(); i++) {
					try {
						// The server removal uses the model's key, while the local deletions use
						// its entry id.
						HashMap<String,Object> resultMap = dHelper.remove(apicfg, models.get(i).getKey());
						// Status 253 also counts as removed, so local records are cleared
						if ((Integer)resultMap.get("status") == 0
								|| (Integer)resultMap.get("status") == 253) {
							MessageInfoHelper.deleteSingleMessage(context, models.get(i).getEntryId());
							MessageEntryHelper.deleteMessageInfoByEntryId(context,models.get(i).getEntryId());
							
						}
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				return 1;
			}else{
				return 1;
			}
		}catch(Exception e){
			// An exception other than IOException stops the remaining removals and returns 0, so
			// no listener is called.
			return 0;
		}
	}
		


	@Override
	protected void onPostExecute(Integer result) {
		try {
			if(listener!=null){
				if (result == 1) {
					listener.taskSuccess("MessageDeleteTask",1);
				}
			}
			// Progress 100 is reported after the listener has been notified.
			publishProgress(100);
		} catch (Exception e) {
		}
	}

}
