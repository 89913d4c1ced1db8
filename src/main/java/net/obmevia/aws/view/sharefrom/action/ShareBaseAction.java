/*
 * Abstract base for share-setting actions. It unpacks a Bundle describing the shared entry into
 * protected fields, which subclasses use in actionPerform. The two constructors differ only in
 * keeping a ShareDetailSettingLayout or a View; both fetch the api config for "0" and read the
 * same Bundle keys. Collaborators arrive as two parallel string lists and are joined into Acl
 * entries. The remaining members are plain accessors, and setShareData swaps the Bundle without
 * re-reading the fields.
 */
package net.obmevia.aws.view.sharefrom.action;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.view.sharefrom.layout.ShareDetailSettingLayout;

public abstract class ShareBaseAction {
	
	protected Context context;
	protected Bundle shareData;
	protected ApiConfig apicfg;
	protected String entryId;
	protected String expireTime;
	protected boolean isFolder;
	protected boolean isPwd;
	protected boolean isGroup;
	protected boolean isBackup;
	
	/**
	 * Null when the Bundle has no "shareforuserid" list.
	 */
	protected ArrayList<Acl> acls;
	protected long folderQuota;
	protected long fiSize;
	/**
	 * Set only by the layout constructor; changeView is set only by the View constructor.
	 */
	protected ShareDetailSettingLayout layout;
	protected View changeView;
	protected String ownerId;//for group
	protected int nonMemPrivilege;//for group
	
	public ShareBaseAction(Context context, ShareDetailSettingLayout layout, Bundle shareData) {
		this.context = context;
		this.layout = layout;
		this.shareData = shareData;
		apicfg = ASUSWebstorage.getApiCfg("0");
		// With a null Bundle every parsed field keeps its default: null references, false and 0.
		if(this.shareData != null) {
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			isGroup = shareData.getBoolean("isgroupaware");
			// These keys default to false when absent; the keys read without a default behave the
			// same, since getBoolean returns false and getInt and getLong return 0 for missing
			// keys.
			isPwd = shareData.getBoolean("ispasswordneeded",false);
			isBackup = shareData.getBoolean("isBackup",false);
			ownerId = shareData.getString("owner_id");
			ArrayList<String> shareUserId = shareData.getStringArrayList("shareforuserid");
			ArrayList<String> privilege = shareData.getStringArrayList("privilege");
			nonMemPrivilege = shareData.getInt("non_member_privilege");
			// Pairs users and privileges by index, so the privilege list must exist and be at
			// least as long as the user list. Example: users [a, b] with privileges [p, q] give
			// Acl(a, p) and Acl(b, q).
			if(shareUserId != null) {
				
				acls = new ArrayList<Acl>();
				for(int i=0;i<shareUserId.size();i++) {
					Acl acl = new Acl();
					acl.shareForUserid = shareUserId.get(i);
					acl.privilege = privilege.get(i);
					acls.add(acl);
				}
			}
			folderQuota = shareData.getLong("folderquota");
			expireTime = shareData.getString("expiredtime");
			fiSize = shareData.getLong("fiSize",0);
			
		}
	}

	/**
	 * Parses the Bundle exactly like the layout constructor, but keeps the given View instead of a
	 * layout.
	 */
	public ShareBaseAction(Context context, View changeView, Bundle shareData) {
		this.context = context;
		this.changeView = changeView;
		this.shareData = shareData;
		apicfg = ASUSWebstorage.getApiCfg("0");
		if(this.shareData != null) {
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			isGroup = shareData.getBoolean("isgroupaware");
			isPwd = shareData.getBoolean("ispasswordneeded",false);
			isBackup = shareData.getBoolean("isBackup",false);
			ownerId = shareData.getString("owner_id");
			ArrayList<String> shareUserId = shareData.getStringArrayList("shareforuserid");
			ArrayList<String> privilege = shareData.getStringArrayList("privilege");
			nonMemPrivilege = shareData.getInt("non_member_privilege");
			if(shareUserId != null) {
				
				acls = new ArrayList<Acl>();
				for(int i=0;i<shareUserId.size();i++) {
					Acl acl = new Acl();
					acl.shareForUserid = shareUserId.get(i);
					acl.privilege = privilege.get(i);
					acls.add(acl);
				}
			}
			folderQuota = shareData.getLong("folderquota");
			expireTime = shareData.getString("expiredtime");
			fiSize = shareData.getLong("fiSize",0);
			
		}
	}
	
	/**
	 * Each subclass performs its share change here, triggered by the given view.
	 */
	public abstract void actionPerform(View view);

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ShareDetailSettingLayout getLayout() {
		return layout;
	}

	public void setLayout(ShareDetailSettingLayout layout) {
		this.layout = layout;
	}

	public Bundle getShareData() {
		return shareData;
	}

	/**
	 * Replacing the Bundle does not update entryId, acls or the other fields parsed at
	 * construction.
	 */
	public void setShareData(Bundle shareData) {
		this.shareData = shareData;
	}

	public ApiConfig getApicfg() {
		return apicfg;
	}

	public void setApicfg(ApiConfig apicfg) {
		this.apicfg = apicfg;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public boolean isPwd() {
		return isPwd;
	}

	public void setPwd(boolean isPwd) {
		this.isPwd = isPwd;
	}
	
	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public boolean isBackup() {
		return isBackup;
	}

	public void setBackup(boolean isBackup) {
		this.isBackup = isBackup;
	}

	public ArrayList<Acl> getAcls() {
		return acls;
	}

	/**
	 * Replaces the list reference itself, not its contents.
	 */
	public void setAcls(ArrayList<Acl> acls) {
		this.acls = acls;
	}

	public long getFolderQuota() {
		return folderQuota;
	}

	public void setFolderQuota(long folderQuota) {
		this.folderQuota = folderQuota;
	}

	public long getFiSize() {
		return fiSize;
	}

	public void setFiSize(long fiSize) {
		this.fiSize = fiSize;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public int getNonMemPrivilege() {
		return nonMemPrivilege;
	}

	public void setNonMemPrivilege(int nonMemPrivilege) {
		this.nonMemPrivilege = nonMemPrivilege;
	}
	
	
}
