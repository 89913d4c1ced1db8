/*
 * Signs a user in and registers the account with the platform AccountManager. On creation it
 * either hands off to a separate login helper, silently fetches a token from a stored API config,
 * or shows a login form. Form input goes through loginFunction into a one-shot AWSLoginTask that
 * authenticates off the main thread; its onPostExecute leads to success (account stored with an
 * encrypted password, result returned, guide screen opened), a captcha view, an OTP view or an
 * error dialog. The visible panel is tracked in showFlag so onConfigurationChanged can rebuild the
 * layout and restore it.
 */
package com.teltario.service.AccountAuthenticator;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.service.WebStorageAuthenticator.AWSAuthenticator;
import com.brireria.webstorage.util.AsusUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.common.GuideActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * Implements OnEditorActionListener so the captcha field, the OTP field and, only in the general
 * view, the password field start loginFunction on the keyboard's Go action.
 */
public class WebStorageLoginActivity extends AccountAuthenticatorActivity implements TextView.OnEditorActionListener {
    /**
     * Opened in a browser by forgetPwdClick; initUi shows the forgot-password area whenever this
     * string is longer than four characters after trimming.
     */
    private static final String forget_pwd_urlStr = "https://service.cloudsite.example/recovery/";
    private AccountManager mAccountManager;
    /**
     * Both are filled by loginFunction just before the task runs and read in doInBackground;
     * mPassword is also what onAuthenticationSuccess encrypts into the stored account.
     */
    public String mUsername = null;
    public String mPassword = null;
    private EditText tvUID;
    private EditText tvUPW;
    /**
     * Trimmed in-memory copy of the password field, kept current by a TextWatcher; initUi writes
     * it back into the rebuilt field and onPause clears it, so it survives a layout rebuild but
     * not leaving the screen.
     */
    private String inputPwd = "";
    /**
     * Set by loginFunction only when the matching block is visible, otherwise null, so the
     * authenticator receives null for a step the server has not asked for.
     */
    String captcha = null;
    String otp = null;
    private RelativeLayout cpImgContaner = null;
    private ScrollView otpBlock = null;
    private LinearLayout cpBlock = null;
    private EditText tvCP = null;
    private EditText tvOTP = null;
    /**
     * Built once with a do-nothing "no" button; onAWSAuthenticationFailed sets a message on it and
     * shows a new dialog from it each time.
     */
    private AlertDialog.Builder mBuilder;

    /**
     * Set to false when an outside caller passes a user ID in the intent.
     */
    public boolean isAddNewAccount = true;
    public boolean isAAELogin = false;
    public boolean isAWSLogin = false;
    private static final String TAG = "ASUSServiceAccountAuthenticator";
    private ProgressDialog waitingDialog;

    private String loginAcc;
    private String orgPwd;
    private String hashedPwd;

    private Context ctx;
    /**
     * Holds the current attempt; a new task is made for each attempt because an AsyncTask can
     * execute only once, and the cancel listener cancels it and sets it to null.
     */
    private AWSLoginTask loginTask;

    /**
     * Captured from getRequestedOrientation each time initUi runs.
     */
    private int savedOrientation = 0;

    private int showFlag = 0; // 0:general login, 1:captcha login, 2:otp block, 3:otp
                              // ng, 4:otp luck
    private String captchaUri;
    /**
     * Encrypts passwords before they are stored in AccountManager; initUi replaces it with a new
     * instance tied to the same activity.
     */
    private AESEncryptor mEncryptor;
    /**
     * The captcha image currently in cpImgContaner; showCaptchalLogin removes and replaces it on
     * each call.
     */
    private ImageView cpImage;

    /**
     * Picks one of three paths: login() when the util reports at least one account of its own, the
     * silent token path when API config "0" has a non-blank userid and a token and accounts of
     * this type already exist, and login() in every other case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waitingDialog = new ProgressDialog(this);
        mBuilder = new AlertDialog.Builder(this).setCancelable(true).setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        mEncryptor = new AESEncryptor(this);
        mAccountManager = AccountManager.get(this);
        // Final because the anonymous AsyncTask below reads it after onCreate has returned.
        final ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        Account account = null;
        Account[] accounts = mAccountManager.getAccountsByType("com.teltario.account.webstorage");

        if (AsusUtil.getAsusAccountCnt(this) > 0) {
            login();
        } else if (apicfg != null && apicfg.userid != null && apicfg.getToken() != null && apicfg.userid.trim().length() > 0) {
            if (accounts.length == 0)
                login();
            else {
                // Walks the accounts from last to first, removing every one whose name differs
                // from userid (ignoring case) and keeping a match in account; with [A, b, B] and
                // userid "b", B is kept first, then b replaces it, then A is removed, so the match
                // with the lowest index wins.
                for (int i = accounts.length; i > 0; i--) {
                    if (!accounts[i - 1].name.equalsIgnoreCase(apicfg.userid)) {
                        mAccountManager.removeAccount(accounts[i - 1], null, null);
                    } else
                        account = accounts[i - 1];
                }

                waitingDialog.setMessage(getText(R.string.system_in_processing_msg));
                waitingDialog.setIndeterminate(true);
                waitingDialog.setCancelable(true);
                // Cancelling the waiting dialog closes the activity without setting a result.
                waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null)
                            dialog.dismiss();
                        finish();
                    }
                });
                // Dismissed first so show() always starts from a closed dialog.
                if (waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                waitingDialog.show();

                // The token request runs off the main thread while the waiting dialog shows; its
                // result is handled back on the main thread.
                final Account found = account;
                new AsyncTask<Void, Void, LoginHandler.AAAStatus>() {
                    @Override
                    protected LoginHandler.AAAStatus doInBackground(Void... params) {
                        return LoginHandler.requestToken(apicfg);
                    }

                    @Override
                    protected void onPostExecute(LoginHandler.AAAStatus status) {
                        Account account = found;
                        String tokenString = AWSAuthenticator.genTokenStr(apicfg, status.getTokenBinaryData());
                        String accountName = apicfg.userid;
                        mPassword = apicfg.orgPwd;

                        // A new Account object is only built when no existing account matched. It
                        // is added through addAccountExplicitly (or its password replaced if it is
                        // there already) before its token is set.
                        if (account == null && accountName != null) {
                            account = new Account(accountName, "com.teltario.account.webstorage");
                            // When the config has no stored user and password, the new Account is
                            // not registered, yet it stays non-null, so the result bundle below
                            // still carries its name, type and token.
                            if (ASUSWebstorage.isUserPwdExist(apicfg)) {
                                if (account != null) {
                                    // add or replace the account
                                    if (!mAccountManager.addAccountExplicitly(account, mEncryptor.encryption(apicfg.orgPwd), null))
                                        mAccountManager.setPassword(account, mEncryptor.encryption(apicfg.orgPwd));
                                    // addAccountExplicitly returns false when the account already
                                    // exists, and only then is the password replaced; the token is
                                    // set in both cases.
                                    mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", tokenString);
                                }

                            }
                        }
                        // If account stayed null the bundle is empty, but RESULT_OK is still
                        // returned with it.
                        Bundle bundle = new Bundle();
                        if (account != null) {
                            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                            bundle.putString(AccountManager.KEY_AUTHTOKEN, tokenString);
                            setAccountAuthenticatorResult(bundle);
                        }

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        if (waitingDialog != null)
                            waitingDialog.dismiss();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }.execute();
            }
        } else {
            login();
        }
    }

    /**
     * Blanks the stored user ID and the cached password whenever the activity leaves the
     * foreground, so a later initUi restores empty fields; each commit writes to disk
     * synchronously.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getLoginInputSP().edit().putString("uid", "").commit();
        getLoginInputSP().edit().putString("upw", "").commit();
        inputPwd = "";
    }

    private void login() {
        // When the util's login check is true, the helper object does the whole login, with
        // auto-login taken from the au_login extra (default false); otherwise an existing account
        // of the configured type triggers a toast and finish before the form is built.
        if (AsusUtil.isAsusLogin(this)) {
            ASUSLoginFunction loginFunction = new ASUSLoginFunction(this);
            loginFunction.setIsAutoLogin(getIntent().getBooleanExtra("au_login", false));
            loginFunction.loginAction();
        } else {
            // 防止重複新增Account
            if (mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(R.string.account_type)).length >= 1) {
                if (waitingDialog != null)
                    waitingDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.msg_account_manager_dupli_add, Toast.LENGTH_LONG).show();
                finish();
            }
            initUi();
            // Outside callers pass a user ID under this key; when present it prefills the ID field
            // and marks the login as not adding a new account.
            mUsername = getIntent().getStringExtra("key.asus.login.user.id");// 檢查是否由外部
                                                                             // call
                                                                             // in
            if (mUsername != null) {
                isAddNewAccount = false;
                tvUID.setText(mUsername);
            }
            showGeneralLogin();
            ASUSWebstorage.setAccSetting(null);
        }
    }

    /**
     * Runs from login() and again from onConfigurationChanged; setContentView inflates a new
     * layout each time, so every view field is looked up again, listeners are reattached and the
     * panels fall back to their layout defaults until a show method runs.
     */
    private void initUi() {
        ctx = this;
        mEncryptor = new AESEncryptor(ctx);

        // On API 23 and later, asks at runtime only for the permissions not yet granted, in one
        // request with code 111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            addPermission(permissionsList, Manifest.permission.GET_ACCOUNTS);
            addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }

        setContentView(R.layout.login);
        customButtonChg(findViewById(R.id.login_rulesave_btn));
        setTitle(R.string.aty_login_title);
        // The forgot-password area hidden here is made visible again below whenever
        // forget_pwd_urlStr passes its length test, whatever this flag says.
        if (!ASUSWebstorage.showRegisterSwitch) {
            if ((LinearLayout) findViewById(R.id.registerSwitch) != null)
                ((LinearLayout) findViewById(R.id.registerSwitch)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.aws_forget_pwd_area)).setVisibility(View.GONE);
        }

        tvUID = (EditText) findViewById(R.id.username_edit);
        tvUID.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke saves the trimmed ID to the private prefs file with a
                // synchronous commit, which lets initUi restore it after a rebuild.
                getLoginInputSP().edit().putString("uid", s.toString().trim()).commit();
            }
        });
        tvUPW = (EditText) findViewById(R.id.password_edit);
        tvUPW.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password is only held in memory, never written to prefs.
                inputPwd = s.toString().trim();
            }
        });

        tvCP = (EditText) findViewById(R.id.captcha_edit);
        tvOTP = (EditText) findViewById(R.id.otp_edit);
        cpImgContaner = (RelativeLayout) findViewById(R.id.captcha_img_contaner);
        cpBlock = (LinearLayout) findViewById(R.id.captcha_block);
        otpBlock = (ScrollView) findViewById(R.id.otp_block);

        loginAcc = getIntent().getStringExtra("account");
        orgPwd = getIntent().getStringExtra("orgPwd");
        hashedPwd = getIntent().getStringExtra("hashedPwd");

        // for WebStorage forgetPass
        if (forget_pwd_urlStr != null && forget_pwd_urlStr.trim().length() > 4)
            if (findViewById(R.id.aws_forget_pwd_area) != null)
                findViewById(R.id.aws_forget_pwd_area).setVisibility(View.VISIBLE);

        // The captcha and OTP fields always listen for Go; the password field's listener is turned
        // on or off by the show methods.
        tvCP.setOnEditorActionListener(this);
        tvOTP.setOnEditorActionListener(this);

        // remember the requested orientation
        savedOrientation = getRequestedOrientation();
        // The ID comes back from prefs and the password from inputPwd; both are empty after
        // onPause.
        tvUID.setText(getLoginInputSP().getString("uid", ""));
        tvUPW.setText(inputPwd);
    }

    /**
     * Used only to tag the permission request made in initUi.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 111;

    /**
     * Appends the permission to the list only when checkSelfPermission reports it as not granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        return true;
    }

    /**
     * Only keys that onSaveInstanceState wrote are restored; a blank field is never saved, so it
     * keeps the text initUi put there.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.get("tvUid") != null) {
            tvUID.setText(savedInstanceState.getString("tvUid"));
        }
        if (savedInstanceState.get("tvPw") != null) {
            tvUPW.setText(savedInstanceState.getString("tvPw"));
        }

    }

    /**
     * Values are saved trimmed and only when non-empty.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (tvUID != null && tvUID.getText().toString().trim().length() > 0)
            savedInstanceState.putString("tvUid", tvUID.getText().toString().trim());
        if (tvUPW != null && tvUPW.getText().toString().trim().length() > 0)
            savedInstanceState.putString("tvPw", tvUPW.getText().toString().trim());
    }

    /**
     * Rebuilds the layout through initUi, which resets panel visibility, then replays the show
     * method for showFlag; captcha view 1 reloads the image from the saved captchaUri and view 4
     * opens the lock dialog again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initUi();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (showFlag) {
                case 0:
                    showGeneralLogin();
                    break;
                case 1:
                    showCaptchalLogin(captchaUri);
                    break;
                case 2:
                    showOtpBlock();
                    break;
                case 3:
                    showOtpNg();
                    break;
                case 4:
                    showOtpLuck();
                    break;
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Returns an Account only when the bundle has both a type and a name; null tells onPostExecute
     * that authentication failed.
     */
    public Account onAuthenticationResult(Bundle result) {
        Account account = null;
        String accountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
        String accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
        if (accountType != null && accountName != null) {
            account = new Account(accountName, accountType);
        }
        return account;
    }

    /**
     * Unlike the silent path in onCreate, no auth token is stored here and the result bundle holds
     * only name and type.
     */
    public void onAuthenticationSuccess(Account account) {

        Log.e(TAG, "======= finished =======");

        if (waitingDialog != null)
            waitingDialog.dismiss();

        Log.w(TAG, "addAccountExplicitly & setSyncAutomatically" + account.name + account.type);

        // addAccountExplicitly returns false when the account already exists, and in that case
        // only its password is replaced with the newly encrypted one.
        if (!mAccountManager.addAccountExplicitly(account, mEncryptor.encryption(mPassword), null)) {
            Log.w(TAG, "setPassword");
            mAccountManager.setPassword(account, mEncryptor.encryption(mPassword));
        }

        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        if (waitingDialog != null)
            waitingDialog.dismiss();

        // The upload task starts before the result is set and the guide screen opens; finish then
        // closes this screen.
        AWSUploader.startUploadTask(this, true);

        setAccountAuthenticatorResult(bundle);
        setResult(RESULT_OK, intent);
        Intent intent2 = new Intent(this, GuideActivity.class);
        this.startActivity(intent2);
        finish();
    }

    /**
     * Code 504 switches to the OTP block (showFlag 2); every other code, 2 included, shows the
     * same generic failure message. Code 508 never reaches here because onPostExecute handles it
     * first.
     */
    private void onAWSAuthenticationFailed(int errCode) {
        if (waitingDialog != null)
            waitingDialog.dismiss();

        Log.d(TAG, "AWS error:" + String.valueOf(errCode));
        if (2 == errCode) {
            mBuilder.setMessage(R.string.dialog_login_fail_empty_title);
            mBuilder.show();
        } else if (504 == errCode) {
            showOtpBlock();
        } else {
            mBuilder.setMessage(R.string.dialog_login_fail_empty_title);
            mBuilder.show();
        }
    }

    /**
     * Shows the plain login form: the captcha block and message are hidden, the register block is
     * shown and Go on the password field submits.
     */
    private void showGeneralLogin() {
        showFlag = 0;
        showLoginBlock();
        ((TextView) findViewById(R.id.login_msg)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.reg_block)).setVisibility(View.VISIBLE);
        cpBlock.setVisibility(View.GONE);
        tvUPW.setOnEditorActionListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Stores captchaUri so a configuration change can redraw this view; with a blank URI the
     * captcha block and message appear without an image and the register block keeps its
     * visibility.
     */
    private void showCaptchalLogin(String captchaUri) {
        showFlag = 1;
        this.captchaUri = captchaUri;
        showLoginBlock();
        ((LinearLayout) findViewById(R.id.captcha_block)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.login_msg)).setVisibility(View.VISIBLE);

        // Only for a non-blank URI is the register block hidden and a new image loaded.
        if (captchaUri != null && captchaUri.trim().length() > 0) {
            ((LinearLayout) findViewById(R.id.reg_block)).setVisibility(View.GONE);
            // The old image view is removed before the new one is added at index 0, so the
            // container holds one captcha image, placed under any other children.
            if (cpImage != null && cpImage.getParent() != null)
                cpImgContaner.removeView(cpImage);
            cpImage = null;

            cpImage = new ImageView(cpImgContaner.getContext());
            cpImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            cpImgContaner.addView(cpImage, 0);
            // The URI is URL-decoded before the ImageLoader singleton loads it into the new view.
            ImageLoader.getInstance().displayImage(URLDecoder.decode(captchaUri), cpImage);
            // Go on the password field is turned off here, so the captcha field's Go starts the
            // next attempt.
            tvUPW.setOnEditorActionListener(null);
        }

    }

    /**
     * Shows the login scroll view and hides the OTP block; the captcha and register parts are set
     * by the caller.
     */
    private void showLoginBlock() {
        ((ScrollView) findViewById(R.id.login_block)).setVisibility(View.VISIBLE);
        otpBlock.setVisibility(View.GONE);
    }

    /**
     * Hides the login form and shows the OTP block with its message hidden; the password field
     * stops reacting to Go.
     */
    private void showOtpBlock() {
        showFlag = 2;
        ((TextView) findViewById(R.id.otp_login_msg)).setVisibility(View.GONE);
        ((ScrollView) findViewById(R.id.login_block)).setVisibility(View.GONE);
        otpBlock.setVisibility(View.VISIBLE);
        tvOTP.setSelected(true);
        tvUPW.setOnEditorActionListener(null);
    }

    /**
     * Same as showOtpBlock except the OTP message is visible.
     */
    private void showOtpNg() {
        showFlag = 3;
        ((TextView) findViewById(R.id.otp_login_msg)).setVisibility(View.VISIBLE);
        ((ScrollView) findViewById(R.id.login_block)).setVisibility(View.GONE);
        otpBlock.setVisibility(View.VISIBLE);
        tvOTP.setSelected(true);
        tvUPW.setOnEditorActionListener(null);
    }

    /**
     * Shows a dialog that cannot be cancelled; its single button opens a fixed web page and then
     * finishes this activity, and showFlag 4 makes a configuration change show the dialog again.
     */
    private void showOtpLuck() {
        showFlag = 4;

        new AlertDialog.Builder(this).setTitle(R.string.otp_lockedup).setMessage(R.string.otp_unlock)
                .setPositiveButton(R.string.otp_unlock_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String urlStr = "https://service.cloudsite.example/otp/";

                        Uri uri = Uri.parse(urlStr);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_CLEAR_TOP is set on the browser intent before it starts.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        (ctx).startActivity(intent);
                        if (dialog != null)
                            dialog.dismiss();
                        ((Activity) ctx).finish();
                    }
                }).setCancelable(false).show();

    }

    // region click

    public void loginFunction(View v) {
        // When the account_regular resource is non-blank and the typed ID has no "@", the suffix
        // is written into the field itself; with suffix "corp", "user" becomes "user@corp", and
        // that text becomes mUsername.
        if (getString(R.string.account_regular) != null && getString(R.string.account_regular).trim().length() > 0)
            if (getString(R.string.account_regular) != null && getString(R.string.account_regular).trim().length() > 0)
                if (this.tvUID.getText().toString().indexOf("@") > -1) {
                } else
                    this.tvUID.setText(this.tvUID.getText().toString() + "@" + getString(R.string.account_regular).trim());
        mUsername = this.tvUID.getText().toString();
        // The password is read untrimmed here, whereas inputPwd holds a trimmed copy.
        mPassword = tvUPW.getText().toString();

        // Visibility decides whether captcha and OTP values are sent, so text left in a hidden
        // field is ignored.
        if (cpBlock != null && cpBlock.getVisibility() == View.VISIBLE)
            captcha = ((EditText) findViewById(R.id.captcha_edit)).getText().toString().trim();
        else {
            captcha = null;
        }
        if (otpBlock != null && otpBlock.getVisibility() == View.VISIBLE)
            otp = ((EditText) findViewById(R.id.otp_edit)).getText().toString().trim();
        else {
            otp = null;
        }

        // The task is first made with a null gateway, so the default endpoint is used unless the
        // gateway dialog below supplies one.
        String serviceGateway = null;
        loginTask = new AWSLoginTask(serviceGateway);
        // When Res asks for a gateway, a dialog takes a URL; a blank entry does nothing, and any
        // other entry builds a new task with that gateway.
        if (Res.showSGInput(this)) {
            final EditText editName = new EditText(this);
            editName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            editName.setHint(R.string.input_hint_service_url);
            editName.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            editName.setSingleLine();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setPositiveButton(R.string.common_login_butt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editName != null && editName.getText().toString().trim().length() > 0) {
                        // All whitespace is removed, not only at the ends: " a b.c " becomes
                        // "ab.c".
                        loginTask = new AWSLoginTask(editName.getText().toString().trim().replaceAll("\\s+", ""));
                        loginProcess();
                    }

                }
            });
            builder.setCancelable(true);
            builder.setView(editName);
            builder.create().show();
        } else {
            if (Res.getResServiceGateway(this) != null) {
                serviceGateway = Res.getResServiceGateway(this);
                loginProcess();
            } else
                loginProcess();
        }

    }

    /**
     * Only IME_ACTION_GO starts a login; true is returned for every action, so the event is always
     * consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                loginFunction(null);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Starts the current loginTask, then shows the waiting dialog; onPostExecute runs on the main
     * thread after this method returns, so the dialog is already up when it dismisses it.
     */
    private void loginProcess() {
        loginTask.execute();
        waitingDialog.setMessage(getText(R.string.system_in_processing_msg));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        // Cancelling interrupts the running task and drops it; a cancelled AsyncTask does not call
        // onPostExecute, so the form stays as it was.
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginTask != null) {
                    loginTask.cancel(true);
                    loginTask = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        waitingDialog.show();
    }

    /**
     * goReg and forgetAccountFunction both open the same registration flow.
     */
    public void goReg(View v) {
        ASUSWebstorage.goRegister(this);
    }

    public void forgetAccountFunction(View v) {
        ASUSWebstorage.goRegister(this);
    }

    public void forgetPwdClick(View v) {
        // open browser
        Uri uri = Uri.parse(forget_pwd_urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Measures the view without constraints and sets its height to that plus 12 pixels, so a
     * measured 40 becomes 52; the cast needs the view's parent to be a LinearLayout.
     */
    private void customButtonChg(View v) {

        if (v != null) {
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.height = v.getMeasuredHeight() + 12;
            v.setLayoutParams(params);
        }
    }

    // endregion

    private SharedPreferences getLoginInputSP() {

        // Private prefs file that holds only the typed user ID, under key "uid".
        return getSharedPreferences("login_input_account_manager", MODE_PRIVATE);
    }

    /**
     * Back closes the screen directly, without setting a result, and returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One login attempt; the captcha, OTP and password values are read from the activity fields
     * when doInBackground runs.
     */
    public class AWSLoginTask extends AsyncTask<Void, Void, Bundle> {
        String serviceGateway = null;

        public AWSLoginTask(String serviceGateway) {
            this.serviceGateway = serviceGateway;
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            AWSAuthenticator authenticator = new AWSAuthenticator();
            Bundle result;
            // The plain password goes in as an already-decrypted DecryptInfo, so the authenticator
            // uses it as it is.
            AESEncryptor.DecryptInfo decryptInfo = new AESEncryptor.DecryptInfo();
            decryptInfo.isDecryptOk = true;
            decryptInfo.decryptText = mPassword;

            // A null or blank gateway selects the overload that uses the default endpoint.
            if (serviceGateway == null || serviceGateway.trim().length() == 0) {
                result = authenticator.AWSAuthentication(mUsername, decryptInfo, captcha,
                        otp, 0);
            } else {
                result = authenticator.AWSAuthentication(mUsername, decryptInfo, captcha,
                        otp, serviceGateway, 0);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // A usable account means success; otherwise errorCode 508 opens the captcha view with
            // the URI from the result and any other code goes to the failure handler.
            final Account account = onAuthenticationResult(result);

            if (account != null) {
                onAuthenticationSuccess(account);
            } else {
                int errCode = result.getInt("errorCode");
                if (508 == errCode) {
                    showCaptchalLogin(result.getString("captchaUri"));
                } else {
                    onAWSAuthenticationFailed(errCode);
                }
            }
        }
    }
}
