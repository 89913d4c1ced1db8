/*
 * Runs sign-in inside one fragment container. Credentials passed to validateAndLogin are checked
 * and kept in fields, then a LoginTask runs. Its callbacks lead to a captcha dialog, a terms or
 * privacy consent dialog, or the device-binding flow. The captcha and consent paths end by calling
 * submitLogin again with the stored fields, so those fields must be set before any retry.
 * showMfaFragment records the midway token and delivery method that startDeviceBinding later
 * sends, and a good binding result brings in a TicketFragment. Third-party and browser SSO
 * sign-ins instead fetch relays or sign a request, then hand a URL to the browser.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.LoginTask;
import com.zallenor.asuswebstorage.ansytask.UpdateConsentTermsTask;
import com.zallenor.asuswebstorage.handler.RegisterHandler;
import com.zallenor.asuswebstorage.model.KeycloakInfo;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.DeviceIdBuilder;
import com.zallenor.asuswebstorage.utility.DeviceIdGenerator;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;
import com.zallenor.asuswebstorage.view.component.ActionDialog;
import com.zallenor.asuswebstorage.view.component.ConfirmDialogBuilder;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.DeviceBindingRequest;
import net.obmevia.aws.api.entity.DeviceBindingResponse;
import net.obmevia.aws.api.entity.GetRelayResponse;

public class LoginActivity extends AppCompatActivity {

    /**
     * The dashed name is sent as-is in the signed text and header; buildOAuthSignature strips the
     * dash to get the JCA algorithm name "HMACSHA1", which JCA matches case-insensitively.
     */
    private static final String SIGNATURE_METHOD = "HMAC-SHA1";

    /**
     * Static, so once openRecoveryPage switches it in project mode it stays switched for the rest
     * of the process.
     */
    private static String recoveryUrl = "https://service.cloudstore.example/recovery/";
    private LoginTask loginTask;
    public ApiConfig apiConfig;
    /**
     * Set by showMfaFragment and read by startDeviceBinding, so a binding request only carries a
     * token after showMfaFragment has run.
     */
    private String midwayToken;
    private String ticketDeliveryMethod;
    /**
     * accountName, the two password forms and serviceUrl are filled by validateAndLogin and reused
     * by every later submitLogin, including retries from the captcha and consent dialogs.
     */
    private String accountName;
    private String hashedPassword;
    private String rawPassword;
    /**
     * Becomes true only when onCreate finds the SSOLogin bundle in the launching intent.
     */
    public boolean ssoLogin = false;
    private String serviceUrl;
    /**
     * Filled from the captcha dialog; until then it stays null and performLogin sends an empty
     * captcha.
     */
    private String captchaAnswer;
    private String extraCredential;

    /**
     * Detaching then attaching in two separate commits makes the fragment destroy its view and
     * build a new one, so it lays out again for the new orientation without being replaced; if the
     * container holds no fragment, nothing happens.
     */
    private void reattachLoginFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fcv_login);
        if (f != null) {
            getSupportFragmentManager().beginTransaction()
                    .detach(f)
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .attach(f)
                    .commit();
        }
    }

    /**
     * url is the base image address from LoginTask. The extra credential is saved on the activity
     * so the next performLogin sends it together with the typed answer.
     */
    private void showCaptchaDialog(String url, String extraCredential) {
        // The timestamp suffix makes the server hand out a fresh captcha image
        final String showUrl = url + System.currentTimeMillis();
        this.extraCredential = extraCredential;
        final ActionDialog d = new ActionDialog(this);
        View content = getLayoutInflater().inflate(R.layout.dialog_captcha, null);

        final ImageView captchaImage = content.findViewById(R.id.iv_captcha);
        // A null or blank url still shows the dialog, just without an image; the answer box and
        // confirm button still work.
        if (url != null && url.trim().length() > 0) {
            try {
                // The millisecond suffix is added before URL-decoding, so the decoded address
                // Glide loads still ends in the timestamp.
                Glide.with(LoginActivity.this).load(URLDecoder.decode(showUrl, "UTF-8")).into(captchaImage);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        final EditText text = content.findViewById(R.id.edt_captcha);
        ImageButton refresh = content.findViewById(R.id.ivBtn_captcha_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null && url.trim().length() > 0) {
                    try {
                        // Each refresh builds a new timestamp from the original url, not from
                        // showUrl, so suffixes never pile up.
                        Glide.with(LoginActivity.this).load(URLDecoder.decode(url + System.currentTimeMillis(), "UTF-8")).into(captchaImage);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        d.setContent(content, getString(R.string.captcha_title), getString(R.string.button_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = text.getText().toString();
                // An empty answer only shows a toast and keeps the dialog open; a non-empty one
                // closes it and retries the login with the stored credentials.
                if (inputText.equals("")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.captcha_title), Toast.LENGTH_SHORT).show();
                } else {
                    d.dismiss();
                    captchaAnswer = inputText;
                    submitLogin();
                }
            }
        });
        d.show();
    }

    /**
     * Replays a login from the fields, so the captcha and consent callbacks can retry without the
     * user typing credentials again.
     */
    public void submitLogin() {
        performLogin(accountName, rawPassword, hashedPassword, captchaAnswer, serviceUrl);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("LoginDialog", "onConfigurationChanged：" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("LoginDialog", "轉橫向囉");
            // Both orientations get the same rebuild; any other value is only logged.
            reattachLoginFragment();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("LoginDialog", "轉直向囉");
            reattachLoginFragment();
        } else {
            Log.d("LoginDialog", "轉的怪怪：" + newConfig.orientation);
        }

        Log.d("LoginDialog", "目前的Fragment數量：" + getSupportFragmentManager().getBackStackEntryCount());


        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        setTitle(R.string.aty_login_title);

        // The config fetched for key "0" is the one the SSO branch fills in and that
        // startDeviceBinding later hands to DeviceBindingTask.
        apiConfig = ASUSWebstorage.getApiCfg("0");
        ASUSWebstorage.setAccSetting(null);

        // A launch carrying the SSOLogin bundle skips the credential form and goes straight to
        // device binding with the name and midway token it carries.
        Bundle b = getIntent().getBundleExtra("SSOLogin");
        if (b != null) {
            ssoLogin = true;
            String name = b.getString("name");
            String midwayToken = b.getString("midToken");
            String deliveryMethod = b.getString("deliveryMethod");
            serviceUrl = b.getString("SSOUrl");

            apiConfig.userid = name;
            apiConfig.isPrivate = Res.isPrivateCloud(this);
            // Gateway choice: a configured gateway wins and is also saved into the local setting;
            // otherwise a saved non-blank gateway is reused; otherwise the config keeps its own
            // value.
            if (ConfigUtility.getConfigServiceGateway(this) != null) {
                apiConfig.ServiceGateway = ConfigUtility.getConfigServiceGateway(this);
                ASUSWebstorage.getLocalSetting().userDefineServiceGateway = apiConfig.ServiceGateway;
            } else if (ASUSWebstorage.getLocalSetting().userDefineServiceGateway != null && ASUSWebstorage.getLocalSetting().userDefineServiceGateway.trim().length() > 0) {
                apiConfig.ServiceGateway = ASUSWebstorage.getLocalSetting().userDefineServiceGateway;
            }

            showMfaFragment(name, midwayToken, deliveryMethod);


        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            String tag = LoginFragment.class.getSimpleName();
            // Added to the back stack, so after onCreate the count is 1, which handleBackPress
            // treats as the last page.
            ft.replace(R.id.fcv_login, LoginFragment.newInstance(), tag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always routed to handleBackPress instead of the default finish, so
                // fragments pop first.
                handleBackPress();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void handleBackPress() {
        // With a count of 2 (login plus device binding) one entry is popped; with a count of 1
        // only the login page is left, so the app exits instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Leaving login leaves the app: splash, waiting for this result, closes as well.
            setResult(3);
            ASUSWebstorage.exitAp(LoginActivity.this);
        }
    }

    /**
     * Closes the consent dialog before leaving for the browser; if no app can handle the link, an
     * error message is shown and the dialog stays closed.
     */
    private void openEulaPage(final ConfirmDialogBuilder d, View v) {
        d.dismiss();
        Intent i = new Intent(
                "android.intent.action.VIEW",
                Uri.parse("https://service.cloudstore.example/eula/"));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            DialogHelper.showMessage(this, getString(R.string.dialog_error), this.getString(R.string.cannot_open_file_format_message));
        }
    }

    private void openPrivacyPolicy(final ConfirmDialogBuilder d, View v) {
        d.dismiss();
        Intent i = new Intent(
                "android.intent.action.VIEW",
                Uri.parse("https://service.cloudstore.example/privacy/"));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            DialogHelper.showMessage(this, getString(R.string.dialog_error), this.getString(R.string.cannot_open_file_format_message));
        }
    }

    /**
     * The captcha and extra credential are both sent in the task's array: an empty captcha becomes
     * "", while an empty credential becomes null. For example, with captchaAnswer null and
     * extraCredential "" the array is {"", null}.
     */
    private void performLogin(final String accountName, final String password, final String hashedPassword, String captchaAnswer, String serviceUrl) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both checks are needed: the service can be missing, and with no focused view there is no
        // window token to hide the keyboard from.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }


        String captcha = captchaAnswer == null || captchaAnswer.equals("") ? "" : captchaAnswer;
        String ec = extraCredential == null || extraCredential.equals("") ? null : extraCredential;
        loginTask = new LoginTask(LoginActivity.this, accountName, password, hashedPassword, new String[]{captcha, ec}) {

            @Override
            protected void goCaptcha(String url, String extraCredential) {
                showCaptchaDialog(url, extraCredential);
            }

            @Override
            protected void goMFADevice(String accountName, String midwayToken, String ticketDeliveryMethod) {
                Log.d("goMFADevice", "goMFADevice");
                // If the server gives no account name, the name the user typed is used for the
                // binding page.
                if (accountName == null || accountName.equals("")) {
                    accountName = LoginActivity.this.accountName;
                }
                LoginActivity.this.apiConfig = apiConfig;
                showMfaFragment(accountName, midwayToken, ticketDeliveryMethod);

            }

            @Override
            protected void loginFail() {

            }

            @Override
            protected void connectFail() {

            }

            @Override
            protected void onPrivacyPolicyFail() {
                // Logs out before asking for consent, so agreeing has to run a full new login
                // through submitLogin rather than go on with a half-open session.
                ASUSWebstorage.logout(LoginActivity.this);
                showPrivacyAgreementDialog();
            }

            @Override
            protected void onResendConfirmMail() {
                super.onResendConfirmMail();
                // Uses the account name stored on the activity and the raw password, and only
                // shows the toast when the resend reports OK.
                if (RegisterHandler.doResendRegistrationEmail(LoginActivity.this, LoginActivity.this.accountName, password) == RegisterHandler.Status.OK) {
                    Toast.makeText(LoginActivity.this, getString(R.string.msg_verification_email_has_sent_again),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onTermOfServiceFail() {
                ASUSWebstorage.logout(LoginActivity.this);
                showServiceAgreementDialog();
            }

            @Override
            protected void successLogin() {
                // Started by splash for a result: report 1 (logged in) and let splash go on with
                // init. Otherwise the task goes on to the next page itself.
                if (getCallingActivity() != null) {
                    setResult(1);
                    finish();
                } else {
                    super.successLogin();
                }
            }
        };
        // Same gateway rule as in onCreate, but here it is set on the task, so the login goes to
        // the chosen gateway.
        if (ConfigUtility.getConfigServiceGateway(this) != null) {
            loginTask.userDefineServiceGateway = ConfigUtility.getConfigServiceGateway(this);
            ASUSWebstorage.getLocalSetting().userDefineServiceGateway = loginTask.userDefineServiceGateway;
        } else if (ASUSWebstorage.getLocalSetting().userDefineServiceGateway != null && ASUSWebstorage.getLocalSetting().userDefineServiceGateway.trim().length() > 0) {
            loginTask.userDefineServiceGateway = ASUSWebstorage.getLocalSetting().userDefineServiceGateway;
        }
        // LoginTask takes all its input in the constructor; the two null arguments carry nothing.
        loginTask.execute(null, null);

    }

    private void showServiceAgreementDialog() {
        final ConfirmDialogBuilder d = new ConfirmDialogBuilder(this);
        d.setTitle(R.string.terms_of_service);
        d.setMessage(R.string.agree_to_use);
        d.setSecondaryButton(R.string.view_terms, R.color.md_blue_700,
                v -> openEulaPage(d, v));

        d.setPrimaryButton(R.string.agree_with_terms, R.color.md_red_A700, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Consent type 0 stands for terms of service, and 1 in the privacy dialog below
                // for the privacy policy. The local flag is only stored after the server takes the
                // update, and then the login is retried with the stored hashed credentials.
                new UpdateConsentTermsTask(LoginActivity.this, accountName, hashedPassword, 0) {
                    @Override
                    protected void onSuccessUpdate() {
                        super.onSuccessUpdate();
                        new SharedPreferencesUtility(LoginActivity.this, "aws").setBooleanValue("is_service_agreement", true);
                        submitLogin();
                    }
                }.execute(new Void[0]);
            }
        });

        d.show();
    }

    private void showPrivacyAgreementDialog() {

        final ConfirmDialogBuilder d = new ConfirmDialogBuilder(this);
        d.setTitle(R.string.agree_with_privacy_policy);
        d.setMessage(R.string.agree_privacy_to_use);
        d.setSecondaryButton(R.string.view_terms, R.color.md_blue_700,
                v -> openPrivacyPolicy(d, v));

        d.setPrimaryButton(R.string.agree_with_terms, R.color.md_red_A700, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                new UpdateConsentTermsTask(LoginActivity.this, accountName, hashedPassword, 1) {
                    @Override
                    protected void onSuccessUpdate() {
                        super.onSuccessUpdate();
                        new SharedPreferencesUtility(LoginActivity.this, "aws").setBooleanValue("is_privacy_agreement", true);
                        submitLogin();
                    }
                }.execute(new Void[0]);
            }
        });

        d.show();
    }


    /**
     * "FB" and "Google" map to the identity-provider hints "facebook" and "google"; any other type
     * leaves the hint empty. The progress dialog stays up until handleRelayResponse dismisses it,
     * whatever the result.
     */
    public void loginWithThirdParty(String type) {
        String title = getString(R.string.app_name);
        String message = "";
        String kc_idp_hint = "";
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, title, message, false);
        switch (type) {
            case "FB":
                Log.d("LoginDialog", "FB");
                kc_idp_hint = "facebook";
                break;
            case "Google":
                Log.d("LoginDialog", "Google");
                kc_idp_hint = "google";
                break;
            default:
                break;
        }
        RelayFetcher relayFetcher = new RelayFetcher();
        final String finalKc_idp_hint = kc_idp_hint;
        // fetchRelays expects a Kotlin function, which is why the handler returns Unit.
        relayFetcher.fetchRelays(result -> handleRelayResponse(dialog, finalKc_idp_hint, result));
    }

    private String buildSsoUrl() {
        String auth;
        try {
            // A signing failure falls back to an empty auth value, so the browser URL is still
            // built.
            auth = buildOAuthSignature();
        } catch (Exception e) {
            e.printStackTrace();
            auth = "";
        }
        String appSchme = getString(R.string.app_scheme);
        String host = getString(R.string.sso_host);
        // The return address uses the app's own scheme and host. It is URL-encoded together with
        // the "#s" suffix, so the fragment marker travels inside the proxyreturn parameter and
        // does not end the outer URL.
        String proxyReutrn = appSchme + "://" + host + "?earn=";

        String url = null;
        try {
            String sid = ApiCookies.sid;
            // sid is read from the static ApiCookies at call time. If encoding throws, url stays
            // null.
            url = "https://" + ConfigUtility.getOpenIDLink(this) + "?proxyreturn=" + URLEncoder.encode(proxyReutrn + "#s", "UTF-8") + "&sid=" + sid + "&auth=" + auth;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return url;
    }

    // Signs nonce and timestamp with the program key and returns the encoded auth header value
    private String buildOAuthSignature() throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        String progKey = ApiCookies.progKey;
        if (progKey == null || progKey.trim().length() == 0)
            return null;

        // A fresh random nonce and a millisecond timestamp make each signature different even for
        // the same key.
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis());
        String baseString = "nonce=" + nonce + "&signature_method=" + SIGNATURE_METHOD + "&timestamp=" + timestamp;
        // The base string is URL-encoded before signing, so the server must sign the same encoded
        // form. For example "nonce=ab&signature_method=HMAC-SHA1&timestamp=12345" is signed as
        // "nonce%3Dab%26signature_method%3DHMAC-SHA1%26timestamp%3D12345".
        baseString = URLEncoder.encode(baseString, "UTF-8");

        String signatureMethod = (SIGNATURE_METHOD).replaceAll("-", "");

        SecretKeySpec keySpec = new SecretKeySpec(ApiCookies.progKey.getBytes("UTF-8"), signatureMethod);
        Mac mac = Mac.getInstance(signatureMethod);
        mac.init(keySpec);
        byte[] signatureBytes = mac.doFinal(baseString.getBytes("UTF-8"));

        // The Base64 signature is URL-encoded inside the quoted value, and then the whole header
        // string is encoded once more in the return, so the signature ends up encoded twice.
        String authString = "signature_method=\"" + SIGNATURE_METHOD + "\"," + "timestamp=\"" + timestamp + "\",nonce=\""
                + nonce + "\",signature=\"" + URLEncoder.encode(new String(Base64.encode(signatureBytes, Base64.NO_WRAP), "UTF-8"), "UTF-8") + "\"";

        return URLEncoder.encode(authString, "UTF-8");
    }


    public void openBrowserSsoLogin() {
        Uri uri = Uri.parse(buildSsoUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The activity only finishes once the browser has started; if no browser is found it
            // stays open and shows an error.
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            DialogHelper.showMessage(this, getString(R.string.dialog_error), this.getString(R.string.cannot_open_file_format_message));
        }
    }

    public void validateAndLogin(String account, String password, String serviceUrl, boolean rememberServiceUrl) {
        // Checks run in this order: empty account or password, account longer than 255, domain
        // match, then password length. The first failure shows its message and stops.
        if (account == null || account.trim().length() == 0 || password == null || password.trim().length() == 0) {
            DialogHelper.showMessage(LoginActivity.this, null,
                    getString(R.string.dialog_login_fail_empty_msg));
            return;
        }

        if (account.trim().length() > 255) {
            DialogHelper.showMessage(LoginActivity.this, null,
                    getString(R.string.login_ui_account_passward_incorrect));
            return;
        }

        String domainName = ConfigUtility.getDomain(this);
        if (domainName != null) {

            if (account.contains("@") == false)
                account += "@" + domainName;

            if (account.toLowerCase().endsWith(domainName) == false) {
                DialogHelper.showMessage(LoginActivity.this, null,
                        getString(R.string.login_ui_account_passward_incorrect));
                return;
            }
        }
        // Length is measured after trimming: "  abc  " counts as 3 and is rejected, while six or
        // more non-space characters up to 255 pass.
        if (password.trim().length() > 255 || password.trim().length() < 6) {
            DialogHelper.showMessage(LoginActivity.this, null,
                    getString(R.string.login_ui_account_passward_incorrect));
            return;
        }

        accountName = account.trim();
        serviceUrl = serviceUrl.trim();
        if (serviceUrl.endsWith("/"))
            serviceUrl = serviceUrl.substring(0, serviceUrl.length() - 1);
        this.serviceUrl = serviceUrl;
        // The raw password is kept untrimmed for the task and the resend call, while the MD5 form
        // is made from the trimmed, lower-cased text.
        rawPassword = password;
        hashedPassword = AESEncryptor.convertToMD5(password.trim().toLowerCase());
        if (rememberServiceUrl) {
            new SharedPreferencesUtility(this, "login_input").setStringValue("uservice_url", this.serviceUrl);
        }

        submitLogin();
    }

    public void openRegisterPage() {
        Intent i = new Intent(this, RegisterActivity.class);
        startActivity(i);
    }

    public void openMemberLogin() {
        GoPageUtil.goSSOLoginPage(this);
    }

    /**
     * Dismisses the progress dialog first on every path. On success, the relay named "keycloak" is
     * searched for hosts that have both a client id and a secret, and the first such host becomes
     * the login host. If none qualify, the first host of the first relay is used.
     */
    private Unit handleRelayResponse(ProgressDialog dialog, String kc_idp_hint, ApiResult response) {
        dialog.dismiss();
        if (response instanceof ApiResult.Success) {
            GetRelayResponse responseBody = (GetRelayResponse) ((ApiResult.Success) response).getData();
            GetRelayResponse.Data data = responseBody.data;

            String redirect = "cloudstoreapp://openidlogin/";
            Log.d("LoginDialog", "redirect:" + redirect);

            GetRelayResponse.Host keycloakHost = null;
            for (GetRelayResponse.Relay relay : data.getRelays()) {
                if (relay.getName().equals("keycloak")) {
                    StringBuilder keycloakRelay = new StringBuilder();
                    HashMap<String, GetRelayResponse.Host> keycloakByHost = new HashMap<>();

                    for (GetRelayResponse.Host host : relay.getHosts()) {
                        if (host.getClientSecret() != null && host.getClientId() != null) {
                            // Each kept host is prefixed with "@@", and the leading pair is cut
                            // below. Hosts a and b give "@@a@@b", which becomes "a@@b".
                            keycloakRelay.append("@@");
                            keycloakRelay.append(host.getHost());
                            keycloakByHost.put(host.getHost(), host);
                            if (keycloakHost == null) keycloakHost = host;
                        }
                    }
                    String realRelay = keycloakRelay.substring(2);
                    KeycloakInfo keycloakInfo = new KeycloakInfo(realRelay, keycloakByHost);
                    // The joined host list and the host map are saved as JSON in the "aws"
                    // preferences and set on apiConfig, so later code can reach the same hosts.
                    new SharedPreferencesUtility(this, "aws").setStringValue("keycloak_info", new Gson().toJson(keycloakInfo));
                    apiConfig.setKeycloakRelay(realRelay);
                }
            }

            GetRelayResponse.Host loginHost = keycloakHost != null ? keycloakHost : data.getRelays().get(0).getHosts().get(0);
            Uri uri = new Uri.Builder()
                    .scheme("https")
                    .encodedAuthority(loginHost.getHost())
                    .appendEncodedPath("auth/realms")
                    .appendPath("omnistor")
                    .appendEncodedPath("protocol/openid-connect/auth")
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("scope", "openid")
                    .appendQueryParameter("client_id", loginHost.getClientId())
                    .appendQueryParameter("kc_idp_hint", kc_idp_hint)
                    .appendQueryParameter("prompt", "select_account")
                    .appendQueryParameter("state", "android-" + System.currentTimeMillis())
                    .appendQueryParameter("redirect_uri", redirect).build();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } else {
            DialogHelper.showMessage(LoginActivity.this, "",
                    this.getString(R.string.device_bind_verificate_error));
        }
        return Unit.INSTANCE;
    }

    public void openRecoveryPage() {
        // Project mode overwrites the static field, so all later calls use the partner address
        // too.
        if (ConfigUtility.isProjectMode(this))
            recoveryUrl = "https://service.partnercloud.example/recovery/";
        Uri uri = Uri.parse(recoveryUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogHelper.showMessage(LoginActivity.this, getString(R.string.dialog_error),
                    LoginActivity.this.getString(R.string.cannot_open_file_format_message));
        }
    }

    public void startDeviceBinding() {

        // The cancel listener does nothing; the dialog is dismissed at the end of onPostExecute on
        // every path.
        AlertDialog dialog = DialogHelper.showCustomProgressDialog(this, R.layout.dialog_progress, getString(R.string.app_name), false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        DeviceBindingTask deviceBindingTask = new DeviceBindingTask(apiConfig) {
            @Override
            protected void onPostExecute(DeviceBindingResponse response) {
                DeviceBindingResponse deviceBindingResponse;

                if (response != null) {
                    deviceBindingResponse = response;

                    // Statuses 0 and 522 both lead to the ticket page, using the target, expiry
                    // time and re-init hint from the response's ticket delivery.
                    if (deviceBindingResponse.status == 0 || deviceBindingResponse.status == 522) {
                        getSupportFragmentManager().popBackStack(DeviceBindingIndexFragment.class.getSimpleName(), 0);
                        showTicketFragment(midwayToken, deviceBindingResponse.ticketDelivery.target,
                                deviceBindingResponse.ticketDelivery.expiryDttmMillis,
                                deviceBindingResponse.ticketDelivery.reInitHintSeconds);
                    } else {
                        String errorMsg = "";
                        DialogInterface.OnClickListener clickListener = null;
                        // Only 518, 231 and 519 get their own message and listener. 518 acts like
                        // a back press; 231 and 519 pop the back stack by the LoginFragment class
                        // name. Any other status leaves the listener null and shows the generic
                        // binding error.
                        switch (deviceBindingResponse.status) {
                            case 518:
                                errorMsg = getString(R.string.device_bind_limit);
                                clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handleBackPress();
                                    }
                                };
                                break;
                            case 231:
                                errorMsg = getString(R.string.device_bind_message_email_empty);
                                clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getSupportFragmentManager().popBackStack(LoginFragment.class.getSimpleName(), 0);
                                    }
                                };
                                break;
                            case 519:
                                errorMsg = getString(R.string.device_bind_error2);
                                clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getSupportFragmentManager().popBackStack(LoginFragment.class.getSimpleName(), 0);
                                    }
                                };
                                break;
                        }

                        if (clickListener != null) {
                            // Not cancelable, so the user must press the button and run the
                            // listener's navigation.
                            DialogHelper.showConfirm(LoginActivity.this, "", errorMsg, clickListener).setCancelable(false);

                        } else {
                            DialogHelper.showMessage(LoginActivity.this, "",
                                    LoginActivity.this.getString(R.string.device_bind_verificate_error));
                        }
                    }
                }

                if (response == null) {
                    DialogHelper.showMessage(LoginActivity.this, "",
                            LoginActivity.this.getString(R.string.device_bind_verificate_error));
                }
                dialog.dismiss();
            }
        };
        String userid = "";

        // A stored device id always takes priority and is combined with the brand into
        // ApiCookies.deviceId.
        if (!SharedPreferencesUtility.getDeviceId(this).equals("")) {
            userid = SharedPreferencesUtility.getDeviceId(this);
            ApiCookies.deviceId = new DeviceIdBuilder().build(Build.BRAND, userid);
        }

        // An id is only generated when ApiCookies still holds an empty one. On API 23 and later
        // this also needs both storage permissions at runtime; without them the id stays empty and
        // the request is sent that way. Older versions get storage access at install, so they
        // generate directly.
        if (ApiCookies.deviceId.equals("")) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    DeviceIdGenerator did = new DeviceIdGenerator(this);
                    ApiCookies.deviceId = did.generate();
                }
            } else {
                DeviceIdGenerator did = new DeviceIdGenerator(this);
                ApiCookies.deviceId = did.generate();
            }
        }

        DeviceBindingRequest deviceBindingRequest = new DeviceBindingRequest();
        // midwayToken and ticketDeliveryMethod come from the last showMfaFragment call.
        deviceBindingRequest.midwayToken = midwayToken;
        deviceBindingRequest.deviceId = ApiCookies.deviceId;
        deviceBindingRequest.deviceName = android.os.Build.DEVICE;
        deviceBindingRequest.deviceModel = android.os.Build.MODEL;
        deviceBindingRequest.ticketDeliveryMethod = ticketDeliveryMethod;
        deviceBindingTask.execute(deviceBindingRequest);
    }

    public void showTicketFragment(final String referenceToken, final String contactPoint, final long expireDateTime, final int reInitHintSeconds) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String tag = TicketFragment.class.getSimpleName();
        // Replacing inside the same container and adding to the back stack lets back return to the
        // binding page.
        ft.replace(R.id.fcv_login, TicketFragment.newInstance(referenceToken, contactPoint, expireDateTime, reInitHintSeconds), tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Saves the token and delivery method before showing the binding page, so startDeviceBinding,
     * started from that page, sends the values for this account.
     */
    public void showMfaFragment(final String name, final String midwayToken, final String ticketDeliveryMethod) {
        this.midwayToken = midwayToken;
        this.ticketDeliveryMethod = ticketDeliveryMethod;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String tag = DeviceBindingIndexFragment.class.getSimpleName();
        ft.replace(R.id.fcv_login, DeviceBindingIndexFragment.newInstance(name), tag);
        ft.addToBackStack(null);
        ft.commit();
    }
}
