/*
 * Creates a folder and then sets an ACL on it that grants the current user the default privilege
 * and a folder quota, turning it into a collaboration folder. Both requests run on a background
 * thread, and the outcome goes to the listener from onPostExecute. status is 1 only when both
 * succeed, -1 for a null ACL response, -2 for a nonzero ACL status, or the status of a thrown
 * APIException, with errorMessage set in the last three cases. A folder-create reply with a
 * nonzero status leaves status at 0, which is reported as a failure.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.ShareDataModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.api.helper.SetAclHelper;

public class CreateNewCollFolderTask  extends BaseAsyncTask{

	public final static String TAG  = CreateNewCollFolderTask.class.getSimpleName();
	private String parent;
	private String attr;
	private String newName;
	private boolean isGroupAware;
	public CreateNewCollFolderTask(Context context, ApiConfig apiConfig, String parent, String attr,
			String newName, boolean isGroupAware) {
		this.context = context;
		this.apiConfig = apiConfig;
		// -9999 marks a task that has not run; doInBackground resets it to 0.
		this.status = -9999;
		this.usedDialog = true;
		this.parent = parent;
		this.attr = attr;
		this.newName = newName;
		this.isGroupAware = isGroupAware;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		try {
			// A null or empty name sends nothing and ends as taskFail with status 0.
			if ((newName == null) || (newName.length() == 0)) {
				return null;
			}
				
			try {
				Attribute at = null;
		        if (attr == null) {

		            at = new Attribute();
		            String t = String.valueOf(new Date().getTime() / 1000);
		            at.setCreationtime(t);
		            at.setLastaccesstime(t);
		            at.setLastwritetime(t);
		            at.setxMachinename("android");

		            attr = URLEncoder.encode(at.toXml(), "UTF-8");
		        }

		        // at is null when the caller supplied attr.
		        FolderCreateHelper helper = new FolderCreateHelper(parent, newName, at, isGroupAware);
		        FolderCreateResponse response = (FolderCreateResponse) helper.process(apiConfig);
            	if(response.getStatus()==0){
                	// share the new folder with the current user as a collaboration folder
                	long newFolderId = response.getId();
                	ArrayList<Acl> newAcl = new ArrayList<Acl>();
                	newAcl.add(new Acl(apiConfig.userid, ASUSWebstorage.defaultPrivilege));
                	// Quota is 500 * 1024 * 1024 = 524288000 bytes; the ACL is set on the new
                	// folder id, with no password or validity duration, groupware true and nothing
                	// cleared.
                	ShareDataModel shareDataModel = new ShareDataModel(true, Long.toString(newFolderId), false, false, false, null, null, true, newAcl, 500 * 1024 * 1024);
                	SetAclHelper setAclHelper = new SetAclHelper(shareDataModel.isFolder(), 
                			shareDataModel.getEntryId(), 
                			shareDataModel.isClearShare(), 
                			shareDataModel.isClearPassword(), 
                			shareDataModel.isClearValidityDuration(), 
                			shareDataModel.getPassword(), 
                			shareDataModel.getValidityDuration(), 
                			shareDataModel.isGroupWare(), 
                			shareDataModel.getAcls(), 
                			0, 
                			shareDataModel.getFolderQuota(), 
                			0, 
                			null);
                	SetAclResponse setAclResponse = (SetAclResponse) setAclHelper.process(apiConfig);
                	if(setAclResponse == null){
                		// errorMessage joins the server-error text and the detail with a carriage
                		// return.
                		errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
                		status = -1;
                	}else if(setAclResponse.getStatus()==0){
                		status = 1;
                		// The stored response is the folder-create reply, so the listener gets the
                		// new folder's id rather than the ACL reply.
                		this.response = response;
                	}else{
                		errorMessage = context.getString(R.string.dialog_na_server) + "\r"
                				+"status:"+setAclResponse.getStatus();
                		status = -2;
                	}
                }
		        
				
			} catch (APIException e) {
				errorMessage = context.getString(R.string.dialog_na_server) + "\r"
						+"status:"+e.status;
				// An APIException from either request sets status to its code, so 218 or 219 reach
				// taskOtherProblem.
				status = e.status;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(status == 1){
			// listener is called without a null check, so it must be set before the task runs.
			listener.taskSuccess(TAG, response);
		}else if(status == 218 || status == 219){
			listener.taskOtherProblem(TAG, null);
		}
		else{
			listener.taskFail(TAG);
		}
	}

}
