/*
 * Shows who a shared entry is shared with and lets a user with edit rights change or remove a
 * collaborator's access. On view creation the host activity's ACL list is split into the owner
 * entry and the member entries, and the adapter is built from the members. Nicknames are loaded
 * through GetNicknamesTask. Each privilege change or removal sends the complete member list, with
 * the owner appended, through SetAclTask. On success the fragment rebuilds its list from the
 * server's answer and stores that answer back in the activity.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetNicknamesTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.shared.adapter.ShareMemberAdapter;
import com.zallenor.utils.codec.Base64;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.SetAclResponse;

/**
 * Receives row clicks and delete clicks from ShareMemberAdapter, results from both async tasks,
 * and clicks on the bottom sheet options.
 */
public class ShareMembersFragment extends Fragment implements ShareMemberAdapter.OnMemberClickListener, AsyncTaskListener, View.OnClickListener{
    public static final String TAG = ShareMembersFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so callbacks that can arrive after detach must
     * check it for null.
     */
    private ShareSettingActivity activity;
    private ApiConfig apicfg;

    private MaterialDialogComponent materialDialogComponent;

    /**
     * Member entries shown in the list, with the owner left out; built by initMembers and replaced
     * after each successful SetAclTask.
     */
    private ArrayList<Acl> acls;
    /**
     * Starts as an empty Acl and is replaced only when an entry's user id matches the owner id, so
     * it is re-added to every request even if no match was found.
     */
    private Acl aclOwner = new Acl();

    private TextView tvShareOwner;
    private ImageView ivOwnerPhoto;
    private RecyclerView rvShareMembers;
    private ShareMemberAdapter adapter;

    private BottomSheetDialog bottomSheetDialog;
    /**
     * The member whose bottom sheet is open; onClick and the permission checks read its privilege,
     * and a successful update clears it.
     */
    private Acl nowSelected;

    /**
     * These three values come from the fragment arguments in initData, and keep their defaults of
     * 0, 0 and false when no arguments were given.
     */
    private int nonMemPrivilege;
    private long folderQuota;
    private boolean isGroup;

    /**
     * The bundle is passed on unchanged to goAddMember and goSearchMember from the options menu.
     */
    public static ShareMembersFragment newInstance(Bundle bundle){
        ShareMembersFragment fragment = new ShareMembersFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ShareSettingActivity, because owner id, ACLs, entry id and client set
        // are read from it; any other host throws at attach time.
        if (context instanceof ShareSettingActivity) {
            this.activity = (ShareSettingActivity) context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the add and search actions
        // never appear.
        setHasOptionsMenu(true);
        // initData must run before anything reads apicfg, which includes the owner check in
        // onViewCreated.
        initData();
        materialDialogComponent = new MaterialDialogComponent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_members, container, false);
        tvShareOwner = v.findViewById(R.id.tv_share_owner);
        ivOwnerPhoto = v.findViewById(R.id.iv_share_member_owner);
        rvShareMembers = v.findViewById(R.id.rv_share_members);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.getSupportActionBar().setTitle(R.string.sharing_setting_item_collaborator);

        // When the signed-in user is the owner, the local nickname is shown, or the user id if the
        // nickname is empty; for any other owner the id is shown until GetNicknamesTask returns a
        // nickname.
        if ((activity.getOwnerId() != null) && (activity.getOwnerId().equals(apicfg.userid))){
            tvShareOwner.setText((apicfg.nickname==null || apicfg.nickname.isEmpty())?
                    apicfg.userid:apicfg.nickname);
        }else if (activity.getOwnerId() != null){
            tvShareOwner.setText(activity.getOwnerId());
            getOwnerNickNameFunction();
        }

        // The owner's avatar is taken from the entry whose id matches the owner id exactly;
        // initMembers ignores case when it makes the same match.
        for (Acl item : activity.getAcls()){
            if (item.shareForUserid.equals(activity.getOwnerId()))
                setPhotoSticker(ivOwnerPhoto, item.shareForAvatarID);
        }

        // initMembers fills acls, and initMemberList needs acls to build the adapter, so this
        // order is required.
        initMembers();
        initMemberList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so nicknames are refreshed after the user comes back from
        // the add or search screens.
        getOwnerNickNameFunction();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets taskSuccess tell that the fragment has been detached.
        activity = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only users for whom checkUserPermission passes get the add action, and the search action
        // also needs the search-member setting.
        if (checkUserPermission()){
            if (ConfigUtility.isEnableSearchMember(activity)){
                inflater.inflate(R.menu.search_menu,menu);
            }
            inflater.inflate(R.menu.share_member_add, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_add){
            activity.goAddMember(getArguments());
            return true;
        }else if (item.getItemId() == R.id.menu_search){
            activity.goSearchMember(getArguments());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void taskSuccess(Object TAG, Object result) {
        // For SetAclTask the response list is taken as the new truth; the owner entry is split off
        // again and members are added to a fresh acls.
        if (TAG.equals(SetAclTask.TAG)){
            ArrayList<Acl> acls = ((SetAclResponse)result).getAcls();

            this.acls = new ArrayList<>();
            if (nowSelected != null){
                nowSelected = null;
            }

            // The loop iterates the local response list, which hides the field of the same name;
            // only this.acls refers to the field.
            for (Acl acl : acls){
                // Uses aclOwner's id from before the update, so the owner found by initMembers is
                // replaced by the server's version of the same user.
                if (acl.shareForUserid.equals(aclOwner.shareForUserid)) {
                    aclOwner = acl;
                }else{
                    // The server answer can lack a nickname; one is copied from the activity's
                    // previous list for the same id, and when several entries match, the last
                    // non-blank one wins.
                    if (acl.shareForNickName == null){
                        for (Acl item : activity.getAcls()){
                            if (item.shareForUserid.equals(acl.shareForUserid)
                                    && (item.shareForNickName != null) && (!item.shareForNickName.trim().equals("")) ){
                                acl.shareForNickName = item.shareForNickName;
                            }
                        }
                    }
                    this.acls.add(acl);
                }
            }

            // The activity receives the whole response list, owner included, so a later
            // initMembers can split it again.
            activity.setAcls(acls);

            // Builds a new adapter over the new acls, so rows from before the update are dropped.
            initMemberList();

        }else if (TAG.equals(GetNicknamesTask.TAG)){
            // The nickname lookup can finish after onDetach, and then there is no activity to read
            // from.
            if (activity == null) return;
            // The result maps user id to nickname; for example, an entry of "bob" mapped to
            // "Bobby" makes Bob's row show Bobby.
            Map<String,String> result_map = (Map<String, String>) result;

            // This value is the owner's nickname, looked up by the owner id; when it is missing,
            // the id stays on screen.
            String owner_id = result_map.get(activity.getOwnerId());
            if (owner_id != null)
                tvShareOwner.setText(owner_id);

            if ((activity.getAcls() != null) && (activity.getAcls().size() > 0)){
                for(Acl acl : activity.getAcls()){
                    String nick_name = result_map.get(acl.shareForUserid);
                    // Blank or missing nicknames do not overwrite a nickname already held.
                    if ((nick_name != null) && (!nick_name.trim().equals("")) ){
                        acl.shareForNickName = nick_name;
                    }
                }

                // Setting the same adapter again makes the RecyclerView rebind every row, so the
                // nicknames just written are shown; an adapter is built only if none exists yet.
                if (adapter != null){
                    rvShareMembers.setAdapter(adapter);
                }else
                    initMemberList();

            }
        }
    }

    @Override
    public void taskFail(Object TAG) {
        // Failed nickname lookups stay silent, and any other failed task shows a generic server
        // error dialog.
        if (!TAG.equals(GetNicknamesTask.TAG)){
            materialDialogComponent.showMessage(
                    activity.getString(R.string.dialog_error),
                    activity.getString(R.string.dialog_na_server_fail),
                    activity.getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        }
    }

    @Override
    public void taskOtherProblem(Object TAG, Object object) {
        if (!TAG.equals(GetNicknamesTask.TAG)){
            // The object is cast to Integer, so this callback expects a numeric code; code 245
            // shows the permission-denied message, and every other code shows the generic server
            // error.
            if ((Integer) object == 245){
                materialDialogComponent.showMessage(
                        activity.getString(R.string.dialog_error),
                        activity.getString(R.string.access_file_permission_denied),
                        activity.getString(R.string.Btn_confirm),
                        null);
            }else{
                materialDialogComponent.showMessage(
                        activity.getString(R.string.dialog_error),
                        activity.getString(R.string.dialog_na_server_fail),
                        activity.getString(R.string.Btn_confirm));
            }

            materialDialogComponent.show();
        }

    }

    private void initData(){
        // The config under key "0" supplies the user id, nickname, token and relay host used
        // across the fragment.
        apicfg = ASUSWebstorage.getApiCfg("0");

        // Reads the values that shareSettingAction sends with every ACL update.
        if (getArguments() != null){
            nonMemPrivilege = getArguments().getInt("non_member_privilege");
            folderQuota = getArguments().getLong("folderquota");
            isGroup = getArguments().getBoolean("isgroupaware");
        }
    }

    private void initMembers(){
        if (activity.getAcls() != null){
            acls = new ArrayList<>();
            for (Acl acl : activity.getAcls()) {
                // The match ignores case, so "Alice" and "alice" are both taken as the owner; if
                // getAcls() is null, acls stays null.
                if ( acl.shareForUserid.toLowerCase().equals(activity.getOwnerId().toLowerCase()) ) {
                    aclOwner = acl;
                }else{
                    acls.add(acl);
                }
            }
        }
    }

    private void initMemberList(){
        // The layout manager and divider are set on each call, and the adapter is then rebuilt
        // from the current acls.
        rvShareMembers.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.line_very_light_pink));
        rvShareMembers.addItemDecoration(dividerItemDecoration);
        // The adapter receives this fragment as its click listener, which is how onItemClicked and
        // onDeleteClicked are reached.
        adapter = new ShareMemberAdapter(activity, acls, this);
        rvShareMembers.setAdapter(adapter);
    }

    private void getOwnerNickNameFunction(){
        List<String> userids = new ArrayList<>();
        // The owner id is always first, followed by each other member id from the activity's list,
        // so a single task fetches every nickname.
        userids.add(activity.getOwnerId());
        if ((activity.getAcls() != null) && (activity.getAcls().size() > 0)){
            for(Acl acl : activity.getAcls()) {
                if (!acl.shareForUserid.equals(activity.getOwnerId()))
                    userids.add(acl.shareForUserid);
            }
        }

        GetNicknamesTask getNicknamesTask = new GetNicknamesTask(activity, apicfg, userids);
        getNicknamesTask.setAsyncTaskInterface(ShareMembersFragment.this);
        getNicknamesTask.execute(null, (Void[]) null);
    }

    private void shareSettingAction(ArrayList<Acl> acls,int nonMemberPri) {
        if (ConfigUtility.getAccountRegular(activity) != null){
            for (int i=0; i< acls.size(); i++){
                Acl acl = acls.get(i);
                // This changes the Acl objects themselves, and those objects are also held by acls
                // and aclOwner, so the ids in the list change too.
                if (!acl.shareForUserid.contains("@")){
                    acl.shareForUserid = acl.shareForUserid+"@"+ConfigUtility.getAccountRegular(activity);
                }

            }
        }
        // Describes the entry being shared: its folder flag, entry id, the group flag and folder
        // quota from the arguments, and the complete ACL list.
        ShareDataModel shareSetting = new ShareDataModel(
                activity.isFolder,
                activity.entryId,
                false,
                false,
                false,
                null,
                null,
                isGroup,
                acls,
                folderQuota);


        // The fragment is passed as the listener, so every result comes back through taskSuccess,
        // taskFail or taskOtherProblem.
        SetAclTask setAclTask = new SetAclTask(
                activity,
                apicfg,
                shareSetting,
                nonMemberPri,
                0,
                activity.getClientSet(),
                this);

        setAclTask.execute(null, (Void[]) null);
    }

    private void showMemberDetail(int pos){
        // Closes any sheet that is still open, so that only one is ever shown and
        // bottomSheetDialog always refers to the visible one.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = new BottomSheetDialog(activity);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_share_member_detail,null);
        TextView title = view.findViewById(R.id.tv_share_member_detail_title);
        // The position indexes acls, which leaves out the owner, so it matches the adapter's rows.
        nowSelected = acls.get(pos);
        // The two entity modes are derived from the privilege code again each time the sheet
        // opens, so setOptionStyle compares current values.
        nowSelected.entityModeContributor = CheckPrivilege.privilegeToEntityModeContributor(activity, nowSelected.privilege);
        nowSelected.entityModeTeamMember = CheckPrivilege.privilegeToEntityModeTeamMember(activity, nowSelected.privilege);
        // The title shows the member's id and not their nickname.
        title.setText(String.format(activity.getString(R.string.shares_setting_permissions), nowSelected.shareForUserid));
        // 可編輯
        view.findViewById(R.id.cl_share_member_detail_editable).setOnClickListener(this);
        // 可編輯 - 分享權限開關
        view.findViewById(R.id.cl_share_member_detail_editable_manager).setOnClickListener(this);
        // 唯讀
        view.findViewById(R.id.cl_share_member_detail_read_only).setOnClickListener(this);
        // 僅上傳
        view.findViewById(R.id.cl_share_member_detail_upload_only).setOnClickListener(this);
        // 私有編輯
        view.findViewById(R.id.cl_share_member_detail_private_edit).setOnClickListener(this);
        // Styling must come before setContentView and show, so the sheet opens with the current
        // option already highlighted.
        setOptionStyle(view);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    private void setOptionStyle(View view){
        // 可編輯
        View v1 = view.findViewById(R.id.cl_share_member_detail_editable);
        // The editable row is highlighted when the member's privilege code is "ff";
        // checkNowUserPermission compares only the privilege code, so both calls here test the
        // same thing.
        if (checkNowUserPermission("ff", ConfigUtility.getCanEditPermission(activity), ConfigUtility.getCanEditPermission(activity)) ||
                checkNowUserPermission("ff", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getCanEditNotSharePermission(activity)) ){
            v1.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView)view.findViewById(R.id.iv1)).setImageResource(R.drawable.icon_user_editable_clicked);
        }

        // 可編輯 - 分享權限開關
        View v2 = view.findViewById(R.id.cl_share_member_detail_editable_manager);
        Switch switch1 = view.findViewById(R.id.switch1);
        // The share-manager switch needs both entity modes; if either could not be derived, the
        // row is hidden.
        if ( (nowSelected.entityModeContributor == null) || (nowSelected.entityModeTeamMember == null) ) {
            v2.setVisibility(View.GONE);
        }else{
            // Both modes equal to can-edit turn the switch on, and both equal to
            // can-edit-not-share turn it off. Any mixed pair hides the row, and so does a failed
            // relay version check.
            if ((nowSelected.entityModeContributor.equals(ConfigUtility.getCanEditPermission(activity))) &&
                    (nowSelected.entityModeTeamMember.equals(ConfigUtility.getCanEditPermission(activity)))) {
                if (!checkInfoRelayVersion("1.6.0")){
                    v2.setVisibility(View.GONE);
                }else{
                    v2.setVisibility(View.VISIBLE);
                    switch1.setChecked(true);
                }
            } else if ((nowSelected.entityModeContributor.equals(ConfigUtility.getCanEditNotSharePermission(activity))) &&
                    (nowSelected.entityModeTeamMember.equals(ConfigUtility.getCanEditNotSharePermission(activity)))) {
                if (!checkInfoRelayVersion("1.6.0")){
                    v2.setVisibility(View.GONE);
                }else{
                    v2.setVisibility(View.VISIBLE);
                    switch1.setChecked(false);
                }
            } else {
                v2.setVisibility(View.GONE);
            }
        }

        // 唯讀
        View v3 = view.findViewById(R.id.cl_share_member_detail_read_only);
        if (checkNowUserPermission("44", ConfigUtility.getCanDownloadPermission(activity), ConfigUtility.getCanDownloadPermission(activity))){
            v3.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView)view.findViewById(R.id.iv2)).setImageResource(R.drawable.icon_user_read_only_clicked);
        }

        // 僅上傳
        View v4 = view.findViewById(R.id.cl_share_member_detail_upload_only);
        // Each remaining option is highlighted by its own privilege code, the same code that
        // onClick sends for it: "44" for read only, "f2" for upload only and "f4" for private
        // edit.
        if (checkNowUserPermission("f2", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getUploadOnlyPermission(activity))){
            v4.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView)view.findViewById(R.id.iv3)).setImageResource(R.drawable.icon_share_upload_only_clicked);
        }

        // 私有編輯
        View v5 = view.findViewById(R.id.cl_share_member_detail_private_edit);
        if (checkNowUserPermission("f4", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getReadOnlyPermission(activity))){
            v5.setBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_sheet_clicked));
            ((ImageView)view.findViewById(R.id.iv4)).setImageResource(R.drawable.icon_share_private_edit_clicked);
        }

        // 是否顯示 可編輯
        if (!ConfigUtility.showShareEditOption(activity))
            v1.setVisibility(View.GONE);

        // 是否顯示 唯讀
        if (!ConfigUtility.showShareReadOnlyOption(activity))
            v3.setVisibility(View.GONE);

        // 是否顯示 僅上傳 (僅限資料夾)
        if (!ConfigUtility.showShareUploadOnlyOption(activity) || !activity.isFolder)
            v4.setVisibility(View.GONE);

        // 是否顯示 私有編輯 (僅限資料夾)
        if (!ConfigUtility.showSharePrivateEditOption(activity) || !activity.isFolder)
            v5.setVisibility(View.GONE);

        // 是否顯示 可編輯 - 分享權限開關
        if (!checkInfoRelayVersion("1.6.0"))
            v2.setVisibility(View.GONE);
    }

    /**
     * Applies the new privilege and entity modes to the selected member and sends the complete
     * list, owner included, to the server.
     */
    private void changeMemberPrivilege(String status, String ContributorPrivilege, String groupStatus){
        // A copy is taken so that appending the owner leaves acls unchanged; the Acl objects
        // themselves are shared, so the edits below also show in acls.
        ArrayList<Acl> tmpAcl = new ArrayList<>(acls);
        tmpAcl.add(aclOwner);

        int pos = -1;
        for (int i=0; i<tmpAcl.size(); i++){
            if (tmpAcl.get(i).shareForUserid.equals(nowSelected.shareForUserid)) {
                pos = i;
                break;
            }
        }
        // nowSelected always comes from acls, so a match is expected; with no match, pos stays -1
        // and get throws.
        tmpAcl.get(pos).privilege = status;
        tmpAcl.get(pos).entityModeContributor = ContributorPrivilege;
        tmpAcl.get(pos).entityModeTeamMember = groupStatus;

        // The list is changed on screen only after the server answers in taskSuccess.
        shareSettingAction(tmpAcl, nonMemPrivilege);
    }

    /**
     * The result depends only on the privilege code: a selected privilege of "f2" with status "f2"
     * gives true, and "44" with "f2" gives false.
     */
    private boolean checkNowUserPermission(String status, String ContributorPrivilege, String groupStatus){
        return nowSelected.privilege.equals(status);
    }

    /**
     * Returns the result of getVersionCode for the stored info relay version against the given
     * version; the share-manager switch is shown only when this is true.
     */
    private boolean checkInfoRelayVersion(String version){
        String now_version = SharedPreferencesUtility.getInfoRelayVersion(activity);
        return ASUSWebstorage.getVersionCode(now_version, version);
    }

    private boolean checkUserPermission(){
        String entityModeContributor = null, entityModeTeamMember = null;
        // The owner may always edit. Any other user needs an entry of their own in the activity's
        // ACL list; if several entries match, the last one wins.
        if ( (activity.ownerId != null) && (activity.ownerId.equals(apicfg.userid)) ){
            return true;
        }else{
            for (Acl acl : activity.getAcls()){
                if (acl.shareForUserid.equals(apicfg.userid)) {
                    entityModeContributor = acl.entityModeContributor;
                    entityModeTeamMember = acl.entityModeTeamMember;
                }
            }

            // A user who is the entry's contributor is judged by the contributor mode, and anyone
            // else by the team member mode. Either way the mode must equal the can-edit
            // permission, and a missing entry leaves it null and gives false.
            if (activity.contributorId.equals(apicfg.userid)){
                return (entityModeContributor != null) &&
                        (entityModeContributor.equals(ConfigUtility.getCanEditPermission(activity)));
            }else{
                return (entityModeTeamMember != null) &&
                        (entityModeTeamMember.equals(ConfigUtility.getCanEditPermission(activity)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The sheet is closed before the request starts, so the result arrives through the task
        // callbacks and not through the sheet.
        bottomSheetDialog.dismiss();

        switch (view.getId()){
            // Each option is sent only when it differs from the member's current privilege code,
            // so choosing the active option does nothing.
            case R.id.cl_share_member_detail_read_only:
                // 唯讀
                if (!checkNowUserPermission("44", ConfigUtility.getCanDownloadPermission(activity), ConfigUtility.getCanDownloadPermission(activity))) {
                    changeMemberPrivilege("44", ConfigUtility.getCanDownloadPermission(activity), ConfigUtility.getCanDownloadPermission(activity));
                }
                break;
            case R.id.cl_share_member_detail_upload_only:
                // 僅上傳
                if (!checkNowUserPermission("f2", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getUploadOnlyPermission(activity))){
                    changeMemberPrivilege("f2", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getUploadOnlyPermission(activity));
                }
                break;
            case R.id.cl_share_member_detail_private_edit:
                // 私有編輯
                if (!checkNowUserPermission("f4", ConfigUtility.getCanEditNotSharePermission(activity),ConfigUtility.getReadOnlyPermission(activity))){
                    changeMemberPrivilege("f4", ConfigUtility.getCanEditNotSharePermission(activity),ConfigUtility.getReadOnlyPermission(activity));
                }
                break;
            case R.id.cl_share_member_detail_editable:
                // 可編輯
                if (!checkNowUserPermission("ff", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getCanEditNotSharePermission(activity))){
                    changeMemberPrivilege("ff", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getCanEditNotSharePermission(activity));
                }
                break;
            case R.id.cl_share_member_detail_editable_manager:
                // The switch is looked up inside the clicked row. Its current state picks the
                // opposite pair of modes: an on switch sends can-edit-not-share, and an off switch
                // sends can-edit.
                Switch switch1 = view.findViewById(R.id.switch1);
                if (switch1.isChecked()){
                    changeMemberPrivilege("ff",
                            ConfigUtility.getCanEditNotSharePermission(activity),
                            ConfigUtility.getCanEditNotSharePermission(activity));
                    switch1.setChecked(false);
                }else{
                    changeMemberPrivilege("ff",
                            ConfigUtility.getCanEditPermission(activity),
                            ConfigUtility.getCanEditPermission(activity));
                    switch1.setChecked(true);
                }

                break;
        }
    }

    @Override
    public void onItemClicked(int position) {
        // Members without edit rights can see the list but cannot open the detail sheet.
        if (checkUserPermission())
            showMemberDetail(position);

    }

    @Override
    public void onDeleteClicked(int position) {
        if (checkUserPermission()){
            // The row is removed from a copy, and the owner is appended so the server still gets
            // the owner entry; acls keeps the member until the update succeeds.
            ArrayList<Acl> tmpAcl = new ArrayList<>(acls);
            tmpAcl.remove(position);
            tmpAcl.add(aclOwner);

            shareSettingAction(tmpAcl, nonMemPrivilege);
        }
    }

    private void setPhotoSticker(ImageView imageView, String ac){
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        String photoSticker;

        try {
            // The avatar URL is built from the relay host and token. The path ends in the Base64
            // of "ac=<avatar id>,st=0,pv=1" plus ".jpg", and the query carries the session id from
            // ApiCookies.
            photoSticker = "https://"+apicfg.getWebRelay()+"/webrelay/getuseravatar/"+
                    apicfg.getToken()+"/"+
                    Base64.encodeToBase64String(
                            "ac="+ac+","+
                                    "st=0,"+
                                    "pv=1","UTF-8")+".jpg"+
                    "?dis="+ApiCookies.sid+
                    "&ecd=1&fue=0";

        } catch (UnsupportedEncodingException e) {
            // If encoding fails the URL becomes null, and Glide then shows the fallback user icon.
            e.printStackTrace();
            photoSticker= null;
        }

        // Disk and memory caching are both off, so the avatar is fetched again each time; it is
        // cropped to a circle, and the user icon is shown while it loads and on error.
        Glide.with(activity).load(photoSticker)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .skipMemoryCache( true )
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }
}
