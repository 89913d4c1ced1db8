/*
 * Manages the collaborator list of a share and switches a share between collaborator and public
 * modes. The constructor binds the list view to acls through PublicShareAdapter and wires up the
 * add button. Each click that opens a dialog first records a state code. The single
 * DialogInterface callback then uses that state to add, edit or remove an Acl in acls and
 * resubmits the whole list through shareSettingAction. Every SetAclTask and GetAclTask here
 * reports to the context cast to AsyncTaskListener, so that context must implement it.
 */
package com.zallenor.asuswebstorage.view.sharefrom.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.layout.PublicShareAdapter;
import com.zallenor.asuswebstorage.vo.AclVo;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

/**
 * 分享切換
 */
public class ShareTypeChgAction extends ShareBaseAction implements DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Each dialog field holds the instance that the matching state reads its input from when the
     * positive button is pressed.
     */
    private EditCollaborationDialog2 dialog;
    private EditCollaborationDialog2Private privateDialog;
    private EditCollaborationEditDialog userDialog;
    private EditCollaborationEditDialogType2 privateEditDialog;
    /**
     * Records which dialog is open, so that onClick(DialogInterface, int) knows how to read and
     * apply the result. It must be set before that dialog is shown.
     */
    private int state;
    /**
     * Replaced by doShareChange, so the dialogs and tasks created later use the most recently
     * supplied context.
     */
    private Context context;

    /**
     * SHARE_TO_* are status codes for doShareChange, and STATE_* are values of state; all of them
     * are distinct negative ints.
     */
    public static final int SHARE_TO_COLL = (0 - 1);
    public static final int SHARE_TO_PUBLIC = (0 - 2);

    public static final int STATE_USER_ADD = (0 - 3);
    public static final int STATE_USER_EDIT = (0 - 4);
    public static final int STATE_PRIVATE_ADD = (0 - 5);
    public static final int STATE_PRIVATE_EDIT = (0 - 6);
    public static final int STATE_SHARE_CHG = (0 - 7);
    private final boolean isTest = false;
    private ImageButton editCollBtn;
    public String userAdd = "";
    public PublicShareAdapter shareAdapter;
    private ListView collList;
    private TextView noMemberTxt;
    public String folderName = "";

    public ShareTypeChgAction(Context context, View v, Bundle initData, int status, String folderName2) {
        super(context, v, initData);
        this.context = context;
        folderName = folderName2;
        collList = (ListView) v.findViewById(R.id.share_setting2_coll_user_setting_people_list);
        collList.setOnItemClickListener(this);

        noMemberTxt = (TextView) v.findViewById(R.id.share_setting2_no_user_setting_people_txt);

        // Creates an empty list when none was supplied, because the adapter and the add paths both
        // use acls directly.
        if (acls == null) {
            acls = new ArrayList<Acl>();
        }

        shareAdapter = new PublicShareAdapter(context, acls, R.layout.item_share_id, ownerId);

        collList.setAdapter(shareAdapter);

        editCollBtn = (ImageButton) v.findViewById(R.id.share_setting2_add_coll_btn);
        editCollBtn.setOnClickListener(this);

        // With no entries at construction time, the add-collaborator button starts disabled.
        if (acls.isEmpty()) {
            editCollBtn.setEnabled(false);
        }
    }

    /**
     * Only group 2 gets an exact height, which makes the list show every row instead of scrolling.
     * Any other group gets MATCH_PARENT in both directions.
     */
    public void setListViewHeightBasedOnChildren(int groupPosition) {
        if (groupPosition == 2) {
            // 获取ListView对应的Adapter

            ListAdapter listAdapter = collList.getAdapter();
            if (listAdapter == null) {
                return;
            }

            // Measures each row unconstrained and adds the dividers between rows. For example,
            // three 100px rows with a 2px divider give 300 + 2 × 2 = 304.
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, collList);
                // 计算子项View 的宽高

                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // 统计所有子项的总高度

                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = collList.getLayoutParams();

            params.height = totalHeight + (collList.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度

            // params.height最后得到整个ListView完整显示需要的高度

            collList.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            collList.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int selectPosition = -1;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (state == STATE_USER_ADD) {
                View dialogView = this.dialog.getDialogView();
                EditText userEdit = (EditText) dialogView.findViewById(R.id.share_coll_user_dialog2_add_user_edit);

                // A negative shareGroup means there is no limit. With shareGroup 5 and five
                // entries, a warning is shown and nothing is added.
                if (acls.size() >= apicfg.shareGroup && apicfg.shareGroup >= 0) {
                    AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.collaborators_reach_maximun), context.getString(R.string.Btn_confirm), null);
                    return;
                }
                if (userEdit.getText().toString() != null && userEdit.getText().toString().length() > 0) {
                    userAdd = userEdit.getText().toString();
                    if (ASUSWebstorage.DEBUG) {
                        Log.e("xxx", userAdd);
                    }

                    // A checked box gives "FF", which onItemClick later treats as can-edit; an
                    // unchecked box gives "44", which it treats as view-only.
                    String isCheck = ((CheckBox) dialogView.findViewById(R.id.share_coll_user_dialog2_edit_check)).isChecked() ? "FF" : "44";

                    // Entries without a privilege get the default before the whole list is
                    // resubmitted, so every entry in the request carries one.
                    for (int i = 0; i < acls.size(); i++) { //寫入default Privilege 給之前沒有權限設定的使用者
                        if (acls.get(i).privilege == null) {
                            acls.get(i).privilege = ASUSWebstorage.defaultPrivilege;
                        }
                    }

                    Acl aclData = new Acl();
                    aclData.shareForUserid = userAdd;
                    aclData.privilege = isCheck;
                    acls.add(aclData);

                    shareSettingAction(acls, nonMemPrivilege);
                }
            } else if (state == STATE_USER_EDIT) {
                // Finds the edited user by exact id. "DEL" from the dialog removes that entry; any
                // other value becomes its new privilege.
                String s = userDialog.getSelectPrivilege();
                for (int i = 0; i < acls.size(); i++) {
                    if (acls.get(i).shareForUserid.equals(userDialog.getEditUserId())) {
                        selectPosition = i;
                        break;
                    }
                }
                if (s.equals("DEL")) {
                    acls.remove(selectPosition);
                } else {
                    acls.get(selectPosition).privilege = s;
                }
                shareSettingAction(acls, nonMemPrivilege);
            } else if (state == STATE_PRIVATE_ADD) {
                // Follows the same limit check and default-filling as the user add, but takes the
                // privilege from the private dialog instead of a checkbox.
                View dialogView = this.privateDialog.getDialogView();

                if (acls.size() >= apicfg.shareGroup && apicfg.shareGroup >= 0) {
                    AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.collaborators_reach_maximun), context.getString(R.string.Btn_confirm), null);
                    return;
                }
                if (((EditText) dialogView.findViewById(R.id.share_coll_user_dialog2_type2_add_user_edit)).getText().toString() != null && ((EditText) dialogView.findViewById(R.id.share_coll_user_dialog2_type2_add_user_edit)).getText().toString().length() > 0) {
                    for (int i = 0; i < acls.size(); i++) { //寫入default Privilege 給之前沒有權限設定的使用者
                        if (acls.get(i).privilege == null) {
                            acls.get(i).privilege = ASUSWebstorage.defaultPrivilege;
                        }
                    }

                    Acl aclData = new Acl();
                    aclData.shareForUserid = ((EditText) dialogView.findViewById(R.id.share_coll_user_dialog2_type2_add_user_edit)).getText().toString();
                    aclData.privilege = this.privateDialog.getSharePriority();
                    acls.add(aclData);

                    shareSettingAction(acls, nonMemPrivilege);
                }
            } else if (state == STATE_PRIVATE_EDIT) {
                // Locates the entry by the private edit dialog's user id and overwrites only its
                // privilege before resubmitting.
                String s = this.privateEditDialog.getSharePriority();

                for (int i = 0; i < acls.size(); i++) {
                    if (acls.get(i).shareForUserid.equals(this.privateEditDialog.getUserId())) {
                        selectPosition = i;
                        break;
                    }
                }

                acls.get(selectPosition).privilege = s;

                shareSettingAction(acls, nonMemPrivilege);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Pressing the negative button in the share-change state reloads the ACLs from the
            // server instead of applying a change.
            if (state == STATE_SHARE_CHG) {
                new GetAclTask(context, apicfg, isFolder, isBackup, entryId, (AsyncTaskListener) context).execute((Void) null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_setting2_add_coll_btn) {
            if (ASUSWebstorage.DEBUG) {
                Log.e("xxx", "" + apicfg.shareGroup);
            }

            // Clears the previous input and records the add state before the dialog opens, so its
            // positive button takes the add branch.
            state = STATE_USER_ADD;
            userAdd = "";
            dialog = new EditCollaborationDialog2(context);
            dialog.showEditDialog(this);
        } else if (v.getId() == R.id.share_coll_user_edit_type2_del_btn) {
            int position = -1;
            ArrayList<Acl> oriData = acls;

            // The delete button in the private edit dialog removes the matching entry, closes that
            // dialog, and sends the shortened list at once without a confirmation step.
            for (int i = 0; i < oriData.size(); i++) {
                if (oriData.get(i).shareForUserid.equals(privateEditDialog.getUserId())) {
                    position = i;
                    break;
                }
            }

            oriData.remove(position);
            this.privateEditDialog.collEditDialog.dismiss();
            shareSettingAction(oriData, nonMemPrivilege);
        }
    }

    /**
     * The pos argument is not read; any status other than the two SHARE_TO_* codes does nothing.
     */
    public void doShareChange(Context context, int status, int pos) {
        this.context = context;
        if (status == SHARE_TO_COLL) {
            shareToChangeFunction(true);
        } else if (status == SHARE_TO_PUBLIC) {
            shareToChangeFunction(false);
        }
    }

    private void shareToChangeFunction(boolean isToColl) {
        // Folders get a fixed quota and other entries get -999. Collaborator mode passes true as
        // the group flag and 0 as the privilege; public mode passes false and 4. Both send the
        // current acls.
        long quota = isFolder ? 524288000L : -999;
        AclVo shareInfo = null;
        if (isToColl) {
            shareInfo = new AclVo(isFolder, entryId, false, false, false, null, null, true, acls, quota);
        } else {
            shareInfo = new AclVo(isFolder, entryId, false, false, false, null, null, false, acls, quota);
        }

        SetAclTask settingTask;

        if (isToColl) {
            settingTask = new SetAclTask(context, apicfg, shareInfo, 0, 0, null, (AsyncTaskListener) context);
        } else{
            settingTask = new SetAclTask(context, apicfg, shareInfo, 4, 0, null, (AsyncTaskListener) context);
        }
        settingTask.execute((Void) null);
    }

    @Override
    public void actionPerform(View v) {

    }

    /**
     * Rows for the signed-in user, compared without case, are ignored. A privilege other than "44"
     * or "FF" leaves the dialog type at -1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int privilege = -1;
        Acl data = (Acl) shareAdapter.getItem(position);

        if (!data.shareForUserid.toLowerCase().equals(apicfg.userid.toLowerCase())) {
            if ("44".equalsIgnoreCase(data.privilege)) {
                privilege = EditCollaborationEditDialog.TYPE_ONLY_VIEW;
            } else if ("FF".equalsIgnoreCase(data.privilege)) {
                privilege = EditCollaborationEditDialog.TYPE_CAN_EDIT;
            }

            this.userDialog = new EditCollaborationEditDialog(context, data.shareForUserid, privilege);
            this.state = STATE_USER_EDIT;
            userDialog.showEditDialog(this);
        }
    }

    private void shareSettingAction(ArrayList<Acl> acls, int privilege) {
        // When the account_regular string is non-empty, ids without "@" get it appended, so "bob"
        // becomes "bob@" followed by that text. This changes the Acl objects in the list itself
        // before the request is sent.
        if (context.getString(R.string.account_regular).trim().length() > 0) {
            for (int i = 0; i < acls.size(); i++) {
                Acl data = acls.get(i);
                // Append the account domain to ids that have none
                if (data.shareForUserid.indexOf("@") <= -1) {
                    data.shareForUserid += ("@" + context.getString(R.string.account_regular).trim());
                }
            }
        }

        // The request keeps the current group flag and folder quota and carries the full list, so
        // the server receives the whole set and not just the change.
        AclVo shareInfo = new AclVo(isFolder, entryId, false, false, false, null, null, isGroup, acls, folderQuota);
        SetAclTask settingTask = new SetAclTask(context, apicfg, shareInfo, privilege, 0, null, (AsyncTaskListener) context);
        settingTask.execute((Void) null);
    }


    private AdapterView.OnItemSelectedListener newOnItemSelectedListener() {
        return null;
    }
}
