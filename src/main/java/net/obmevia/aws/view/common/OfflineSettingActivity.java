/*
 * Settings screen for offline file types and the cache. Four checkboxes are filled from the shared
 * account setting's filefilter, a comma list of type codes. Click handlers set
 * isOfflineSettingChg, and onDestroy writes the checkbox state back as a new filter only when that
 * flag is set. The screen can also start a cache-clearing task and asks the offline service to
 * queue downloads when a radio choice changes.
 */
package net.obmevia.aws.view.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.io.File;

import net.obmevia.aws.ansytask.CacheClearTask;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;

public class OfflineSettingActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{
    private static final String TAG = "OfflineSettingActivity";
    Context ctx;
    ASUSWebstorage application;
    SharedPreferences mPrefs;
    private Handler handler=new Handler();
    private ProgressDialog mdialog;

    private CheckBox off_doc=null,
            off_audio=null,
            off_pic=null,off_mov=null;

    /**
     * This is set by the click handlers and read only on destroy, so an untouched screen saves
     * nothing.
     */
    private boolean isOfflineSettingChg=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_setting);
        getSupportActionBar().setTitle(R.string.tab_seeting_butt);
        ctx=this;

        off_doc=(CheckBox)findViewById(R.id.off_doc);
        off_audio=(CheckBox)findViewById(R.id.off_audio);
        off_pic=(CheckBox)findViewById(R.id.off_pic);
        off_mov=(CheckBox)findViewById(R.id.off_mov);

        initOfflineSetting();
    }

    private void saveAccSetting() {
        if(isOfflineSettingChg){
            saveOfflineSetting();
        }
    }

    @Override
    protected void onDestroy() {
        // The save runs before super.onDestroy, while the checkboxes can still be read.
        saveAccSetting();
        super.onDestroy();
    }

    public void backFunction(View target){
        finish();
    }

    /**
     * spaceSwitch stays visible when at least one of the two boolean resources is true.
     */
    private void initSpaceSwitch(){
        if(!getResources().getBoolean(Res.bool.mycollectionchecked)&&!getResources().getBoolean(Res.bool.mybackupchecked)){
            findViewById(Res.id.spaceSwitch).setVisibility(View.GONE);
        }else {
            findViewById(Res.id.spaceSwitch).setVisibility(View.VISIBLE);
        }
    }

    private void initOfflineSetting(){
        // With no loaded setting, a fresh one is made for the user of API config "0".
        if(ASUSWebstorage.accSetting==null)
            ASUSWebstorage.accSetting=new AccSetting(ASUSWebstorage.getApiCfg("0").userid);

        // A blank root string is normalized to null with an empty filter, the change is saved at
        // once, and all boxes are unchecked.
        if(ASUSWebstorage.accSetting.offlineRootStr==null||ASUSWebstorage.accSetting.offlineRootStr.trim().length()==0) {

            ASUSWebstorage.accSetting.offlineRootStr = null;
            ASUSWebstorage.accSetting.filefilter="";

            AccSettingHelper.updateOfflineSetting(ctx.getApplicationContext(),ASUSWebstorage.accSetting);

            off_doc.setChecked(false);
            off_audio.setChecked(false);
            off_pic.setChecked(false);
            off_mov.setChecked(false);

        }else{
            String arrs[];
            if (ASUSWebstorage.accSetting.offlineRootStr != null && ASUSWebstorage.accSetting.offlineRootStr.trim().length() > 0) {
                arrs = ASUSWebstorage.accSetting.offlineRootStr.split(",");

                for (int i = 0; i < arrs.length; i++) {

                    try {
                        Long.parseLong(arrs[i]);
                        long recentChangeIdInDb = ASUSWebstorage.offlineObj.recentChangeIdInDb;
                    } catch (Exception e) {
                    }
                }
            }


            // All boxes are cleared first so only the listed codes remain checked. For example,
            // "0,3" checks documents and audio, while unparsable or unknown codes are skipped.
            if (ASUSWebstorage.accSetting.filefilter != null && ASUSWebstorage.accSetting.filefilter.trim().length() > 0) {
                arrs = ASUSWebstorage.accSetting.filefilter.split(",");
                off_doc.setChecked(false);
                off_audio.setChecked(false);
                off_pic.setChecked(false);
                off_mov.setChecked(false);

                for (int i = 0; i < arrs.length; i++) {

                    try {
                        int filetype = Integer.parseInt(arrs[i]);
                        // 0: document, 1: photo, 2: video, 3: music
                        switch (filetype) {
                            case 0:
                                off_doc.setChecked(true);
                                break;
                            case 1:
                                off_pic.setChecked(true);
                                break;
                            case 2:
                                off_mov.setChecked(true);
                                break;
                            case 3:
                                off_audio.setChecked(true);
                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    public void offlineSetting(View v){
        isOfflineSettingChg=true;
        // The null root is saved with the next save. On the next load, the blank-root branch then
        // resets the filter to empty.
        ASUSWebstorage.accSetting.offlineRootStr=null;
    }

    public void offlineFileTypeSetting(View v){
        isOfflineSettingChg=true;
    }

    /**
     * Codes are appended in a fixed order whatever the click order. With pictures and audio
     * checked, the result is "1,3"; with nothing checked it is null rather than an empty string.
     */
    private String getFileFilterSettingStr(){
        StringBuilder rtn=null;

        if (off_doc.isChecked()) {
            if (rtn == null) {
                rtn = new StringBuilder();
                rtn.append("0");
            } else {
                rtn.append(",0");
            }
        }

        if (off_pic.isChecked()) {
            if (rtn == null) {
                rtn = new StringBuilder();
                rtn.append("1");
            } else {
                rtn.append(",1");
            }
        }

        if (off_mov.isChecked()) {
            if (rtn == null) {
                rtn = new StringBuilder();
                rtn.append("2");
            } else {
                rtn.append(",2");
            }
        }

        if (off_audio.isChecked()) {
            if (rtn == null) {
                rtn = new StringBuilder();
                rtn.append("3");
            } else {
                rtn.append(",3");
            }
        }
        return rtn!=null?rtn.toString():null;
    }

    public void saveOfflineSetting(){
        // When no setting has been loaded, nothing is saved.
        if(ASUSWebstorage.accSetting!=null){
            ASUSWebstorage.accSetting.filefilter=getFileFilterSettingStr();
            AccSettingHelper.saveSetting(ctx.getApplicationContext(),ASUSWebstorage.accSetting);
        }
    }

    public void clearCacheFunction(View target) {
        String cacheRootPath=ExternalStorageHandler.getOpenCacheRoot();
        File cacheRoot = new File(cacheRootPath);
        // The task starts only when the cache root exists. It gets the cacheUsed view so it can
        // update the shown usage.
        if (cacheRoot.exists()) {
            TextView cacheUseTv=(TextView)findViewById(Res.id.cacheUsed);
            new CacheClearTask(ctx,cacheUseTv).execute(null, (Void[])null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through backFunction and returns false, so the key does not reach the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any radio change, whatever checkedId is, asks the remote offline service to add a
        // download task. A RemoteException is printed and otherwise ignored.
        if(ASUSWebstorage.offlineInterface!=null) {
            try {
                ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
