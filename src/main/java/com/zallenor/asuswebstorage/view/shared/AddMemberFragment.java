/*
 * Lets the user type a member ID, pick a share privilege from a bottom sheet, and save it as a new
 * ACL entry for the item open in ShareSettingActivity. The chosen privilege and two entity-mode
 * strings live in fields. onClick updates them through setMemberPrivilege, and clickedSave copies
 * them into a new Acl. clickedSave appends that Acl to the activity's ACL list, and
 * shareSettingAction sends the whole list through SetAclTask with this fragment as listener.
 * taskSuccess hands the returned ACLs back to the activity and leaves the screen, while the
 * failure callbacks take the pending Acl back out of the list and show an error dialog.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAclResponse;

public class AddMemberFragment extends Fragment implements View.OnClickListener, AsyncTaskListener {
    public static final String TAG="AddMemberFragment";
    private ShareSettingActivity activity;
    private EditText edAddMemberId;
    private ImageButton ivBtnAddMemberPrivilege;
    private Button btnAddMemberSave;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Starts at the same string the read-only option sets, so the read-only row is highlighted
     * until another option is chosen; setMemberPrivilege replaces this and the two entity strings
     * together.
     */
    private String privilege = "44";
    /**
     * Compared in setOptionStyle against ConfigUtility permission strings to decide whether the
     * manager switch row is shown and how it is checked.
     */
    private String entityContributor = "20";
    private String entityTeamMember = "20";
    /**
     * Read from the arguments in initData and passed unchanged to SetAclTask.
     */
    private int nonMemPrivilege;
    /**
     * The entry appended to curAcls by clickedSave; taskFail and taskOtherProblem remove it again.
     */
    private Acl addUserAcl;
    /**
     * The list returned by activity.getAcls() at save time, which the new entry is appended to
     * before sending.
     */
    private ArrayList<Acl> curAcls;
    /**
     * The ID exactly as typed, sent to SetAclTask as the only entry of the user ID list.
     */
    private String inputShareForUser;
    private long folderQuota;
    private boolean isGroup;
    private ApiConfig apicfg;
    private MaterialDialogComponent materialDialogComponent;

    public static AddMemberFragment newInstance(Bundle args) {
        AddMemberFragment fragment = new AddMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so activity is already set when it is handed to
        // MaterialDialogComponent here.
        initData();
        materialDialogComponent = new MaterialDialogComponent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_member, container, false);
        edAddMemberId = rootView.findViewById(R.id.ed_add_member_id);
        // Keeps the save button enabled only while the ID field holds at least one character;
        // clearing the field disables it again.
        edAddMemberId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    switchSaveButton(true);
                } else {
                    switchSaveButton(false);
                }
            }
        });
        ivBtnAddMemberPrivilege = rootView.findViewById(R.id.ivBtn_add_member_privilege);
        ivBtnAddMemberPrivilege.setOnClickListener(this);
        btnAddMemberSave = rootView.findViewById(R.id.btn_add_member_save);
        btnAddMemberSave.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ShareSettingActivity, because later code calls its getAcls, setAcls,
        // isFolder and related members; any other host fails at attach time.
        if (context instanceof ShareSettingActivity) {
            activity = (ShareSettingActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ShareSettingActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    // Cleared so that task callbacks arriving after detach can see the fragment is gone and return
    // early.
    this.activity = null;
    }


    @Override
    public void taskSuccess(Object tag, Object result) {
        // The task result can arrive after the fragment has been detached, so nothing runs without
        // a host.
        if (activity == null) return;
        if (tag.equals(SetAclTask.TAG)) {
            SetAclResponse setAclResponse = (SetAclResponse) result;
            ArrayList<Acl> acls = setAclResponse.getAcls();
            activity.setAcls(acls);
            ArrayList<String> invalidId = setAclResponse.getInvalidUserId();
            boolean isInvalid = false;
            if (invalidId != null && invalidId.size() > 0) {
                for(String id: invalidId){
                    String curId = edAddMemberId.getText().toString();
                    String domain = ConfigUtility.getAccountRegular(activity);
                    if(!StringUtility.isEmpty(domain)){
                        if(!curId.contains("@")){
                            curId += "@" + domain;
                        }
                    }
                    if(id.equals(curId)){
                        isInvalid = true;
                        break;
                    }
                }
                if(isInvalid){
                    AlertDialogComponent.showMessage(activity,
                            activity.getString(R.string.dialog_collaboratedsharing_id_unexist_title),
                            activity.getString(R.string.dialog_collaboratedsharing_id_unexist_mesg));
                }
            }
            // Leaves this screen after every successful response, also when the unknown-ID dialog
            // was just shown.
            activity.onBackPressed();
        }

    }

    @Override
    public void taskFail(Object tag) {
        // Removes the pending entry before the host check, so the list loses it even when the
        // fragment is already detached.
        curAcls.remove(addUserAcl);
        if (activity == null) return;
        materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                activity.getString(R.string.dialog_na_server_fail),
                activity.getString(R.string.Btn_confirm));
        materialDialogComponent.show();
    }

    @Override
    public void taskOtherProblem(Object tag, Object result) {
        curAcls.remove(addUserAcl);
        if (activity == null) return;
        // The result is unboxed as an int, so this callback expects an Integer error code.
        int errorCode = (int) result;
        //errorCode:245 is permission denied, 242 is space full
        if(errorCode == 245){
            materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                    activity.getString(R.string.access_file_permission_denied),
                    activity.getString(R.string.Btn_confirm),
                    null);
        }else if (errorCode==242){
            materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                    activity.getString(R.string.space_is_full),
                    activity.getString(R.string.Btn_confirm),
                    null);
        }else {
            materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                    activity.getString(R.string.dialog_na_server_fail),
                    activity.getString(R.string.Btn_confirm));
        }
        materialDialogComponent.show();
    }

    private void initData() {
        // Supplies the shareGroup limit checked in clickedSave and the config handed to
        // SetAclTask.
        apicfg = ASUSWebstorage.getApiCfg("0");
        Bundle args = getArguments();
        // Without arguments, the three fields keep their defaults of 0, 0L and false.
        if (args != null) {
            nonMemPrivilege = args.getInt("non_member_privilege");
            folderQuota = args.getLong("folderquota");
            isGroup = args.getBoolean("isgroupaware");
        }
    }

    /**
     * Colour, background and enabled state always change together, so the button never looks
     * enabled while it ignores clicks.
     */
    private void switchSaveButton(boolean switchOn) {
        if (switchOn) {
            btnAddMemberSave.setTextColor(Color.WHITE);
            btnAddMemberSave.setBackgroundResource(R.drawable.bg_btn_share_security_save_enable);
            btnAddMemberSave.setEnabled(true);
        } else {
            btnAddMemberSave.setTextColor(Color.parseColor("#6f6f6f"));
            btnAddMemberSave.setBackgroundResource(R.drawable.bg_btn_share_security_save_nonable);
            btnAddMemberSave.setEnabled(false);
        }
    }

    /**
     * Dismisses any sheet still showing before building a new one, so only one sheet is open; each
     * option row routes its click to onClick.
     */
    private void showMemberDetail() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
        bottomSheetDialog = new BottomSheetDialog(activity);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_share_member_detail, null);
        ((TextView) bottomSheetView.findViewById(R.id.tv_share_member_detail_title)).setText(R.string.space_permission_settings);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_editable).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_editable_manager).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_read_only).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_upload_only).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_private_edit).setOnClickListener(this);
        setOptionStyle(bottomSheetView);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Highlights the row that matches the current privilege, then hides rows that config turns
     * off, that do not apply to files, or that the relay version check rules out. Because
     * checkNowUserPermission compares only the privilege, both calls in the first condition test
     * for "ff".
     */
    private void setOptionStyle(View view) {
        View clEditor = view.findViewById(R.id.cl_share_member_detail_editable);
        if (checkNowUserPermission("ff",
                ConfigUtility.getCanEditPermission(activity),
                ConfigUtility.getCanEditPermission(activity))
                || checkNowUserPermission("ff",
                ConfigUtility.getCanEditNotSharePermission(activity),
                ConfigUtility.getCanEditNotSharePermission(activity))) {
            clEditor.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv1)).setImageResource(R.drawable.icon_user_editable_clicked);
        }

        View clEditorManager = view.findViewById(R.id.cl_share_member_detail_editable_manager);
        Switch swc = view.findViewById(R.id.switch1);
        // The manager row appears only when both entity strings equal the same ConfigUtility value
        // and the version check passes. For example, choosing the editable row sets both to
        // getCanEditNotSharePermission, so the next opening shows the row with the switch off.
        if (entityContributor != null && entityTeamMember != null) {
            if ((entityContributor.equals(ConfigUtility.getCanEditPermission(activity))) &&
                    (entityTeamMember.equals(ConfigUtility.getCanEditPermission(activity)))) {
                if (!checkInfoRelayVersion("1.6.0")) {
                    clEditorManager.setVisibility(View.GONE);
                } else {
                    clEditorManager.setVisibility(View.VISIBLE);
                    swc.setChecked(true);
                }
            } else if ((entityContributor.equals(ConfigUtility.getCanEditNotSharePermission(activity))) &&
                    (entityTeamMember.equals(ConfigUtility.getCanEditNotSharePermission(activity)))) {
                if (!checkInfoRelayVersion("1.6.0")) {
                    clEditorManager.setVisibility(View.GONE);
                } else {
                    clEditorManager.setVisibility(View.VISIBLE);
                    swc.setChecked(false);
                }
            } else {
                clEditorManager.setVisibility(View.GONE);
            }
        } else {
            clEditorManager.setVisibility(View.GONE);
        }

        View clRead = view.findViewById(R.id.cl_share_member_detail_read_only);
        if (checkNowUserPermission("44",
                ConfigUtility.getCanDownloadPermission(activity),
                ConfigUtility.getCanDownloadPermission(activity))) {
            clRead.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv2)).setImageResource(R.drawable.icon_user_read_only_clicked);
        }
        View clUploadOnly = view.findViewById(R.id.cl_share_member_detail_upload_only);
        if (checkNowUserPermission("f2",
                ConfigUtility.getCanEditNotSharePermission(activity),
                ConfigUtility.getUploadOnlyPermission(activity))) {
            clUploadOnly.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv3)).setImageResource(R.drawable.icon_share_upload_only_clicked);
        }
        View clPrivateEdit = view.findViewById(R.id.cl_share_member_detail_private_edit);
        if (checkNowUserPermission("f4",
                ConfigUtility.getCanEditNotSharePermission(activity),
                ConfigUtility.getReadOnlyPermission(activity))) {
            clPrivateEdit.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv4)).setImageResource(R.drawable.icon_share_private_edit_clicked);
        }

        if (!ConfigUtility.showShareEditOption(activity))
            clEditor.setVisibility(View.GONE);

        if (!ConfigUtility.showShareReadOnlyOption(activity))
            clRead.setVisibility(View.GONE);

        // Upload-only and private-edit are offered only when the shared item is a folder and
        // config allows them.
        if (!(ConfigUtility.showShareUploadOnlyOption(activity) && activity.isFolder))
            clUploadOnly.setVisibility(View.GONE);

        if (!(ConfigUtility.showSharePrivateEditOption(activity) && activity.isFolder))
            clPrivateEdit.setVisibility(View.GONE);

        // Runs last so it overrides any earlier VISIBLE set on the manager row.
        if (!checkInfoRelayVersion("1.6.0")) {
            clEditorManager.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses the sheet, stores the new triple, and updates the privilege button icon. The first
     * matching branch wins, so "ff" picked from either editable row gives the same icon.
     */
    private void setMemberPrivilege(String newPrivilege, String newEntityContributor, String newEntityTeamMember) {
        bottomSheetDialog.dismiss();
        privilege = newPrivilege;
        entityContributor = newEntityContributor;
        entityTeamMember = newEntityTeamMember;
        if (checkNowUserPermission("ff",
                ConfigUtility.getCanEditNotSharePermission(activity),
                ConfigUtility.getCanEditNotSharePermission(activity))
                || checkNowUserPermission("ff",
                ConfigUtility.getCanEditPermission(activity),
                ConfigUtility.getCanEditPermission(activity))) {
            ivBtnAddMemberPrivilege.setImageResource(R.drawable.icon_user_editable_clicked);
        } else if (checkNowUserPermission("44",
                ConfigUtility.getCanDownloadPermission(activity),
                ConfigUtility.getCanDownloadPermission(activity))) {
            ivBtnAddMemberPrivilege.setImageResource(R.drawable.icon_user_read_only_clicked);
        } else if (checkNowUserPermission("f2",
                ConfigUtility.getCanEditNotSharePermission(activity),
                ConfigUtility.getUploadOnlyPermission(activity))) {
            ivBtnAddMemberPrivilege.setImageResource(R.drawable.icon_share_upload_only_clicked);
        } else if (checkNowUserPermission("f4",
                ConfigUtility.getCanEditNotSharePermission(activity),
                ConfigUtility.getReadOnlyPermission(activity))) {
            ivBtnAddMemberPrivilege.setImageResource(R.drawable.icon_share_private_edit_clicked);
        }

    }

    /**
     * Decides by comparing only the privilege field with checkPrivilege; the two entity arguments
     * do not affect the result.
     */
    private boolean checkNowUserPermission(String checkPrivilege, String checkEntityModeContributor, String checkEntityModeTeamMember) {
        if (privilege.equals(checkPrivilege))
            return true;
        else
            return false;
    }

    /**
     * Blocks the save when the list already holds shareGroup entries and shareGroup is not
     * negative. For example, with shareGroup 5 and five entries the warning shows and the field is
     * cleared, which also disables save through the text watcher; a shareGroup of -1 never blocks.
     */
    private void clickedSave() {
        curAcls = activity.getAcls();
        if (curAcls.size() >= apicfg.shareGroup && apicfg.shareGroup >= 0) {
            edAddMemberId.setText("");
            AlertDialogComponent.showMessage(activity,
                    activity.getString(R.string.dialog_warning),
                    activity.getString(R.string.collaborators_reach_maximun),
                    activity.getString(R.string.Btn_confirm),
                    null);
        } else {
            inputShareForUser = edAddMemberId.getText().toString();

            addUserAcl = new Acl();
            addUserAcl.shareForUserid = inputShareForUser;
            addUserAcl.privilege = privilege;
            addUserAcl.entityModeContributor = entityContributor;
            addUserAcl.entityModeTeamMember = entityTeamMember;

            // The entry is added before sending so the whole updated list goes to the server; the
            // failure callbacks undo this.
            curAcls.add(addUserAcl);
            shareSettingAction(curAcls, nonMemPrivilege);
        }
    }

    private void shareSettingAction(ArrayList<Acl> acls, int nonMemPrivilege) {
        // When getAccountRegular returns non-null, each entry whose ID lacks '@' gets '@' plus
        // that value, changing the Acl objects held in the list itself.
        if(ConfigUtility.getAccountRegular(activity)!=null){
            for(int i=0;i<acls.size();i++){
                Acl tempAcl = acls.get(i);
                if(!tempAcl.shareForUserid.contains("@"))
                    tempAcl.shareForUserid = tempAcl.shareForUserid +"@"+ConfigUtility.getAccountRegular(activity);
            }
        }
        ShareDataModel addModel = new ShareDataModel(activity.isFolder, activity.entryId,
                false, false, false, null,
                null, isGroup, acls, folderQuota);
        // inputShareForUser was captured before the domain step, so only the newly typed ID goes
        // here, still in its raw form.
        List<String> strsUserId = new ArrayList<String>();
        strsUserId.add(inputShareForUser);
        new SetAclTask(activity, apicfg, addModel, nonMemPrivilege, 0,
                activity.getClientSet(),
                activity.getParentId(),
                activity.getDisplayName(), strsUserId, AddMemberFragment.this).execute(null, null);
    }

    @Override
    public void onClick(View view) {
        // The two editable rows both store "ff" and differ only in the entity strings they pass.
        switch (view.getId()) {
            case R.id.ivBtn_add_member_privilege:
                showMemberDetail();
                break;
            case R.id.cl_share_member_detail_editable:
                setMemberPrivilege("ff",
                        ConfigUtility.getCanEditNotSharePermission(activity),
                        ConfigUtility.getCanEditNotSharePermission(activity));
                break;
            case R.id.cl_share_member_detail_editable_manager:
                setMemberPrivilege("ff",
                        ConfigUtility.getCanEditPermission(activity),
                        ConfigUtility.getCanEditPermission(activity));

                break;
            case R.id.cl_share_member_detail_read_only:
                setMemberPrivilege("44",
                        ConfigUtility.getCanDownloadPermission(activity),
                        ConfigUtility.getCanDownloadPermission(activity));
                break;
            case R.id.cl_share_member_detail_upload_only:
                setMemberPrivilege("f2",
                        ConfigUtility.getCanEditNotSharePermission(activity),
                        ConfigUtility.getUploadOnlyPermission(activity));
                break;
            case R.id.cl_share_member_detail_private_edit:
                setMemberPrivilege("f4",
                        ConfigUtility.getCanEditNotSharePermission(activity),
                        ConfigUtility.getReadOnlyPermission(activity));
                break;
            case R.id.btn_add_member_save:
                clickedSave();
                break;
        }
    }
    /**
     * Passes the stored relay version and the target name to getVersionCode and returns its
     * answer; callers hide the manager row when it is false.
     */
    private boolean checkInfoRelayVersion(String targetVersionName){
        return ASUSWebstorage.getVersionCode(SharedPreferencesUtility.getInfoRelayVersion(activity),targetVersionName);
    }
}
