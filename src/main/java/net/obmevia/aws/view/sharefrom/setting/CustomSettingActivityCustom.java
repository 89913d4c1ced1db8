/*
 * Activity that lists a shared entry's advanced settings (password, expiry and, for group shares,
 * folder quota) and opens ShareDetailSettingActivity for a tapped row. onCreate reads the launch
 * extras into a ShareData and caches size, privilege, id and folder flags. Each onResume starts
 * GetAclTask, and taskSuccess stores the response, rebuilds a bundle with genShareData and
 * replaces shareData. It then derives the share type from isGroup and builds the rows in
 * setShareInitView. The list exists only after a successful fetch, so row clicks always find
 * thisFolderData set; failures show a server error dialog instead.
 */
package net.obmevia.aws.view.sharefrom.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.GetAclTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.view.sharefrom.action.ShareBaseAction;
import net.obmevia.aws.view.sharefrom.action.ShareData;
import net.obmevia.aws.vo.ShareStatusVo;

/**
 * 進階設置Layout
 *
 */
public class CustomSettingActivityCustom extends AWSBaseSherlockActivity implements AdapterView.OnItemClickListener, AsynTaskListener{

	/**
	 * 類別種類，公開分享
	 */
	private final int SHARE_TYPE_PUBLIC = 0;
	
	/**
	 * 類別種類，社交分享
	 */
	private final int SHARE_TYPE_COLL = 1;
	
	private ListView statusList;
	
	/**
	 * Set in taskSuccess from shareData.isGroup(): group shares use SHARE_TYPE_COLL, all others
	 * SHARE_TYPE_PUBLIC.
	 */
	private int shareType;
	
	/**
	 * 分享資料 
	 * {@link net.obmevia.aws.view.sharefrom.action.ShareData 分享資料}
	 */
	private ShareBaseAction shareData;
	
	private String entryId;
	private long fiSize;
	private int nonMem;
	private boolean isFolder;
	private boolean isBackup;
	
	/**
	 * Last GetAclTask response, null until the first success. genShareData reads it without a null
	 * check, so it is only usable after taskSuccess.
	 */
	private GetAclResponse thisFolderData;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(Res.layout.m_share_setting);
            getSupportActionBar().setTitle(Res.string.sharing_advenced);
            statusList	= (ListView)findViewById(Res.id.share_setting_command_list);
            
            Bundle b = getIntent().getExtras();
            // The launch extras seed shareData. The values cached below come from the launch
            // intent and are reused by every later genShareData call, while password, group, ACL,
            // quota and expiry data come from the server response.
            shareData = new ShareData(this, null, b);
            fiSize		= shareData.getFiSize();
            nonMem		= shareData.getNonMemPrivilege();
            entryId		= shareData.getEntryId();
            isBackup	= shareData.isBackup();
            isFolder	= shareData.isFolder();
    
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Without an entry id no fetch runs and the settings list stays empty.
    	if(shareData != null && shareData.getEntryId() != null){
        	// Refreshes the inherited apicfg, which setShareInitView reads through isAdministrator
        	// for the quota row.
        	apicfg = ASUSWebstorage.getApiCfg("0");
        	new GetAclTask(this, apicfg, shareData.isFolder(), shareData.isBackup(), shareData.getEntryId(), this).execute(null, (Void[]) null);
        }
    }
    @Override
    protected void setMenuResource() {
    	// -1 for both menu resources.
    	menuResource = -1;
    }
    
    @Override
    protected void setOrgMenuResource() {
    	orgMenuRes = -1;
    }
    
    /**
     * 設置進階設設內容
     * 狀態碼：正值為已設定(可變更)，負值為尚未設定；2 密碼、3 有效日期、4 資料夾容量
     * @param shareType
     * 			目前類別只有0和1
     * 			0 : 公開分享  
     * 			1 : 社交分享
     */
    public void setShareInitView(int shareType){
    	// A cache color hint of 0 (transparent).
    	statusList.setCacheColorHint(0);
    	ArrayList<ShareStatusVo> status = new ArrayList<ShareStatusVo>();
    	
    	// Both branches build the password and expiry rows the same way. Only the collaboration
    	// branch adds a quota row. When called from taskSuccess, the public branch always has
    	// isGroup false and so gets a password row, while the collaboration branch has it true and
    	// gets none. Example: public, no password, no expiry gives rows with codes -2 and -3.
    	if(shareType == SHARE_TYPE_PUBLIC){
        	if(!shareData.isGroup()){
	        	if(shareData.isPwd()){
	        		String value = getString(Res.string.sharing_setting_item_password) + "\n" + getString(Res.string.sharing_password_enable);
	        		status.add(new ShareStatusVo(value, 2, true));
	        	}
	        	else{
	        		String value = getString(Res.string.sharing_setting_item_password) + "\n" + getString(Res.string.sharing_password_disable);
	        		status.add(new ShareStatusVo(value, -2, true));
	        	}
        	}
        	
        	// Per the status-code rule above, a null expiry is "not set" (-3). A set expiry is
        	// formatted into the string resource and becomes code 3.
        	if(shareData.getExpireTime() == null){
        		String value = getString(Res.string.sharing_setting_item_expiration) + "\n" + getString(Res.string.share_expiration_date_never);
        		status.add(new ShareStatusVo(value, -3, true));
        	}
        	else{
        		String value = getString(Res.string.sharing_setting_item_expiration) + "\n" + String.format(getString(Res.string.share_expiration_date), shareData.getExpireTime());
        		status.add(new ShareStatusVo(value, 3, true));
        	}

        	ShareStatusAdapter adapter = new ShareStatusAdapter(this, status);
        	statusList.setAdapter(adapter);
    	}
    	else{
    		if(!shareData.isGroup()){
	        	if(shareData.isPwd()){
	        		String value = getString(Res.string.sharing_setting_item_password) + "\n" + getString(Res.string.sharing_password_enable);
	        		status.add(new ShareStatusVo(value, 2, true));
	        	}
	        	else{
	        		String value = getString(Res.string.sharing_setting_item_password) + "\n" + getString(Res.string.sharing_password_disable);
	        		status.add(new ShareStatusVo(value, -2, true));
	        	}
        	}
        	
        	if(shareData.getExpireTime() == null){
        		String value = getString(Res.string.sharing_setting_item_expiration) + "\n" + getString(Res.string.share_expiration_date_never);
        		status.add(new ShareStatusVo(value, -3, true));
        	}
        	else{
        		String value = getString(Res.string.sharing_setting_item_expiration) + "\n" + String.format(getString(Res.string.share_expiration_date), shareData.getExpireTime());
        		status.add(new ShareStatusVo(value, 3, true));
        	}	
        	
        	// Quota 0 means none set, giving code -4. The third argument is true only on a private
        	// cloud or when apicfg.isAdministrator is not -1.
        	if(shareData.getFolderQuota() == 0){ 
        		String value = getString(Res.string.sharing_setting_item_quota) + "\n" + getString(Res.string.sharing_setting_quota_none);
        		boolean hasSign = ASUSWebstorage.isPrivateCloud || apicfg.isAdministrator != -1 ? true:false;
        		status.add(new ShareStatusVo(value, -4, hasSign));
        	}
        	else{
        		// A non-zero quota is shown through AWSFunction.getSizeDisp and gets code 4.
        		String value = getString(Res.string.sharing_setting_item_quota) + "\n" + AWSFunction.getSizeDisp(shareData.getFolderQuota());
        		boolean hasSign = ASUSWebstorage.isPrivateCloud || apicfg.isAdministrator != -1 ? true:false;
        		status.add(new ShareStatusVo(value, 4, hasSign));
        		
        	}
        	
        	ShareStatusAdapter adapter = new ShareStatusAdapter(this, status);
        	statusList.setAdapter(adapter);
    	}
    	statusList.setOnItemClickListener(this);
    }

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Only rows whose getHasDetail is true open the detail screen. Others ignore the tap.
		if(((ShareStatusVo)parent.getItemAtPosition(position)).getHasDetail()){
			// Starts from the launch extras and adds the row's signed status code. genShareData
			// then overwrites the shared keys with current server values, so the detail screen
			// sees fresh data.
			Bundle b = getIntent().getExtras();
			b.putInt("statusType", ((ShareStatusVo)parent.getItemAtPosition(position)).getStatus());
			b = genShareData(b);
			Intent it = new Intent(this, ShareDetailSettingActivity.class);
			it.putExtras(b);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ShareDetailSettingActivity in the task
			// instead of stacking another copy.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
	}
	
	
	public void taskSuccess(Object tag, Object result) {
		// Only the "GetAclTask" tag is handled. Results with other tags are ignored.
		if(tag.equals("GetAclTask")){
			thisFolderData = ((GetAclResponse)result);
			Bundle b = new Bundle();
			// A new bundle, not the launch extras, so shareData is rebuilt purely from the cached
			// fields and the response.
			b = genShareData(b);
			if(shareData == null)
			shareData = new ShareData(this, null, b);
			else{
				ShareBaseAction bAction = new ShareData(this, null, b);
				shareData = bAction;
				shareData.setNonMemPrivilege(bAction.getNonMemPrivilege());
				shareData.setFolderQuota(bAction.getFolderQuota());
			}
			// The type chosen here decides which branch of setShareInitView runs, and therefore
			// whether the quota row appears.
			if(shareData.isGroup()){
				shareType = SHARE_TYPE_COLL;
			}
			else{
				shareType = SHARE_TYPE_PUBLIC;
			}
			setShareInitView(shareType);
		}
	}

	/**
	 * Failure and other-problem callbacks show the same server-failure dialog. The list is not
	 * built in either case.
	 */
	public void taskFail(Object tag) {
		PublicShareDialog tD = new PublicShareDialog(this);
		tD.showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
	}
	
	public void taskOtherProblem(Object tag, Object result) {
		PublicShareDialog tD = new PublicShareDialog(this);
		tD.showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
	}
	
	/**
	 * A null bundle gets a fresh one. The 1/0 flags from the response become booleans.
	 */
	public Bundle genShareData(Bundle b){
    	if(b == null)
    		b = new Bundle();
    	b.putLong("fiSize", fiSize);
    	if(thisFolderData.getIspasswordneeded() == 1)
    		b.putBoolean("ispasswordneeded", true);
    	else
    		b.putBoolean("ispasswordneeded", false);
    	b.putInt("non_member_privilege", nonMem);
		b.putString("entryId", entryId);
		b.putBoolean("isFolder", isFolder);
		b.putBoolean("isBackup", isBackup);
		// ownerId is not declared in this class; it comes from the base activity.
		b.putString("owner_id", ownerId);
		
		if(thisFolderData.getIsgroupaware() == 1)
			b.putBoolean("isgroupaware", true);
		else
			b.putBoolean("isgroupaware", false);
    	// The response's shareforuserid list is written first. If ACLs are present, it is
    	// overwritten by the ACL user ids.
    	if(thisFolderData.getShareforuserid() != null && !thisFolderData.getShareforuserid().isEmpty())
    	b.putStringArrayList("shareforuserid", (ArrayList) thisFolderData.getShareforuserid());
		if(thisFolderData.getAcls() != null && !thisFolderData.getAcls().isEmpty()){
			ArrayList<String> userId = new ArrayList<String>();
			ArrayList<String> pri = new ArrayList<String>();
			// Builds two parallel lists indexed alike. Example: ACLs (a, "FF") and (b, "44") give
			// shareforuserid [a, b] and privilege [FF, 44].
			for(int i=0; i<thisFolderData.getAcls().size(); i++){
				userId.add(((Acl) thisFolderData.getAcls().get(i)).shareForUserid);
				pri.add(((Acl) thisFolderData.getAcls().get(i)).privilege);
			}
			b.putStringArrayList("shareforuserid", userId);
			b.putStringArrayList("privilege", pri);
		}
    	// A quota of 0 here is what setShareInitView shows as no quota.
    	b.putLong("folderquota", thisFolderData.getFolderquota());
    	b.putString("expiredtime", thisFolderData.getExpiredtime());
		return b;
    }
}
