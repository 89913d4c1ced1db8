/*
 * Shows and edits the sharing settings of one file or folder, fetched from the server as an ACL.
 * onCreate reads the entry from the launching intent's extras, and each onResume starts a
 * GetAclTask. taskSuccess then dispatches on the task tag: it builds the status list, forwards
 * straight to ShareDetailSettingActivity, shows a share code or opens a send chooser. Cancelling a
 * share runs a confirm dialog, then SetAclTask, and the isCancel flag makes the next successful
 * ACL update close the activity instead of reloading. thisFolderData holds the latest ACL response
 * and is read by the list, the detail bundles and the share-mail builder.
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;
import java.util.Locale;

import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.GetInputShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.entity.FolderBrowseInfo;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.sharefrom.PublicShareDialog;
import com.zallenor.asuswebstorage.vo.AclVo;
import com.zallenor.asuswebstorage.vo.ShareStatusVo;

public class CustomSettingActivity extends AWSBaseSherlockActivity implements
		AsynTaskListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	/**
	 * Stays null when the launching intent has no extras, and then onResume never loads the ACL.
	 */
	private String	entryId;
	private boolean	isFolder	= false;
	private boolean	isBackup	= false;
	private View	contentView;

	protected String			shortShareCode;
	/**
	 * Latest GetAclTask result; null until the first load succeeds, so clickBtnFunction and
	 * actionMenuItem check it before use.
	 */
	private GetAclResponse		thisFolderData;
	private final int			SHARE_TYPE_PUBLIC	= 0;
	private final int			SHARE_TYPE_COLL		= 1;
	private ListView			statusList;
	/**
	 * Set only by the cancel-share dialog, so the SetAclTask result that follows is treated as the
	 * end of sharing rather than an edit.
	 */
	private boolean				isCancel;
	/**
	 * Not used here beyond being passed through to the detail page in both bundles.
	 */
	private long				fiSize;
	// -333 means no detail page was requested directly
	private int					specialAccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();

		// The layout and title are set only when extras exist; without them the screen stays empty
		// and entryId stays null.
		if (extras != null) {
			// Once extras exist, a missing key counts as a folder, while the field itself defaults
			// to false.
			isFolder = extras.getBoolean("isFolder", true);

			isBackup = extras.getBoolean("isBackup", false);

			entryId = extras.getString("entryId");

			fiSize = extras.getLong("fiSize", 0L);

			specialAccess = extras.getInt("special_access", -333);

			setContentView(Res.layout.m_share_setting);
			getSupportActionBar().setTitle(
					Res.string.title_sharing_settings);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (entryId != null) {
			// Sets the apicfg that GetAclTask, SetAclTask and GetInputShareCodeTask receive, so
			// those tasks need at least one onResume with an entryId first.
			apicfg = ASUSWebstorage.getApiCfg("0"); 

			// Runs on every resume, so returning from the detail page reloads the ACL and rebuilds
			// the list with any changes.
			new GetAclTask(this, apicfg, isFolder, isBackup, entryId, this)
					.execute(null, null);
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		// Both tags mean an ACL change went through: after a cancel the activity closes, and after
		// any other change the ACL is fetched again.
		if (tag.equals("SetAdvancedSharecodeTask") || tag.equals("SetAclTask")) {
			if (isCancel) {
				// Reset before finish so a stale flag cannot close the screen after a later,
				// unrelated update.
				isCancel = false;
				SetAclResponse setAclResponse = (SetAclResponse) result;
				// Integer.parseInt throws NumberFormatException if the response field is not a
				// plain integer.
				OfflineFileListHelper.updateOfflineItem(this, entryId,
						Integer.parseInt(setAclResponse.getIsGroupaAware()), 0);
				finish();

			} else
				new GetAclTask(this, apicfg, isFolder, isBackup, entryId, this)
						.execute(null, null);

		} else if (tag.equals("GetAclTask")) {
			thisFolderData = (GetAclResponse) result;

			// With no requested detail page the list is built. Otherwise the detail page for that
			// status type opens at once and specialAccess is reset to -333. The reset matters
			// because the next onResume loads the ACL again and would otherwise reopen the detail
			// page instead of showing the list.
			if (specialAccess == -333) {
				setShareInitView(thisFolderData.getIsgroupaware());
			} else {
				// Same keys and values as the bundle in onItemClick; ShareDetailSettingActivity
				// reads both, so keep them in step.
				Bundle b = new Bundle();
				b.putInt("statusType", specialAccess);
				b.putLong("fiSize", fiSize);
				
				// Only the value 1 maps to true; 0 or any other number is sent as false.
				if(thisFolderData.getIspasswordneeded()==1){
					b.putBoolean("ispasswordneeded", true);
				}else{
					b.putBoolean("ispasswordneeded", false);
				}

				b.putString("entryId", entryId);
				b.putBoolean("isFolder", isFolder);
				b.putBoolean("isBackup", isBackup);
				
				if(thisFolderData.getIsgroupaware()==1){
					b.putBoolean("isgroupaware", true);
				}else{
					b.putBoolean("isgroupaware", false);
				}
				
				// An empty or null collaborator list leaves the key out entirely instead of
				// sending an empty list.
				if(thisFolderData.getShareforuserid()!=null && !thisFolderData.getShareforuserid().isEmpty()){
					b.putStringArrayList("shareforuserid", thisFolderData.getShareforuserid());
				}
				
				b.putLong("folderquota", thisFolderData.getFolderquota());
				b.putString("expiredtime", thisFolderData.getExpiredtime());
				
				Intent intent = 
						new Intent(CustomSettingActivity.this,
								ShareDetailSettingActivity.class);

				intent.putExtras(b);

				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ShareDetailSettingActivity in the
				// task and drops any activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				specialAccess = -333;

			}
		}else if (tag.equals("GetShareCodeTask")) {
			PublicShareDialog dialog = new PublicShareDialog(this);
			// The dialog text is the fixed prompt, a newline, then the share code returned by the
			// task.
			final String msg =  getString(Res.string.msg_use_share_code_ibon_copy)+"\n"+(String)result;
			dialog.showDialog(getString(Res.string.dialog_share_code),
					msg,
					getString(Res.string.Btn_confirm),
					null,null);
			
			 
		}else if (tag.equals("GetInputShareCodeTask")) { 
			// The task result is the share code that doPublicShareAction adds to the mail body.
			doPublicShareAction((String)result); 
			 
		}
	}

	@Override
	public void taskFail(Object tag) {
		// Every failure shows the same server-error dialog whatever the tag, with no retry; the
		// user recovers by leaving and resuming.
		PublicShareDialog dialog = new PublicShareDialog(this);
		
		dialog.showDialog(getString(Res.string.dialog_error),
				getString(Res.string.dialog_na_server_fail),
				null,null,null);
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		PublicShareDialog dialog = new PublicShareDialog(this);
		dialog.showDialog(getString(Res.string.dialog_error),
				getString(Res.string.dialog_na_server_fail),
				null,null,null);
	}

	public void clickBtnFunction(View v) {
		// Handles two buttons by view id: fetching a share code, and asking to cancel the share.
		if (v.getId() == Res.id.share_setting_get_code_btn) {
			if (isFolder) {
				FolderBrowseInfo.EntryType.Folder.getString();
			} else {
				FolderBrowseInfo.EntryType.File.getString();
			}
			
			// This needs thisFolderData, so tapping before the first ACL response arrives does
			// nothing.
			if (thisFolderData != null)
				new GetInputShareCodeTask(this, apicfg, thisFolderData.getSharecode()).execute(null, (Void[])null);

		} else if (v.getId() == Res.id.share_setting_cancel_btn) {
			String calMsg = "";
			// The confirm text depends on whether a folder or a file is being unshared; the dialog
			// reports back to onClick.
			if (isFolder) {
				calMsg = getString(Res.string.sharing_setting_collaboration_folder_delete_confirm);
			} else {
				calMsg = getString(Res.string.sharing_setting_file_delete_confirm);
			}
			
			 PublicShareDialog dialog = new PublicShareDialog(this);
			 dialog.showDialog(getString(Res.string.cancel_share), 
					   calMsg,
					   getString(Res.string.Btn_confirm),
					   getString(Res.string.app_cancel),
					   this);
		}
	}

	/**
	 * Fills the list from thisFolderData. The status numbers pair up by sign: positive when a
	 * setting is on and negative when it is off (2/-2 password, 3/-3 expiry, 4/-4 quota), 1 or -1
	 * for public or collaboration type, and 5 for collaborators. The boolean argument of each row
	 * is what onItemClick later checks through getHasDetail before opening the detail page.
	 */
	private void setShareInitView(int isgroupaware) {

		// When the ibonmsg resource flag is false the share-code button is hidden; the null check
		// covers layouts without that button.
		if (!getResources().getBoolean(Res.bool.ibonmsg) ){
			if( findViewById(Res.id.share_setting_get_code_btn) != null){
				findViewById(Res.id.share_setting_get_code_btn).setVisibility(View.GONE);
			}
		}

		statusList = (ListView) findViewById(Res.id.share_setting_command_list);
		statusList.setCacheColorHint(Color.TRANSPARENT);
		
		// This local list shadows the ListView field of the same name, so the field is reached
		// through this.statusList below.
		ArrayList<ShareStatusVo>statusList = new ArrayList<ShareStatusVo>();
		// A value of 0 is a public share and turns on the menu whose share item actionMenuItem
		// handles; any other value is a collaboration share and clears the menu.
		if (isgroupaware == 0) {
			this.menuResource = Res.menu.custom_setting_menu;
			invalidateOptionsMenu();
			
			if(isFolder){
				// The folder type row opens details only for users who are not unlimited, only
				// outside backups and only when shareGroup is non-zero; the file type row never
				// does.
				statusList.add(
					new ShareStatusVo(getString(Res.string.title_sharing_type) 
							+ "\n"
							+ getString(Res.string.sharing_folder_status_public) ,
							1, 
							!AWSFunction.isUnLimiteUser(this, apicfg) && !isBackup && ASUSWebstorage.getApiCfg("0").shareGroup!=0)
					);
			}else{
				statusList.add(
						new ShareStatusVo(getString(Res.string.title_sharing_type) 
								+ "\n"
								+ getString(Res.string.sharing_file_status_public)  ,
								1, 
								false)//public 
								
						);
			}

			if ( thisFolderData.getIspasswordneeded() == 1) {
				if(isFolder){
					statusList.add(
							new ShareStatusVo(
									getString(Res.string.sharing_setting_item_password) 
									+ "\n"
									+ getString(Res.string.sharing_password_enable),2,true));
				}else{
					statusList.add(
							new ShareStatusVo(
									getString(Res.string.sharing_setting_item_password) 
									+ "\n"
									+ getString(Res.string.sharing_file_password_enable),2,true));
				}
				 
			} else {
				if(isFolder){
					statusList.add(
							new ShareStatusVo(
									getString(Res.string.sharing_setting_item_password) 
									+ "\n"
									+ getString(Res.string.sharing_password_disable),-2,true));
				}else{
					statusList.add(
							new ShareStatusVo(
									getString(Res.string.sharing_setting_item_password) 
									+ "\n"
									+ getString(Res.string.sharing_file_password_disable),-2,true));
				}
				
			}

			// A null expiry time shows the "no expiry" text with -3; otherwise the time string is
			// put into the date format with 3.
			if (thisFolderData.getExpiredtime() == null) {
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_expiration) 
								+ "\n"
								+ getString(Res.string.sharing_expired_time_disable),-3,true));
			} else {
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_expiration) 
								+ "\n"
								+ String.format(getString(Res.string.share_expiration_date),thisFolderData.getExpiredtime()),3,true));
			}
			
			
			ShareStatusAdapter adapter = new ShareStatusAdapter(this,statusList);

			this.statusList.setAdapter(adapter);
		}else{
			this.menuResource = -1;
			invalidateOptionsMenu();
			// The collaboration type row opens details only when account settings and config exist
			// and enableCreatePublicShare equals 1.
			statusList.add(
					new ShareStatusVo(
							getString(Res.string.title_sharing_type) 
											+ "\n"
											+ getString(Res.string.sharing_folder_status_collaboration) , 
									-1, 
									ASUSWebstorage.accSetting!=null&&ASUSWebstorage.getApiCfg("0")!=null&&ASUSWebstorage.getApiCfg("0").enableCreatePublicShare==1)
					);
			// Unlike the check in the branch above, this line assumes the layout has the
			// share-code button.
			findViewById(Res.id.share_setting_get_code_btn).setVisibility(View.GONE);

			if (thisFolderData.getIspasswordneeded() == 1) {
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_password) 
								+ "\n"
								+ getString(Res.string.sharing_password_enable),2,true));
			} else {
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_password) 
								+ "\n"
								+ getString(Res.string.sharing_password_disable),-2,true));
			}

			if (thisFolderData.getExpiredtime() == null) {
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_expiration) 
								+ "\n"
								+ getString(Res.string.sharing_expired_time_disable),-3,true));
			} else {
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_expiration) 
								+ "\n"
								+ String.format(getString(Res.string.share_expiration_date),thisFolderData.getExpiredtime()),3,true));
			}
			// The collaborator row appears only for a non-empty list and shows its size, e.g.
			// three user ids give a count of 3.
			if( thisFolderData.getShareforuserid()!=null 
					&& !thisFolderData.getShareforuserid().isEmpty()){
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_collaborator) 
								+ "\n"
								+ String.format(getString(Res.string.sharing_collaborator_count),thisFolderData.getShareforuserid().size()),5,true));
			}
			// A quota of 0 means no quota and uses -4; any other value is shown through
			// getSizeDisp with 4. Either row is editable on a private cloud or when
			// isAdministrator is not -1.
			if(thisFolderData.getFolderquota()==0){
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_quota) 
								+ "\n"
								+ getString(Res.string.sharing_setting_quota_none),-4,
								ASUSWebstorage.isPrivateCloud 
								|| (ASUSWebstorage.accSetting!=null&&ASUSWebstorage.getApiCfg("0")!=null&&ASUSWebstorage.getApiCfg("0").isAdministrator!=-1)?true:false
								));
			}else{
				statusList.add(
						new ShareStatusVo(
								getString(Res.string.sharing_setting_item_quota) 
								+ "\n"
								+ AWSFunction.getSizeDisp(thisFolderData.getFolderquota()),
								4,
								ASUSWebstorage.isPrivateCloud 
								|| (ASUSWebstorage.accSetting!=null&&ASUSWebstorage.getApiCfg("0")!=null&&ASUSWebstorage.getApiCfg("0").isAdministrator!=-1)?true:false
								));
			}
			
			ShareStatusAdapter adapter = new ShareStatusAdapter(this,statusList);
			this.statusList.setAdapter(adapter);
		}
		
		this.statusList.setOnItemClickListener(this);

		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		
		// Rows built without detail ignore taps. thisFolderData is set here, because the list only
		// exists after a successful ACL load.
		if( ((ShareStatusVo)parent.getItemAtPosition(position)).getHasDetail() ){
			Bundle b = new Bundle();
			b.putInt("statusType",
					((ShareStatusVo)parent.getItemAtPosition(position)).getStatus());
			
			b.putLong("fiSize", fiSize);
			
			if(thisFolderData.getIspasswordneeded()==1){
				b.putBoolean("ispasswordneeded", true);
			}else{
				b.putBoolean("ispasswordneeded", false);
			}

			b.putString("entryId", entryId);
			b.putBoolean("isFolder", isFolder);
			b.putBoolean("isBackup", isBackup);
			
			if(thisFolderData.getIsgroupaware()==1){
				b.putBoolean("isgroupaware", true);
			}else{
				b.putBoolean("isgroupaware", false);
			}
			
			if(thisFolderData.getShareforuserid()!=null && !thisFolderData.getShareforuserid().isEmpty()){
				b.putStringArrayList("shareforuserid", thisFolderData.getShareforuserid());
			}
			b.putLong("folderquota", thisFolderData.getFolderquota());
			b.putString("expiredtime", thisFolderData.getExpiredtime());
			
			Intent intent = 
					new Intent(CustomSettingActivity.this,
									ShareDetailSettingActivity.class);

			intent.putExtras(b);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} 
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the confirm button acts; the cancel button and dismissing the dialog leave the
		// share unchanged.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Must be set before the task starts, so that taskSuccess finishes the activity when
			// the task succeeds.
			isCancel = true;
			AclVo aclVo = new AclVo(isFolder, entryId, true, false, false,
					null, null, false, null, -999L);
			
			new SetAclTask(this, apicfg, aclVo, 4, 0, null, this).execute(
					null, null);
		}
	}
	
	private void doPublicShareAction(String ibonshareCode) {
		String mailSubject = "";
		String mailBody = "";

		// If the ACL has no share code, the link ends in the text "null".
		String sharecode = thisFolderData.getSharecode();
		String returnlink = "";

		// The link comes from the configured navigate host when it is non-blank, else from the
		// sharelink resource plus the code, else from a fixed default host.
		if (ASUSWebstorage.getApiCfg("0").navigat != null
				&& ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0)
			returnlink = "https://"
					+ ASUSWebstorage.getApiCfg("0").navigat
					+ "/navigate/s/" + sharecode;
		else if (getString(Res.string.sharelink).trim().length() > 0)
			returnlink = getString(Res.string.sharelink) + sharecode;
		else
			returnlink = "https://www.asuswebstorage.com/navigate/s/"
					+ sharecode;

		Uri uri = Uri.parse(returnlink);
		Intent sendIntent = new Intent(Intent.ACTION_SEND,uri);

			mailSubject = String.format(
					getString(Res.string.navigate_share_mailtitle),
					apicfg.userid);

			mailBody = "";
			final Locale defaultLocale = Locale.getDefault();
			String ibonmsg = "";

			// The share-code paragraph is added only when the ibonmsg flag is on and a share code
			// exists; if formatting throws, the paragraph stays empty and the mail is still sent.
			if (getResources().getBoolean(Res.bool.ibonmsg) && sharecode != null) {
				try {
					ibonmsg = "\n"
							+ String.format(
									getString(Res.string.file_share_seven_eleven_share_code),
									ibonshareCode) + "\n\n";
				} catch (Exception e) {

				}
			}

			// The body is the greeting with the user id, then the link line, then the optional
			// share-code paragraph. The receiving app gets the link through this EXTRA_TEXT.
			mailBody = String.format(
					getString(Res.string.share_mailbody),
					apicfg.userid);
			mailBody += " \n"
					+ String.format(
							getString(Res.string.share_mailbody_link),
							returnlink) + "\n" + ibonmsg;
			

			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
			sendIntent.setType("text/plain"); 
			
			startActivity(sendIntent); 
	}

	@Override
	protected void setMenuResource() {
		// The menu starts as -1 (no menu); setShareInitView switches it to the custom menu only
		// for public shares.
		this.menuResource = -1;
	}

	@Override
	protected void actionMenuItem(int menuItemId) {
		super.actionMenuItem(menuItemId);
		
		// The share item does nothing unless an ACL with a share code has loaded; base-class
		// handling still runs first.
		if( menuItemId == Res.id.custom_setting_menu_share && thisFolderData!=null && thisFolderData.getSharecode()!=null){
			new GetInputShareCodeTask(this, apicfg, thisFolderData.getSharecode(), this).execute(null, null);
		}
	}
	
	private void autoCreateInMSyncFunction(){
		// Starts a GoMySyncTask with the "0" config and two true flags.
		GoMySyncTask myTask = new GoMySyncTask(this,
				ASUSWebstorage.getApiCfg("0"), true, true);
		myTask.execute(null, null);
	}

	@Override
	public void recentChangedBtFunction(View v) {
		// These navigation handlers each start a task with the "0" config instead of the apicfg
		// field.
		GoRecentChangesTask getRecentChangesTask = new GoRecentChangesTask(this,
				ASUSWebstorage.getApiCfg("0"), true);
		getRecentChangesTask.execute(null, null);
	}

	@Override
	public void allSharesBtFunction(View v) {
		GoAllSharesTask getAllSharesTask = new GoAllSharesTask(this,
				ASUSWebstorage.getApiCfg("0"), true);
		getAllSharesTask.execute(null, null);
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		// The global flag is set before CollaborationBrowseActivity starts, so it is already in
		// place when that activity runs.
		ASUSWebstorage.isCollaborationBrowse = true;

		startActivity(new Intent().setClass(this,
				CollaborationBrowseActivity.class));
	}

	@Override
	protected void setOrgMenuResource() {
		// The -1 value means no original menu resource is set for this screen.
		this.orgMenuRes = -1;
	}
}
