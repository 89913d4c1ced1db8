/*
 * Callback that receives an edited list of Acl entries to save.
 */
package net.obmevia.aws.view.sharefrom.action;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

public interface EditCollaborationDialogListener{
	public void saveCollaborationUser(ArrayList<Acl> aList);
}
