/*
 * Asks the server, through GetDocumentLinkHelper, for a client URL that opens one document given
 * its id and type. On the UI thread it passes either that URL to onSuccess or an error message to
 * onFailed. Both are empty hooks for subclasses.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.entity.GetDocumentLinkResponse;
import net.obmevia.aws.api.helper.GetDocumentLinkHelper;

public class GetOxOfficeLinkTask extends BaseAsyncTask {
	public static final String TAG = GetOxOfficeLinkTask.class.getSimpleName();
	
	private String id;
	private String type;
	
	private String clientURL;

	public GetOxOfficeLinkTask(Context context,String id,String type){
		this.context = context;
		this.id = id;
		this.type = type;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		GetDocumentLinkHelper helper = new GetDocumentLinkHelper(id, type);
		
		try {
			// The constructor sets no config, so the stored config "0" is read here before the
			// request.
			apiConfig = ASUSWebstorage.getApiCfg("0");
			GetDocumentLinkResponse response = (GetDocumentLinkResponse)helper.process(apiConfig);
			// Only status 1 means success. A null response gives -1, and a non-zero server status
			// gives -2 with that status appended to the message. An exception gives -3 with the
			// exception's own message.
			if(response == null){
				errorMessage = context.getString(R.string.dialog_na_server) +"\r" + "response is null";
				status = -1;
			}else{
				if(response.getStatus() == 0){
					clientURL = response.getClientUrl();
					status = 1;
				}else{
					errorMessage = context.getString(R.string.dialog_na_server) +"\r"+"status:" + response.getStatus();
					status = -2;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			status = -3;
			errorMessage = e.getMessage();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(status == 1){
			onSuccess(clientURL);
		}else{
			onFailed(errorMessage);
		}
	}

	protected void onSuccess(String clientURL){
		
	}
	
	protected void onFailed(String errorMessage){
		
	}
}
