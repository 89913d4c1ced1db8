/*
 * Fetches the advanced share-code settings of a file or folder; on status 219, 218 or 225 it
 * creates the share and reads it again. doInBackground reloads the config with getApiCfg("0"). It
 * returns 1 with response stored, -2 for a nonzero status and -1 for a null response or a failed
 * share step. It returns 0 for an APIException with any other status or for another throwable.
 * onPostExecute sends 1 to the listener or onSuccess and 0 to taskOtherProblem; any other result
 * shows a toast and calls taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderGetChangeSeqHelper;
import net.obmevia.aws.api.helper.GetAdvancedSharecodeHelper;
import net.obmevia.aws.api.helper.SetAdvancedSharecodeHelper;
import net.obmevia.aws.vo.AdvancedShareVo;

public class GetAdvancedSharecodeTask extends AWSBaseAsynTask{
	public static final String TAG = "GetAdvancedSharecodeTask";
	private boolean isFolder;
	private String entryId;
	/**
	 * This constructor sets no listener.
	 */
	public GetAdvancedSharecodeTask(Context context,ApiConfig apicfg,boolean isFolder, String entryId){
		super(context,apicfg);
		this.isFolder = isFolder;
		this.entryId = entryId;
	}
	public GetAdvancedSharecodeTask(Context context, ApiConfig apicfg,boolean isFolder, String entryId, AsynTaskListener listener){
		super(context,apicfg);
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
    	publishProgress(new Integer[]{0});
    	GetAdvancedSharecodeHelper helper = new GetAdvancedSharecodeHelper(isFolder, entryId);
	    try{
	        // The config passed to the constructor is replaced here, and doSetShareAction and
	        // doGetShareAction reload it the same way.
	        apicfg =ASUSWebstorage.getApiCfg("0");	
	    	GetAdvancedSharecodeResponse resp = (GetAdvancedSharecodeResponse) helper.process(apicfg);
	    	if(resp==null){
	    		error = context.getString(R.string.dialog_na_server) + "\r"+"response is null";
	    		rtn = -1;
	    	}else{
	    		if(resp.getStatus() == 0){
					response = resp;
					rtn = 1;
				}else{
					error = context.getString(R.string.dialog_na_server) + "\r"+"status:"+resp.getStatus();
					rtn = -2;
				}
	    	}
	    }catch(APIException e){
	    	error = context.getString(R.string.dialog_na_server) + "\r"+"status:"+e.status;
	    	errorStatus=e.status;
	    	//若是無權限,就幫他ShareIt
	    	try{
	    		// This retry runs for files and folders alike and has no flag to turn it off.
	    		if(e.status == 219 
	    			|| e.status == 218
	    			|| e.status == 225){

					SetAdvancedShareCodeResponse resp = (SetAdvancedShareCodeResponse)doSetShareAction();
	    			// A null or nonzero set response gives -1 without a re-read.
	    			if(resp != null && resp.getStatus()== 0){
	    				GetAdvancedSharecodeResponse getResp = (GetAdvancedSharecodeResponse)doGetShareAction();
	    				if(getResp==null){
	    	    	    		error = context.getString(R.string.dialog_na_server) + "\r"+"response is null";
	    	    	    		rtn = -1;
	    				}else{
	    					if(getResp.getStatus()== 0){
	    						response = getResp;
	    						rtn = 1;
	    					} else{
	    						error = context.getString(R.string.dialog_na_server) + "\r"+"status:"+getResp.getStatus();
	    						rtn = -2;
	    					}
	    					
	    				}
						// The change-sequence request runs after any re-read; an exception from it
						// reaches the catch below, which sets the result to -1.
						FolderGetChangeSeqHelper sh = new FolderGetChangeSeqHelper(entryId, 1);
						sh.process(apicfg);
	    			} else {
						rtn = -1;
					}
				}
	    		
	    		
	    	}catch(Exception ex){
	    		// Any exception in the share attempt, including a failed cast, gives -1.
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
			if(result == 1){
				if(listener==null){
					onSuccess();	
				}else{
					listener.taskSuccess(TAG, response);
				}
			}else if(result == 0){
				listener.taskOtherProblem(TAG, null);
			}else{
				AWSToast.makeText(context.getApplicationContext(),R.string.dialog_na_server_fail,
						1).show();
				listener.taskFail(TAG);

			}
		}catch(Exception ex){

		}
	}

	/**
	 * Re-reads the share code with a new helper and the reloaded config; callers check for null.
	 */
	private ApiResponse doGetShareAction() throws APIException{
    	GetAdvancedSharecodeHelper helper = new GetAdvancedSharecodeHelper(isFolder, entryId);
		apicfg =ASUSWebstorage.getApiCfg("0");	
    	GetAdvancedSharecodeResponse resp = (GetAdvancedSharecodeResponse) helper.process(apicfg);
    	return resp;
    }
    
    /**
     * Builds one of two settings shapes and sends them through SetAdvancedSharecodeHelper. When
     * enableCreatePublicShare is 0, it builds a group share limited to the current user id with
     * folder quota 524288000. Otherwise it builds a non-group share with validity "168", no user
     * list and quota -999. There is no folder or backup branch and no member privilege.
     */
    private ApiResponse doSetShareAction() throws APIException{
		   	apicfg =ASUSWebstorage.getApiCfg("0");	
		    AdvancedShareVo avo;
        	   if(apicfg.enableCreatePublicShare == 0) {

    	    	ArrayList<String> allUser = new ArrayList<String>();
    	    	allUser.add(apicfg.userid);
    	        avo = new AdvancedShareVo(isFolder,  // 是否為資料夾
    	        		entryId, // entry id
    	        		false, // 是否取消分享網址權限
    	        		false, // 是否取消分享碼
    	        		false, // 是否取消和有效期
    	        		null, // 分享連結密碼)
    	        		null, // 連結有效期
    	        		true, // 是否群體檔案
    	        		allUser,  // 分享連結允許存取的userid list
    	                524288000L);
    	            } else {
        		   avo = new AdvancedShareVo(isFolder,  // 是否為資料夾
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
    	   SetAdvancedSharecodeHelper sh = new SetAdvancedSharecodeHelper(
    	    		avo.isFolder(),
    	    		avo.getEntryId(),
    	    		avo.isClearShare(),
    				avo.isClearPassword(),
    				avo.isClearValidityDuration(), 
    				avo.getPassword(),
    				avo.getValidityDuration(),
    				avo.isGroupWare(),
    				avo.getShareForUserId(),
    				avo.getFolderQuota());
    	   // Exceptions from this request propagate to the caller in doInBackground.
    	   SetAdvancedShareCodeResponse resp = (SetAdvancedShareCodeResponse) sh.process(apicfg);
    	   return resp;
    }
	
	
}
