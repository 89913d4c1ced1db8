/*
 * Fetches the sharing access list of a file or folder, creating a share first when needed, and
 * hands the response to a listener or to onSuccess. doInBackground reloads the config with
 * getApiCfg("0"). It calls doSetShareAction and then re-reads with doGetShareAction in two cases.
 * One is a group-aware folder with no ACLs. The other is an APIException with status 219, 218 or
 * 225 when isFileAutoShare is set and the entry is a file or a backup folder. Results are 1 with
 * response set, -2 for a nonzero status, -1 for a null response or a failed share step, and 0
 * otherwise.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.util.Log;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderGetChangeSeqHelper;
import net.obmevia.aws.api.helper.GetAclHelper;
import net.obmevia.aws.api.helper.SetAclHelper;
import net.obmevia.aws.vo.AclVo;

public class GetAclTask extends AWSBaseAsynTask{
	public static final String TAG = "GetAclTask";
	private boolean isFolder;
	private boolean isBackup;
	private String entryId;
	private boolean isFileAutoShare;
	/**
	 * This constructor sets no listener and leaves isFileAutoShare false, so the automatic share
	 * on errors never runs for it.
	 */
	public GetAclTask(Context context,ApiConfig apicfg,boolean isFolder, boolean isBackup,String entryId){
		super(context,apicfg);
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.isBackup = isBackup;
		cancelAble=false;
	}
	
	public GetAclTask(Context context,ApiConfig apicfg,boolean isFolder, boolean isBackup,String entryId, AsynTaskListener listener){
		// The listener form without the flag passes isFileAutoShare as true.
		this(context, apicfg, isFolder, isBackup,entryId, true, listener);
	}
	public GetAclTask(Context context,ApiConfig apicfg,boolean isFolder, boolean isBackup,String entryId, boolean isFileAutoShare, AsynTaskListener listener){
		super(context,apicfg);
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.listener = listener;
		this.isBackup = isBackup;
		this.isFileAutoShare = isFileAutoShare;
		cancelAble=false;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
    	publishProgress(new Integer[]{0});
    	GetAclHelper helper = new GetAclHelper(isFolder, entryId, null);
	    try{
	        // The config passed to the constructor is replaced here, and the helper calls below
	        // use this reloaded one.
	        apicfg =ASUSWebstorage.getApiCfg("0");	
	    	GetAclResponse resp = (GetAclResponse) helper.process(apicfg);
	    	if(resp==null){
	    		error = context.getString(R.string.dialog_na_server) + "\r"+"response is null";
	    		rtn = -1;
	    		Log.e(TAG,"Response null!!!");
	    	}else{
	    		if(resp.getStatus() == 0){
	    			// A group-aware folder whose ACL list is null or empty gets a share created
	    			// with argument 4 and is then read again, so the listener receives the
	    			// populated response.
	    			if( resp.getIsgroupaware() == 1 && isFolder && (resp.getAcls() == null || resp.getAcls().isEmpty())) {
	    				SetAclResponse setResp = (SetAclResponse)doSetShareAction(4);
	    				if(setResp != null && setResp.getStatus() == 0){
	    					resp = (GetAclResponse)doGetShareAction();
	    	    			if(resp==null){
	    	    	    		error = context.getString(R.string.dialog_na_server) + "\r"+"response is null";
	    	    	    		rtn = -1;
	    	    	    		Log.e(TAG,"Response null!!!");
	    	    	    	}else{
		    					if(resp.getStatus()== 0){
		    						response = resp;
		    						rtn = 1;
		    					} else{
		    						error = context.getString(R.string.dialog_na_server) + "\r"+"status:"+resp.getStatus();
									rtn = -2;
		    					}
		    				}
	    	    			// This change-sequence call runs after the re-read whatever its
	    	    			// outcome; an APIException from it reaches the handler below, which
	    	    			// overwrites error and errorStatus and may run the auto-share path.
	    	    			FolderGetChangeSeqHelper sh = new FolderGetChangeSeqHelper(entryId, 1);
	    	    			sh.process(apicfg);
	    				} else {
	    					// A null or nonzero set response gives -1 without a re-read.
	    					rtn = -1;
	    				}
	    			} else {
	    				response = resp;
	    				rtn = 1;
	    			}
				}else{
					error = context.getString(R.string.dialog_na_server) + "\r"+"status:"+resp.getStatus();
					rtn = -2;
				}
	    	}
	    }catch(APIException e){
	    	error = context.getString(R.string.dialog_na_server) + "\r"+"status:"+e.status;
	    	// errorStatus keeps the raw server code, and error holds a message with the same code.
	    	errorStatus=e.status;
	    	//若是無權限,就幫他ShareIt
	    	try{
	    		// folders outside backup are not shared automatically
	    		if(isFileAutoShare && (e.status == 219 
	    				|| e.status == 218
	    				|| e.status == 225)
	    				&& (!isFolder || isBackup)) {
	    			// Argument -1 gives member privilege 0 only for a non-backup folder; this
	    			// branch is reached only for files or backup folders, so memPri stays 4 here.
	    			SetAclResponse resp = (SetAclResponse)doSetShareAction(-1);
	    			if(resp != null && resp.getStatus()== 0){
	    				GetAclResponse getResp = (GetAclResponse)doGetShareAction();
	    				if(getResp==null){
    	    	    		error = context.getString(R.string.dialog_na_server) + "\r"+"response is null";
    	    	    		rtn = -1;
    	    	    		Log.e(TAG,"Response null!!!");	
	    				}else{
		    					if(getResp.getStatus() == 0){
		    						response = getResp;
		    						rtn = 1;
		    					} else{
		    						error = context.getString(R.string.dialog_na_server) + "\r"+"status:"+getResp.getStatus();
		    						rtn = -2;
		    					}
	    					}
						// Wrapped in its own try so that a failure here is only logged and the
						// result from the re-read stands.
						try {
	    	    			FolderGetChangeSeqHelper sh = new FolderGetChangeSeqHelper(entryId, 1);
	    	    			sh.process(apicfg);
						} catch(APIException exp){
							Log.e("GetAclTask", "" + exp.status);
						}
				} else {
					rtn = -1;
				}
	    		}
	    	}
	    	catch(Exception ex){
	    		// Any non-API exception in the auto-share attempt, including a failed cast, gives
	    		// -1.
	    		rtn = -1;
	    	}
	    }catch(Throwable t){
	    	// any other failure keeps the current result
	    }finally{
	    	publishProgress(new Integer[]{100});
	    }
		return rtn;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		try{
			// Result 1 goes to taskSuccess with the stored response, or to onSuccess when no
			// listener is set. Results 0 and -2 go to taskOtherProblem, with -2 passing the code.
			// Any other result shows a toast and calls taskFail.
			if(result == 1) {
				if(listener == null) {
					onSuccess();
				} else 
					listener.taskSuccess(TAG, response);
			}
			else if(result == 0){
				listener.taskOtherProblem(TAG, null);
			} else if(result == -2){
				listener.taskOtherProblem(TAG, result);
			} else {
				AWSToast.makeText(context.getApplicationContext(),R.string.dialog_na_server_fail,
						1).show();
				listener.taskFail(TAG);

			}
		}catch(Exception ex){

		}
	}

	/**
	 * Re-reads the ACL with a new GetAclHelper and the reloaded config; callers check for null.
	 */
	private ApiResponse doGetShareAction() throws APIException{
    	GetAclHelper helper = new GetAclHelper(isFolder, entryId, null);
		apicfg =ASUSWebstorage.getApiCfg("0");	
    	GetAclResponse resp = (GetAclResponse) helper.process(apicfg);
    	return resp;
    }
    
    /**
     * Builds the share settings in one of three shapes and sends them through SetAclHelper. When
     * enableCreatePublicShare is 0, or for a non-backup folder, it builds a group entry whose only
     * ACL gives the current user the default privilege, with folder quota 524288000. Otherwise it
     * builds a non-group share with validity "168", no ACL list and quota -999.
     */
    private ApiResponse doSetShareAction(int nonMemPri) throws APIException{
		   apicfg =ASUSWebstorage.getApiCfg("0");	
		   AclVo avo;
    	   if(apicfg.enableCreatePublicShare == 0) {
    	    	ArrayList<Acl> allAcls = new ArrayList<Acl>();
    	    	allAcls.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
    	        avo = new AclVo(isFolder,  // 是否為資料夾
    	        		entryId, // entry id
    	        		false, // 是否取消分享網址權限
    	        		false, // 是否取消分享碼
    	        		false, // 是否取消和有效期
    	        		null, // 分享連結密碼)
    	        		null, // 連結有效期
    	        		true, // 是否群體檔案
    					allAcls,  // 分享連結允許存取的userid list
    					524288000L);
    	   }else if(isFolder && !isBackup){
			   ArrayList<Acl> allAcls = new ArrayList<Acl>();
			   allAcls.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
    	               
    	       avo = new AclVo(isFolder,  // 是否為資料夾
    	        		entryId, // entry id
    	        		false, // 是否取消分享網址權限
    	        		false, // 是否取消分享碼
    	        		false, // 是否取消和有效期
    	        		null, // 分享連結密碼)
    	        		null, // 連結有效期
    	        		true, // 是否群體檔案
   					    allAcls,  // 分享連結允許存取的userid list
   					    524288000L);
    	   } else {
    		   avo = new AclVo(isFolder,  // 是否為資料夾
   	        		entryId, // entry id
   	        		false, // 是否取消分享網址權限
   	        		false, // 是否取消分享碼
   	        		false, // 是否取消和有效期
   	        		null, // 分享連結密碼)
   	        		Integer.toString(168), // 連結有效期
   	        		false, // 是否群體檔案
   					null // 分享連結允修存取的userid list
   					,-999);
    	   }
    	   // Member privilege is 4 unless the caller passes -1 for a non-backup folder. For
    	   // example, (-1, folder, not backup) gives 0, while the group-aware path passes 4 and
    	   // keeps 4.
    	   int memPri = 4;
    	   if(nonMemPri == -1 
    			   && isFolder && !isBackup) memPri = 0;
    	   SetAclHelper sh = new SetAclHelper(
    	    		avo.isFolder(),
    	    		avo.getEntryId(),
    	    		avo.isClearShare(),
    				avo.isClearPassword(),
    				avo.isClearValidityDuration(), 
    				avo.getPassword(),
    				avo.getValidityDuration(),
    				avo.isGroupWare(),
    				avo.getAcls(),
    				0,
    				avo.getFolderQuota(),
    				memPri,
    				null);
    	   // Exceptions from this request propagate to the handlers in doInBackground.
    	   SetAclResponse resp = (SetAclResponse) sh.process(apicfg);
    	   return resp;
    }
	
	
}
