/*
 * Runs the search screen: it builds a query string from the search text, the file-type checkboxes
 * and the search-mode radio group, then runs an async task that validates the login configuration
 * and, if online and valid, opens ResultActivity with that query. The same screen hosts shortcut
 * buttons, each starting a navigation task or activity. `ctx` and `apicfg` are set in onCreate and
 * read later by the click handlers and the search task, so those handlers depend on onCreate
 * having run. Button visibility comes from the API config in onCreate and from local settings on
 * every onResume.
 */
package net.obmevia.aws.view.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMyBackupTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

/**
 * Registered as the editor listener of the search field, so the keyboard action can start a
 * search.
 */
public class SearchActivity extends Activity implements TextView.OnEditorActionListener{
    private static final String TAG="SearchActivity";
    private Context ctx;
    /**
     * Configuration stored under key "0", loaded once in onCreate and handed to each searchTask.
     */
    private ApiConfig apicfg = null;
    private CheckBox cb_pic, cb_doc, cb_mus, cb_mov;
    private TextView tv;
    private RadioGroup rg;
    private View advanceSearchContentView;
    /**
     * Advanced-search popup, built once in onCreate and shown by advanceSwitch.
     */
    private PopupWindow advanceSearchWindow;

    SharedPreferences mPrefs;

    @Override
    protected void onPause() {
        super.onPause();
        if (ASUSWebstorage.DEBUG) Log.d("SearchActivity","onPause: Cloud Info Saved to AWSPrefs");
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(Res.layout.search);
        // An enableCreatePublicShare value of 0 hides the all-shares button; the null check covers
        // a layout without that view.
        apicfg = ASUSWebstorage.getApiCfg("0");
        if(apicfg.enableCreatePublicShare == 0){
            if(findViewById(Res.id.allSharesBt)!=null)
                findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
        }
        // Kept so the click handlers and tasks have a Context after onCreate.
        ctx = this;

        cb_doc = (CheckBox) findViewById(Res.id.cb_doc);
        cb_mov = (CheckBox) findViewById(Res.id.cb_mov);
        cb_mus = (CheckBox) findViewById(Res.id.cb_mus);
        cb_pic = (CheckBox) findViewById(Res.id.cb_pic);
        tv = (TextView) findViewById(Res.id.search_edit);
        rg = (RadioGroup) findViewById(Res.id.stp);

        tv.setOnEditorActionListener(this);

        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        advanceSearchContentView = mLayoutInflater.inflate(Res.layout.advance_search, null);
        // The PopupWindow width of 240 is in pixels; its height follows the inflated content.
        advanceSearchWindow = new PopupWindow(advanceSearchContentView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
        advanceSearchWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // A transparent background drawable is set together with setOutsideTouchable so that
        // touches outside the popup dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        advanceSearchWindow.setBackgroundDrawable(dw);
        advanceSearchWindow.setOutsideTouchable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is recomputed on every resume, so changed local settings take effect when the
        // user returns to this screen.
        switchSpaceDisplay();
    }

    /**
     * The query string is read from the widgets here, on the UI thread, before the task starts; it
     * is also called from onEditorAction.
     */
    public void dosearchFunction(View v) {
        new searchTask(ctx,this.apicfg,getSearchString()).execute(null, (Void[]) null);
    }

    /**
     * A long press on Back returns false without reaching super, so it is left unhandled.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyLongPress(keyCode, event);
        }
    }



    /**
     * Only IME_ACTION_GO starts a search, but true is returned for every action, so all editor
     * actions are consumed.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                dosearchFunction(v);
            default:
                break;
        }
        return true;
    }

    public void backFunction(View v){
        finish();
    }

    /**
     * Shows the advanced-search popup anchored below the tapped view.
     */
    public void advanceSwitch(View v) {
        advanceSearchWindow.showAsDropDown(v);
    }

    /**
     * Packs the chosen types, the trimmed text and the mode into a Search entity; its toString
     * defines the final query format. If neither mode button is checked, srhopt is left unset.
     */
    private String getSearchString() {
        Search search = new Search();
        search.setChoice(getCheckedResult());
        search.setChoice(getCheckedResult());
        search.setName(tv.getText().toString().trim());
        search.setMark(null);
        // stp_sqs maps to search option "0" and stp_fts maps to "1".
        if (rg.getCheckedRadioButtonId() == Res.id.stp_sqs) {
            search.setSrhopt("0");
        }
        if (rg.getCheckedRadioButtonId() == Res.id.stp_fts) {
            search.setSrhopt("1");
        }
        return search.toString();
    }

    /**
     * Builds a comma-separated list of type codes in a fixed order: picture 1, document 0, music
     * 3, movie 2. For example, picture and music checked give "1,3,", then "1,3" after trimming.
     * Nothing checked gives "".
     */
    private String getCheckedResult() {
        StringBuilder sb = new StringBuilder();
        if (cb_pic.isChecked()) {
            sb.append("1").append(",");
        }
        if (cb_doc.isChecked()) {
            sb.append("0").append(",");
        }
        if (cb_mus.isChecked()) {
            sb.append("3").append(",");
        }
        if (cb_mov.isChecked()) {
            sb.append("2").append(",");
        }
        // Removes the trailing comma; the length check keeps an empty builder from failing.
        if (sb.length()>0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private void switchSpaceDisplay(){
        // This local rg shadows the field; the radio group is hidden when the show_advance_search
        // resource is false.
        if(!getResources().getBoolean(Res.bool.show_advance_search)){
            RadioGroup rg = (RadioGroup)findViewById(Res.id.stp);
            rg.setVisibility(View.GONE);
        }
        // Without local settings, the backup and collection buttons keep their layout defaults.
        if(ASUSWebstorage.getLocalSetting() != null) {
            Button mBackupBt = (Button) findViewById(Res.id.mBackupBt);
            Button mCollectionBt = (Button) findViewById(Res.id.mCollectionBt);
            if (mBackupBt != null) {
                // Backup is hidden when showmybackup is 0 or the device is a home box.
                if (ASUSWebstorage.getLocalSetting().showmybackup == 0 || Res.isHomeBox(ASUSWebstorage.applicationContext))
                    mBackupBt.setVisibility(View.GONE);
                else
                    mBackupBt.setVisibility(View.VISIBLE);
            }
            if (mCollectionBt != null) {
                // On a home box, the collection button gets the my-folder label and is always
                // shown, whatever showmycollection says.
                if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mCollectionBt.setText(getString(Res.string.navigate_root_homecloud_myfolder));
                    mCollectionBt.setVisibility(View.VISIBLE);
                } else if (ASUSWebstorage.getLocalSetting().showmycollection == 0)
                    mCollectionBt.setVisibility(View.GONE);
                else
                    mCollectionBt.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Each shortcut handler fetches config "0" afresh instead of reusing the field.
     */
    public void mSyncBtFunction(View v){
        new GoMySyncTask(ctx,ASUSWebstorage.getApiCfg("0"),true,true).execute(null, (Void[]) null);
    }

    public void mBackupBtFunction(View v){
        new GoMyBackupTask(ctx,ASUSWebstorage.getApiCfg("0"),true,true).execute(null, (Void[]) null);
    }

    public void recentChangedBtFunction(View v){
        new GoRecentChangesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
    }

    public void recentUploadBtFunction(View v){
        new GoRecentUploadFilesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
    }

    public void shareCollaborationBtFunction(View v){
        startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }

    public void allSharesBtFunction(View v){
        new GoAllSharesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
    }

    public void saveSearchBtFunction(View v){
        new GoSavedSearchTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
    }


    /**
     * Validates the login, checks connectivity and either opens ResultActivity or shows a dialog
     * that matches the error. It runs on the AsyncTask thread split: dialogs and navigation happen
     * on the UI thread.
     */
    public class searchTask extends AWSBaseBaseAsynTask {
        Context ctx;
        ProgressDialog _mdialog;
        /**
         * Self-reference so the progress dialog's cancel listener can cancel this task.
         */
        AsyncTask task = this;
        ApiConfig apicfg;
        /**
         * errMsg stays null until validateApicfg sets it to "" on OK or to one of three error
         * codes.
         */
        String searchStr,errMsg;
        Intent intent;

        public searchTask(Context ctx, ApiConfig apicfg, String searchStr){
            this.ctx = ctx;
            this.apicfg = apicfg;
            this.searchStr = searchStr;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Value 0 asks onProgressUpdate to show the progress dialog on the UI thread.
            publishProgress(0); //Start ProgressDialog
            validateApicfg(this.ctx,this.apicfg,0);
            // The connectivity check is made after validation but decides first, so being offline
            // gives -1 whatever the validation result.
            if(!ASUSWebstorage.haveInternet()){
                return -1; //no internet
            }else if(errMsg != null && errMsg.length() > 0){
                return 0; //validation failed
            }else{
                // The Intent is prepared in the background and started in onPostExecute; "saved"
                // is "0" for a search that was not saved.
                intent = new Intent();
                intent.setClass(SearchActivity.this, ResultActivity.class);
                intent.putExtra("skey", searchStr);
                intent.putExtra("saved","0");
                return 1;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (_mdialog!=null && _mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception e) {

                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Shows an indeterminate, cancelable dialog; cancelling it calls cancel(true) on this
            // task. Any other value dismisses the dialog.
            if(values[0]==0){ //Start, show ProgressDialg
                try{
                    _mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name),ctx.getString(Res.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener(){
                        public void onCancel(DialogInterface dialog) {
                            if (task != null)
                                task.cancel(true);
                        }
                    });
                }catch (Exception e) {
                }
            }else{ //Finish, close ProgressDialog
                if(_mdialog != null){
                    try {
                        _mdialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // -1 means offline, 1 means success, and 0 means errMsg holds one of the three codes
            // set by validateApicfg.
            if(result==-1){  // No internet connection
                new AlertDialog.Builder(ctx).setMessage(Res.string.dialog_na_server).
                        setPositiveButton(Res.string.app_continue,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                } ).show();
            }else if(result==1){
                startActivity(intent);
            }else{
                if(errMsg.equals("err.login.freeze")){
                    new AlertDialog.Builder(ctx).setTitle(Res.string.dialog_warning).setMessage(Res.string.dialog_acc_freeze)
                            .setPositiveButton(Res.string.app_continue,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A frozen account is logged out and sent back to
                                            // login once the user confirms.
                                            ASUSWebstorage.logoutAndThenLogin(ctx);
                                        }
                                    } ).show();
                }else if(errMsg.equals("err.login.fail")){
                    new AlertDialog.Builder(ctx).setMessage(Res.string.dialog_login_fail_authen).setPositiveButton(Res.string.app_continue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After a failed login, the user goes to the external login
                                    // activity when that service exists, and otherwise to the
                                    // app's own login.
                                    if (ASUSWebstorage.isAsusServiceExist(ctx)) {
                                        Intent it = new Intent(ctx, ASUSExtLoginActivity.class);
                                        ctx.startActivity(it);
                                    } else {
                                        ASUSWebstorage.goLogin(ctx);
                                    }
                                }
                            }).show();
                }else if(errMsg.equals("err.connect")){
                    new AlertDialog.Builder(ctx).setMessage(Res.string.dialog_na_server).setPositiveButton(Res.string.app_continue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
            // Value 100 selects the dismiss branch of onProgressUpdate, so the dialog is closed
            // after whichever outcome was shown.
            publishProgress(100); //Finish, close ProgressDialog
        }

        /**
         * Maps the validation status to errMsg. Err is retried at once by recursion with no delay,
         * up to three attempts. Trace: 0 becomes 1, then retry; 1 becomes 2, then retry; 2 becomes
         * 3, which sets "err.connect".
         */
        public void validateApicfg(Context ctx, ApiConfig apicfg,int rtyCnt){
            LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
            if(aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE){
                if(aaastat == LoginHandler.AAAStatus.FREEZE){
                    errMsg = "err.login.freeze";
                }else{
                    errMsg = "";
                }
                // After OK or FREEZE the config is reloaded from ASUSWebstorage, since validation
                // may have refreshed the stored copy.
                this.apicfg = ASUSWebstorage.getApiCfg("0");
            }else if(aaastat == LoginHandler.AAAStatus.NG){
                errMsg = "err.login.fail";
            }else if(aaastat == LoginHandler.AAAStatus.Err){
                rtyCnt++;
                if(rtyCnt >= 3){
                    errMsg = "err.connect";
                }else{
                    // The retry passes the original apicfg argument, not this.apicfg.
                    validateApicfg(ctx,apicfg,rtyCnt);
                }
            }
        }
    }
}
