/*
 * Creates a folder and then sets its access list so the current user holds the default privilege
 * and the folder gets a quota of 500 MB, all in one background run. context, apicfg, error,
 * response and listener come from AWSBaseAsynTask. doInBackground creates the folder with
 * FolderCreateHelper, builds an AclVo, passes its fields into SetAclHelper, and returns 1 only
 * when both calls report status 0, keeping the create response for the listener. onPostExecute
 * sends the result to the listener, or to onSuccess when none is set.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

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
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.vo.AclVo;

public class CreateNewCollFolderTask extends AWSBaseAsynTask {
	public static final String TAG = "CreateNewCollFolder";
	BrowseAdapter ba;
	String parent;
	String attr;
	String newName;
	boolean isGroupAware;
	
	public CreateNewCollFolderTask(Context context, ApiConfig apicfg,
			BrowseAdapter ba, String parent, String attr, String newName, boolean isGroupAware) {
		super(context, apicfg);
		this.ba = ba;
		this.parent = parent;
		this.attr = attr;
		this.newName = newName;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		try {
			// A null or empty name returns 0 without publishing any progress.
			if (newName == null || newName.length() == 0)
				return rtn;
			else {
				publishProgress(new Integer[] { 0 });
			
				// Stays null when the caller supplied attr, so the helper then gets no attribute
				// object.
				Attribute at = null;
				try {
					if (attr == null) {
						at = new Attribute();
						String currentM = String.valueOf((new Date()).getTime() / 1000);
						at.setCreationtime(currentM);
						at.setLastaccesstime(currentM);
						at.setLastwritetime(currentM);
						at.setxMachinename("android");
						attr = URLEncoder.encode(at.toXml());
					}

					FolderCreateHelper folderCreateHelper = new FolderCreateHelper(
							parent, newName, at, isGroupAware);
					
					FolderCreateResponse folderCreateResponse = (FolderCreateResponse) folderCreateHelper
							.process(apicfg);
					// A non-zero create status skips the ACL step and leaves rtn at 0.
					if (folderCreateResponse.getStatus() == 0) { // Success
						
						long createFolderId = folderCreateResponse.getId();
						ArrayList<Acl> aclList = new ArrayList<Acl>();
						aclList.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
						// 500L * 1024 * 1024 is 524,288,000 bytes of folder quota.
						AclVo avo = new AclVo(true, Long.toString(createFolderId), false, false, false, null, null, true, aclList, 500L * 1024 * 1024);
						
						SetAclHelper setAclHelper = new SetAclHelper(avo.isFolder(), avo.getEntryId(), avo.isClearShare(), avo.isClearPassword(), avo.isClearValidityDuration(), avo.getPassword(), avo.getValidityDuration(), avo.isGroupWare(), avo.getAcls(), 0, avo.getFolderQuota(), 0, null);
						
						SetAclResponse setAclResponse = (SetAclResponse) setAclHelper.process(apicfg);
						// -1 marks a missing ACL response and -2 a non-zero ACL status;
						// onPostExecute sends both to taskFail.
						if (setAclResponse == null) {
							error = context.getString(Res.string.dialog_na_server)
									+ "\rresponse is null";
							rtn = -1;
						}
						else if (setAclResponse.getStatus() == 0) {
							// Only this path stores a response, so taskSuccess always receives the
							// create response of the folder just made.
							rtn = 1;
							this.response = folderCreateResponse;
						} else {
							error = context.getString(Res.string.dialog_na_server)
									+ "\rstatus:" + folderCreateResponse.getStatus();
							rtn = -2;
						}
					}
				} catch (APIException ae) {
					// The status only goes into error and rtn keeps its value, so a SetAclHelper
					// failure after the folder was created still returns 0.
					error = context.getString(Res.string.dialog_na_server) + "\rstatus:"
							+ ae.status;
				} finally {
					// always close the dialog and report the last result
					publishProgress(new Integer[] { 100 });
					// Returning from finally drops any exception raised above, leaving the outer
					// catch for failures before this block.
					return rtn;
				}
			}
		} catch (Exception e) {
			return rtn;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (result == 1)
			{
				// Without a listener, success goes to the inherited onSuccess.
				if(listener==null) {
					onSuccess();
				} else {
					listener.taskSuccess(TAG, response);
				}
			}
			else if (result == 218 || result == 219) {
				listener.taskOtherProblem(TAG, null);
			}
			else
				listener.taskFail(TAG);
		} catch (Exception ne) {
		}
	}

	public void createSuccess() {
		ba.notifyDataSetChanged();
	}
}
