/*
 * Lets the user edit the security options of a share link (password, expiry date and, for folders
 * only, a space limit), then sends them in one update. The switch states are first seeded from the
 * fragment's argument bundle and the views are filled in onViewCreated. Row taps and text edits
 * turn the save button on or off by comparing the switches with those starting values. On save,
 * the inputs are checked and converted, then go into a ShareDataModel that a SetAclTask sends. The
 * task reports back through the AsyncTaskListener callbacks, which close the screen or show an
 * error. The host activity supplies isFolder, entryId and fiSize and must be a
 * ShareSettingActivity.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.utility.MD5;

public class ShareSecurityFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        AsyncTaskListener {
    public static final String TAG = "ShareSecurityFragment";

    /**
     * Set in onAttach and cleared in onDetach, so the task callbacks check it for null before
     * using it.
     */
    private ShareSettingActivity activity;
    private View clPassword, clDateline, clSpaceLimit, llShareSpaceLimit;
    private Switch swhLinkPassword, swhDateline, swhSpaceLimit;
    private EditText edtLinkPassword, edtSpaceLimit;
    private Button btnShareSecuritySave, btnShareSetDateline;

    /**
     * Built from parallel lists in the arguments and passed unchanged to every save, so the
     * existing member entries are resent along with the link settings.
     */
    private ArrayList<Acl> acls;
    /**
     * Starting quota in bytes, where 0 means no limit. The UI shows it in whole MB, e.g. 52428800
     * bytes shows as "50".
     */
    private long folderQuota;
    /**
     * expireTime is the starting expiry string from the arguments. durationTime is the lifetime in
     * whole hours from now that gets sent on save.
     */
    private String expireTime, durationTime;
    private boolean isPwd, isGroup;
    protected int nonMemPrivilege;

    private ApiConfig apicfg;

    /**
     * Stores the bundle as the fragment arguments, where initData reads them back in onCreate.
     */
    public static ShareSecurityFragment newInstance(Bundle bundle) {
        ShareSecurityFragment fragment = new ShareSecurityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fails at once on any other host, because later code reads activity.isFolder,
     * activity.entryId and activity.fiSize and calls getSupportActionBar on it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ShareSettingActivity) {
            activity = (ShareSettingActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must instanceof ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, which fills the views from the fields set here.
        initData();
        apicfg = ASUSWebstorage.getApiCfg("0");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share_security, container, false);

        clPassword = view.findViewById(R.id.cl_share_security_password);
        clPassword.setOnClickListener(this);
        clDateline = view.findViewById(R.id.cl_share_security_dateline);
        clDateline.setOnClickListener(this);
        clSpaceLimit = view.findViewById(R.id.cl_share_security_space_limit);
        clSpaceLimit.setOnClickListener(this);

        swhLinkPassword = view.findViewById(R.id.swh_share_link_password);
        swhDateline = view.findViewById(R.id.swh_share_dateline);
        swhSpaceLimit = view.findViewById(R.id.swh_share_space_limit);
        edtLinkPassword = view.findViewById(R.id.edt_link_password);
        btnShareSetDateline = view.findViewById(R.id.btn_share_set_dateline);
        btnShareSetDateline.setOnClickListener(btnClicked);
        llShareSpaceLimit = view.findViewById(R.id.ll_share_space_limit);
        // Passing a null listener still makes the view clickable, so taps inside the limit area
        // are caught there and do not reach the row behind it, which would toggle the switch.
        llShareSpaceLimit.setOnClickListener(null);
        edtSpaceLimit = view.findViewById(R.id.edt_space_limit);
        // Any typing in the limit field turns save on, because checkDataChange only compares
        // switch states and does not notice a new number.
        edtSpaceLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switchSaveButton(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnShareSecuritySave = view.findViewById(R.id.btn_share_security_save);
        btnShareSecuritySave.setOnClickListener(btnClicked);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.getSupportActionBar().setTitle(R.string.Share_link_security_settings);

        // Files never show the space limit row. The privilege check below can still hide or show
        // it again, so that later block decides the final visibility.
        if (!activity.isFolder) {
            clSpaceLimit.setVisibility(View.GONE);
        } else {
            if (folderQuota != 0) {
                swhSpaceLimit.setChecked(true);
                llShareSpaceLimit.setVisibility(View.VISIBLE);
                edtSpaceLimit.setText(String.valueOf(folderQuota / 1024 / 1024));
            }
        }

        // A password already exists but is not known here, so a masked placeholder is shown in its
        // place.
        if (isPwd) {
            swhLinkPassword.setChecked(true);
            edtLinkPassword.setVisibility(View.VISIBLE);
            edtLinkPassword.setText("******");

            // The first time the field gets focus, the placeholder is cleared so a new password
            // can be typed. The listener then removes itself so later focus changes keep what was
            // typed.
            edtLinkPassword.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    edtLinkPassword.setText("");
                    edtLinkPassword.setOnFocusChangeListener(null);
                    switchSaveButton(true);
                }
            });
        }

        // A privilege of 0 hides the password row and shows the space limit for folders. Any other
        // value shows the password row and always hides the space limit.
        if (nonMemPrivilege == 0) {
            clPassword.setVisibility(View.GONE);
            if (activity.isFolder) clSpaceLimit.setVisibility(View.VISIBLE);
        } else {
            clPassword.setVisibility(View.VISIBLE);
            clSpaceLimit.setVisibility(View.GONE);
        }

        if (expireTime != null && !expireTime.isEmpty()) {
            swhDateline.setChecked(true);
            Date date = null;
            try {
                date = DateUtility.DATA_AND_TIME_DASH.parse(expireTime);
                // Hours until expiry, cut down to a whole number, e.g. 47.9 hours ahead gives
                // "47". The result is kept so that saving without picking a new date resends about
                // the same lifetime.
                durationTime = Long.toString((date.getTime() - new Date(System.currentTimeMillis()).getTime()) / 1000 / 60 / 60);
            } catch (ParseException e1) {
                AccessLogUtility.showErrorMessage(false, TAG, "輸入的日期格式有誤！", null);
                e1.printStackTrace();
            } catch (NullPointerException e) {
                AccessLogUtility.showErrorMessage(false, TAG, "取得資料錯誤", null);
                e.printStackTrace();
            }
            // The button shows only the date part of the stored timestamp.
            if (date != null) btnShareSetDateline.setText(DateUtility.DATA_DASH.format(date));
            btnShareSetDateline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyBoard();
    }

    @Override
    public void taskSuccess(Object taskIndex, Object object) {
        // The task can finish after the fragment has detached, so a null activity means there is
        // nothing left to update.
        if (activity == null) return;
        activity.onBackPressed();
    }

    @Override
    public void taskFail(Object taskIndex) {
        if (activity == null) return;
        AlertDialogComponent.showMessage(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_na_server_fail),
                activity.getString(R.string.Btn_confirm), null);
    }

    @Override
    public void taskOtherProblem(Object taskIndex, Object obj) {
        if (activity == null) return;
        AlertDialogComponent.showMessage(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_na_server_fail),
                activity.getString(R.string.Btn_confirm), null);
    }

    /**
     * Tapping a row toggles its switch and shows or hides the matching input. Turning the password
     * off also clears its text, which callApiToSave later reads to decide that no password exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_share_security_password:
                swhLinkPassword.toggle();
                edtLinkPassword.setVisibility((swhLinkPassword.isChecked()) ? View.VISIBLE : View.GONE);
                if (!swhLinkPassword.isChecked()) edtLinkPassword.setText("");
                break;
            case R.id.cl_share_security_dateline:
                swhDateline.toggle();
                btnShareSetDateline.setVisibility((swhDateline.isChecked()) ? View.VISIBLE : View.GONE);
                break;
            case R.id.cl_share_security_space_limit:
                swhSpaceLimit.toggle();
                llShareSpaceLimit.setVisibility((swhSpaceLimit.isChecked()) ? View.VISIBLE : View.GONE);
                // Turning the limit on fills the field with the starting quota in MB, or leaves it
                // empty when no quota was set.
                if (swhSpaceLimit.isChecked()) {
                    if (folderQuota != 0) {
                        edtSpaceLimit.setText(String.valueOf(folderQuota / 1024 / 1024));
                    } else {
                        edtSpaceLimit.setText("");
                    }
                }
                break;
        }
        // Works out the save button state from the switch states alone, so a toggle can turn the
        // button off again even after earlier typing.
        switchSaveButton(checkDataChange());
    }

    /**
     * The privilege list is read at the same index as the user id list. The contributor and team
     * member lists are used only when they are non-empty, and then they are read at that index
     * too.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isGroup = bundle.getBoolean("isgroupaware");
            isPwd = bundle.getBoolean("ispasswordneeded", false);
            nonMemPrivilege = bundle.getInt("non_member_privilege");

            ArrayList<String> shareForUserId = bundle.getStringArrayList("shareforuserid");
            ArrayList<String> privilege = bundle.getStringArrayList("privilege");
            ArrayList<String> entity_contributor = bundle.getStringArrayList("entity_contributor");
            ArrayList<String> entity_teamMember = bundle.getStringArrayList("entity_teamMember");

            if (shareForUserId != null) {
                acls = new ArrayList<>();
                for (int i = 0; i < shareForUserId.size(); i++) {
                    Acl acl = new Acl();
                    acl.shareForUserid = shareForUserId.get(i);
                    acl.privilege = privilege.get(i);
                    if (entity_contributor != null && entity_contributor.size() > 0)
                        acl.entityModeContributor = entity_contributor.get(i);
                    if (entity_teamMember != null && entity_teamMember.size() > 0)
                        acl.entityModeTeamMember = entity_teamMember.get(i);
                    acls.add(acl);
                }
            }

            folderQuota = bundle.getLong("folderquota");
            expireTime = bundle.getString("expiredtime");
        }
    }

    /**
     * Each XOR is true when a switch no longer matches its starting state. For example, a link
     * that started with a password and now has its switch off counts as a change.
     */
    private boolean checkDataChange() {
        boolean LinkPwdChange = isPwd ^ swhLinkPassword.isChecked();
        boolean DateLineChange = (((expireTime != null && !expireTime.isEmpty()) ^ swhDateline.isChecked()));
        boolean SpaceLimitChange = (folderQuota != 0) ^ swhSpaceLimit.isChecked();

        return LinkPwdChange | DateLineChange | SpaceLimitChange;
    }

    /**
     * Listener shared by the date button and the save button.
     */
    private View.OnClickListener btnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_share_set_dateline:
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Dialog,
                            ShareSecurityFragment.this,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The earliest date that can be picked is 86400000 ms (24 hours) after now, so
                    // today cannot be chosen.
                    dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() + 86400000);
                    dialog.show();
                    break;
                case R.id.btn_share_security_save:
                    hideKeyBoard();
                    saveSetting();
                    break;
            }
        }
    };

    /**
     * Changes the colour, the background and the enabled state together, so the button's look
     * always matches whether it can be tapped.
     */
    private void switchSaveButton(boolean canSave) {
        if (canSave) {
            btnShareSecuritySave.setTextColor(Color.WHITE);
            btnShareSecuritySave.setBackgroundResource(R.drawable.bg_btn_share_security_save_enable);
            btnShareSecuritySave.setEnabled(true);
        } else {
            btnShareSecuritySave.setTextColor(Color.parseColor("#6f6f6f"));
            btnShareSecuritySave.setBackgroundResource(R.drawable.bg_btn_share_security_save_nonable);
            btnShareSecuritySave.setEnabled(false);
        }
    }

    /**
     * Expiry is set to 23:59:59 of the chosen day so the link lasts through that whole day. For
     * example, picking tomorrow at 10:00 today gives 37 hours 59 minutes, which is stored as "37".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DATE, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date date = cal.getTime();
        btnShareSetDateline.setText(DateUtility.DATA_DASH.format(date));
        durationTime = Long.toString((date.getTime() - currentDate.getTime()) / 1000 / 60 / 60);
        switchSaveButton(true);
    }

    /**
     * Checks the inputs in order: password, then date, then space limit. A missing value shows a
     * toast and stops the save. Only the MD5 of the trimmed password is sent.
     */
    private void saveSetting() {
        String pwd = "";
        if (swhLinkPassword.isChecked()) {
            if (edtLinkPassword.getText().toString().equals("")) {
                Toast.makeText(activity, R.string.enter_password, Toast.LENGTH_SHORT).show();
                return;
            } else pwd = MD5.encode(edtLinkPassword.getText().toString().trim());
        }

        // The button still showing its description text means no date was picked since the switch
        // was turned on.
        if (swhDateline.isChecked() && (btnShareSetDateline.getText().toString()).equals(activity.getString(R.string.link_expiration_date_description))) {
            Toast.makeText(activity, R.string.link_expiration_date_description, Toast.LENGTH_SHORT).show();
            return;
        }

        if (swhSpaceLimit.isChecked()) {
            if (edtSpaceLimit.getText().toString().equals("")) {
                Toast.makeText(activity, R.string.enter_folder_space, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The number is in MB. Multiplying by 1024L switches to long arithmetic, so "10"
                // becomes 10485760 bytes without int overflow.
                long folder_quota = Integer.parseInt(edtSpaceLimit.getText().toString()) * 1024L * 1024L;
                // A quota smaller than the folder's current size is sent only after the user
                // confirms. Cancelling the dialog leaves everything unchanged.
                if (folder_quota < activity.fiSize && folder_quota >= 0) {
                    // Quota below the current folder size: ask for confirmation first
                    String finalPwd = pwd;
                    // The lambda below needs copies that are effectively final.
                    long finalQuota = folder_quota;
                    AlertDialogComponent.showMessage(activity, activity.getString(R.string.dialog_warning), activity.getString(R.string.msg_error_quoda_set_under_exist),
                            activity.getString(R.string.Btn_confirm), (dialogInterface, i) -> callApiToSave(finalPwd, durationTime, finalQuota), null, null);
                } else if (apicfg.capacity != null && apicfg.capacity.trim().length() > 0) {
                    // Caps the quota at the account capacity, which is given in MB. For example, a
                    // capacity of "5" turns a 10 MB request into 5242880 bytes.
                    folder_quota = (folder_quota < Long.parseLong(apicfg.capacity) * 1024 * 1024) ?
                            folder_quota
                            : (Long.parseLong(apicfg.capacity) * 1024 * 1024);
                    callApiToSave(pwd, durationTime, folder_quota);
                } else {
                    callApiToSave(pwd, durationTime, folder_quota);
                }
                // Every space limit branch has already saved or asked first, so it must not fall
                // through to the unlimited save below.
                return;
            }
        }

        callApiToSave(pwd, durationTime, 0);
    }

    /**
     * The password and duration are sent only when their switches are on, and null otherwise.
     * isUnLimit reaches the task as 1 when the limit switch is off and 0 when it is on.
     */
    private void callApiToSave(String pwd, String durationTime, long folder_quota) {
        // True only when the password switch is off and the field is empty, which onClick makes
        // sure of when the switch is turned off.
        boolean isPwdNonexist = (!swhLinkPassword.isChecked()) && edtLinkPassword.getText().toString().isEmpty();
        boolean isExpireChecked = !swhDateline.isChecked();
        boolean isUnLimit = !swhSpaceLimit.isChecked();

        ShareDataModel sdm = new ShareDataModel(activity.isFolder, activity.entryId, false, isPwdNonexist, isExpireChecked, swhLinkPassword.isChecked() ? pwd : null,
                swhDateline.isChecked() ? durationTime : null, isGroup, acls, folder_quota);
        SetAclTask task = new SetAclTask(activity, apicfg, sdm, nonMemPrivilege, isUnLimit ? 1 : 0, null, this);
        task.execute(null, (Void[]) null);
    }

    /**
     * Hides the keyboard only when an input method manager exists and some view has focus, because
     * the window token comes from that view.
     */
    private void hideKeyBoard() {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
