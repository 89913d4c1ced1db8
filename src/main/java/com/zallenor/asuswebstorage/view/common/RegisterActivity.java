/*
 * Collects a password, its confirmation and an email, checks them on the device, then registers a
 * new account through RegisterHandler on a background task and hands the credentials to the login
 * page when it succeeds. onCreate wires the fields and prefills the email from the first
 * com.google account on the device. regFunction runs its checks in a fixed order, then starts
 * NewRegisterTask either at once, when the email matches a device account, or after a confirmation
 * dialog. The task shows a progress dialog through publishProgress(0), maps the handler's status
 * to an int code, and onPostExecute dismisses the dialog through publishProgress(100) before
 * showing a result dialog or navigating.
 */
package com.zallenor.asuswebstorage.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask5;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.handler.RegisterHandler;

import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;

public class RegisterActivity extends Activity implements TextView.OnEditorActionListener {
    private EditText tvUPW = null;
    private EditText tvUPWconfirm = null;
    private EditText tvUEMAIL = null;
    private CheckBox eulaChk = null;
    private Button saveBtn = null;

    private Context ctx = null;
    private static final String TAG = "RegisterDialog";

    private String uid = null;
    /**
     * Set in regFunction to the trimmed, lowercased password; the confirmation dialog's listener
     * reads it later to build the task.
     */
    private String pwd = null;

    /**
     * Starts as the first com.google account name from onCreate, is overwritten with the typed
     * email when that email matches a device account, and is passed as the second execute
     * argument.
     */
    private String googleAcc;

    /**
     * Both popup fields are replaced each time idHelper runs.
     */
    private PopupWindow popMsg;
    private View popMsgContentView;

    SharedPreferences mPrefs;

    @Override
    protected void onPause() {
        // Only logs, and only when ASUSWebstorage.DEBUG is set.
        super.onPause();
        if (ASUSWebstorage.DEBUG)
            Log.d(TAG, "onPause: Cloud Info Saved to AWSPrefs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        ctx = this;

        tvUPW = (EditText) findViewById(R.id.password_edit);
        tvUPWconfirm = (EditText) findViewById(R.id.password_edit_confirm);
        tvUEMAIL = (EditText) findViewById(R.id.email_edit);

        saveBtn = (Button) findViewById(R.id.rulesave);
        saveBtn.setEnabled(false);

        eulaChk = (CheckBox) findViewById(R.id.eulaChk);
        saveBtn.setEnabled(true);

        tvUPWconfirm.setOnEditorActionListener(this);
        tvUEMAIL.setOnEditorActionListener(this);
        tvUPW.setOnEditorActionListener(this);

        // Only the first com.google account is used for the prefill; with none, the email field
        // stays empty and googleAcc stays null.
        AccountManager am = AccountManager.get(ctx);

        Account[] accts = am.getAccountsByType("com.google");

        if (accts != null && accts.length > 0) {
            Account acct = accts[0];
            tvUEMAIL.setText(acct.name);
            googleAcc = acct.name;
        }

        // Keeps the soft keyboard from opening when the window first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The link is rebuilt on every resume. Html.fromHtml turns the anchor into a URL span,
        // whose tap sends a VIEW intent for its URI. LinkMovementMethod is what makes that span
        // react to taps.
        if (findViewById(R.id.eulaTxt) != null) {
            TextView tv = (TextView) findViewById(R.id.eulaTxt);
            String eulaText = "<a href='brireria://aws.eula'>" + getString(R.string.register_page_statement_service_policy) + "</a>";
            tv.setText(Html.fromHtml(eulaText));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        switch (keyCode) {
            // Back goes to backFunction and returns false without calling super.onKeyDown, so the
            // default back handling in super does not run here.
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                isHandle = false;
                break;
            default:
                isHandle = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandle;
    }

    /**
     * Builds a new popup on each call, anchored below the tapped view.
     */
    public void idHelper(View sender) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popMsgContentView = mLayoutInflater.inflate(R.layout.pop_help, null);
        ((TextView) popMsgContentView.findViewById(R.id.popTxt)).setText(R.string.bubble_msg_primary_email_as_ID);
        // The width is a fixed 250 pixels and the height wraps the text.
        popMsg = new PopupWindow(popMsgContentView, 250, ViewGroup.LayoutParams.WRAP_CONTENT);
        popMsg.setAnimationStyle(android.R.style.Animation_Toast);
        // A transparent background drawable is set because PopupWindow needs one for
        // setOutsideTouchable to dismiss the popup on an outside touch.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popMsg.setBackgroundDrawable(dw);
        popMsg.setOutsideTouchable(true);
        popMsg.showAsDropDown(sender);
    }

    /**
     * Also called from onKeyDown with a null sender, so it must not use sender.
     */
    public void backFunction(View sender) {
        ASUSWebstorage.goLoginSwitch(ctx);
    }

    /**
     * startActivity throws ActivityNotFoundException if no installed app handles VIEW for this
     * URI; privacyClick behaves the same way.
     */
    public void eulaClick(View sender) {
        String urlStr = "https://terms.sample.example/eula/";
        Uri uri = Uri.parse(urlStr);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    public void privacyClick(View sender) {
        String urlStr = "https://terms.sample.example/privacy/";
        Uri uri = Uri.parse(urlStr);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Every dialog id gets this same chooser. Only item index 1 acts and opens login; the
        // other items close the list and do nothing.
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.aty_login_title)
                .setItems(R.array.register_switch_disp,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent();
                                switch (which) {
                                    case 1: // Login
                                        ASUSWebstorage.goLogin(ctx);
                                        break;
                                }
                            }
                        }).create();
    }

    /**
     * Checks run in this order and each failure returns early with a message: password format,
     * email format, empty fields, then confirmation match.
     */
    public void regFunction(View sender) {
        String strUPW = tvUPW.getText().toString();

        // The password must have no spaces, 8 to 25 chars, and as many bytes in the default
        // charset as chars. For example "pässword1" is 9 chars but 10 bytes in UTF-8, so it is
        // rejected.
        if (strUPW.indexOf(" ") > -1 || strUPW.length() > 25 || strUPW.length() < 8 || strUPW.getBytes().length != strUPW.length()) {
            AWSToast.makeText(ctx.getApplicationContext(), getString(R.string.common_register_pwd_fail), Toast.LENGTH_LONG).show();
            return;
        }

        if (!tvUEMAIL.getText().toString().trim().matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b") || tvUEMAIL.getText().toString().trim().length() > 255) {
            AWSToast.makeText(ctx.getApplicationContext(), getString(R.string.common_register_email_fail), Toast.LENGTH_LONG).show();
            return;
        }

        // The two checks above already reject an empty password or email, so in practice this
        // catches an empty confirmation.
        if (strUPW.length() == 0 || tvUPWconfirm.getText().toString().trim().length() == 0 || tvUEMAIL.getText().toString().trim().length() == 0) {
            AWSToast.makeText(ctx.getApplicationContext(), getString(R.string.dialog_login_fail_empty_msg), Toast.LENGTH_LONG).show();
            return;
        }
        // Only the confirmation is trimmed, and both sides are lowercased. So "Secret12" and
        // "secret12 " count as a match.
        if (!strUPW.toLowerCase().equals(tvUPWconfirm.getText().toString().trim().toLowerCase())) {
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.dialog_register_fail_empty_title)
                    .setMessage(R.string.common_confirmpwd_fail)
                    .setIcon(1)
                    .setPositiveButton(R.string.app_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
            return;
        }
        pwd = tvUPW.getText().toString().trim().toLowerCase();
        String email = tvUEMAIL.getText().toString().trim();

        AccountManager am = AccountManager.get(ctx);
        boolean chkTrue = false;
        String msg = "";
        Account[] accounts = am.getAccountsByType("com.google");
        // Exact, case-sensitive comparison of each device account name with the trimmed email;
        // null entries are skipped.
        for (Account account : accounts) {
            if (account == null)
                continue;
            if (account.name.equals(tvUEMAIL.getText().toString().trim())) {
                chkTrue = true;
                break;
            }
        }

        // A match registers at once and records the email in googleAcc. Otherwise the user must
        // confirm first, and googleAcc keeps its earlier value.
        if (chkTrue) {
            newRegisterTask = new NewRegisterTask(tvUEMAIL.getText().toString().trim(), pwd);
            if (newRegisterTask != null) {
                googleAcc = tvUEMAIL.getText().toString().trim();
                newRegisterTask.execute(null, googleAcc);
            }
        } else {
            // Setup the dialog box message
            msg = ctx.getString(R.string.present_accname)
                    + "\n" + email + "\n"
                    + ctx.getString(R.string.Form_confirm_registration);
            // the alert dialog box
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.register_confirm_title)
                    .setMessage(msg)
                    .setNegativeButton(R.string.app_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .setPositiveButton(R.string.Btn_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Built when the user confirms, so it uses the email field as
                                    // it is at that moment with the pwd saved earlier.
                                    newRegisterTask = new NewRegisterTask(tvUEMAIL.getText().toString().trim(), pwd);
                                    if (newRegisterTask != null) {
                                        newRegisterTask.execute(null, googleAcc);
                                    }
                                }
                            }).show();

        }
    }

    /**
     * Registers a new account in the background and, on success, proceeds to login.
     */
    private class NewRegisterTask extends AWSBaseBaseAsynTask5 {
        /**
         * Overwritten by every registerIgnorehardwaredata call, so it holds the last handler
         * result.
         */
        RegisterHandler.Status status = RegisterHandler.Status.OK;
        String language;
        ProgressDialog dialog;

        String uid;
        String pwd;
        /**
         * Device identifier sent with the registration, chosen in the constructor.
         */
        String uuid;
        String googleAccount;
        ApiConfig apicfg = new ApiConfig();

        /**
         * Runs on the calling thread, so the identifier lookup happens before execute.
         */
        public NewRegisterTask(String uid, String pwd) {
            this.uid = uid;
            this.pwd = pwd;

            // On API 23 and up Build.SERIAL is used. Older devices use the telephony device id,
            // and fall back to ASUSWebstorage.getMacAddress when that is empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uuid = Build.SERIAL;
            } else {
                TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                uuid = mTelephonyMgr.getDeviceId();
                if (StringUtil.isEmpty(uuid)) {
                    uuid = ASUSWebstorage.getMacAddress(getApplicationContext());
                }
            }
        }

        protected Integer doInBackground(String... arg0) {
            // Code 0 makes onProgressUpdate open the progress dialog.
            publishProgress(0);

            try {
                language = languageMap();

                // arg0[0] is the first execute argument; both calls in this activity pass null
                // there, so googleAccount stays null.
                if (arg0 != null && arg0.length > 0) {
                    googleAccount = arg0[0];
                    if (googleAccount != null && googleAccount.equals(uid)) {
                    }
                }
                // Sets the ApiConfig flag from Res.bypassSSL before the request that uses apicfg.
                apicfg.isPrivate=Res.bypassSSL(RegisterActivity.this);
                return registerIgnorehardwaredata();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return registerIgnorehardwaredata();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return registerIgnorehardwaredata();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... param) {
            super.onProgressUpdate(param);

            // 0 opens the dialog and any other value dismisses it. Exceptions from show or dismiss
            // are swallowed, so a dialog failure does not stop the task.
            if (param[0] == 0) {
                try {
                    dialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name),
                            ctx.getString(R.string.dialog_conn_svr), true,
                            false, new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    ((Activity) ctx).finish();
                                }
                            });
                } catch (Exception e) {
                }
            } else {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }

        protected void onPostExecute(Integer result) {
            // 100 sends onProgressUpdate to its dismiss branch.
            publishProgress(100);
            AlertDialog dialog;
            AlertDialog.Builder builder;
            // Codes come from registerIgnorehardwaredata: 0 success, 1 rejected input, 2 handler
            // error, 3 duplicate id, -1 any other status. Codes -1 and 2 show the same
            // server-unavailable message.
            switch (result) {
                case 0:
                    boolean chkTrue = false;
                    AccountManager am = AccountManager.get(ctx);

                    Account[] accounts = am.getAccountsByType("com.google");
                    for (Account account : accounts) {
                        if (account == null)
                            continue;
                        if (account.name.equals(uid)) {
                            chkTrue = true;
                            break;
                        }
                    }

                    // Both branches open the login page with uid and the lowercased pwd.
                    if (chkTrue) {
                        GoPageUtil.goLoginPageWithAccountAndPassword(ctx, uid, pwd);
                    } else {
                        GoPageUtil.goLoginPageWithAccountAndPassword(ctx, uid, pwd);
                    }
                    break;
                case -1:
                    builder = new AlertDialog.Builder(ctx);
                    builder.setMessage(R.string.dialog_na_server);
                    builder.setPositiveButton(R.string.app_continue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
                    break;
                // Shown for MNUL, NG and MR alike.
                case 1:
                    dialog = new AlertDialog.Builder(ctx)
                            .setMessage(R.string.dialog_register_fail_empty_title)
                            .setIcon(1)
                            .setPositiveButton(R.string.app_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }).show();
                    break;
                case 2:
                    builder = new AlertDialog.Builder(ctx);
                    builder.setMessage(R.string.dialog_na_server);
                    builder.setPositiveButton(R.string.app_continue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
                    break;
                // Dup means the email is already registered, so the user is warned that the id
                // repeats.
                case 3:
                    builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.dialog_warning);
                    builder.setMessage(R.string.common_ID_repeat);
                    builder.setPositiveButton(R.string.app_continue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
                    break;
            }
        }

        /**
         * Calls doNewRegister synchronously on the task's thread with uid, pwd, the mapped
         * language, uuid and apicfg, then reduces the status to the int code read by
         * onPostExecute.
         */
        private int registerIgnorehardwaredata() {
            status = RegisterHandler.doNewRegister(ctx, uid, pwd, language, uuid, apicfg,true,false,true,"","",false,false);
            switch (status) {
                case OK:
                    return 0;
                case Err:
                    return 2;
                case MNUL:
                    return 1;
                case NG:
                    return 1;
                case Dup:
                    return 3;
                case MR:
                    return 1;
            }
            // Reached for any status value not listed in the cases above.
            return -1;
        }


        /**
         * Locale.equals needs an exact match, so zh_HK, en_GB or fr_CA all fall through to en_US.
         * Both "de" and "de_DE" map to de_DE. TRADITIONAL_CHINESE equals TAIWAN, and CHINA, PRC
         * and SIMPLIFIED_CHINESE are all zh_CN, so the repeated branches map the same locales.
         */
        private String languageMap() {
            String strLocal = null;

            Locale lo = Locale.getDefault();
            if (lo.equals(Locale.TRADITIONAL_CHINESE))
                strLocal = "zh_TW";
            else if (lo.equals(Locale.TAIWAN))
                strLocal = "zh_TW";
            else if (lo.equals(Locale.CHINA))
                strLocal = "zh_CN";
            else if (lo.equals(Locale.CHINESE))
                strLocal = "zh_CN";
            else if (lo.equals(Locale.SIMPLIFIED_CHINESE))
                strLocal = "zh_CN";
            else if (lo.equals(Locale.PRC))
                strLocal = "zh_CN";
            else if (lo.equals(Locale.GERMAN))
                strLocal = "de_DE";
            else if (lo.equals(Locale.GERMANY))
                strLocal = "de_DE";
            else if (lo.equals(Locale.FRANCE))
                strLocal = "fr_FR";
            else if (lo.equals(Locale.FRENCH))
                strLocal = "fr_FR";
            else if (lo.equals(Locale.ITALIAN))
                strLocal = "it_IT";
            else if (lo.equals(Locale.ITALY))
                strLocal = "it_IT";
            else if (lo.equals(Locale.JAPAN))
                strLocal = "ja_JP";
            else if (lo.equals(Locale.JAPANESE))
                strLocal = "ja_JP";
            else if (lo.equals(Locale.KOREA))
                strLocal = "ko_KR";
            else if (lo.equals(Locale.KOREAN))
                strLocal = "ko_KR";
            else
                strLocal = "en_US";
            return strLocal;
        }
    }

    /**
     * Replaced each time a registration starts; it holds only the most recent task.
     */
    private NewRegisterTask newRegisterTask;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done asks the input method to hide the keyboard with HIDE_IMPLICIT_ONLY, and IME_NULL
        // does nothing. Returning false lets the widget's default editor action still run.
        switch (actionId) {
            case EditorInfo.IME_NULL:
                break;
            case EditorInfo.IME_ACTION_DONE:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
        }
        return false;
    }
}
