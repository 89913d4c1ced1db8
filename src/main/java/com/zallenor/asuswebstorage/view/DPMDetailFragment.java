/*
 * Shows the details of one file application fetched from the server. onActivityCreated binds the
 * views, reads the applicationID argument and starts DPMDetailsTask with this fragment as its
 * listener. When the task succeeds, taskSuccess stores the share URL and the decrypted link
 * password, shows or hides sections by the response type and state, then fills the text fields.
 * The copy buttons put the stored URL or password on the clipboard, and the share-member row opens
 * DPMShareMemberFragment with the user list kept from the response. Back pops the fragment
 * manager's back stack.
 */
package com.zallenor.asuswebstorage.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.DPMDetailsTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;
import com.zallenor.utils.codec.Base64;

import java.util.List;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.DPMDetailsResponse;
import net.obmevia.aws.api.entity.DPMUser;
import net.obmevia.utility.DESedeEncoder;

//檔案申請單資訊fragment
public class DPMDetailFragment extends BrowseFragment implements AsyncTaskListener {
    /**
     * Also used as the back-stack entry name when the share-member page is opened from here.
     */
    public static final String TAG = DPMDetailFragment.class.getSimpleName();

    private TextView tvDetailNameValue, tvDetailCategoryValue, tvDetailCreatedTimeValue,
            tvDetailShareMemberValue, tvDetailExpiredTimeValue, tvDetailDownloadCountValue,
            tvDetailNoteValue,tvDetailStateWarning;
    private Button btnDPMState, btnCopyShareURL, btnCopySharePassword;
    private LinearLayout llDPMShareMember, llDPMSecuritySetting, llDPMNote, llDPMOperate;
    /**
     * shareURL and linkPassword stay null until a successful response sets them, and a later
     * response without these values keeps the earlier ones.
     */
    private String applicationID, shareURL, linkPassword;
    /**
     * Set only when a PRI_DL response is shown, and passed as is to the share-member page.
     */
    private List<DPMUser> users;

    /**
     * The bundle must carry an "applicationID" string, because setInitContentView reads that key
     * to choose which application the task requests.
     */
    public static DPMDetailFragment newInstance(Bundle bundle) {
        DPMDetailFragment dpmDetailFragment = new DPMDetailFragment();
        dpmDetailFragment.setArguments(bundle);
        return dpmDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once, so when the view is recreated, for example after returning from the
        // share-member page, the same view tree and its bound widgets are returned.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_dpm_detail_view, container, false);
        }
        // These inherited fields are set here because onActivityCreated and every later step use
        // them.
        context = getActivity();
        baseDrawerActivity = (BaseDrawerActivity) getActivity();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(true);
        baseDrawerActivity.getSupportActionBar()
                .setTitle(getString(R.string.file_approval_management_menu1));
        baseDrawerActivity.nowBrowseType = -530;
        // Registers the listener defined below, so toolbar back runs backProcess just as other
        // back handling does.
        baseDrawerActivity.setBackClickListener(backClickListener);

        // Views must be bound and applicationID read before the task starts, because the task's
        // success callback writes straight into these views.
        setInitContentView();
        getDPMDetailFunction();
    }

    // 初始化頁面
    private void setInitContentView() {
        //取得各元件id
        llDPMShareMember = (LinearLayout) fragmentView.findViewById(R.id.ll_dpm_share_member);
        // The row is clickable as soon as it is bound, and the page it opens receives whatever
        // users holds at click time.
        llDPMShareMember.setOnClickListener(view -> onClickGoShareMemberPageFunction());
        llDPMSecuritySetting = (LinearLayout) fragmentView.findViewById(R.id.ll_dpm_security_setting);
        llDPMNote = (LinearLayout) fragmentView.findViewById(R.id.ll_dpm_note);
        llDPMOperate = (LinearLayout) fragmentView.findViewById(R.id.ll_dpm_operate);

        tvDetailNameValue = (TextView) fragmentView.findViewById(R.id.tv_detail_name_value);
        tvDetailCategoryValue = (TextView) fragmentView.findViewById(R.id.tv_detail_category_value);
        tvDetailCreatedTimeValue = (TextView) fragmentView.findViewById(R.id.tv_detail_created_time_value);
        tvDetailShareMemberValue = (TextView) fragmentView.findViewById(R.id.tv_detail_share_member_value);
        tvDetailExpiredTimeValue = (TextView) fragmentView.findViewById(R.id.tv_detail_expired_time_value);
        tvDetailDownloadCountValue = (TextView) fragmentView.findViewById(R.id.tv_detail_download_count_value);
        tvDetailNoteValue = (TextView) fragmentView.findViewById(R.id.tv_detail_note_value);
        tvDetailStateWarning = (TextView) fragmentView.findViewById(R.id.tv_detail_state_warning);

        btnDPMState = (Button) fragmentView.findViewById(R.id.btn_dpm_state);
        btnCopyShareURL = (Button) fragmentView.findViewById(R.id.btn_copy_link);
        btnCopyShareURL.setOnClickListener(view -> onClickCopyShareURL());
        btnCopySharePassword = (Button) fragmentView.findViewById(R.id.btn_copy_password);
        btnCopySharePassword.setOnClickListener(view -> onClickCopyPassword());

        //取值
        applicationID = getArguments().getString("applicationID");
    }

    /**
     * Passes no view to backProcess, because backProcess here does not need a clicked view.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> backProcess(null);

    // async task 執行成功所做的事
    @Override
    public void taskSuccess(Object tag, Object result) {
        DPMDetailsResponse response = (DPMDetailsResponse) result;
        if (response.shareUrl != null) {
            shareURL = response.shareUrl;
        }
        if (response.acl != null && response.acl.password != null) {
            // The password arrives encrypted and is decrypted through DESedeEncoder with the
            // ApiCookies.progKey key, so the copy button puts readable text on the clipboard.
            linkPassword = DESedeEncoder.decryptThreeDESECB(response.acl.password, ApiCookies.progKey);
        }
        // Visibility is decided from type and state before the fields are filled, and both read
        // from the same response.
        showOrHideDetailView(response.type, response.state);
        setDetailContentFunction(response);
    }

    // async task 執行失敗所做的事
    @Override
    public void taskFail(Object tag) {

    }

    // async task 執行出現其他問題而失敗所做的事
    @Override
    public void taskOtherProblem(Object tag, Object result) {

    }

    @Override
    protected void backProcess(View view) {
        // Runs the base class back handling first, then pops the top back-stack entry so the
        // previous screen returns.
        super.backProcess(view);
        baseDrawerActivity.getSupportFragmentManager().popBackStack();
    }

    //copy按鈕複製的動作
    private void onClickCopyShareURL() {
        ClipboardManager clipboardManager = (ClipboardManager)
                baseDrawerActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only names the clip; the copied text is the stored shareURL.
        ClipData clipData = ClipData.newPlainText("copyShareLink", shareURL);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(baseDrawerActivity, R.string.msg_selected_content, Toast.LENGTH_LONG).show();
    }

    //copy按鈕複製密碼的動作
    private void onClickCopyPassword() {
        ClipboardManager clipboardManager = (ClipboardManager)
                baseDrawerActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the decrypted password, not the encrypted value from the response.
        ClipData clipData = ClipData.newPlainText("copyPassword", linkPassword);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(baseDrawerActivity, R.string.msg_selected_content, Toast.LENGTH_LONG).show();
    }

    //跳轉到檔案申請單-分享對象的fragment
    private void onClickGoShareMemberPageFunction() {
        // replace together with addToBackStack(TAG) lets back return here. commitAllowingStateLoss
        // commits even after the activity state has been saved, but the change can be lost if the
        // activity is later restored.
        baseDrawerActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainFragment,
                        DPMShareMemberFragment.newInstance(new Bundle(), users),
                        DPMShareMemberFragment.TAG)
                .addToBackStack(TAG)
                .commitAllowingStateLoss();
    }

    //呼叫task向server要檔案申請單內容
    private void getDPMDetailFunction() {
        // The task runs asynchronously and reports to taskSuccess, taskFail or taskOtherProblem
        // through the listener. The listener is set on the next line, before execute, so the
        // result is not missed.
        DPMDetailsTask dpmDetailsTask = new DPMDetailsTask(context, baseDrawerActivity.apiConfig, applicationID);
        dpmDetailsTask.setAsyncTaskInterface(this);
        dpmDetailsTask.execute();
    }

    //根據檔案申請單類別來顯示不同的內容
    private void showOrHideDetailView(String category, String state) {
        // Types other than these three leave every section as the layout declared it. For example,
        // an APPROVED PUB_DL hides the share-member row and first divider, and shows the security,
        // note and operate sections with both copy buttons.
        switch (category) {
            case "PVC_PASS":
                llDPMShareMember.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.ll_split_line1).setVisibility(View.GONE);
                llDPMSecuritySetting.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.ll_split_line2).setVisibility(View.GONE);
                llDPMNote.setVisibility(View.VISIBLE);
                llDPMOperate.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.ll_split_line4).setVisibility(View.GONE);
                break;
            case "PUB_DL":
                llDPMShareMember.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.ll_split_line1).setVisibility(View.GONE);
                llDPMSecuritySetting.setVisibility(View.VISIBLE);
                llDPMNote.setVisibility(View.VISIBLE);
                fragmentView.findViewById(R.id.ll_split_line3).setVisibility(View.VISIBLE);
                if (state.equals("APPROVED")) {
                    llDPMOperate.setVisibility(View.VISIBLE);
                } else {
                    llDPMOperate.setVisibility(View.GONE);
                }
                break;
            case "PRI_DL":
                llDPMShareMember.setVisibility(View.VISIBLE);
                llDPMSecuritySetting.setVisibility(View.VISIBLE);
                llDPMNote.setVisibility(View.VISIBLE);
                fragmentView.findViewById(R.id.ll_split_line3).setVisibility(View.VISIBLE);
                // An approved PRI_DL shows the operate section with only the link copy button,
                // because the password button is hidden.
                if (state.equals("APPROVED")) {
                    llDPMOperate.setVisibility(View.VISIBLE);
                    btnCopySharePassword.setVisibility(View.GONE);
                } else {
                    llDPMOperate.setVisibility(View.GONE);
                }
                break;
        }
    }

    //根據category顯示不同的內容
    private void setDetailContentFunction(DPMDetailsResponse response) {
        // filename and note come Base64 encoded, and new String turns the decoded bytes into text
        // with the platform default charset.
        String filename = new String(Base64.decode(response.filename));
        tvDetailNameValue.setText(filename);

        String createdTime = DateUtility.LongTimeConvertToDateString(DateUtility.DATA_AND_TIME_DASH_NOT_SECOND, response.createdDttmMillis);
        tvDetailCreatedTimeValue.setText(createdTime);

        String note = new String(Base64.decode(response.note));
        tvDetailNoteValue.setText(note);

        switch (response.type) {
            case "PVC_PASS":
                tvDetailCategoryValue.setText(R.string.file_application_sensitive_files2);
                break;
            case "PRI_DL":
                tvDetailCategoryValue.setText(R.string.file_download_application_private);

                // Stored so that the share-member page can receive the list when the row is
                // clicked.
                users = response.acl.users;
                String members = context.getString(R.string.members_share_count);
                // One entry is the application owner, so it is left out of the count: a list of 4
                // users shows 3 in the members_share_count format.
                members = String.format(members, String.valueOf(users.size() - 1)); //減去檔案申請單擁有者後要顯示的數量
                tvDetailShareMemberValue.setText(members);

                //檔案申請單到期時間
                String expireDate = DateUtility.LongTimeConvertToDateString(DateUtility.DATA_DASH, response.acl.expiryDttmMillis);
                // Joins the present_expire label and the formatted expiry date with a single
                // space.
                String downloadTime = String.format("%s %s", context.getString(R.string.present_expire), expireDate);
                tvDetailExpiredTimeValue.setText(downloadTime);

                //下載次數
                String downloadCount = String.format("%s: %s", context.getString(R.string.file_download_application_link_download_limits), response.acl.countToClose);
                // Shows the download-limit label, a colon and countToClose, giving text such as
                // "label: 5".
                tvDetailDownloadCountValue.setText(downloadCount);

                break;
            case "PUB_DL":
                tvDetailCategoryValue.setText(R.string.file_download_application_public);

                //檔案申請單到期時間
                expireDate = DateUtility.LongTimeConvertToDateString(DateUtility.DATA_DASH, response.acl.expiryDttmMillis);
                // PUB_DL fills the same expiry and download-limit fields as PRI_DL, but leaves
                // users and the share-member text untouched.
                downloadTime = String.format("%s %s", context.getString(R.string.present_expire), expireDate);
                tvDetailExpiredTimeValue.setText(downloadTime);

                //下載次數
                downloadCount = String.format("%s: %s", context.getString(R.string.file_download_application_link_download_limits), response.acl.countToClose);
                tvDetailDownloadCountValue.setText(downloadCount);
                break;
        }

        // Each known state sets the state button's text and background, and only WAIT_SIGN_OFF
        // shows the warning text.
        switch (response.state) {
            case "WAIT_SIGN_OFF":
                tvDetailStateWarning.setVisibility(View.VISIBLE);
                btnDPMState.setText(R.string.file_application_user_review_message);
                btnDPMState.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_wait_sign_off));
                break;
            case "APPROVED":
                tvDetailStateWarning.setVisibility(View.GONE);
                btnDPMState.setText(R.string.file_application_approves_status);
                btnDPMState.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_approved));
                break;
            case "REJECTED":
                tvDetailStateWarning.setVisibility(View.GONE);
                btnDPMState.setText(R.string.file_application_reject_status);
                btnDPMState.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_rejected));
                break;
            case "APPLY_FAILED":
                tvDetailStateWarning.setVisibility(View.GONE);
                btnDPMState.setText(R.string.file_application_fail_status);
                btnDPMState.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_apply_failed));
                break;
            case "CANCELED":
                tvDetailStateWarning.setVisibility(View.GONE);
                btnDPMState.setText(R.string.file__application_cancel_status);
                btnDPMState.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_canceled));
                break;
            default:
                // An unknown state hides the state button and leaves the warning's visibility as
                // the layout set it.
                btnDPMState.setVisibility(View.GONE);
                break;
        }
    }
}
