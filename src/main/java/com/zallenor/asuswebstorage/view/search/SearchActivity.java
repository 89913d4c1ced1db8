/*
 * Runs a search screen: a text field, file-type checkboxes and a search-type radio group are
 * packed into a Search key, and a searchTask checks the login in the background and then either
 * opens ResultActivity with that key or shows a dialog for the error. onCreate looks up the
 * widgets and builds the advanced-search popup, and onResume sets which shortcut buttons are shown
 * from configuration and local settings. Each remaining button starts its own async task or
 * activity with a freshly fetched API config.
 */
package com.zallenor.asuswebstorage.view.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;

public class SearchActivity extends Activity implements TextView.OnEditorActionListener {
    private static final String TAG = "SearchActivity";
    private Context ctx;
    private CheckBox cb_pic, cb_doc, cb_mus, cb_mov;
    private TextView tv;
    private View advanceSearchContentView;
    private PopupWindow advanceSearchWindow;
    private RadioGroup rg;

    /**
     * Loaded once in onCreate and read by searchTask.validateApicfg; the shortcut buttons ignore
     * it and fetch their own config per click.
     */
    private ApiConfig apicfg = null;

    /**
     * Sets status to -1 when offline, 0 on a login error and 1 on success, and onPostExecute picks
     * a dialog or the result screen from it.
     */
    public class searchTask extends BaseAsyncTask {
        String searchStr;
        Intent intent;

        public searchTask(Context ctx, ApiConfig apiConfig, String skey) {
            this.context = ctx;
            this.apiConfig = apiConfig;
            this.usedDialog = false;
            this.searchStr = skey;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Validation runs before the internet check, and its errorMessage is consulted only
            // when the device is online.
            this.validateApicfg(0);

            if (!ASUSWebstorage.haveInternet()) {
                status = -1;
            } else {
                // Success leaves errorMessage as the empty string, which this test treats like no
                // error.
                if (errorMessage != null && errorMessage.length() > 0) {
                    status = 0;
                } else {
                    // The intent is only built here; it is started on the UI thread in
                    // onPostExecute.
                    this.intent = new Intent(SearchActivity.this,
                            ResultActivity.class);
                    intent.putExtra("skey", searchStr);
                    intent.putExtra("saved", "0");
                    status = 1;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (status == -1) {
                AlertDialogComponent.showMessage(context, null,
                        context.getString(R.string.dialog_na_server),
                        context.getString(R.string.app_continue), null);
            } else if (status == 1) {
                SearchActivity.this.startActivity(intent);
            } else {
                // These are the three codes validateApicfg can set; any other non-empty message
                // shows no dialog.
                if (errorMessage.equals("err.login.freeze")) {
                    AlertDialogComponent.showMessage(context,
                            context.getString(R.string.dialog_warning),
                            context.getString(R.string.dialog_acc_freeze),
                            context.getString(R.string.app_continue),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // For a frozen account, pressing continue logs out and then
                                    // restarts the login flow.
                                    ASUSWebstorage.logoutAndThenLogin(context);
                                }

                            }

                    );
                } else if (errorMessage.equals("err.login.fail")) {

                    AlertDialogComponent.showMessage(context,
                            null,
                            context.getString(R.string.dialog_login_fail_authen),
                            context.getString(R.string.app_continue),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // A failed login goes to ASUSExtLoginActivity when
                                    // isAsusServiceExist is true, and to the app's login page
                                    // otherwise.
                                    if (ASUSWebstorage
                                            .isAsusServiceExist(context)) {
                                        Intent intent = new Intent(context,
                                                ASUSExtLoginActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        GoPageUtil.goLoginPage(context);
                                    }
                                }

                            }

                    );

                } else if (errorMessage.equals("err.connect")) {
                    AlertDialogComponent.showMessage(context,
                            context.getString(R.string.dialog_warning),
                            context.getString(R.string.dialog_na_server),
                            context.getString(R.string.app_continue), null);
                }
            }
        }

        // Retries on connection errors, giving up after three attempts
        public void validateApicfg(int retryTimes) {
            // Validates the activity's apicfg field, not the task's apiConfig; the task's copy is
            // replaced only on OK or FREEZE.
            LoginHandler.AAAStatus loginStatus = LoginHandler
                    .validateApiCfg(apicfg);
            int retry = retryTimes + 1;
            if (loginStatus == LoginHandler.AAAStatus.OK
                    || loginStatus == LoginHandler.AAAStatus.FREEZE) {

                if (loginStatus == LoginHandler.AAAStatus.FREEZE) {
                    errorMessage = "err.login.freeze";
                } else {
                    errorMessage = "";
                }

                apiConfig = ASUSWebstorage.getApiCfg("0");
            } else if (loginStatus == LoginHandler.AAAStatus.NG) {
                errorMessage = "err.login.fail";
            } else if (loginStatus == LoginHandler.AAAStatus.Err) {
                // Trace: the call with 0 gives retry 1 and recurses with 1, which recurses with 2,
                // and that call gives retry 3 and sets err.connect. A status matching no branch
                // leaves errorMessage as it was.
                if (retry >= 3) {
                    errorMessage = "err.connect";
                } else {
                    this.validateApicfg(retry);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ASUSWebstorage.DEBUG)
            Log.d(TAG, "onPause: Cloud Info Saved to AWSPrefs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        apicfg = ASUSWebstorage.getApiCfg("0");

        // Hides the all-shares button when public shares are off; the null check covers layouts
        // that lack the button.
        if (apicfg.enableCreatePublicShare == 0
                && findViewById(R.id.allSharesBt) != null) {
            findViewById(R.id.allSharesBt).setVisibility(View.GONE);
        }
        ctx = this;

        cb_doc = (CheckBox) SearchActivity.this.findViewById(R.id.cb_doc);
        cb_mov = (CheckBox) SearchActivity.this.findViewById(R.id.cb_mov);
        cb_mus = (CheckBox) SearchActivity.this.findViewById(R.id.cb_mus);
        cb_pic = (CheckBox) SearchActivity.this.findViewById(R.id.cb_pic);
        tv = (TextView) SearchActivity.this.findViewById(R.id.search_edit);
        rg = (RadioGroup) SearchActivity.this.findViewById(R.id.stp);

        tv.setOnEditorActionListener(this);

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        advanceSearchContentView = mLayoutInflater.inflate(
                R.layout.dialog_advance_search, null);

        // The popup is 240 pixels wide and only as tall as its content.
        advanceSearchWindow = new PopupWindow(advanceSearchContentView, 240,
                WindowManager.LayoutParams.WRAP_CONTENT);

        advanceSearchWindow.setAnimationStyle(android.R.style.Animation_Toast);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        // With a transparent background the popup draws no frame of its own, and outside touches
        // are allowed.
        advanceSearchWindow.setBackgroundDrawable(dw);
        advanceSearchWindow.setOutsideTouchable(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Button visibility is worked out again on every resume, so setting changes show when the
        // user comes back.
        switchSpaceDisplay();
    }

    public void dosearchFunction(View v) {
        // The key is built from the widget state at the moment of the call, and the task receives
        // apicfg as loaded in onCreate.
        new searchTask(ctx, apicfg, getSearchString())
                .execute(null, (Void[]) null);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Returns false for a long press on back, so that key counts as not handled; every other
        // key goes to the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return false;
        default:
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO action starts a search, yet true is returned for every action id, so the
        // editor never handles any of them itself.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            dosearchFunction(v);
        }
        return true;
    }

    // 回上一頁
    public void backFunction(View v) {
        SearchActivity.this.finish();
    }

    public void advanceSwitch(View v) {
        advanceSearchWindow.showAsDropDown(v);
    }

    /**
     * Trace: with pictures checked, name " cat " and full-text selected, the Search gets choice
     * "1", name "cat", a null mark and srhopt "1". If neither radio button is checked, srhopt is
     * never set.
     */
    private String getSearchString() {
        Search searchObj = new Search();
        searchObj.setChoice(getCheckedResult());
        searchObj.setChoice(getCheckedResult());
        searchObj.setName(tv.getText().toString().trim());
        searchObj.setMark(null);
        // The radio group is read even when switchSpaceDisplay has hidden it.
        if (rg.getCheckedRadioButtonId() == R.id.stp_sqs) {
            searchObj.setSrhopt("0");
        }
        if (rg.getCheckedRadioButtonId() == R.id.stp_fts) {
            searchObj.setSrhopt("1");
        }
        return searchObj.toString();
    }

    /**
     * The order is fixed as pictures, documents, music, movies, whatever order the boxes were
     * ticked. Example: pictures and music checked give "1,3," and then "1,3".
     */
    private String getCheckedResult() {
        StringBuilder sb = new StringBuilder();
        if (cb_pic.isChecked()) {
            sb.append("1");
            sb.append(",");
        }
        if (cb_doc.isChecked()) {
            sb.append("0");
            sb.append(",");
        }
        if (cb_mus.isChecked()) {
            sb.append("3");
            sb.append(",");
        }
        if (cb_mov.isChecked()) {
            sb.append("2");
            sb.append(",");
        }
        // The guard stops deleteCharAt(-1) from throwing when nothing is checked; the result is
        // then "".
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void switchSpaceDisplay() {
        if (!getResources().getBoolean(R.bool.show_advance_search)) {
            RadioGroup stp = (RadioGroup) findViewById(R.id.stp);
            stp.setVisibility(View.GONE);
        }

        // Without local settings, the backup and collection buttons keep the visibility set in the
        // layout.
        if (ASUSWebstorage.getLocalSetting() == null) {
            return;
        }

        Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
        Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);

        if (mBackupBt != null) {
            // The backup button is hidden when showmybackup is 0 or when Res.isHomeBox returns
            // true.
            if (ASUSWebstorage.getLocalSetting().showmybackup == 0
                    || Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                mBackupBt.setVisibility(View.GONE);
            } else {
                mBackupBt.setVisibility(View.VISIBLE);
            }
        }

        if (mCollectionBt != null) {
            if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
                mCollectionBt.setVisibility(View.GONE);
            } else {
                mCollectionBt.setVisibility(View.VISIBLE);
            }
        }
    }

    public void mSyncBtFunction(View v) {
        // Each shortcut button passes a freshly fetched config, not the apicfg field, to its own
        // task.
        new GoMySyncTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true)
                .execute(null, (Void[]) null);
    }

    public void mBackupBtFunction(View v) {
        new GoMyBackupTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true)
                .execute(null, (Void[]) null);
    }

    public void recentChangedBtFunction(View v) {
        new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
                .execute(null, (Void[]) null);
    }

    public void recentUploadBtFunction(View v) {
        new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
                .execute(null, (Void[]) null);
    }

    public void shareCollaborationBtFunction(View v) {
        // The collaboration button opens its activity directly, with no task and no login check.
        startActivity(new Intent()
                .setClass(ctx, CollaborationBrowseActivity.class));
    }

    public void allSharesBtFunction(View v) {
        new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
                .execute(null, (Void[]) null);
    }

    public void saveSearchBtFunction(View v) {
        new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true)
                .execute(null, (Void[]) null);
    }
}
