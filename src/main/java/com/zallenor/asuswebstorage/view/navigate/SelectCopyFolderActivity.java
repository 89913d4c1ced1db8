/*
 * Lets the user pick a destination folder, then copies the files whose ids came in the launching
 * intent through FileCopyTask, finishing with RESULT_OK on success. The inherited status selects
 * the browsing space (my sync, my collection, collaboration or team), and the go*Function handlers
 * switch it. collCount tracks how deep the user went inside the collaboration list so backFunction
 * can return to it. Async results arrive in the AsynTaskListener callbacks, told apart by tag: the
 * copy, an ACL listing and a shared-to-others listing, the last two rebuilding the list or opening
 * the team root folder.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.FileCopyTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.view.navigate.action.GoCircleAction;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;

public class SelectCopyFolderActivity extends SelectTargetFolderActivity implements AsynTaskListener {

	/**
	 * Ids of the entries to copy, from extra fileid; when null, okFunction does nothing, and when
	 * empty it just finishes.
	 */
	protected ArrayList<String> fileIds;
	protected String providerId;
	/**
	 * From extra is_group_aware; when true, copies outside the collaboration and team spaces are
	 * still sent as group-aware.
	 */
	protected boolean isSuperFolderGroupAware;
	
	/**
	 * Created in goTeamFunction; the callbacks use it to report an empty listing.
	 */
	private GoCircleAction circleAct;
	
	private FsInfo collNowInfo;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(Res.id.s_browse_select_widget_icon_block).setVisibility(View.GONE);
		status = STATUS_MYSYNC;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				fileIds = extras.getStringArrayList("fileid");
				providerId = extras.getString("provide_user_id");
				isSuperFolderGroupAware = extras.getBoolean("is_group_aware", false);
			} catch (Exception e) {
				Log.e("SelectCopyFolderActivity", "have something error.");
			}
		}

		// 初始化不能是協作模式
		collCount = 0;
	}
	
	@Override
	protected void switchSpaceDisplay(){
		findViewById(Res.id.spaceswitch).setVisibility(View.VISIBLE);
		findViewById(Res.id.goCollaborationBt).setVisibility(View.VISIBLE);
		// The my-collection button shows only when the resource flag is on and either no local
		// setting exists or its showmycollection is non-zero.
		if(getResources().getBoolean(Res.bool.mycollectionchecked) && (ASUSWebstorage.getLocalSetting() == null || ASUSWebstorage.getLocalSetting().showmycollection != 0)){
			if(findViewById(Res.id.goMyCollectBt) != null){
				findViewById(Res.id.goMyCollectBt).setVisibility(View.VISIBLE);
			}
		}else{
			if(findViewById(Res.id.goMyCollectBt) != null){
				findViewById(Res.id.goMyCollectBt).setVisibility(View.GONE);
			}
		}
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		// The team button is hidden when the default account's isAdministrator is -1 and shown for
		// any other value.
		if(apicfg.isAdministrator == -1){
			if(findViewById(Res.id.goTeamBt) != null){
				findViewById(Res.id.goTeamBt).setVisibility(View.GONE);
			}
		}else{
			if(findViewById(Res.id.goTeamBt) != null){
				findViewById(Res.id.goTeamBt).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 選擇目標資料夾完成, 準備開始 Api 進行複製
	 */
	@Override
	public void okFunction(View v) {
		isExitByAction = true;
		if (bv != null && fileIds != null) {
			if (!fileIds.isEmpty()) {
				// A missing owner falls back to the signed-in user id before the task is built.
				if (bv.getOwner() == null) {
					bv.setOwner(apicfg.userid);
				}
				FileCopyTask fct = null;
				// In collaboration and team spaces the copy is always group-aware; elsewhere it is
				// group-aware if the target is a group folder or the source was, e.g. isGroup
				// false with is_group_aware true still sends true.
				if (status == STATUS_COLLABORATION || status == STATUS_TEAM) {
					fct = new FileCopyTask(SelectCopyFolderActivity.this, apicfg, fileIds, bv.getBrowseFolderId(), true, providerId, bv.getOwner());
				} else {
					fct = new FileCopyTask(SelectCopyFolderActivity.this, apicfg, fileIds, bv.getBrowseFolderId(), bv.isGroup() || isSuperFolderGroupAware, providerId, bv.getOwner());
				}
				fct.setAsynTaskInterface(this);
				fct.execute(null, (Void[]) null);
			} else {
				// Nothing was chosen to copy, so the activity closes without setting a result.
				finish();
			}
		}
	}
	
	public void taskSuccess(Object tag, Object obj) {
		if (tag.equals("FileCopyTask")) {
			AWSToast.makeText(SelectCopyFolderActivity.this, Res.string.btn_complete,
					Toast.LENGTH_SHORT).show();
			Intent it = new Intent();
			Bundle b = new Bundle();
			it.putExtras(b);
			setResult(RESULT_OK, it);
			finish();
		}else if (tag.equals("ListAclsTask")) { 
			if(status == STATUS_COLLABORATION){
				// Folder creation is hidden at the top level of the collaboration list.
				findViewById(Res.id.CreateFolderBt).setVisibility(View.GONE);
				ListAclsResponse laclsRsp = (ListAclsResponse) obj;
				
				ArrayList<FsInfo> fsList = new ArrayList<FsInfo>();
				for (int i = 0; i < laclsRsp.getEntryList().size(); i++) {
					Entry _entry = laclsRsp.getEntryList().get(i);
					FsInfo fs = null;
		
					// isfolder 1 makes a folder row and any other value a file row; every row is
					// group-aware and takes the entry's user id as contributor, sharer and
					// collaboration owner.
					if (_entry.getIsfolder() == 1) {
						fs = new FsInfo(FsInfo.EntryType.Folder, _entry.getRawentryname());
					} else {
						fs = new FsInfo(FsInfo.EntryType.File, _entry.getRawentryname());
					}
					fs.contributor = _entry.getUserid();
					fs.id = _entry.getEntryid();
					fs.isCollPassword = _entry.isPasswordAccess();
					fs.shareOthersUserId = _entry.getUserid();
					fs.collOwnerId = _entry.getUserid();
					fs.privilege = _entry.getPrivilege();
					fs.nonmemberprivilege = _entry.getNonmemberprivilege();
					fs.isgroupaware = 1;
					fsList.add(fs);
				}
				ba = new BrowseAdapter(this, Res.layout.s_browse_item, fsList, apicfg, false, null, false);
				setListAdapter(ba);
				
				mPath.setText(Res.string.home_share_Joined_collaboration);
				// bv now holds the id collaboration, which okFunction would pass as the target if
				// confirmed at this level.
				bv.setBrowseFolderId("collaboration");
			}else if(status == STATUS_TEAM){
				ListAclsResponse laclsRsp = (ListAclsResponse) obj;
				if (laclsRsp.getEntryList().isEmpty()){
					circleAct.showProblemMsg();
				} else {
					// Only the first entry is used: it becomes the team root folder, recorded in
					// circleFolderId, and is opened with the account's paging and sort settings.
					Entry _entry = laclsRsp.getEntryList().get(0);
					FsInfo fs = new FsInfo();
					fs.id = _entry.getEntryid();
					fs.display = _entry.getRawentryname();
					fs.isbackup = "0";
					fs.isReadOnly = false;
					circleFolderId = fs.id; 
					
					AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
					ApiConfig myApicfg = ASUSWebstorage.getApiCfg("0");
					bto = new BrowseToObject(myApicfg, fs);
					bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
					bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
					bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));

					if (!lBusy && bv!=null)
						goTargetFolder(bto);
				}
			}
		}else if (tag.equals("ListSharingToOthersTask")) { 
			ListSharingToOthersResponse lstoRsp = (ListSharingToOthersResponse)obj;
			if (lstoRsp.getEntryList().isEmpty()){
				circleAct.showProblemMsg();
			} else {
				// As in the team branch, the first shared entry becomes the root folder and is
				// opened.
				Entry _entry = lstoRsp.getEntryList().get(0);
				FsInfo fs = new FsInfo();
				fs.id = _entry.getEntryid();
				fs.display = _entry.getRawentryname();
				fs.isbackup = "0";
				fs.isReadOnly = false;
				circleFolderId = fs.id; 
				AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
				ApiConfig myApicfg = ASUSWebstorage.getApiCfg("0");
				bto = new BrowseToObject(myApicfg, fs);
				bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
				bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
				bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));

				if (!lBusy && bv!=null)
					goTargetFolder(bto);
			}
		}
	}

	public void taskFail(Object tag) {
		if (tag.equals("FileCopyTask")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Res.string.dialog_warning);
			builder.setMessage(Res.string.dialog_na_server);
			builder.setPositiveButton(Res.string.Btn_confirm, null);
			builder.show();
		}
	}

	public void taskOtherProblem(Object tag, Object reason) {
		if (tag.equals("FileCopyTask")) {
			String msg = null;
			// Codes 247 and 246 show the authorization-failure text; any other code shows the
			// generic server message.
			if ((Integer)reason == 247 || (Integer)reason == 246)
				msg = getString(Res.string.relayerror_AUTHORIZATION_FAIL);
			else
				msg = getString(Res.string.dialog_na_server);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Res.string.dialog_warning);
			builder.setMessage(msg);
			builder.setPositiveButton(Res.string.Btn_confirm, null);
			builder.show();
		}
	}

	/**
	 * 點下最後一個 icon 按下 X 的功能
	 */
	@Override
	public void backFunction(View v) {
		// Outside collaboration, or with bv null, the superclass handles back; in collaboration
		// collCount drops first and reaching 0 reloads the list, e.g. one folder opened gives 1,
		// and back gives 0.
		if (status == STATUS_MYSYNC || status == STATUS_MYCOLL || status == STATUS_TEAM || bv == null) {
			super.backFunction(v);
		} else {
			collCount--;
			if (collCount == 0) {
				goCollaborationFunction(null);
			} else {
				super.backFunction(v);
			}

		}
	}
	
	@Override
	protected void successBrowseDisplay(BrowseVo _bv){
		super.successBrowseDisplay(_bv);
	}

	public void goMySyncFunction(View v) {
		status = STATUS_MYSYNC;
		nowOwner = apicfg.userid;
		super.goMySyncFunction(v);
		findViewById(Res.id.CreateFolderBt).setVisibility(View.VISIBLE);
	}

	public void goMyCollectFunction(View v) {
		status = STATUS_MYCOLL;
		nowOwner = apicfg.userid;
		super.goMyCollectFunction(v);
		findViewById(Res.id.CreateFolderBt).setVisibility(View.VISIBLE);
	}
	
	public void goCollaborationFunction(View v) {
		super.goCollaborationFunction(v);
		// status is set after the superclass call, so that call still sees the previous space.
		status = STATUS_COLLABORATION;
		collCount = 0;
		findViewById(Res.id.CreateFolderBt).setVisibility(View.GONE);
	}
	
	public void goTeamFunction(View v) {
		status = STATUS_TEAM;
		circleAct = new GoCircleAction(this, this);
		circleAct.gotoCircle(true);
	}
	
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Each item opened in the collaboration space adds one to collCount and enables folder
		// creation, which the top-level list hides.
		if(status == STATUS_COLLABORATION){
			findViewById(Res.id.CreateFolderBt).setVisibility(View.VISIBLE);
			collCount++;
		}
		super.onItemClick(a, v, position, id);

	}
}
