/*
 * Receives the access-control entries chosen for collaborators to be saved.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

public interface EditCollaborationDialogListener {
	void saveCollaborationUser(ArrayList<Acl> acls);
}
