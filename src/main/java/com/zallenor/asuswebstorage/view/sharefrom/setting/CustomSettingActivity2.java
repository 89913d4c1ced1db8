/*
 * Shows and changes how one file or folder is shared. Each resume loads the entry's ACL with
 * GetAclTask, and taskSuccess, routed by task TAG, either sets the radio buttons, menu and
 * collaborator list from that ACL or forwards to ShareDetailSettingActivity when a special_access
 * extra was passed. Radio changes, the public checkbox and the dialog buttons send SetAclTask
 * requests whose results come back through the same taskSuccess. thisFolderData, nonMemPrivilege
 * and shareData hold the current share state. The flags inInitShare and isCancel either swallow
 * the next onCheckedChanged or mark the pending request as a share removal. genShareData must not
 * run before thisFolderData is set.
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.SendShareEmailTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.SetAdvancedShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareTypeChgAction;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.InfoRelayVersionResponse;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.InfoRelayVersionHelper;

public class CustomSettingActivity2 extends AWSBaseSherlockActivity implements AsyncTaskListener,RadioGroup.OnCheckedChangeListener{
	
	/**
	 * One dialog instance is reused for error messages, flagged-content warnings and the removal
	 * confirmation, so each showMessage call replaces the previous content.
	 */
	private MaterialDialogComponent materialDialogComponent;
	private final boolean IS_TESTING = true;
	
	private final int TYPE_PUBLIC = 1;
	private final int TYPE_PRIVACY = 2;
	private final int TYPE_NO_PUBLIC_NO_PRIVACY = 0;
	
	private final int SHARE_TYPE_PUBLIC = 0;
	private final int SHARE_TYPE_COLL = 1;
	
	private String displayName, parentId, entryId;
	
	private ShareTypeChgAction action;
	
	/**
	 * Rebuilt by genShareData after each ACL change and handed to ShareTypeChgAction and to the
	 * menu handler in actionMenuItem; null until the first rebuild.
	 */
	private Bundle shareData;
	/**
	 * While true, the next onCheckedChanged only clears it, so a setChecked made by the code
	 * itself sends no server request.
	 */
	private boolean inInitShare;
	/**
	 * True while a pending SetAclTask removes sharing, so taskSuccess resets to the non-shared
	 * state; cancelListener also sets it to swallow one radio callback.
	 */
	private boolean isCancel;
	private boolean isFolder;
	private boolean isBackup;
	
	private long fiSize;
	private String ownerId;
	
	/**
	 * Latest ACL response. It is null until the first GetAclTask success and is replaced by an
	 * empty response in nonShareState; genShareData and cancelListener dereference it without a
	 * check.
	 */
	private GetAclResponse thisFolderData;
	
	private boolean isinfected, isprivacyrisk, isprivacysuspect;
	
	/**
	 * -333 is the default read in onCreate and means no extra was given; any other value makes the
	 * next ACL result open ShareDetailSettingActivity.
	 */
	private int special_access;
	
	/**
	 * Server-side privilege for non-members; 0 pairs with the collaborative radio and no menu, 4
	 * with the public menu.
	 */
	private int nonMemPrivilege;
	
	private RadioGroup shareGroup;
	private RadioButton collRb, publicRb;
	

	/**
	 * Without extras no content view is set and entryId stays null, so onResume never starts an
	 * ACL load and the screen stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inInitShare = false;
		
		materialDialogComponent = new MaterialDialogComponent(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			displayName = bundle.getString("displayName");
			parentId = bundle.getString("parentId");
			isFolder = bundle.getBoolean("isFolder", true);
			isBackup = bundle.getBoolean("isBackup", false);
			entryId = bundle.getString("entryId");
			isinfected = bundle.getBoolean("isinfected");
			isprivacyrisk = bundle.getBoolean("isprivacyrisk");
			isprivacysuspect = bundle.getBoolean("isprivacysuspect");
			ownerId = bundle.getString("owner_id");
			fiSize = bundle.getLong("fiSize", 0);
			special_access = bundle.getInt("special_access", -333);
			setContentView(R.layout.activity_share_setting2);
			getSupportActionBar().setTitle(R.string.title_sharing_settings);
			
			shareGroup = (RadioGroup) findViewById(R.id.share_setting2_share_priority_rb_group);
			shareGroup.setOnCheckedChangeListener(this);
			
			collRb = (RadioButton) findViewById(R.id.share_setting2_coll_share_rb);
			publicRb = (RadioButton) findViewById(R.id.share_setting2_public_share_rb);
			
			setHomeIsBack(true);
			
			// Radio visibility comes from account configuration before any ACL arrives; the ACL
			// result later decides which radio is checked.
			int useShareType = getUseShareType();
			setShareTypeRBLayout(useShareType);
		}
	}
	
	
	private void checkInfoRelayVersion(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BaseHelper abstractHelper = new InfoRelayVersionHelper();

				try {
					InfoRelayVersionResponse response = (InfoRelayVersionResponse) abstractHelper.process(apicfg);
					if(response.getStatus() == 0){
						if(ASUSWebstorage.getVersionCode(response.getVersion(), "1.0.91")){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									collRb.setVisibility(View.VISIBLE);
									findViewById(R.id.share_setting2_coll_share_txt).setVisibility(View.VISIBLE);
									findViewById(R.id.share_setting2_coll_share_line).setVisibility(View.VISIBLE);
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									collRb.setVisibility(View.GONE);
									findViewById(R.id.share_setting2_coll_share_txt).setVisibility(View.GONE);
									findViewById(R.id.share_setting2_coll_share_line).setVisibility(View.GONE);
								}
							});
						}
					}
				} catch (APIException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Orientation is relayed so ShareTypeChgAction can resize its list; action is null until an
	 * ACL has loaded or nonShareState ran.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);          
        if (action != null) {
        	action.setListViewHeightBasedOnChildren(newConfig.orientation);
        }
    }
	
	/**
	 * The ACL is reloaded on every resume, so returning from the detail or custom screens shows
	 * the server's current state; apicfg is refreshed first because SetAclTask calls reuse it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (entryId != null) {
			apicfg = ASUSWebstorage.getApiCfg("0");
			new GetAclTask(this, apicfg, isFolder, isBackup, entryId, this)
			.execute(null, (Void[]) null);
		}
	}
	
	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}


	/**
	 * Write results (SetAdvancedShareCodeTask, SetAclTask) and read results (GetAclTask) both
	 * arrive here; a TAG matching neither is ignored.
	 */
	@Override
	public void taskSuccess(final Object TAG, Object entity) {
		if (TAG.equals(SetAdvancedShareCodeTask.TAG) || TAG.equals(SetAclTask.TAG)) {
			// A removal finished: the offline record is marked unshared (last argument 0) and the
			// UI is reset.
			if (isCancel) {
				isCancel = false;
				SetAclResponse setAclResponse = (SetAclResponse)entity;
				OfflineFileListHelper.updateStatusShared
				(this,entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 0);
				nonShareState();
				
				// nonShareState raised inInitShare; if the close radio was already checked no
				// callback consumed it, so it is cleared here to keep the next real change from
				// being swallowed.
				inInitShare = false;
			} else {
				SetAclResponse setAclResponse = (SetAclResponse)entity;
				
				ArrayList<Acl> acls = setAclResponse.getAcls();
				ArrayList<String> invalids = setAclResponse.getInvalidUserId();
				
				// A null list is replaced and an empty one gets the current user with privilege
				// "FF", so the adapter never receives an empty list.
				if (setAclResponse.getAcls() == null) {
					acls = new ArrayList<Acl>();
				}
				if(acls == null || acls.isEmpty())
					acls.add(new Acl(apicfg.userid, "FF"));
				
				// Integer.parseInt throws NumberFormatException when the group-aware string is
				// null or not numeric.
				thisFolderData.setIsgroupaware(Integer.parseInt(setAclResponse.getIsGroupaAware()));
				
				OfflineFileListHelper.updateStatusShared
				(this,entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 1);
			
				
				if (action != null) {
					boolean isdeletid = false;
					if (invalids!= null && invalids.size()  > 0) {
						for (int index = 0; index < invalids.size(); index++) {
							String invalidId = invalids.get(index); 
							String yosid = action.userAdd;
							String accountReg = getString(R.string.account_regular).trim();
							if(StringUtil.isEmpty(accountReg)) {
								
							} else {
								if(yosid.indexOf("@") <= -1)
									yosid = yosid + "@" + accountReg;
							}
							if (invalidId.equals(yosid)) {
								isdeletid = true;
								break;
							}
						}
						if (isdeletid) {
							String dialog_title = getString(R.string.dialog_collaboratedsharing_id_unexist_title);
							String dialog_mesg = getString(R.string.dialog_collaboratedsharing_id_unexist_mesg);
							AlertDialogComponent.showMessage(this, dialog_title, dialog_mesg);
						}
					}
					// Mail goes out only when the added user was not reported invalid and a name
					// was entered.
					if (!isdeletid && !action.userAdd.equals("") && action.userAdd.length() > 0) {
						sendShareMailAction(action.userAdd, displayName);
					}
					action.shareAdapter.setAclList(acls);
					action.shareAdapter.notifyDataSetChanged();
					// Cleared so a later write result does not resend mail or recheck an old name.
					action.userAdd = "";
					// A folder that is not group-aware always gets 4; otherwise the server value
					// is used, with 4 when it is missing.
					if (isFolder && thisFolderData.getIsgroupaware() == 0) {
						nonMemPrivilege = 4;
						thisFolderData.setNonMemberPrivilege(Integer.toString(nonMemPrivilege));
					} else {
						if (setAclResponse.getNonMemberPrivilege() == null) {
							nonMemPrivilege = 4;
							thisFolderData.setNonMemberPrivilege(Integer.toString(nonMemPrivilege));
						}else {
							nonMemPrivilege = Integer.parseInt(setAclResponse.getNonMemberPrivilege());
							thisFolderData.setNonMemberPrivilege(Integer.toString(nonMemPrivilege));
						}
					}
					
					// The server's list is stored as returned, which may be null, while the
					// adapter got the padded copy; genShareData checks for null.
					thisFolderData.setAcls(setAclResponse.getAcls());
					shareData = genShareData(shareData);
					
					if (nonMemPrivilege == 0) {
						menuResource = -1;
						supportInvalidateOptionsMenu();
					} else if (nonMemPrivilege == 4) {
						menuResource = R.menu.public_share_menu;
						supportInvalidateOptionsMenu();
					}
					
					action.setNonMemPrivilege(nonMemPrivilege);
					action.setGroup(setAclResponse.getIsGroupaAware().equals("1") ? true : false);
					
					if (findViewById(R.id.share_setting2_coll_list_block) != null) {
						findViewById(R.id.share_setting2_coll_list_block).setVisibility(setCollUserBlockVisibility());
					}
				}
				// Runs whether or not action exists; the cancel button is re-enabled because
				// nonShareState may have disabled it.
				menuResource = R.menu.public_share_menu;
				supportInvalidateOptionsMenu();
				if (findViewById(R.id.share_setting_cancel_btn) != null)
					findViewById(R.id.share_setting_cancel_btn).setEnabled(true);
			}
		} else if (TAG.equals(GetAclTask.TAG)) {
			thisFolderData = (GetAclResponse)entity;
			
			// The same padding as on the write path, so the local ACL always has at least the
			// current user.
			if (thisFolderData.getAcls() == null || thisFolderData.getAcls().isEmpty()) {
				if (thisFolderData.getAcls() == null) {
					thisFolderData.setAcls(new ArrayList<Acl>());
				}
				thisFolderData.getAcls().add(new Acl(apicfg.userid, "FF"));
			}
			
			// A bulletin entry closes the screen with an authorization-failure toast before any UI
			// state is set.
			if (thisFolderData.isBulletin()) {
				finish();
				Toast.makeText(this, R.string.relayerror_AUTHORIZATION_FAIL, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (special_access == -333) {
				// nonMemPrivilege keeps the server value, taken before the group-aware override
				// below changes only thisFolderData to "4".
				nonMemPrivilege = Integer.parseInt(thisFolderData.getNonMemberPrivilege());
				shareData = genShareData(shareData);
			
				if (!isBackup) {
					//public inherit
					if (thisFolderData.getIsgroupaware() == 0) {
						thisFolderData.setNonMemberPrivilege("4");
					}
					// Raised before setChecked so the resulting onCheckedChanged sends nothing; if
					// the wanted radio is already checked no callback fires, so the flag is
					// cleared directly.
					inInitShare = true;
					
					// Privilege "0" checks the collaborative radio with no menu; any other value
					// checks the public radio with the public menu.
					if (thisFolderData.getNonMemberPrivilege().equals("0")) {
						if (((RadioButton) findViewById(R.id.share_setting2_coll_share_rb)).isChecked()){
							inInitShare = false;
						} else {
							((RadioButton) findViewById(R.id.share_setting2_coll_share_rb)).setChecked(true);
						}
						if (findViewById(R.id.share_setting_cancel_btn) != null)
							findViewById(R.id.share_setting_cancel_btn).setVisibility(View.VISIBLE);
						menuResource = -1;
						supportInvalidateOptionsMenu();
					} else {
						if (((RadioButton) findViewById(R.id.share_setting2_public_share_rb)).isChecked()){
							inInitShare = false;
						} else {
							((RadioButton) findViewById(R.id.share_setting2_public_share_rb)).setChecked(true);
						}
						if (findViewById(R.id.share_setting_cancel_btn) != null)
							findViewById(R.id.share_setting_cancel_btn).setVisibility(View.VISIBLE);
						menuResource = R.menu.public_share_menu;
						supportInvalidateOptionsMenu();
					}
					
					if (findViewById(R.id.share_setting2_coll_list_block) != null) {
						findViewById(R.id.share_setting2_coll_list_block).setVisibility(setCollUserBlockVisibility());
					}
					
					// A new action replaces any earlier one on every ACL load, bound to the
					// collaborator list block and the shareData built above.
					action = new ShareTypeChgAction(this, findViewById(R.id.share_setting2_coll_list_block),
							shareData, nonMemPrivilege, displayName);
				
					action.setNonMemPrivilege(nonMemPrivilege);
					
					action.setGroup(thisFolderData.getIsgroupaware() == 1 ? true : false);
				} else {
					// Backup entries offer only the public checkbox; flagged entries start
					// unchecked with the cancel button hidden.
					findViewById(R.id.share_setting2_coll_block).setVisibility(View.GONE);
					findViewById(R.id.share_setting2_puclic_block).setVisibility(View.VISIBLE);
					findViewById(R.id.share_setting2_coll_list_block).setVisibility(View.GONE);
					
					menuResource = R.menu.public_share_menu;
					supportInvalidateOptionsMenu();
					
					if (isprivacyrisk || isprivacysuspect || isinfected) {
						((CheckBox) findViewById(R.id.share_setting2_chg_check)).setChecked(false);
						if (findViewById(R.id.share_setting_cancel_btn) != null)
							findViewById(R.id.share_setting_cancel_btn).setVisibility(View.GONE);
					} else {
						((CheckBox) findViewById(R.id.share_setting2_chg_check)).setChecked(true);
						if (findViewById(R.id.share_setting_cancel_btn) != null)
							findViewById(R.id.share_setting_cancel_btn).setEnabled(true);
						if (findViewById(R.id.share_setting_cancel_btn) != null)
							findViewById(R.id.share_setting_cancel_btn).setVisibility(View.VISIBLE);
					}
				}
			} else {
				// The detail screen gets statusType plus the full share bundle; special_access is
				// reset so the next resume shows this screen normally.
				Bundle bundle = new Bundle();
				bundle.putInt("statusType", special_access);
				bundle = genShareData(bundle);
				
				Intent intent = new Intent(this,ShareDetailSettingActivity.class);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				special_access = -333;
			}
		}
	}

	@Override
	public void taskFail(Object TAG) {
		// Every failed task shows the same server error; refreshing the adapter makes the list
		// redraw its existing data.
		materialDialogComponent.showMessage(getString(R.string.dialog_error),
				getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm));
		materialDialogComponent.show();
		if (action != null && action.shareAdapter != null)
			action.shareAdapter.notifyDataSetChanged();
	}

	@Override
	public void taskOtherProblem(Object TAG, Object entity) {
		// When the ACL load returns another problem, the entry is shown as not shared; other tasks
		// show the server error.
		if (TAG.equals(GetAclTask.TAG)) {
			nonShareState();
		} else {
			materialDialogComponent.showMessage(getString(R.string.dialog_error),
					getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (inInitShare) {
			inInitShare = false;
		} else {
			switch(checkedId) {
				case R.id.share_setting2_coll_share_rb:
				case R.id.share_setting2_public_share_rb:
					try{
						// Flagged entries cannot be shared. The reason is chosen with privacy risk
						// first, then suspicion, then infection, and the close radio is forced,
						// its callback swallowed by inInitShare. Confirming sends the removal
						// through confirmListener.
						if (isprivacyrisk || isprivacysuspect || isinfected) {
							String content = "";
							inInitShare = true;
							if (isprivacyrisk) {
								content = getString(R.string.omniprotect_a_sensitive_noshare);
							}
							else if (isprivacysuspect) {
								content = getString(R.string.omniprotect_a_doubts_noshare);
							}
							else{
								content = getString(R.string.data_infected_share_deny);
							}
							materialDialogComponent.showMessage(getString(R.string.cancel_share),
									content, getString(R.string.Btn_confirm), confirmListener);
							materialDialogComponent.show();
							((RadioButton) findViewById(R.id.share_setting2_close_share_rb)).setChecked(true);
							break;
						}
						
						// One callback swallowed for cancelListener's radio restore.
						if (isCancel) {
							isCancel = false;
							break;
						}
						
						if (findViewById(R.id.share_setting_cancel_btn) != null)
							findViewById(R.id.share_setting_cancel_btn).setVisibility(View.VISIBLE);
						
						// -1 requests the collaborative type and -2 the public type.
						action.doShareChange(this, 
								(checkedId == R.id.share_setting2_coll_share_rb) ? -1 : -2,
								nonMemPrivilege);
					}catch(NullPointerException e){
						if (entryId != null) {
							apicfg = ASUSWebstorage.getApiCfg("0");
							new GetAclTask(this, apicfg, isFolder, isBackup, entryId, this)
							.execute(null, (Void[]) null);
						}
					}
					break;
				case R.id.share_setting2_close_share_rb:
					try{
						if (isCancel) {
							isCancel = false;
							break;
						}
						// Only a confirmation dialog; the removal is sent from confirmListener,
						// and cancelListener restores the previous radio.
						cancelShareFunction(null);
					}catch(NullPointerException e){
						if (entryId != null) {
							apicfg = ASUSWebstorage.getApiCfg("0");
							new GetAclTask(this, apicfg, isFolder, isBackup, entryId, this)
							.execute(null, (Void[]) null);
						}
					}
					
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Packs entry and ACL state into the given bundle, or a new one when null. Keys from earlier
	 * calls stay unless overwritten; for example, "privilege" survives when the new ACL list is
	 * null.
	 */
	public Bundle genShareData(Bundle bundle) {
		if (bundle == null) {
            bundle = new Bundle();
        }
		
		bundle.putLong("fiSize",fiSize);
		
		if (thisFolderData.getIspasswordneeded() == 1) {
			bundle.putBoolean("ispasswordneeded", true);
		} else {
			bundle.putBoolean("ispasswordneeded", false);
		}
		
		bundle.putInt("non_member_privilege", nonMemPrivilege);
		bundle.putString("entryId", entryId);
		bundle.putBoolean("isFolder", isFolder);
		bundle.putBoolean("isBackup", isBackup);
		bundle.putString("owner_id",ownerId);
		
		// The flag follows the radio state at call time, not the server's group-aware value.
		if(((RadioButton) findViewById(R.id.share_setting2_coll_share_rb)).isChecked())
			bundle.putBoolean("isgroupaware", true);
		else
			bundle.putBoolean("isgroupaware", false);
		
		if (thisFolderData.getShareforuserid() != null && !thisFolderData.getShareforuserid().isEmpty()) {
			bundle.putStringArrayList("shareforuserid", thisFolderData.getShareforuserid());
		}
		
		// Overwrites the "shareforuserid" put above whenever ACL entries exist; the two lists are
		// parallel, so index i in both describes the same entry.
		if (thisFolderData.getAcls() != null && !thisFolderData.getAcls().isEmpty()) {
			ArrayList<String> userIds = new ArrayList<String>();
			ArrayList<String> privileges = new ArrayList<String>();
			for (int count = 0; count < thisFolderData.getAcls().size(); count++) {
				userIds.add(thisFolderData.getAcls().get(count).shareForUserid);
				privileges.add(thisFolderData.getAcls().get(count).privilege);
			}
			bundle.putStringArrayList("shareforuserid", userIds);
			bundle.putStringArrayList("privilege", privileges);
		}
		
		bundle.putLong("folderquota", thisFolderData.getFolderquota());
		bundle.putString("expiredtime", thisFolderData.getExpiredtime());
		return bundle;
	}
	
	public void cancelShareFunction(View v) {
		String dialogContent = "";
		if(isFolder){
			dialogContent = getString(R.string.sharing_setting_collaboration_folder_delete_confirm);
		}else{
			dialogContent = getString(R.string.sharing_setting_file_delete_confirm);
		}
		
		materialDialogComponent.showMessage(getString(R.string.cancel_share),
				dialogContent, getString(R.string.Btn_confirm), confirmListener,
				getString(R.string.app_cancel), cancelListener);
		materialDialogComponent.show();
	}
	
	/**
	 * A fresh bundle is built rather than reusing shareData, so the custom screen always gets the
	 * current state.
	 */
	public void customShareFunction(View v) {
		Bundle bundle = new Bundle();
        bundle = genShareData(bundle);
        
		Intent intent = new Intent(this,CustomSettingActivityCustom.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Checked sends a SetAclTask with 4; unchecked sends 0 with isCancel set, so the result takes
	 * the removal path.
	 */
	public void publicShareChange(View v) {
		CheckBox checkBox = (CheckBox) findViewById(R.id.share_setting2_chg_check);
		
		// For a flagged entry the box is forced off after the warning, and the code falls through
		// to the unchecked branch, which sends a removal at once.
		if (checkBox.isChecked() && (isprivacyrisk || isprivacysuspect || isinfected)) {
			String content = "";
			if (isprivacyrisk) {
				content = getString(R.string.omniprotect_a_sensitive_noshare);
			} else if (isprivacysuspect) {
				content = getString(R.string.omniprotect_a_doubts_noshare);
			} else {
				content = getString(R.string.data_infected_share_deny);
			}
			
			materialDialogComponent.showMessage(getString(R.string.cancel_share),
					content, getString(R.string.Btn_confirm), confirmListener);
			materialDialogComponent.show();
			checkBox.setChecked(false);
		}
		
		if (checkBox.isChecked()) {
			isCancel = false;
			
			AclVo aclVo = new AclVo(isFolder, entryId, false, false, false, null,
					Integer.toString(168), false, null, -999);
			new SetAclTask(this, apicfg, aclVo, 4, 0, null, this)
			.execute(null, (Void[]) null);
		} else {
			isCancel = true;
			
			AclVo aclVo = new AclVo(isFolder, entryId, true, false, false, null,
					Integer.toString(168), false, null, -999);
			new SetAclTask(this, apicfg, aclVo, 0, 0, null, this)
			.execute(null, (Void[]) null);
		}
	}
	
	/**
	 * Confirms a removal: isCancel is set before sending, so taskSuccess calls nonShareState when
	 * the result arrives.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			materialDialogComponent.dismiss();
			
			isCancel = true;
			AclVo aclVo = new AclVo(isFolder, entryId, true, false, false, null, null, false, null, -999);
			new SetAclTask(CustomSettingActivity2.this, apicfg, aclVo,
					4, 0, null, CustomSettingActivity2.this)
			.execute(null, (Void[]) null);
		}
	};
	
	/**
	 * Runs when the user backs out of the removal dialog and puts the radio back to the state
	 * thisFolderData describes.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			materialDialogComponent.dismiss();
			
			// Set before the radio is restored, only when the wanted button is not already
			// checked, so that onCheckedChanged treats the restore as a no-op. nonMemberPrivilege
			// "0" maps back to collaborative sharing and any other value to public sharing.
			isCancel = !((RadioButton) findViewById(thisFolderData.getNonMemberPrivilege().equals("0")
					? R.id.share_setting2_coll_share_rb : R.id.share_setting2_public_share_rb)).isChecked();
			if(thisFolderData.getNonMemberPrivilege().equals("0")) {
				((RadioButton) findViewById(R.id.share_setting2_coll_share_rb)).setChecked(true);
			} else {
				((RadioButton) findViewById(R.id.share_setting2_public_share_rb)).setChecked(true);
			}
		}
	};
	
	/**
	 * Resets to the non-shared state. inInitShare is raised before the close radio is checked so
	 * that change sends nothing. The local ACL holds only the current user, nonMemPrivilege
	 * becomes 4 and a new action is built. The cancel button, collaborator list and menu are then
	 * disabled or hidden.
	 */
	private void nonShareState() {
		inInitShare = true;
		
		if (findViewById(R.id.share_setting2_close_share_rb) != null)
			((RadioButton) findViewById(R.id.share_setting2_close_share_rb)).setChecked(true);
		
		if (findViewById(R.id.share_setting2_close_share_rb) != null) {
			ArrayList<Acl> list = new ArrayList<Acl>();
			list.add(new Acl(apicfg.userid, "FF"));

			thisFolderData = new GetAclResponse();
			thisFolderData.setAcls(list);
			
			nonMemPrivilege = 4;
			shareData = genShareData(shareData);
			action = new ShareTypeChgAction(this, findViewById(R.id.share_setting2_coll_list_block),
					shareData, nonMemPrivilege, displayName);
			
		}
		
		if (findViewById(R.id.share_setting_cancel_btn) != null)
			findViewById(R.id.share_setting_cancel_btn).setEnabled(false);
		
		if (findViewById(R.id.share_setting2_coll_list_block) != null)
			findViewById(R.id.share_setting2_coll_list_block).setVisibility(View.GONE);
		if (findViewById(R.id.share_setting_cancel_btn) != null)
			findViewById(R.id.share_setting_cancel_btn).setVisibility(View.GONE);
		
		menuResource = -1;
		supportInvalidateOptionsMenu();
	}

	/**
	 * The collaborator list is visible only while the collaborative radio is checked.
	 */
	private int setCollUserBlockVisibility() {
		if (((RadioButton) findViewById(R.id.share_setting2_coll_share_rb)).isChecked()) {
			return View.VISIBLE;
		} else {
			return View.GONE;
		}
	}
	
	/**
	 * Adds 1 when public sharing is enabled and 2 when group sharing is enabled, giving 0 to 3;
	 * both enabled gives 3. A missing config gives 0.
	 */
	private int getUseShareType(){
		ApiConfig apiConfig = ASUSWebstorage.getApiCfg("0");
		int shareType = 0;
		if(apiConfig == null){
			return TYPE_NO_PUBLIC_NO_PRIVACY;
		}
		int publicConfig = apiConfig.enableCreatePublicShare;
		int shareGroup = apiConfig.shareGroup;
		
		//Public Share
		if(publicConfig != 0){
			shareType++;
		}
		//Coll Share
		if(shareGroup != 0){
			shareType += 2;
		}

		return shareType;
	}
	
	/**
	 * Maps the 0 to 3 code onto radio visibility. Code 3 shows both radios but selects only
	 * public, and setSelected sets the view's selected state, not its checked state.
	 */
	private void setShareTypeRBLayout(int shareType){
		int publicVisibility = View.GONE;
		int collVisibility = View.GONE;
		boolean pSelect = false;
		boolean cSelect = false;
		
		switch(shareType){
			//Only Public Share
			case 1:
				publicVisibility = View.VISIBLE;
				collVisibility = View.GONE;
				pSelect = true;
				cSelect = false;
				break;
			//Only Coll Share
			case 2:
				publicVisibility = View.GONE;
				collVisibility = View.VISIBLE;
				pSelect = false;
				cSelect = true;
				break;
			//Public+Coll Share
			case 3:
				publicVisibility = View.VISIBLE;
				collVisibility = View.VISIBLE;
				pSelect = true;
				break;
			case 0:
			default:
				break;
		}
		
		if(publicRb != null){
			publicRb.setVisibility(publicVisibility);
			publicRb.setSelected(pSelect);
			findViewById(R.id.share_setting2_public_share_txt).setVisibility(publicVisibility);
			findViewById(R.id.share_setting2_public_share_line).setVisibility(publicVisibility);
		}
		
		if(collRb != null){
			collRb.setVisibility(collVisibility);
			collRb.setSelected(cSelect);
			findViewById(R.id.share_setting2_coll_share_txt).setVisibility(collVisibility);
			findViewById(R.id.share_setting2_coll_share_line).setVisibility(collVisibility);
		}
		
		// Files never show the collaborative option, whatever the account allows.
		if(!isFolder){
			collRb.setVisibility(View.GONE);
			findViewById(R.id.share_setting2_coll_share_txt).setVisibility(View.GONE);
			findViewById(R.id.share_setting2_coll_share_line).setVisibility(View.GONE);
		}
	}
	
	/**
	 * The ACL is fetched again with a separate listener to get the share code, then mail is sent.
	 * A failed lookup sends nothing and shows nothing.
	 */
	private void sendShareMailAction(final String userAdd, final String displayName) {

		AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

			@Override
			public void taskSuccess(Object TAG, Object entity) {

				GetAclResponse getAclResponse = (GetAclResponse) entity;

				// The link base is the configured navigation host when nonblank, else the
				// sharelink resource when nonblank, else the fixed default; the share code is
				// appended in each case.
				String shareLink = "https://www.asuswebstorage.com/navigate/s/" + getAclResponse.getSharecode();

				if (ASUSWebstorage.getApiCfg("0").navigat != null
						&& ASUSWebstorage.getApiCfg("0").navigat.trim().length() > 0) {
					shareLink = "https://" + ASUSWebstorage.getApiCfg("0").navigat + 
							"/navigate/s/" + getAclResponse.getSharecode();
				} else {
					if (getString(R.string.sharelink).trim().length() > 0) {
						shareLink = getString(R.string.sharelink) + getAclResponse.getSharecode();
					}
				}

				String templete_share, templete_notification;
				
				// Folders and files use different mail template names for the recipient notice and
				// the sharer's copy.
				if (isFolder) {
					templete_share = "folder-share-notification";
					templete_notification = "folder-you-shared-notification";
				} else {
					templete_share = "file-share-notification";
					templete_notification = "file-you-shared-notification";
				}
				SendShareEmailTask task = new SendShareEmailTask(
						CustomSettingActivity2.this, apicfg, userAdd,
						templete_share, templete_notification, displayName,
						shareLink);
				task.execute(null, (Void[]) null);
			}

			@Override
			public void taskFail(Object TAG) {
			}

			@Override
			public void taskOtherProblem(Object TAG, Object Result) {
			}
		};
		new GetAclTask(CustomSettingActivity2.this, apicfg, isFolder, isBackup, entryId, asyncTaskListener).execute(null, (Void[]) null);
	}
	
	/**
	 * Copy and share items receive shareData, which is null when no ACL has loaded and no reset
	 * has run.
	 */
	@Override
	protected void actionMenuItem(int itemID) {
		super.actionMenuItem(itemID);
		ShareEarlyTypeFunctionHandler functionHandler = new ShareEarlyTypeFunctionHandler(CustomSettingActivity2.this, apicfg);
		if(itemID == R.id.public_copy_function){
			functionHandler.goCopyFunction(shareData);
		}else if(itemID == R.id.public_share_function){
			functionHandler.goShareFunction(shareData);
		}
	}
	
}
