/*
 * Second sign-up step: takes the country code and birthday from the previous page, collects an
 * email as user name and a password typed twice, and requires two policy checkboxes before Next is
 * enabled. Checkbox changes flip local flags through updateNextButton, and text changes clear
 * error backgrounds. Next runs validateInput and, on success, starts RegisterPage3Activity with
 * all four values. A com.RegisterPageActivity broadcast finishes the page; the receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

public class RegisterPage2Activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    private CheckBox brireRiaPolicyCheck;
    private CheckBox asusPolicyCheck;
    private TextView brireRiaPolicyText;
    private TextView asusPolicyText;
    private Button nextButton;

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    private Context activityContext;

    //inputted values from previous page
    String countryCode;
    /**
     * Received from RegisterPage1Activity and forwarded unchanged; getStringExtra gives null if an
     * extra is missing.
     */
    String birthday;

    //local states
    boolean brireRiaChecked = false;
    /**
     * These flags mirror the two checkboxes. updateNextButton flips them on each change callback
     * rather than reading isChecked.
     */
    boolean asusPolicyChecked = false;

    //user info
    String userName = null;
    /**
     * Refreshed from the fields by validateInput and afterTextChanged; goNext sends the values
     * validateInput just read.
     */
    String password = null;
    String confirmPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the dialogs and for closeReceiver, which finishes the activity through it.
        this.activityContext = this;

        Intent intent = this.getIntent();
        this.countryCode = intent.getStringExtra("userCountryCode");
        this.birthday = intent.getStringExtra("userBirthday");

        initViews();
        registerReceiver(closeReceiver, new IntentFilter("com.RegisterPageActivity"));
    }

    private void updateNextButton(int id) {
        if (id == this.brireRiaPolicyCheck.getId()) {
            // Each call flips the flag of the box whose id matches; other ids only redraw. With
            // both flags true Next is enabled with the bright background, otherwise it is disabled
            // and dark.
            this.brireRiaChecked = !this.brireRiaChecked;
        } else if (id == this.asusPolicyCheck.getId()) {
            this.asusPolicyChecked = !this.asusPolicyChecked;
        }

        int result = R.drawable.btn_login_dark;
        if (this.brireRiaChecked && this.asusPolicyChecked) {
            this.nextButton.setEnabled(true);
            result = R.drawable.button_login;
        } else {
            this.nextButton.setEnabled(false);
            result = R.drawable.btn_login_dark;
        }

        this.nextButton.setBackground(ContextCompat.getDrawable(this, result));
    }

    private boolean validateInput() {
        this.userName = this.usernameInput.getText().toString();
        this.password = this.passwordInput.getText().toString();
        this.confirmPassword = this.confirmPasswordInput.getText().toString();

        int infoMsgResId = 0;

        // Checks run in order, and only the first failing rule picks the message. For example, an
        // empty email with unchecked boxes reports fill_required_field and marks just the empty
        // fields red.
        if (this.userName.isEmpty() || this.password.isEmpty() || this.confirmPassword.isEmpty() || !this.brireRiaChecked || !this.asusPolicyChecked) {
            if (this.userName.isEmpty()) {
                this.usernameInput.setBackgroundResource(R.drawable.bg_edittext_error);
            }
            if (this.password.isEmpty()) {
                this.passwordInput.setBackgroundResource(R.drawable.bg_edittext_error);
            }
            if (this.confirmPassword.isEmpty()) {
                this.confirmPasswordInput.setBackgroundResource(R.drawable.bg_edittext_error);
            }
            infoMsgResId = R.string.fill_required_field;
        } else if (!this.userName.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b")) {
            infoMsgResId = R.string.common_register_email_fail;
        } else if (this.password.contains(" ") || this.password.length() > 25 || this.password.length() < 8 || this.password.getBytes().length != this.password.length()) {
            infoMsgResId = R.string.common_register_pwd_fail;
        } else if (!this.password.toLowerCase().equals(this.confirmPassword.toLowerCase())) {
            infoMsgResId = R.string.common_confirmpwd_fail;
        } else {
            // good
            return true;
        }

        // Reached on any failed rule; the caller gets false and the user stays on this page.
        DialogHelper.showMessageDialog(activityContext, null, getString(infoMsgResId));
        return false;
    }

    private void goNext() {
        if (validateInput()) {
            Intent intent = new Intent();
            intent.putExtra("userCountryCode", this.countryCode);
            intent.putExtra("userBirthday", this.birthday);
            intent.putExtra("userName", this.userName);
            intent.putExtra("password", this.password);
            intent.setClass(this, RegisterPage3Activity.class);
            this.startActivity(intent);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_new_register_page2);

        this.usernameInput = findViewById(R.id.edit_username);
        this.passwordInput = findViewById(R.id.edit_pwd);
        this.confirmPasswordInput = findViewById(R.id.edit_confirm_pwd);

        this.brireRiaPolicyCheck = findViewById(R.id.checkbox_brireria_policy);
        this.asusPolicyCheck = findViewById(R.id.checkbox_asus_policy);
        this.brireRiaPolicyText = findViewById(R.id.tv_brireria_policy);
        this.asusPolicyText = findViewById(R.id.tv_asus_policy);

        this.nextButton = findViewById(R.id.btn_next_step);
        this.nextButton.setOnClickListener(this);
        // Next starts disabled; only updateNextButton enables it, once both boxes are checked.
        this.nextButton.setEnabled(false);

        // The policy texts are HTML string resources, and LinkMovementMethod makes their links
        // respond to taps.
        this.brireRiaPolicyText.setText(Html.fromHtml(getString(R.string.privacy_policy_brireria)));
        this.brireRiaPolicyText.setClickable(true);
        this.brireRiaPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        this.asusPolicyText.setText(Html.fromHtml(getString(R.string.privacy_policy_asus)));
        this.asusPolicyText.setClickable(true);
        this.asusPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        this.brireRiaPolicyCheck.setOnCheckedChangeListener(this);
        this.asusPolicyCheck.setOnCheckedChangeListener(this);

        this.usernameInput.setBackgroundResource(R.drawable.bg_edittext_normal);
        this.usernameInput.addTextChangedListener(this);

        this.passwordInput.setBackgroundResource(R.drawable.bg_edittext_normal);
        this.passwordInput.addTextChangedListener(this);

        this.confirmPasswordInput.setBackgroundResource(R.drawable.bg_edittext_normal);
        this.confirmPasswordInput.addTextChangedListener(this);

        // In the security-app configuration, all three fields get the input restriction from
        // setEditTextInhibitInputSpeChat, and the password field gets a different hint.
        if (ConfigUtility.isSecurityApp(this.activityContext)) {
            ASUSWebstorage.setEditTextInhibitInputSpeChat(this.usernameInput);
            ASUSWebstorage.setEditTextInhibitInputSpeChat(this.passwordInput);
            ASUSWebstorage.setEditTextInhibitInputSpeChat(this.confirmPasswordInput);
            this.passwordInput.setHint(R.string.gov_password);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is ignored; updateNextButton flips its own flag for this box's id.
        updateNextButton(buttonView.getId());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == this.nextButton.getId()) {
            goNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    // textwatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields share this watcher, and it is not told which one changed, so all are
        // reread and each non-empty field loses its error background.
        this.userName = this.usernameInput.getText().toString();
        this.password = this.passwordInput.getText().toString();
        this.confirmPassword = this.confirmPasswordInput.getText().toString();
        if (!this.userName.isEmpty()) {
            this.usernameInput.setBackgroundResource(R.drawable.bg_edittext_normal);
        }
        if (!this.password.isEmpty()) {
            this.passwordInput.setBackgroundResource(R.drawable.bg_edittext_normal);
        }
        if (!this.confirmPassword.isEmpty()) {
            this.confirmPasswordInput.setBackgroundResource(R.drawable.bg_edittext_normal);
        }
    }


    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes through the stored context, which is this activity.
            if ("com.RegisterPageActivity".equals(intent.getAction())){
                ((Activity)activityContext).finish();
            }
        }
    };
}
