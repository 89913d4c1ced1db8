/*
 * Copies a list of files into a parent folder on the server in the background and reports the
 * outcome to the listener. doInBackground maps status 0 to 1, and maps a null response, any other
 * status or a general exception to -1; an APIException passes its own status through.
 * onPostExecute sends 1 to taskSuccess, -1 to taskFail and any other code to taskOtherProblem.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileCopyResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileCopyHelper;

public class FileCopyTask extends AWSBaseAsynTask {
	public static final String TAG = "FileCopyTask";

	private ArrayList<String> fileIds;
	public String parent;
	private boolean isGroup;
	private String provicerUserId;
	private String receiverUserId;
	private FileCopyResponse response;

	public FileCopyTask(Context context, ApiConfig config, ArrayList<String> fileIds, String parent, boolean isGroup, String providerUserId, String receiverUserId) {
		super(context, config);
		this.fileIds = fileIds;
		this.parent = parent;
		this.isGroup = isGroup;
        this.provicerUserId = providerUserId;
        this.receiverUserId = receiverUserId;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		Integer integer = 0;
		try {
			FileCopyHelper helper = new FileCopyHelper(this.fileIds, this.parent, this.isGroup, this.provicerUserId, this.receiverUserId);
			response = (FileCopyResponse) helper.process(apicfg);

			if (response == null)
				integer = -1;
			else if (response.getStatus() == 0)
				integer = 1;
			else
				integer = -1;
		} catch (APIException ae) {
			// The API error's status becomes the result, so a status of 214 reaches the listener
			// through taskOtherProblem as 214.
			integer = ae.status;
		} catch (Exception e) {
			integer = -1;
		}
		return integer;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (listener != null) {
				if (result==1)
					listener.taskSuccess(TAG, response);
				else if (result==-1)
					listener.taskFail(TAG);
				else
					listener.taskOtherProblem(TAG, result);
			}
			
			publishProgress(100);	
		} catch (Exception e) {
		}
		
	}
}
