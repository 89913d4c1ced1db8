/*
 * Removes one message, chosen by the entry id of infoModel and the datetime of model, from the
 * server, and on status 0 deletes the matching local row by that datetime. doInBackground returns
 * 1 on success and -1 when model is null, the status is non-zero or an exception is thrown.
 * onPostExecute reports taskSuccess or taskFail to the listener and then publishes 100.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;
import net.obmevia.aws.sqlite.helper.MessageEntryHelper;
import net.obmevia.aws.view.message.MessageEntryInfoModel;
import net.obmevia.aws.view.message.MessageInfoModel;

public class MessageInfoDelTask extends AWSBaseAsynTask{
	
	public static final String TAG = "MessageInfoDelTask";
	
	MessageInfoModel infoModel;
	MessageEntryInfoModel model;
	ApiConfig apicfg;
	
	public MessageInfoDelTask(Context context, ApiConfig apicfg, MessageInfoModel infoModel, MessageEntryInfoModel model) {
		super(context, apicfg);
		this.model = model;
		this.infoModel = infoModel;
		this.apicfg = apicfg;
	}


    @Override
    protected Integer doInBackground(Void... params) {
        publishProgress(0);
        // A null model returns -1 without any request; infoModel must be non-null whenever model
        // is.
        if (model != null) {
            MessageHelper msgHelper = new MessageHelper(apicfg.chameleonDB, apicfg.isPrivate);
            try {
                // The folder flag comes from infoModel and the time from model.
                HashMap<String, Object> result = msgHelper.removeMessage(apicfg, infoModel.getEntryId(), model.getDatetime(), infoModel.isFolder());
                if ((Integer) result.get("status") == 0) {
                    // The local row is matched by datetime alone.
                    MessageEntryHelper.deleteSingleMessageInfoByTime(context, model.getDatetime());
                } else {
                    return -1;
                }
            } catch (Exception e) {
                return -1;
            }
            return 1;
        }
        return -1;
    }

	@Override
	protected void onPostExecute(Integer result) {
		try {
			super.onPostExecute(result);
			if(listener!=null){
				if(result==1){
					listener.taskSuccess(TAG, result);
				}else if(result==-1){
					listener.taskFail(TAG);
				}
			}

			publishProgress(100);

		} catch (Exception ex) {

		}
	}
	
	

}
