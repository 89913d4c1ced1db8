/*
 * Reuses AdvancedShareVo's constructor for the common share settings and passes null for its user
 * id list, so permissions travel only in acls; folderQuota and the clear flags go up unchanged.
 */
package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.vo.AdvancedShareVo;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

/**
 * The share settings SetAclTask sends: the AdvancedShareVo fields with the ACL list in place of
 * the user id list.
 */
public class ShareDataModel extends AdvancedShareVo {
	private ArrayList<Acl> acls;

	public ShareDataModel(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
			boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare,
			ArrayList<Acl> acls, long folderQuota) {
		super(isFolder, entryId, clearShare, clearPassword, clearValidityDuration, password, validityDuration,
				isGroupWare, null, folderQuota);
		this.acls = acls;
	}

	public ArrayList<Acl> getAcls() {
		return acls;
	}
}
