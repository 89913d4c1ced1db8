/*
 * Collects a four-digit PIN on an on-screen keypad and, depending on the status extra, does one of
 * three things: it checks the PIN against the stored one (-2), removes it after a matching entry
 * (-4), or sets a new one in two passes (-1, then -3). Each key press goes through
 * inputPinCodeAction, which fills inputPins (or confirmPins in the confirm pass) and then calls
 * updateDots. updateDots redraws the four dots and calls submitPin once the fourth digit is in.
 * submitPin acts on status: it saves or clears the PIN, sets a result code and finishes, or shows
 * an error dialog whose button clears the dots for another try.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.entity.PwdConst;
import com.zallenor.asuswebstorage.view.base.BaseActivity;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.ASUSAccountUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;

import net.obmevia.aws.api.ApiConfig;

public class PinCodeActivity extends BaseActivity {
    public static final String TAG = PinCodeActivity.class.getSimpleName();

    private ApiConfig apiConfig;
    /**
     * Read from account data at the end of initContentView. It is compared as one string with the
     * joined digits in the check (-2) and removal (-4) modes.
     */
    private String savedPin = "";
    /**
     * Mode from the status extra: -1 is the first entry of a new PIN, -3 its confirmation, -2 a
     * check and -4 a removal. submitPin moves -1 to -3; any other value, such as 0 when no extras
     * arrive, makes submitPin take no branch.
     */
    private int status;
    /**
     * Value of the incoming_act extra. A value of 100 makes a correct check restart SplashActivity
     * instead of returning a result.
     */
    private int incomingAct;

    private ImageView[] pinViews;
    private TextView hintText;

    /**
     * Digits of the first entry, one string per slot. They are kept through the confirm pass so
     * submitPin can compare them with confirmPins.
     */
    private String[] inputPins;
    private String[] confirmPins;
    /**
     * Digits entered in the current pass, 0 to 4. It is both the index of the next free slot and
     * the number of lit dots.
     */
    private int inputCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        apiConfig = ASUSWebstorage.getApiCfg("0");
        initContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns 2 from the check mode and -5 from every other mode, then closes. true
            // is returned for every key, so no key press reaches the base class.
            setResult(status == -2 ? 2 : -5);
            finish();
        }
        return true;
    }

    private void submitPin() {
        // join the entered digits
        StringBuilder stringBuilder = new StringBuilder();
        String[] stringArr = inputPins;

        // The check and removal modes compare this joined text; for example, slots 1, 2, 3, 4 give
        // "1234".
        int stringArrLen = stringArr.length;
        for (int i = 0; i < stringArrLen; ++i) {
            String value = stringArr[i];
            stringBuilder.append(value);
        }

        // entering pin, check savedPin
        if (status == -2) {
            if (savedPin.equals(stringBuilder.toString())) {
                // A correct PIN from caller 100 restarts SplashActivity with CLEAR_TOP and
                // result=1 in its extras; any other caller gets result code 1.
                if (incomingAct == 100) {
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", 1);
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                } else {
                    setResult(1);
                }
                finish();
                return;
            }
            // show error dialog
            showErrorDialog(getString(R.string.dialog_error), getString(R.string.msg_password_not_match));
        } else if (status == -3) {
            // confirming a new pin
            StringBuilder inputInput = new StringBuilder();
            StringBuilder confirmInput = new StringBuilder();

            // compare inputPins with confirmInput contents
            for (int i = 0; i < inputPins.length; i++) {
                inputInput.append(inputPins[i]);
                confirmInput.append(confirmPins[i]);
            }

            // On a mismatch the mode stays -3, and the dialog's button empties confirmPins and the
            // count. The user then re-types only the confirmation, against the same first entry.
            if (inputInput.toString().equals(confirmInput.toString())) {
                // The enableAccountMgr flag decides whether the PIN is kept per user id or in
                // the shared "pwdkey" preferences; the removal branch follows the same rule.
                if (ASUSWebstorage.enableAccountMgr) {
                    ASUSAccountUtility.savaAccountData(this, apiConfig.userid, PwdConst.SETTING_PWD_KEY, inputInput.toString());
                } else {
                    new SharedPreferencesUtility(this, "pwdkey").setStringValue(PwdConst.SETTING_PWD_KEY, inputInput.toString());
                }
                // Result 4 tells the caller a new PIN was saved.
                setResult(4);
                finish();
            } else {
                hintText.setText(R.string.pincode_enter_again);
                showErrorDialog(getString(R.string.dialog_error), getString(R.string.msg_password_not_match));
            }
        } else if (status == -4) {
            // removing pin, compare savedPin with the entered digits
            if (savedPin.equals(stringBuilder.toString())) {
                // Clears the dots before result 5 (PIN removed) is set and the screen closes.
                updateDots(true);
                if (ASUSWebstorage.enableAccountMgr) {
                    ASUSAccountUtility.savaAccountData(this, apiConfig.userid, PwdConst.SETTING_PWD_KEY, null);
                } else {
                    new SharedPreferencesUtility(this, "pwdkey").setStringValue(PwdConst.SETTING_PWD_KEY, null);
                }
                setResult(5);
                finish();
                return;
            }
            // show error
            showErrorDialog(getString(R.string.dialog_error), getString(R.string.msg_password_not_match));
        } else if (status == -1) {
            // Switches to the confirm pass. updateDots(true) zeroes the count and empties
            // confirmPins, so the next four keys fill confirmPins while inputPins keeps the first
            // entry.
            status = -3;
            updateDots(true);
            hintText.setText(R.string.pincode_enter_again);
        }
    }

    private void showErrorDialog(String title, String message) {
        // Only the dialog's button closes it, because setCancelable(false) is applied to the
        // returned dialog. That button resets dots and count, so the next attempt starts at the
        // first slot.
        DialogHelper.showConfirmDialog(this, title, message, this.getString(R.string.Btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                updateDots(true);
            }
        }).setCancelable(false);
    }

    private void initContentView() {
        if (ConfigUtility.useLauncherLogo(this)) {
            ImageView pinImg = findViewById(R.id.pin_code_logo);
            pinImg.setImageResource(R.mipmap.icon_launcher_main);
        }

        // The two PIN arrays and the dot views are all sized 4, the PIN length that updateDots and
        // inputPinCodeAction rely on.
        inputPins = new String[4];
        confirmPins = new String[4];

        pinViews = new ImageView[4];
        pinViews[0] = findViewById(R.id.pin_code_input01);
        pinViews[1] = findViewById(R.id.pin_code_input02);
        pinViews[2] = findViewById(R.id.pin_code_input03);
        pinViews[3] = findViewById(R.id.pin_code_input04);

        hintText = findViewById(R.id.pin_code_input_hint);

        // Without extras, status and incomingAct stay 0, the hint keeps its layout text, and
        // submitPin takes no branch.
        if (getIntent().getExtras() != null ) {
            Bundle bundle = getIntent().getExtras();
            this.incomingAct = bundle.getInt("incoming_act", 0);
            this.status = bundle.getInt("status", 0);

            switch (status) {
                case -4:
                    hintText.setText(R.string.pincode_enter);
                    break;
                case -3:
                    hintText.setText(R.string.pincode_enter_again);
                    break;
                case -2:
                    hintText.setText(R.string.pincode_enter);
                    break;
                case -1:
                    hintText.setText(R.string.pincode_setup);
                    break;
            }
        }
        // Draws all four dots empty, since inputCount is still 0, so no submit happens here.
        updateDots(false);
        // The stored PIN is read through ASUSAccountUtility with the user id, which picks the same
        // store as the save path.
        savedPin = ASUSAccountUtility.getAccountData(this,apiConfig.userid, PwdConst.SETTING_PWD_KEY);
    }

    public void updateDots(boolean resetAll) {
        // With resetAll every dot is drawn empty. Otherwise the first inputCount dots are drawn
        // selected; for example, a count of 2 lights dots 0 and 1.
        for(int i = 0; i < pinViews.length; i++) {
            int resource = R.drawable.button_password_normal;
            if (resetAll) {
                pinViews[i].setImageResource(resource);
                continue;
            }

            if (i < inputCount) {
                resource = R.drawable.button_passord_selected;
                pinViews[i].setImageResource(resource);
            } else {
                pinViews[i].setImageResource(resource);
            }
        }
        // reset the count and the confirm digits
        if (resetAll) {
            inputCount = 0;
            confirmPins = new String[4];
        } else if (inputCount == 4) {
            // submit
            submitPin();
        }
    }

    public void inputPinCodeAction(View v) {
        // Delete steps back one slot and clears it in the array of the current pass. At count 0 it
        // does nothing.
        if (v.getId() == R.id.key_pwd_ref_key_delete) {
            // delete action
            if (inputCount > 0) {
                inputCount--;
                if (status == -3) {
                    confirmPins[inputCount] = null;
                } else {
                    inputPins[inputCount] = null;
                }
            }
        } else {
            // input number
            Button key = (Button) v;
            // Any other view is taken as a digit Button, and its label text is stored as the
            // digit. Presses after the fourth digit are ignored.
            String text = key.getText().toString();

            if (inputCount < 4) {
                if (status == -3) {
                    // assign to confirm pin
                    confirmPins[inputCount] = text;
                } else {
                    // assign to first pin
                    inputPins[inputCount] = text;
                }
                inputCount ++;
            }
        }
        // Redraws after every press. Reaching four digits here makes updateDots call submitPin.
        updateDots(false);
    }

}
