/*
 * Lets the user choose a destination folder and copies the files named in the launching intent
 * into it, adding space switching on top of the target-folder picker. The spaces are own sync, own
 * collection, joined collaborations and team space. Each go*Function sets the integer status (-1
 * sync, -2 collection, -3 collaboration, -4 team). That status later decides how okFunction builds
 * the FileCopyTask, how listing results are rendered and how back navigation behaves. The activity
 * registers itself as task listener, so copy and listing results come back through taskSuccess,
 * taskFail and taskOtherProblem, keyed by the task tag.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.FileCopyTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.action.GoCircleAction;
import net.obmevia.aws.vo.BrowseVo;

public class SelectCopyFolderActivity extends SelectTargetFolderActivity implements AsynTaskListener {
	/**
	 * Entry ids to copy, read from the "fileid" extra; while null, okFunction does nothing at all.
	 */
	protected ArrayList<String> fileIds;
	protected String providerId;
	/**
	 * When true, the copy is sent as group aware even if the chosen target folder itself is not a
	 * group folder.
	 */
	protected boolean isSuperFolderGroupAware;
	private FsInfo collNowInfo;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		findViewById(R.id.s_browse_select_widget_icon_block).setVisibility(View.GONE);
		// Starts in the own-sync space; backFunction treats -1 as plain folder navigation.
		status=-1;
		Bundle b = getIntent().getExtras();
		if(b!=null){
			// A bad extra is only logged: fields read before the failure keep their values and the
			// rest stay at their defaults.
			try{ 
				fileIds=b.getStringArrayList("fileid");
				providerId=b.getString("provide_user_id");
				isSuperFolderGroupAware=b.getBoolean("is_group_aware",false);
			}catch(Exception e){
				Log.e("SelectCopyFolderActivity","have something error.");
			}
		}
		// Counts how many folders deep the user has gone below the collaboration list.
		collCount=0;
		
	}
	
	@Override
	protected void switchSpaceDisplay() {
		findViewById(R.id.spaceswitch).setVisibility(View.VISIBLE);
		findViewById(R.id.goCollaborationBt).setVisibility(View.VISIBLE);
		// The collection button shows only when the resource flag allows it and either there is no
		// local setting or its showmycollection is non-zero.
		if(getResources().getBoolean(R.bool.mycollectionchecked)&&(ASUSWebstorage.getLocalSetting()==null||ASUSWebstorage.getLocalSetting().showmycollection!=0)){
			if(findViewById(R.id.goMyCollectBt)!=null)
				findViewById(R.id.goMyCollectBt).setVisibility(View.VISIBLE);
		}else{
			if(findViewById(R.id.goMyCollectBt)!=null)
				findViewById(R.id.goMyCollectBt).setVisibility(View.GONE);
		}
		ApiConfig apicfg=ASUSWebstorage.getApiCfg("0");
		// Team space is hidden for accounts whose isAdministrator is -1.
		if(apicfg.isAdministrator==-1){
			if(findViewById(R.id.goTeamBt)!=null)
				findViewById(R.id.goTeamBt).setVisibility(View.GONE);
		}else{
			if(findViewById(R.id.goTeamBt)!=null)
				findViewById(R.id.goTeamBt).setVisibility(View.VISIBLE);
		}
	} 
	@Override
	public void okFunction(View v) {
		isExitByAction=true;
		
		 // An empty id list closes the screen without copying.
		 if(bv!=null&&fileIds!=null){
			if(!fileIds.isEmpty()){
				// A target with no owner is treated as owned by the current user.
				if(bv.getOwner()==null)bv.setOwner(apicfg.userid);
				FileCopyTask task;
				// collaboration (-3) and team (-4) targets are always group aware
				if(status==-3||status==-4){
					task=new FileCopyTask(this,apicfg,fileIds,bv.getBrowseFolderId(),true,providerId,bv.getOwner());	
				}else{
					task=new FileCopyTask(this,apicfg,fileIds,bv.getBrowseFolderId(),bv.isGroup()||isSuperFolderGroupAware,providerId,bv.getOwner());
				}
				// The copy result returns under the "FileCopyTask" tag to the callbacks below.
				task.setAsynTaskInterface(SelectCopyFolderActivity.this);
				task.execute(null,(Void[])null);
			} else {
				finish();
			}
		}
	}
	 
	@Override
	public void taskSuccess(Object tag, Object result) {
		// A successful copy returns RESULT_OK with an empty extras bundle.
		if (tag.equals("FileCopyTask")) {
			AWSToast.makeText(SelectCopyFolderActivity.this, R.string.btn_complete, Toast.LENGTH_SHORT).show();
			
			Intent it = new Intent();
			Bundle b = new Bundle();
			it.putExtras(b);
			setResult(RESULT_OK, it);
			finish();
			
		}else if(tag.equals("ListAclsTask")){
			// At the collaboration root, each ACL entry becomes a group-aware row whose
			// contributor, share and owner ids all come from the entry's user id. Folder creation
			// is hidden here, and the folder id is set to the literal "collaboration".
			if(status==-3) {
				findViewById(R.id.CreateFolderBt).setVisibility(View.GONE);
				ListAclsResponse resp=(ListAclsResponse)result;
				ArrayList<FsInfo> fsinfos=new ArrayList<FsInfo>(); 
				for(int i=0;i<resp.getEntryList().size();i++) {
					Entry info=(Entry)resp.getEntryList().get(i);
					FsInfo fs;
					if(info.getIsfolder()==1) {
						fs=new FsInfo(FsInfo.EntryType.Folder,info.getRawentryname());
					} else {
						fs=new FsInfo(FsInfo.EntryType.File,info.getRawentryname());
					}
					fs.contributor=info.getUserid();
					fs.id=info.getEntryid();
					fs.isCollPassword=info.isPasswordAccess();
					fs.shareOthersUserId=info.getUserid();
					fs.collOwnerId=info.getUserid();
					fs.privilege=info.getPrivilege();
					fs.nonmemberprivilege=info.getNonmemberprivilege();
					fs.isgroupaware=1;
					
					fsinfos.add(fs);
				}
				ba = new BrowseAdapter(SelectCopyFolderActivity.this, R.layout.s_browse_item, fsinfos,apicfg,false,null, false);
				
				setListAdapter(ba);
				mPath.setText(R.string.home_share_Joined_collaboration);
				bv.setBrowseFolderId("collaboration");
			}else if(status==-4){
				ListAclsResponse resp=(ListAclsResponse)result;
				// With no ACL entries the circle problem message is shown. Otherwise only the
				// first entry is opened as the team root, writable and not a backup, from page 1
				// with the saved sort, unless a load is already running.
				if(resp.getEntryList().isEmpty()){
					circleAct.showProblemMsg();
				}else{
					Entry info=(Entry)resp.getEntryList().get(0);
					 FsInfo fs=new FsInfo();
					 fs.id=info.getEntryid();
					 fs.display=info.getRawentryname();
					 fs.isbackup="0";
					 fs.isReadOnly=false;
					 circleFolderId=fs.id;
					 ApiConfig apicfg=ASUSWebstorage.getApiCfg("0");
					 bto=new BrowseToObject(apicfg,fs);
					 bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
					 bto.setSort( BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
					 bto.setSortDirection(BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
					 if(!lBusy&&bv!=null)goTargetFolder( bto);				
				}		
			}
		}else if(tag.equals("ListSharingToOthersTask")){
			// Handled the same way as the team branch, but from the sharing-to-others listing.
			ListSharingToOthersResponse resp=(ListSharingToOthersResponse)result;
			if(resp.getEntryList().isEmpty()){
				circleAct.showProblemMsg();
			}else{
				Entry info=(Entry)resp.getEntryList().get(0);
				FsInfo fs=new FsInfo();
				
						fs.id=info.getEntryid();
						fs.display=info.getRawentryname();
						fs.isbackup="0";
						fs.isReadOnly=false;
								
						circleFolderId= fs.id;
						ApiConfig apicfg=ASUSWebstorage.getApiCfg("0");
						bto= new BrowseToObject(apicfg,fs);
						bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
						bto.setSort( BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
						bto.setSortDirection(BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
						if(!lBusy&&bv!=null)goTargetFolder( bto);
			}
		}
	};

	@Override
	public void taskFail(Object tag) {
		// Only copy failures show a dialog; failed listing tasks are ignored.
		if(tag.equals("FileCopyTask")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(R.string.dialog_warning);
			builder.setMessage(R.string.dialog_na_server);
			builder.setPositiveButton(R.string.Btn_confirm, null);
			builder.show();
		}
		
	}
 
	@Override
	public void taskOtherProblem(Object tag, Object result) {
		if(tag.equals("FileCopyTask")){
			String errorMsg="";
			// The result is an integer code: 246 or 247 shows the authorization-failure text, and
			// any other code shows the generic server message.
			if((((Integer) result).intValue()==247) || (((Integer) result).intValue()==246)){ 
				errorMsg=getString(R.string.relayerror_AUTHORIZATION_FAIL);
			}  else {
				errorMsg=getString(R.string.dialog_na_server);
			}
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(R.string.dialog_warning);
			builder.setMessage(errorMsg);
			builder.setPositiveButton(R.string.Btn_confirm, null);
			builder.show();
		}
	}
	@Override
	public void backFunction(View v) {
		// Only collaboration browsing (status -3 among the values set here) uses collCount.
		// Example: two folders deep (collCount 2), back makes it 1 and goes up normally. The next
		// back makes it 0 and reloads the collaboration list. Back at 0 closes the screen.
		if(status!=-1&&status!=-2&&status!=-4&&bv!=null){
			if(collCount==0){
				finish();
				return;
			}
			collCount--;
			if(collCount==0){
				goCollaborationFunction(null);
			}else
			super.backFunction(v);
		}else
			super.backFunction(v);	
	}
	@Override
	protected void successBrowseDisplay(BrowseVo _bv) {
		super.successBrowseDisplay(_bv);
		
	};
	@Override
	public void goMySyncFunction(View v) {
		status=-1;
		// Own spaces reset the owner to the current user and allow folder creation again.
		nowOwner=apicfg.userid;
		super.goMySyncFunction(v);
		findViewById(R.id.CreateFolderBt).setVisibility(View.VISIBLE);
	}

	@Override
	public void goMyCollectFunction(View v) {
		status=-2;
		nowOwner=apicfg.userid;
		super.goMyCollectFunction(v);
		findViewById(R.id.CreateFolderBt).setVisibility(View.VISIBLE);
	}

	@Override
	public void goCollaborationFunction(View v) {
		super.goCollaborationFunction(v);
		// status is set after the super call; the collaboration listing is rendered in taskSuccess
		// only while status is -3.
		status=-3;
		collCount=0;
		findViewById(R.id.CreateFolderBt).setVisibility(View.GONE);
	}
	
	public void goTeamFunction(View v) {
		// status must be -4 before the circle lookup so that a returned ACL listing goes to the
		// team branch of taskSuccess.
		status=-4;
		circleAct=new GoCircleAction(this,this);
		circleAct.gotoCircle(true);
	}
	
	private GoCircleAction circleAct;
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Each entry opened while in collaboration adds one level for backFunction to unwind, and
		// allows folder creation inside it.
		if(status==-3){
			findViewById(R.id.CreateFolderBt).setVisibility(View.VISIBLE);
			collCount++;
		}
		super.onItemClick(l, v, position, id);
		
		
	};
}
