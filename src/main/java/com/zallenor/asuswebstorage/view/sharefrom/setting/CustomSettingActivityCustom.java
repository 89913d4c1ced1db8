/*
 * Shows the advanced sharing settings of one file or folder as a list of rows, and opens the
 * matching detail page when a row is tapped. onCreate seeds a ShareData object and local fields
 * from the intent extras. Each onResume with a known entry id starts GetAclTask, whose taskSuccess
 * stores the ACL response, rebuilds ShareData from genShareData's bundle and draws the rows
 * through setShareInitView. Each row carries a signed status code: 2, 3 and 4 mean password,
 * expiry or quota is set, and -2, -3 and -4 mean it is not; ShareDetailSettingActivity picks its
 * page from that code. genShareData reads thisFolderData, so it needs a finished ACL fetch first.
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareBaseAction;
import com.zallenor.asuswebstorage.view.sharefrom.action.ShareData;
import com.zallenor.asuswebstorage.vo.ShareStatusVo;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;

public class CustomSettingActivityCustom extends AWSBaseSherlockActivity
		implements AdapterView.OnItemClickListener, AsyncTaskListener {
	/**
	 * Values of shareType, chosen in taskSuccess and switched on in setShareInitView.
	 */
	private final int SHARE_TYPE_PUBLIC = 0;
	private final int SHARE_TYPE_COLL = 1;

	/**
	 * These five are copied from the launch extras in onCreate and written back unchanged by
	 * genShareData, so every bundle built from the ACL response still carries them.
	 */
	private boolean isFolder;
	private boolean isBackup;
	private long fiSize;
	private int nonMem;
	private String entryId;
	/**
	 * Last ACL response from GetAclTask; it is null until taskSuccess runs, and genShareData needs
	 * it non-null.
	 */
	private GetAclResponse thisFolderData;
	private ListView statusList;

	private int shareType;

	private ShareBaseAction shareData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_setting);
		getSupportActionBar().setTitle(R.string.sharing_advenced);

		statusList = (ListView) findViewById(R.id.share_setting_command_list);

		setHomeIsBack(true);

		Bundle bundle = getIntent().getExtras();
		shareData = new ShareData(this, null, bundle);
		fiSize = shareData.getFiSize();
		nonMem = shareData.getNonMemPrivilege();
		entryId = shareData.getEntryId();
		isBackup = shareData.isBackup();
		isFolder = shareData.isFolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shareData == null)
			return;
		// The ACL is fetched again on every resume, so coming back from a detail page redraws the
		// rows from server state; with no entry id nothing is fetched and the list stays empty.
		if (shareData.getEntryId() != null) {
			apicfg = ASUSWebstorage.getApiCfg("0");
			GetAclTask task = new GetAclTask(this, apicfg, shareData.isFolder(),
					shareData.isBackup(), shareData.getEntryId(), this);
			// Runs asynchronously; because this activity is passed as the listener, the result
			// arrives in taskSuccess, taskFail or taskOtherProblem.
			task.execute(null, (Void[]) null);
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
	 * Builds a fresh row list for the given type and replaces the adapter; a type other than the
	 * two constants adds no adapter and leaves any earlier one in place.
	 */
	public void setShareInitView(int shareType_) {
		boolean canChangeQuota = false;

		statusList.setCacheColorHint(Color.TRANSPARENT);
		ArrayList<ShareStatusVo> status = new ArrayList<ShareStatusVo>();
		switch (shareType_) {
		case SHARE_TYPE_PUBLIC:
			// The password row appears only for non-group shares, showing enabled with code 2 or
			// disabled with code -2.
			if (!shareData.isGroup()) {
				if (shareData.isPwd())
					status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_password) + "\n" + getString(R.string.sharing_password_enable), 2, true));
				else
					status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_password) + "\n" + getString(R.string.sharing_password_disable), -2, true));
			}

			// A null expire time reads as never expiring with code -3; otherwise the time is
			// formatted into the resource string with code 3.
			if (shareData.getExpireTime() == null)
				status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_expiration) + "\n" + getString(R.string.share_expiration_date_never), -3, true));
			else
				status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_expiration) + "\n" + String.format(getString(R.string.share_expiration_date), shareData.getExpireTime()), 3, true));

			ShareStatusAdapter adapter = new ShareStatusAdapter(this, status);
			statusList.setAdapter(adapter);
			break;

		case SHARE_TYPE_COLL:
			if (!shareData.isGroup()) {
				if (shareData.isPwd())
					status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_password) + "\n" + getString(R.string.sharing_password_enable), 2, true));
				else
					status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_password) + "\n" + getString(R.string.sharing_password_disable), -2, true));
			}

			if (shareData.getExpireTime() == null)
				status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_expiration) + "\n" + getString(R.string.share_expiration_date_never), -3, true));
			else
				status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_expiration) + "\n" + String.format(getString(R.string.share_expiration_date), shareData.getExpireTime()), 3, true));
			// The quota row appears only for folders: a quota of 0 shows as none with code -4, any
			// other value is shown through getSizeDisp with code 4. The row is tappable unless
			// apicfg.isAdministrator is -1.
			if (isFolder) {
				if (shareData.getFolderQuota() == 0)
					status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_quota) + "\n" + getString(R.string.sharing_setting_quota_none), -4,
							(apicfg.isAdministrator == -1 ? false : true)));
				else
					status.add(new ShareStatusVo(getString(R.string.sharing_setting_item_quota) + "\n" + AWSFunction.getSizeDisp(shareData.getFolderQuota()), 4,
							(apicfg.isAdministrator == -1 ? false : true)));
			}
			ShareStatusAdapter adapter2 = new ShareStatusAdapter(this, status);
			statusList.setAdapter(adapter2);
			break;
		}

		statusList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = null;
		// Rows built with hasDetail false, such as quota rows when isAdministrator is -1, do
		// nothing when tapped.
		if (!((ShareStatusVo) parent.getItemAtPosition(position)).getHasDetail())
			return;
		// Starts from the extras this activity was launched with, so keys that genShareData does
		// not write pass through to the detail page, while keys it does write replace the launch
		// values.
		bundle = getIntent().getExtras();
		bundle.putInt("statusType", ((ShareStatusVo) parent.getItemAtPosition(position)).getStatus());
		
		bundle = genShareData(bundle);
		
		Intent i = new Intent(this, ShareDetailSettingActivity.class);
		i.putExtras(bundle);
		// If a ShareDetailSettingActivity is already in this task, CLEAR_TOP finishes the
		// activities above it, so detail pages do not pile up on each other.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void taskSuccess(Object tag, Object data) {
		if (tag.equals(GetAclTask.TAG)) {
			// Only GetAclTask results are handled; any other tag is ignored.
			thisFolderData = (GetAclResponse) data;
			// ShareData is rebuilt from the fresh server values rather than the launch extras, so
			// isGroup, password, expiry and quota below reflect the ACL response.
			Bundle bundle = genShareData(new Bundle());

			if (shareData == null)
				shareData = new ShareData(this, null, bundle);
			else {
				shareData = new ShareData(this, null, bundle);
				shareData.setNonMemPrivilege(shareData.getNonMemPrivilege());
				shareData.setFolderQuota(shareData.getFolderQuota());
			}
			// Group-aware entries get the collaboration layout, which adds the quota row; all
			// others get the public layout.
			if (shareData.isGroup())
				shareType = SHARE_TYPE_COLL;
			else
				shareType = SHARE_TYPE_PUBLIC;
			setShareInitView(shareType);
		}
	}

	@Override
	public void taskFail(Object tag) {
		// Both failure callbacks show the same server error dialog and leave the current list
		// untouched.
		AlertDialogComponent.showMessage(this,
				getString(R.string.dialog_error),
				getString(R.string.dialog_na_server_fail),
				getString(R.string.Btn_confirm), null);
	};

	@Override
	public void taskOtherProblem(Object tag, Object data) {
		AlertDialogComponent.showMessage(this,
				getString(R.string.dialog_error),
				getString(R.string.dialog_na_server_fail),
				getString(R.string.Btn_confirm), null);
	};
	
	/**
	 * Flattens the local fields and the ACL response into the bundle keys that taskSuccess passes
	 * to ShareData and that onItemClick hands to the detail page. A null bundle is replaced with a
	 * new one; otherwise the given bundle is modified and returned.
	 */
	public Bundle genShareData(Bundle bundle) {
		if(bundle == null)
			bundle = new Bundle();
		
		bundle.putLong("fiSize", fiSize);
		// The response flags are ints, and only 1 maps to true; 0 or any other value gives false.
		if (thisFolderData.getIspasswordneeded() == 1)
			bundle.putBoolean("ispasswordneeded", true);
		else
			bundle.putBoolean("ispasswordneeded", false);
		bundle.putInt("non_member_privilege", nonMem);
		bundle.putString("entryId", entryId);
		bundle.putBoolean("isFolder", isFolder);
		bundle.putBoolean("isBackup", isBackup);
		bundle.putString("owner_id", ownerId);
		if (thisFolderData.getIsgroupaware() == 1)
			bundle.putBoolean("isgroupaware", true);
		else
			bundle.putBoolean("isgroupaware", false);

		if (thisFolderData.getShareforuserid() != null
				&& !thisFolderData.getShareforuserid().isEmpty()) {
			bundle.putStringArrayList("shareforuserid",
					thisFolderData.getShareforuserid());
		}

		// When ACLs exist, shareforuserid is overwritten with the ACL user ids, and privilege is
		// filled in the same order, so index i of both lists describes one ACL. For example, two
		// ACLs give two-element lists in which privilege[1] belongs to shareforuserid[1]. With no
		// ACLs, privilege is not written at all.
		if (thisFolderData.getAcls() != null
				&& !thisFolderData.getAcls().isEmpty()) {
			ArrayList<String> shareUserIds = new ArrayList<String>();
			ArrayList<String> privileges = new ArrayList<String>();
			for (int i = 0; i < thisFolderData.getAcls().size(); ++i) {
				shareUserIds.add(thisFolderData.getAcls().get(i).shareForUserid);
				privileges.add(thisFolderData.getAcls().get(i).privilege);
			}
			bundle.putStringArrayList("shareforuserid", shareUserIds);
			bundle.putStringArrayList("privilege", privileges);
		}

		bundle.putLong("folderquota", thisFolderData.getFolderquota());
		bundle.putString("expiredtime", thisFolderData.getExpiredtime());
		
		return bundle;
	}
}
