/*
 * Hosts the sharing settings for one entry inside ShareSettingActivity and lets the user move it
 * between three states: closed, public link, and member (collaborator) sharing. onViewCreated
 * starts GetAclTask, and taskSuccess stores the reply in thisFolderData, derives
 * nonMemberPrivilege and draws one state through switchShareView. A tap on a state row goes
 * through onClick to closeShare, which asks for confirmation, or to shareToChangeFunction; both
 * start SetAclTask, whose reply comes back to taskSuccess and redraws the view. On failure the
 * view is redrawn from the checked radio button. After each successful task the ACL list is handed
 * to the activity.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.GetInputShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.SetAclResponse;

/**
 * The fragment is both the click listener for the three state rows and the AsyncTaskListener for
 * GetAclTask and SetAclTask. The callbacks tell the two tasks apart by their tag.
 */
public class ShareSettingFragment extends Fragment implements View.OnClickListener, AsyncTaskListener {
    public static final String TAG = "ShareSettingFragment";
    /**
     * The three share-type values are only passed to switchShareView and compared with each other;
     * shareType keeps the one most recently drawn.
     */
    public static final int SHARE_TYPE_CLOSE = 0;
    public static final int SHARE_TYPE_COLL = -1;
    public static final int SHARE_TYPE_PUBLIC = -2;
    private ShareSettingActivity activity;
    /**
     * Assigned in onViewCreated from getApiCfg("0") only when activity.entryId is set. It is then
     * read by initView, the view setters, the owner-ACL builders and every task constructor.
     */
    private ApiConfig apicfg;
    private View clShareClose;
    private View clSharePublic;
    private View clShareCollShare;
    private RadioButton rbClose;
    private RadioButton rbPublic;
    private RadioButton rbCollShare;
    private LinearLayout llShareMember;
    private LinearLayout llShareLink;
    /**
     * Replaced whole by the GetAclTask reply, or by a new response holding only an owner ACL when
     * the entry is treated as closed. SetAclTask replies are merged into it field by field.
     * genShareData, copyShareLink and getShareCode read it.
     */
    private GetAclResponse thisFolderData; // 進入分享時，取得的目前檔案狀態
    private int shareType = SHARE_TYPE_CLOSE; // 選取的分享種類
    /**
     * View id of the row now drawn, or -1 before anything is drawn. onClick compares against it to
     * ignore taps on the current row, and each set*View method resets it to the row it draws.
     */
    private int selectedItem = -1;
    /**
     * Size of the ACL list when member sharing is drawn. setCollaboratorView shows memberCount - 1
     * on the manage button, so 3 ACL entries show 2; 0 leaves the button text as it was.
     */
    private int memberCount = 0;
    /**
     * Parsed from the server's non-member privilege string. Equal to the can-not-do-anything
     * permission means closed or member sharing; any other value means public. It is set to -1
     * after the entry is treated as closed.
     */
    private int nonMemberPrivilege;
    private Button btnManageMember;
    private Button btnCopyLink;
    private Button btnShareCode;
    private Button btnSettingSecurity;
    private MaterialDialogComponent materialDialogComponent;
    private TextView tvManageMemberTitle;
    private TextView tvShareSettingPublic;

    public ShareSettingFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is only attached. This class never reads it and takes the entry data
     * from the activity's fields instead.
     */
    public static ShareSettingFragment newInstance(Bundle bundle) {
        ShareSettingFragment fragment = new ShareSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Every method reads fields and helpers of ShareSettingActivity, so any other host fails
        // here at attach time.
        if (context instanceof ShareSettingActivity) {
            this.activity = (ShareSettingActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must instanceof ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog component per fragment, reused by every error and confirm dialog through
        // showMessage followed by show.
        materialDialogComponent = new MaterialDialogComponent(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three row containers route to this.onClick and the four buttons route to
        // btnClickListener. That field is already set here because field initializers run when the
        // fragment is constructed.
        View view = inflater.inflate(R.layout.fragment_share_setting, container, false);
        clShareClose = view.findViewById(R.id.cl_share_setting_close);
        clShareClose.setOnClickListener(this); // 分享關閉
        clSharePublic = view.findViewById(R.id.cl_share_setting_public);
        clSharePublic.setOnClickListener(this); // 公開 + PublicShare
        clShareCollShare = view.findViewById(R.id.cl_share_setting_close_coll_share);
        clShareCollShare.setOnClickListener(this); // 成員分享

        rbClose = view.findViewById(R.id.rb_share_setting_close); // 分享關閉
        rbPublic = view.findViewById(R.id.rb_share_setting_public); // 公開 + PublicShare
        rbCollShare = view.findViewById(R.id.rb_share_setting_coll_share); // 成員分享

        llShareMember = view.findViewById(R.id.ll_share_setting_member);
        llShareLink = view.findViewById(R.id.ll_share_setting_link);

        btnManageMember = view.findViewById(R.id.btn_share_setting_manage_member);
        btnManageMember.setOnClickListener(btnClickListener); // 成員/權限設定
        tvManageMemberTitle = view.findViewById(R.id.tv_share_setting_manage_member);
        tvShareSettingPublic = view.findViewById(R.id.tv_share_setting_public);
        btnCopyLink = view.findViewById(R.id.btn_share_setting_copy_link);
        btnCopyLink.setOnClickListener(btnClickListener);
        btnShareCode = view.findViewById(R.id.btn_share_setting_share_code);
        btnShareCode.setOnClickListener(btnClickListener);
        btnSettingSecurity = view.findViewById(R.id.btn_share_setting_security);
        btnSettingSecurity.setOnClickListener(btnClickListener);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.getSupportActionBar().setTitle(R.string.title_sharing_settings);
        // Get acl
        if (activity.entryId != null) {
            apicfg = ASUSWebstorage.getApiCfg("0");
            // Reset so that the first row tap after loading is never taken as a repeat.
            selectedItem = -1;
            // The reply arrives in taskSuccess, or in taskOtherProblem, with GetAclTask.TAG; until
            // then no radio button is checked.
            GetAclTask getAclTask = new GetAclTask(activity, apicfg, activity.isFolder, activity.isBackup, activity.entryId, this); // 取得分享者
            getAclTask.setClientSet(activity.getClientSet());
            getAclTask.execute(null, (Void[]) null);
        }
        // Runs at once, before the ACL reply, so it sets row visibility only from activity flags
        // and apicfg.
        initView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * 分享關閉/ 公開/ 成員分享，點下去RadioButton是否要勾起
     *
     * @param view R.id.cl_share_setting_XX
     */
    @Override
    public void onClick(View view) {
        // selectedItem is set to the tapped row before the server answers. A second tap on the
        // same row is therefore ignored until a set*View call or a failure redraw resets it.
        int id = view.getId();
        if (selectedItem != id) {
            selectedItem = id;
            ArrayMap<String, String> paramsMap = new ArrayMap<>();
            // The item type becomes the value in the analytics map, keyed by the tapped row's
            // label.
            String itemType = ItemFormatUtility.getItemType(activity.displayName, activity.isFolder);
            switch (selectedItem) {
                case R.id.cl_share_setting_close:// 關閉
                    AccessLogUtility.showDebugMessage(true, TAG, "關閉", null);
                    paramsMap.put("關閉", itemType);
                    closeShare();
                    break;
                case R.id.cl_share_setting_public: // 公開
                    AccessLogUtility.showDebugMessage(true, TAG, "公開", null);
                    paramsMap.put("公開", itemType);
                    // Public sharing is requested only when the config allows it. The privilege is
                    // the can-download permission parsed to int, and both owner edit fields get
                    // the can-edit permission.
                    if (apicfg.enableCreatePublicShare == 1) {
                        shareToChangeFunction(false, Integer.parseInt(ConfigUtility.getCanDownloadPermission(activity)), ConfigUtility.getCanEditPermission(activity), ConfigUtility.getCanEditPermission(activity));
                    } else {
                        materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                                activity.getString(R.string.forgot_password_unavailable),
                                activity.getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    }
                    break;
                case R.id.cl_share_setting_close_coll_share: // 成員分享
                    AccessLogUtility.showDebugMessage(true, TAG, "成員分享", null);
                    paramsMap.put("成員分享", itemType);
                    // Member sharing passes isPrivateShare true with non-member privilege 0, which
                    // shareToChangeFunction leaves unchanged.
                    shareToChangeFunction(true, 0, ConfigUtility.getCanEditPermission(activity), ConfigUtility.getCanEditPermission(activity));
                    break;
            }
            // Sent for every new row tap, including a public tap that only showed the disabled
            // dialog.
            AnalyticsUtility.sendEvent(activity, paramsMap, "分享");
        }
    }

    /**
     * Shared by the four setting buttons and the two bottom-sheet rows. Any open sheet is
     * dismissed first, so choosing a sheet row also closes the sheet.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override // 成員
        public void onClick(View view) {
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
            switch (view.getId()) {
                case R.id.btn_share_setting_manage_member:
                    // In the public state this button opens the permission bottom sheet. Otherwise
                    // it hands the genShareData bundle to the activity's member screen.
                    if (rbPublic.isChecked()) {
                        showMemberDetail();
                    } else {
                        activity.goManageMember(genShareData());
                    }
                    break;
                case R.id.btn_share_setting_share_code:
                    getShareCode();
                    break;
                case R.id.btn_share_setting_copy_link:
                    copyShareLink();
                    break;
                case R.id.btn_share_setting_security:
                    activity.goSettingSecurity(genShareData());
                    break;
                // The bottom-sheet rows resend public sharing with a new non-member privilege:
                // read-only for this row, can-download for the editable row. The owner edit fields
                // stay the same.
                case R.id.cl_share_member_detail_read_only:
                    String readOnlyPermission = ConfigUtility.getReadOnlyPermission(activity);
                    shareToChangeFunction(false, Integer.parseInt(readOnlyPermission), ConfigUtility.getCanEditPermission(activity), ConfigUtility.getCanEditPermission(activity));
                    break;
                case R.id.cl_share_member_detail_editable:
                    String canDownloadPermission = ConfigUtility.getCanDownloadPermission(activity);
                    shareToChangeFunction(false, Integer.parseInt(canDownloadPermission), ConfigUtility.getCanEditPermission(activity), ConfigUtility.getCanEditPermission(activity));
                    break;
            }
        }
    };

    @Override
    public void taskSuccess(Object tag, Object result) {
        // The GetAclTask reply becomes the base state for every later change.
        if (tag.equals(GetAclTask.TAG)) {
            thisFolderData = (GetAclResponse) result;
            // A bulletin entry gets an authorization toast and the activity closes. The method
            // returns before the ACL list is handed to the activity.
            if (thisFolderData.isBulletin()) {
                Toast.makeText(activity, R.string.relayerror_AUTHORIZATION_FAIL, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // When checkInfoRelayVersion("1.6.0") returns false and the entry is not group-aware,
            // the privilege string is forced to "4" before parsing.
            if (!checkInfoRelayVersion("1.6.0")) {
                if (thisFolderData.getIsgroupaware() == 0) {
                    thisFolderData.setNonMemberPrivilege("4");
                }
            }
            nonMemberPrivilege = Integer.parseInt(thisFolderData.getNonMemberPrivilege());

            // Under the same version result, an empty or missing ACL list is seeded with one owner
            // entry. shareToChangeFunction writes to entry 0 of this list.
            if (!checkInfoRelayVersion("1.6.0") && (thisFolderData.getAcls() == null || thisFolderData.getAcls().isEmpty())) {
                Acl acl = new Acl(apicfg.userid, "ff");
                acl.shareForUserid = apicfg.userid;
                acl.entityModeContributor = ConfigUtility.getCanEditPermission(activity);
                acl.entityModeTeamMember = ConfigUtility.getCanEditPermission(activity);
                thisFolderData.setAcls(new ArrayList<>());
                thisFolderData.getAcls().add(acl);
            }

            if (activity.isBackup) { // 個人空間不顯示成員分享
                clShareCollShare.setVisibility(View.GONE);
            }
            {
                // Can-not-do-anything plus no share code plus not group-aware counts as closed:
                // the data is reset to an owner-only ACL and the privilege to -1.
                // Can-not-do-anything with either a share code or group awareness counts as member
                // sharing, and any other privilege counts as public.
                if (nonMemberPrivilege == Integer.parseInt(ConfigUtility.getCanNotDoAnythingPermission(activity))) {
                    if (thisFolderData.getSharecode() == null && thisFolderData.getIsgroupaware() == 0) {
                        shareType = SHARE_TYPE_CLOSE;
                        ArrayList<Acl> aclList = new ArrayList<>();
                        Acl acl = new Acl(apicfg.userid, "ff");
                        acl.entityModeContributor = ConfigUtility.getCanEditPermission(activity);
                        acl.entityModeTeamMember = ConfigUtility.getCanEditPermission(activity);
                        aclList.add(acl);
                        thisFolderData = new GetAclResponse();
                        thisFolderData.setAcls(aclList);
                        nonMemberPrivilege = -1;
                        switchShareView(shareType); // 關閉
                    } else {
                        memberCount = thisFolderData.getAcls().size();
                        switchShareView(SHARE_TYPE_COLL); // 成員
                        shareType = SHARE_TYPE_COLL;
                    }
                } else { // 公開
                    switchShareView(SHARE_TYPE_PUBLIC); // 公開
                    shareType = SHARE_TYPE_PUBLIC;
                }
            }
        } else if (tag.equals(SetAclTask.TAG)) {
            // A SetAclTask reply is merged into thisFolderData instead of replacing it. For
            // example, a reply without a share code keeps the code already stored.
            SetAclResponse setAclResponse = (SetAclResponse) result;
            // Same rule as on load: a reply that is not group-aware gets privilege "4" before it
            // is stored and parsed.
            if (setAclResponse.getIsGroupaAware().equals("0")) {
                setAclResponse.setNonMemberPrivilege("4");
            }
            thisFolderData.setNonMemberPrivilege(setAclResponse.getNonMemberPrivilege());
            thisFolderData.setIsgroupaware(Integer.parseInt(setAclResponse.getIsGroupaAware()));
            nonMemberPrivilege = Integer.parseInt(thisFolderData.getNonMemberPrivilege());
            thisFolderData.setIspasswordneeded(Integer.parseInt(setAclResponse.getIsPassWordNeeded()));
            thisFolderData.setExpiredtime(setAclResponse.getExpiredTime());
            thisFolderData.setAcls(setAclResponse.getAcls());
            if (setAclResponse.getShareCode() != null) {
                thisFolderData.setSharecode(setAclResponse.getShareCode());
            }
            // The state is chosen as on load, and the offline file list records it. Member sharing
            // or a non-empty share code mark the entry shared (1), while anything else marks it 0
            // and draws closed with privilege -1.
            if (nonMemberPrivilege == Integer.parseInt(ConfigUtility.getCanNotDoAnythingPermission(activity))) {
                memberCount = setAclResponse.getAcls().size();
                switchShareView(SHARE_TYPE_COLL); // 成員
                shareType = SHARE_TYPE_COLL;
                OfflineFileListHelper.updateStatusShared(activity, activity.entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 1);
            } else {
                if (setAclResponse.getShareCode() != null && !setAclResponse.getShareCode().isEmpty()) {
                    OfflineFileListHelper.updateStatusShared(activity, activity.entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 1);
                    switchShareView(SHARE_TYPE_PUBLIC); // 公開
                    shareType = SHARE_TYPE_PUBLIC;
                } else {
                    OfflineFileListHelper.updateStatusShared(activity, activity.entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 0);
                    nonMemberPrivilege = -1;
                    switchShareView(SHARE_TYPE_CLOSE); // 關閉
                    shareType = SHARE_TYPE_CLOSE;
                }
                // For public or closed results, the ACL list becomes a single owner entry when the
                // version check returns false or the reply has no ACLs. On a false check this
                // replaces even a non-empty list.
                if (!checkInfoRelayVersion("1.6.0") || thisFolderData.getAcls() == null || thisFolderData.getAcls().isEmpty()) {
                    ArrayList<Acl> aclList = new ArrayList<>();
                    Acl acl = new Acl(apicfg.userid, "ff");
                    acl.shareForUserid = apicfg.userid;
                    acl.entityModeContributor = ConfigUtility.getCanEditPermission(activity);
                    acl.entityModeTeamMember = ConfigUtility.getCanEditPermission(activity);
                    aclList.add(acl);
                    thisFolderData.setAcls(aclList);
                }
            }
        }

        // Reached after both task kinds, except for the bulletin early return.
        activity.setAcls(thisFolderData.getAcls());
    }

    @Override
    public void taskFail(Object tag) { // 權限展開後，變更權限 Task失敗
        // Since the radio buttons change only on success, redrawing from the checked one restores
        // the previous state and resets selectedItem, so the same row can be tapped again. If
        // nothing is checked yet, nothing is redrawn.
        materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                activity.getString(R.string.dialog_na_server_fail),
                activity.getString(R.string.Btn_confirm));
        materialDialogComponent.show();
        if (rbClose.isChecked()) {// 選中的radio button
            switchShareView(SHARE_TYPE_CLOSE);
        } else if (rbPublic.isChecked()) {// 選中的radio button
            switchShareView(SHARE_TYPE_PUBLIC);
        } else if (rbCollShare.isChecked()) {// 選中的radio button
            switchShareView(SHARE_TYPE_COLL);
        }
    }

    @Override
    public void taskOtherProblem(Object tag, Object result) {
        // A GetAclTask problem is shown as an unshared entry: owner-only ACL, privilege -1 and the
        // closed view, with no dialog.
        if (tag.equals(GetAclTask.TAG)) {
            shareType = SHARE_TYPE_CLOSE;
            ArrayList<Acl> aclList = new ArrayList<>();
            Acl acl = new Acl(apicfg.userid, "ff");
            acl.entityModeContributor = ConfigUtility.getCanEditPermission(activity);
            acl.entityModeTeamMember = ConfigUtility.getCanEditPermission(activity);
            aclList.add(acl);
            thisFolderData = new GetAclResponse();
            thisFolderData.setAcls(aclList);
            nonMemberPrivilege = -1;
            switchShareView(shareType); // 關閉
        } else {
            // For SetAclTask the result is an Integer error code. Code 245 gets a dialog whose
            // confirm button finishes the activity; any other code gets the generic server-failure
            // dialog.
            int errCode = (Integer) result;
            // 245: 沒有存取權限
            if (errCode == 245) {
                materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                        activity.getString(R.string.access_file_permission_denied),
                        activity.getString(R.string.Btn_confirm),
                        view -> {
                            activity.finish();
                        });
            } else {
                materialDialogComponent.showMessage(activity.getString(R.string.dialog_error),
                        activity.getString(R.string.dialog_na_server_fail),
                        activity.getString(R.string.Btn_confirm));
            }
            materialDialogComponent.show();
            // As in taskFail, the view returns to the last checked state, which also resets
            // selectedItem.
            if (rbClose.isChecked()) {// 選中的radio button
                switchShareView(SHARE_TYPE_CLOSE);
            } else if (rbPublic.isChecked()) {// 選中的radio button
                switchShareView(SHARE_TYPE_PUBLIC);
            } else if (rbCollShare.isChecked()) {// 選中的radio button
                switchShareView(SHARE_TYPE_COLL);
            }
        }
    }

    /**
     * 決定顯示的view
     */
    private void initView() {
        // For files, the member row's visibility follows the "1.0.91" version check. Folders keep
        // the layout's setting.
        if (!activity.isFolder) {
            if (checkInfoRelayVersion("1.0.91")) {
                clShareCollShare.setVisibility(View.VISIBLE);
            } else {
                clShareCollShare.setVisibility(View.GONE);
            }
        }
        // Comes after the file check, so a backup entry hides the member row whatever that check
        // decided.
        if (activity.isBackup) { // 個人空間不顯示成員分享
            clShareCollShare.setVisibility(View.GONE);
        }
        // The public row is hidden here, but the disabled branch of setPublicView can show it
        // again.
        if (apicfg.enableCreatePublicShare == 0) { // 公開分享是否啟用
            clSharePublic.setVisibility(View.GONE);
        }
    }

    /**
     * 比較目前 infoRelay 版號與指定版號
     *
     * @param checkVerisonCode 要比較的版號
     */
    private boolean checkInfoRelayVersion(String checkVerisonCode) {
        // Every feature gate in this class goes through here. The version string saved in shared
        // preferences and the given version are passed to getVersionCode, and its result is
        // returned unchanged.
        String versionCode = SharedPreferencesUtility.getInfoRelayVersion(activity);
        boolean b = ASUSWebstorage.getVersionCode(versionCode, checkVerisonCode);
        return b;
    }

    /**
     * 依分享種類切換顯示的項目
     *
     * @param selectedShareType SHARE_TYPE_CLOSE / SHARE_TYPE_COLL / SHARE_TYPE_PUBLIC
     */
    private void switchShareView(int selectedShareType) {
        // All three radios are cleared first so that at most one is checked afterwards; an unknown
        // type leaves none checked. Each setter called below also sets selectedItem.
        rbClose.setChecked(false);
        rbPublic.setChecked(false);
        rbCollShare.setChecked(false);

        switch (selectedShareType) {
            case SHARE_TYPE_CLOSE: // 關閉
                setCloseView();
                break;
            case SHARE_TYPE_COLL: // 成員
                setCollaboratorView();
                break;
            case SHARE_TYPE_PUBLIC: // 公開
                setPublicView();
                break;
        }
    }

    /**
     * 項目選中關閉
     */
    private void setCloseView() {
        rbClose.setChecked(true);
        // The closed state hides both the member section and the link section.
        llShareMember.setVisibility(View.GONE);
        llShareLink.setVisibility(View.GONE);
        selectedItem = R.id.cl_share_setting_close;
    }

    /**
     * 項目選中公開
     */
    private void setPublicView() {
        rbPublic.setChecked(true);

        // 公開分享我們要讓infoReplay決定是否顯示
        if (checkInfoRelayVersion("1.6.0")) {
            // The button label follows the current privilege. A privilege that is neither
            // can-download nor read-only keeps the label it already had.
            llShareMember.setVisibility(View.VISIBLE);
            tvManageMemberTitle.setText(R.string.space_permission_settings);
            if (nonMemberPrivilege == Integer.parseInt(ConfigUtility.getCanDownloadPermission(activity))) {
                btnManageMember.setText(R.string.space_permission_settings_view);
            } else if (nonMemberPrivilege == Integer.parseInt(ConfigUtility.getReadOnlyPermission(activity))) {
                btnManageMember.setText(R.string.share_members_privilege_view);
            }
        } else {
            llShareMember.setVisibility(View.GONE);
        }
        llShareLink.setVisibility(View.VISIBLE);
        btnShareCode.setVisibility(View.VISIBLE);
        // The enabled branch sets btnClickListener again, because the disabled branch replaces the
        // three button listeners with dialog lambdas. Without it those buttons would keep showing
        // the disabled message.
        if (apicfg.enableCreatePublicShare == 1) {
            // 是否啟用
            tvShareSettingPublic.setTextColor(Color.BLACK);
            btnManageMember.setOnClickListener(btnClickListener); // 成員/權限設定
            btnManageMember.setTextColor(Color.BLACK);
            btnCopyLink.setOnClickListener(btnClickListener);
            btnCopyLink.setTextColor(Color.BLACK);
            btnSettingSecurity.setOnClickListener(btnClickListener);
            btnSettingSecurity.setTextColor(Color.BLACK);
        } else {
            // 如果沒有啟用 按鈕 >>disable
            clSharePublic.setVisibility(View.VISIBLE);
            tvShareSettingPublic.setTextColor(Color.GRAY);
            btnManageMember.setOnClickListener(view -> AlertDialogComponent.showMessage(activity, getString(R.string.dialog_error), getString(R.string.public_share_disable))); // 成員/權限設定
            btnManageMember.setTextColor(Color.GRAY);
            btnCopyLink.setOnClickListener(view -> AlertDialogComponent.showMessage(activity, getString(R.string.dialog_error), getString(R.string.public_share_disable)));
            btnCopyLink.setTextColor(Color.GRAY);
            btnSettingSecurity.setOnClickListener(view -> AlertDialogComponent.showMessage(activity, getString(R.string.dialog_error), getString(R.string.public_share_disable)));
            btnSettingSecurity.setTextColor(Color.GRAY);
        }
        selectedItem = R.id.cl_share_setting_public;
    }

    /**
     * 項目選中成員分享
     */
    private void setCollaboratorView() {
        rbCollShare.setChecked(true);
        llShareMember.setVisibility(View.VISIBLE);
        llShareLink.setVisibility(View.VISIBLE);
        // Member sharing has a link section but no share-code button.
        btnShareCode.setVisibility(View.GONE);


        // A user who is not the owner loses the close and public rows and the security button. No
        // code here shows the close row or the security button again.
        if (!activity.getOwnerId().equals(apicfg.userid)) {
            // 檔案擁有者才有變更關閉及公開分享
            clShareClose.setVisibility(View.GONE);
            clSharePublic.setVisibility(View.GONE);
            btnSettingSecurity.setVisibility(View.GONE);
        }
        if (memberCount != 0) {
            btnManageMember.setText(String.format(activity.getString(R.string.members_share_count),
                    String.valueOf(memberCount - 1)));
        }
        // The "projectspace" client set keeps only member management: the close and public rows
        // and the link section are hidden.
        if (activity.getClientSet() != null && activity.getClientSet().equals("projectspace")) {
            clShareClose.setVisibility(View.GONE);
            clSharePublic.setVisibility(View.GONE);
            llShareLink.setVisibility(View.GONE);
        }
        selectedItem = R.id.cl_share_setting_close_coll_share;
    }

    /**
     * Builds the bundle for the member and security screens. ACL entries become four parallel
     * lists in which index i in each list describes the same ACL, so two ACLs give four lists of
     * two. The ACL-derived "shareforuserid" list overwrites the earlier one when both exist.
     */
    private Bundle genShareData() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ispasswordneeded", thisFolderData.getIspasswordneeded() == 1);
        bundle.putInt("non_member_privilege", nonMemberPrivilege);
        bundle.putBoolean("isgroupaware", thisFolderData.getIsgroupaware() == 1);
        if (thisFolderData.getShareforuserid() != null && !thisFolderData.getShareforuserid().isEmpty()) {
            bundle.putStringArrayList("shareforuserid", thisFolderData.getShareforuserid());
        }
        if (thisFolderData.getAcls() != null && !thisFolderData.getAcls().isEmpty()) {
            ArrayList<String> shareforuserid = new ArrayList<>();
            ArrayList<String> privilege = new ArrayList<>();
            ArrayList<String> entityContributor = new ArrayList<>();
            ArrayList<String> entityTeamMember = new ArrayList<>();
            for (int i = 0; i < thisFolderData.getAcls().size(); i++) {
                shareforuserid.add(thisFolderData.getAcls().get(i).shareForUserid);
                privilege.add(thisFolderData.getAcls().get(i).privilege);
                entityContributor.add(thisFolderData.getAcls().get(i).entityModeContributor);
                entityTeamMember.add(thisFolderData.getAcls().get(i).entityModeTeamMember);
            }
            bundle.putStringArrayList("shareforuserid", shareforuserid);
            bundle.putStringArrayList("privilege", privilege);
            bundle.putStringArrayList("entity_contributor", entityContributor);
            bundle.putStringArrayList("entity_teamMember", entityTeamMember);
        }

        // Folder quota and expiry time are always included, whatever the state.
        bundle.putLong("folderquota", thisFolderData.getFolderquota());
        bundle.putString("expiredtime", thisFolderData.getExpiredtime());
        return bundle;
    }

    /**
     * Runs only after the user confirms closing. It sends a ShareDataModel with its third flag
     * true, quota -999 and non-member privilege -1, and the reply returns through taskSuccess or
     * the failure callbacks like any other change.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            materialDialogComponent.dismiss();
            ShareDataModel shareDataModel = new ShareDataModel(activity.isFolder, activity.entryId, true, false, false, null, null, false, null, -999);
            SetAclTask setAclTask = new SetAclTask(activity, apicfg, shareDataModel, -1, 0, activity.getClientSet(), ShareSettingFragment.this);
            setAclTask.execute(null, (Void[]) null);
        }
    };

    /**
     * Dismissing the confirmation redraws the checked state, which sets selectedItem back from the
     * close row so the close row can be tapped again.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            materialDialogComponent.dismiss();
            if (rbClose.isChecked()) {// 選中的radio button
                switchShareView(SHARE_TYPE_CLOSE);
            } else if (rbPublic.isChecked()) {// 選中的radio button
                switchShareView(SHARE_TYPE_PUBLIC);
            } else if (rbCollShare.isChecked()) {// 選中的radio button
                switchShareView(SHARE_TYPE_COLL);
            }
        }
    };

    /**
     * Closing only happens after the user confirms; on cancel the view is set again from the
     * checked radio button, which also resets selectedItem.
     */
    private void closeShare() {
        String confirmMessage = "";
        // The confirmation text differs for folders and files; the dialog buttons are the same.
        if (activity.isFolder) {
            confirmMessage = activity.getString(R.string.sharing_setting_collaboration_folder_delete_confirm);
        } else {
            confirmMessage = activity.getString(R.string.sharing_setting_file_delete_confirm);
        }
        materialDialogComponent.showMessage(activity.getString(R.string.cancel_share),
                confirmMessage,
                activity.getString(R.string.Btn_confirm), confirmListener,
                activity.getString(R.string.app_cancel), cancelListener);
        materialDialogComponent.show();
    }

    private void shareToChangeFunction(boolean isPrivateShare, int nonMemberPrivilege, String canEditPermission, String canEditPermissionTeamMember) { // 改變分享
        // Files send quota -999. Folders send 1024 * 1024 * 500 = 524,288,000, which fits in an
        // int before the widening to long.
        long folderquota = -999;
        if (activity.isFolder) {
            folderquota = 1024 * 1024 * 500;
        }
        ArrayList<Acl> aclArrayList = new ArrayList<>();
        // Entry 0 of the ACL list is taken as the owner and gets the user id and both edit
        // permissions. When thisFolderData is null, an empty list is sent.
        if (thisFolderData != null) {
            aclArrayList = thisFolderData.getAcls();
            aclArrayList.get(0).shareForUserid = apicfg.userid;
            aclArrayList.get(0).entityModeContributor = canEditPermission;
            aclArrayList.get(0).entityModeTeamMember = canEditPermissionTeamMember;
        }

        boolean isGroupAware = true;
        // When checkInfoRelayVersion("1.6.0") returns false, any non-member-sharing change is sent
        // as not group-aware with privilege 4, whatever privilege was passed in. For example, a
        // public tap passes the can-download value, but 4 is sent.
        if (!checkInfoRelayVersion("1.6.0")) {
            if (!isPrivateShare) {
                isGroupAware = false;
                nonMemberPrivilege = 4;
            }
        }
        ShareDataModel shareDataModel = new ShareDataModel(activity.isFolder, activity.entryId, false, false, false, null, null, isGroupAware, aclArrayList, folderquota);
        SetAclTask task = new SetAclTask(activity, apicfg, shareDataModel, nonMemberPrivilege, 0, activity.getClientSet(), this);
        task.execute(null, (Void[]) null);
    }

    private void copyShareLink() {
        String shareCode = thisFolderData.getSharecode();

        // The API config is fetched again here rather than taken from the apicfg field.
        ApiConfig apiConfig = ASUSWebstorage.getApiCfg("0");
        String navigat = apiConfig.navigat;
        String shareLink = "https://www.asuswebstorage.com/navigate/s/" + shareCode;
        if (navigat != null && navigat.trim().length() > 0) {
            shareLink = "https://" + navigat + "/navigate/s/" + shareCode;
        } else if (ConfigUtility.getShareLink(activity) != null) {
            shareLink = ConfigUtility.getShareLink(activity) + shareCode;
        }

        // The link is placed on the system clipboard as plain text, and a toast confirms the copy.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("copyShareLink", shareLink);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, R.string.msg_selected_content, Toast.LENGTH_LONG).show();
    }

    private void getShareCode() {
        // The stored share code is passed to the task, and the task's own dialog is used. No
        // listener is given, so nothing comes back to this fragment.
        GetInputShareCodeTask getInputShareCodeTask = new GetInputShareCodeTask(activity, apicfg, thisFolderData.getSharecode());
        getInputShareCodeTask.setUsedDialog(true);
        getInputShareCodeTask.execute(null, (Void[]) null);
    }

    /**
     * At most one sheet is kept at a time; btnClickListener and showMemberDetail dismiss any sheet
     * that is showing before going on.
     */
    private BottomSheetDialog bottomSheetDialog;

    private void showMemberDetail() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) { // 如果開著就要關起來再重新打開
            bottomSheetDialog.dismiss();
        }
        // A new sheet is built on each call, so no state from a previous sheet carries over.
        bottomSheetDialog = new BottomSheetDialog(activity);
        View v = getLayoutInflater().inflate(R.layout.bottom_sheet_share_member_detail, null);

        TextView tvTitle = v.findViewById(R.id.tv_share_member_detail_title);
        tvTitle.setText(R.string.space_permission_settings);

        View clEditable = v.findViewById(R.id.cl_share_member_detail_editable);
        TextView tvEditable = v.findViewById(R.id.tv1_1);
        tvEditable.setText(R.string.space_permission_settings_view);
        View vEditableCheck = v.findViewById(R.id.tv1_2);
        // Both check marks start invisible and nothing here shows them, so the current privilege
        // is not marked. Only the editable and read-only rows are usable; their taps go to
        // btnClickListener.
        vEditableCheck.setVisibility(View.INVISIBLE);
        clEditable.setOnClickListener(btnClickListener);

        View clReadOnly = v.findViewById(R.id.cl_share_member_detail_read_only);
        View vReadOnlyCheck = v.findViewById(R.id.tv2_2);
        vReadOnlyCheck.setVisibility(View.INVISIBLE);
        clReadOnly.setOnClickListener(btnClickListener);

        View clEditableManager = v.findViewById(R.id.cl_share_member_detail_editable_manager);
        // The other three permission rows in the layout are hidden because public sharing offers
        // only the two choices above.
        clEditableManager.setVisibility(View.GONE);

        View clUploadOnly = v.findViewById(R.id.cl_share_member_detail_upload_only);
        clUploadOnly.setVisibility(View.GONE);

        View clPrivateEdit = v.findViewById(R.id.cl_share_member_detail_private_edit);
        clPrivateEdit.setVisibility(View.GONE);

        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.show();
    }
}
