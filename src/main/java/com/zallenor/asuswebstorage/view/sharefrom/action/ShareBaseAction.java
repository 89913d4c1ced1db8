/*
 * Holds the share settings read from a Bundle so that subclasses can act on one shared entry from
 * a settings screen. Each constructor copies the Bundle's entry ID, flags, owner, paired user and
 * privilege lists, quota, expiry and size into protected fields, and it loads the API
 * configuration. A subclass reads and changes these fields and then sends them back through its
 * own click handling in actionPerform. The getters and setters only read and replace the fields.
 * Nothing re-reads the Bundle after construction.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.sharefrom.layout.ShareDetailSettingLayout;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;

public abstract class ShareBaseAction {
	
	protected Context context;
	protected Bundle shareData;
	protected ApiConfig apicfg;
	protected View changeView;
	protected String entryId;
	protected boolean isFolder;
	protected boolean isGroup;
	protected boolean isPwd;
	protected boolean isBackup;
	protected ArrayList<Acl> acls;
	protected long folderQuota;
	protected String expireTime;
	protected String ownerId;
	protected long fiSize;
	protected ShareDetailSettingLayout layout;
	/**
	 * Read from "non_member_privilege". Bundle.getInt returns 0 when the key is absent, so 0 is
	 * the default here.
	 */
	protected int nonMemPrivilege;
	
	/**
	 * Keeps the clicked or changed view in changeView and leaves layout null. Subclasses that need
	 * the layout must use the other constructor or call setLayout.
	 */
	public ShareBaseAction(Context context, View v,Bundle shareData){
		this.context = context;
		this.changeView = v;
		this.shareData = shareData;
		// Both constructors load the configuration the same way. Subclasses later read its userid,
		// capacity and shareGroup.
		apicfg = ASUSWebstorage.getApiCfg("0");
		// With a null Bundle, every field keeps its Java default: null strings, false flags, zero
		// numbers and a null acls list.
		if (shareData != null) {
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			isGroup = shareData.getBoolean("isgroupaware");
			isPwd = shareData.getBoolean("ispasswordneeded", false);
			isBackup = shareData.getBoolean("isBackup", false);
			ownerId = shareData.getString("owner_id");
			// The two lists are paired by index, so entry i of "privilege" belongs to user i of
			// "shareforuserid".
			ArrayList<String> usr = shareData.getStringArrayList("shareforuserid");
			ArrayList<String> pri = shareData.getStringArrayList("privilege");
			nonMemPrivilege = shareData.getInt("non_member_privilege");
			
			// acls is created only when the user list exists, so it stays null otherwise. The
			// privilege list must be non-null and at least as long as the user list. For example,
			// users ["a","b"] with privileges ["x","y"] give two Acl entries, a/x and b/y.
			if ( usr != null ){
				acls = new ArrayList<Acl>();
				
				for ( int i = 0; i < usr.size(); i++){
					Acl ac = new Acl();
					ac.shareForUserid = usr.get(i);
					ac.privilege = pri.get(i);
					acls.add(ac);
				}				
			}
			
			// Missing long values come back as 0, and fiSize states that default explicitly.
			folderQuota = shareData.getLong("folderquota");
			expireTime = shareData.getString("expiredtime");
			fiSize = shareData.getLong("fiSize", 0);
		}
	}
	
	/**
	 * Parses the Bundle exactly as the View constructor does, but it stores the settings layout
	 * instead of a view. Every subclass in this package calls this constructor.
	 */
	public ShareBaseAction(Context context, ShareDetailSettingLayout layout,Bundle shareData){
		this.context = context;
		this.layout = layout;
		this.shareData = shareData;
		apicfg = ASUSWebstorage.getApiCfg("0");
		if (shareData != null) {
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			entryId = shareData.getString("entryId");
			isFolder = shareData.getBoolean("isFolder");
			isGroup = shareData.getBoolean("isgroupaware");
			isPwd = shareData.getBoolean("ispasswordneeded", false);
			isBackup = shareData.getBoolean("isBackup", false);
			ownerId = shareData.getString("owner_id");
			ArrayList<String> usr = shareData.getStringArrayList("shareforuserid");
			ArrayList<String> pri = shareData.getStringArrayList("privilege");
			nonMemPrivilege = shareData.getInt("non_member_privilege");
			
			if ( usr != null ){
				acls = new ArrayList<Acl>();
				
				for ( int i = 0; i < usr.size(); i++){
					Acl ac = new Acl();
					ac.shareForUserid = usr.get(i);
					ac.privilege = pri.get(i);
					acls.add(ac);
				}				
			}
			
			folderQuota = shareData.getLong("folderquota");
			expireTime = shareData.getString("expiredtime");
			fiSize = shareData.getLong("fiSize", 0);
		}
	}
	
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

	/**
	 * Each subclass handles a click by checking the view's ID and ignores IDs it does not know.
	 */
	public abstract void actionPerform(View v);
}
