/*
 * Adds nothing to ShareDataModel. Its single constructor passes all ten arguments through
 * unchanged and in the same order, so an AclVo can be used wherever a ShareDataModel is expected.
 */
package com.zallenor.asuswebstorage.vo;

import com.zallenor.asuswebstorage.model.ShareDataModel;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

/**
 * The older name of ShareDataModel, kept for the share screens that build it.
 */
public class AclVo extends ShareDataModel {

	public AclVo(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
			boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare,
			ArrayList<Acl> acls, long folderQuota) {
		super(isFolder, entryId, clearShare, clearPassword, clearValidityDuration, password, validityDuration,
				isGroupWare, acls, folderQuota);
	}
}
