/*
 * Lets the user type text, writes it to a timestamped file when external storage is mounted, and
 * hands the path back with RESULT_OK. onCreate checks the login config. saveFunction names the
 * file and calls createNote, then sets the result and finishes on success. When the storage check
 * or the write fails, a non-cancellable dialog closes the screen without a result.
 * onConfigurationChanged carries the typed text across a layout rebuild, and switchSpaceDisplay
 * shows or hides navigation buttons from the local settings.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMarkedTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.GoShareCollectionTask;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

/**
 * Screen for typing a plain-text note. The note is saved as a UTF-8 .txt file in the open cache
 * root, and its path is returned to the caller through the extra "output".
 */
public class NoteActivity  extends Activity{
	private static final String TAG = "UploadNoteActivity";
	/**
	 * Static, so it refers to the most recently created NoteActivity. The dialog buttons finish
	 * whichever activity it holds.
	 */
	static Context ctx = null;
	private ApiConfig apicfg = null;
	/**
	 * Read once when the instance is constructed, so a later change of the cache root does not
	 * affect this screen.
	 */
	private String NOTE_ROOT = ExternalStorageHandler.getOpenCacheRoot();
	/**
	 * Holds the note text while onConfigurationChanged replaces the EditText.
	 */
	private String s ="";
	/**
	 * Names have one-second resolution. Two saves within the same second get the same name, and
	 * the later write replaces the earlier file's contents.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private int isGroupware=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout.upload_note);
		ctx = this;
		apicfg = ASUSWebstorage.getApiCfg("0");
        // A missing config, a blank user id or an absent token opens the splash screen. onCreate
        // still continues and binds the edit field.
        if(apicfg ==null || apicfg.userid ==null || apicfg.userid.trim().length()==0 || apicfg.getToken() == null){
            ASUSWebstorage.goSplash(ctx);
        }
        if(apicfg ==null || apicfg.userid ==null || apicfg.userid.trim().length()==0 || apicfg.getToken() == null){
            ASUSWebstorage.goSplash(ctx);
        }
		mynote = (EditText)findViewById(Res.id.upload_note);
	}
	private EditText mynote = null;
	@Override
	protected void onResume() {
		super.onResume();
		isGroupware = this.getIntent().getIntExtra("isGroupWare", 0);
		switchSpaceDisplay();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The text is copied before setContentView discards the old EditText. The keyboard is
		// hidden using the old view's window token.
		s = mynote.getText().toString();
		mynote.setSelected(false);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mynote.getWindowToken(), 0);
		// For any other orientation value, the current layout and its text are left in place.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || 
		    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(Res.layout.upload_note);
			mynote = (EditText)findViewById(Res.id.upload_note);
			mynote.setText(s);
		}
		switchSpaceDisplay();
	}
	public void saveFunction(View v){
		ASUSWebstorage.nowActName = null;
		// Storage must be mounted. Otherwise the SD-card error dialog finishes the screen without
		// a result.
		if(isSDCardReady()){
			String fpath = NOTE_ROOT; 
	        File cr = new File(fpath);
	        cr.mkdirs();
	        Date mDate = new Date(System.currentTimeMillis());
	        String fn = dateFormat.format(mDate) + ".txt";
	        // This local s shadows the field used by onConfigurationChanged, so saving does not
	        // change the text kept for a rotation.
	        String s = mynote.getText().toString();
	        if(this.createNote(this,fpath + "/" + fn, s)){
	        	final File noteFile = new File(fpath  + "/" + fn);
	        	Bundle bundle = new Bundle();
        		bundle.putString("output", noteFile.getAbsolutePath());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                Activity activity = (Activity)ctx;
	        	activity.finish();
	        }else{
	        	// The dialog cannot be cancelled, so OK is the only way out. It finishes without
	        	// setting a result.
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setMessage(Res.string.alert_save_note_err)
	        		   .setCancelable(false)
	        		   .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	    Activity activity = (Activity)ctx;
			                activity.finish();
		           }
	        		   });
	        	AlertDialog alert = builder.create();
	        	alert.show();
	        }
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(Res.string.dialog_sdcard_error)
        		   .setCancelable(false)
        		   .setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   Activity activity = (Activity)ctx;
		               activity.finish();
	           }
        		   });
        	AlertDialog alert = builder.create();
        	alert.show();
		}
	}

	/**
	 * MEDIA_MOUNTED means mounted for reading and writing. A read-only mount
	 * (MEDIA_MOUNTED_READ_ONLY) fails this test.
	 */
	private boolean isSDCardReady(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
	private boolean createNote(Context cnt,String fpath,String note){
        boolean rtn = false;
        // Returns true only when both write and close finish without an exception. "UTF8" is
        // Java's alias for UTF-8. Exceptions are logged only when ASUSWebstorage.DEBUG is set.
        try {
            Writer output = new BufferedWriter(new OutputStreamWriter(
                           new FileOutputStream(fpath), "UTF8"));
            output.write(note);
            output.close();
            rtn = true;
        }catch (UnsupportedEncodingException ue){
        	if(ASUSWebstorage.DEBUG){
        		Log.d(TAG,ue.getMessage());
        	}
        }catch (FileNotFoundException fe){
        	if(ASUSWebstorage.DEBUG){
        		Log.d(TAG,fe.getMessage());
        	}
        }catch (IOException e){
        	if(ASUSWebstorage.DEBUG){
        		Log.d(TAG,e.getMessage());
        	}
        }
        if(ASUSWebstorage.DEBUG){
        	Log.d(TAG,"Your file has been written:" + fpath);
        }
        return rtn;
	}
	
    public void cancelFunction(View v){
		ASUSWebstorage.nowActName = null;
		this.finish();
	}
    
    private void switchSpaceDisplay(){
		// With no local setting available, nothing changes and both buttons stay as the layout
		// defines them.
		if(ASUSWebstorage.getLocalSetting() != null){
			Button mBackupBt = (Button)findViewById(Res.id.mBackupBt);
			Button mCollectionBt = (Button)findViewById(Res.id.mCollectionBt);

			if(mBackupBt != null){
				// The backup button appears only when showmybackup is non-zero and Res.isHomeBox
				// is false. The null checks skip a button that the current layout does not
				// contain.
				if(ASUSWebstorage.getLocalSetting().showmybackup != 0 && !Res.isHomeBox(ASUSWebstorage.applicationContext)){
					mBackupBt.setVisibility(View.VISIBLE);
				}else{
					mBackupBt.setVisibility(View.GONE);
				}
			}
			
			if (mCollectionBt != null){
				// When Res.isHomeBox is true, the collection button is relabelled and always
				// shown, whatever showmycollection says.
				if(Res.isHomeBox(ASUSWebstorage.applicationContext)){
					mCollectionBt.setText(getString(Res.string.navigate_root_homecloud_myfolder));
					mCollectionBt.setVisibility(View.VISIBLE);
				}else if (ASUSWebstorage.getLocalSetting().showmycollection == 0){
					mCollectionBt.setVisibility(View.GONE);
				}else{
					mCollectionBt.setVisibility(View.VISIBLE);
				}
			}
		}
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back clears nowActName and then falls through to the default key handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		ASUSWebstorage.nowActName = null;
    	}
		return super.onKeyDown(keyCode, event);
	}

	public void mSyncBtFunction(View v) {
		// Each navigation handler starts its task with the config stored under key "0" and passes
		// true as the third argument.
		GoMySyncTask task = new GoMySyncTask(ctx, ASUSWebstorage.getApiCfg("0"), true,true);
		task.execute(null,(Void[])null);
	}

	public void mBackupBtFunction(View v) {
		GoMyBackupTask task = new GoMyBackupTask(ctx, ASUSWebstorage.getApiCfg("0"), true,true);
		task.execute(null,(Void[])null);
	}

	public void mCollectionBtFunction(View v) {
		GoMyCollectionTask task = new GoMyCollectionTask(ctx,ASUSWebstorage.getApiCfg("0"), true,true);
		task.execute(null,(Void[])null);
	}

	public void tagBtFunction(View v) {
		GoMarkedTask task = new GoMarkedTask(ctx,ASUSWebstorage.getApiCfg("0"), true,true);
		task.execute(null,(Void[])null);
	}

	public void recentChangedBtFunction(View v) {
		GoRecentChangesTask task = new GoRecentChangesTask(ctx,ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null,(Void[])null);
	}

	public void recentUploadBtFunction(View v) {
		GoRecentUploadFilesTask task = new GoRecentUploadFilesTask(ctx,ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null,(Void[])null);
	}
	
	public void shareCollaborationBtFunction(View v) {
		Intent mIntent = new Intent().setClass(ctx, CollaborationBrowseActivity.class);
		startActivity(mIntent);
	}

	public void allSharesBtFunction(View v) {
		GoAllSharesTask task = new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null,(Void[])null);
	}
	
	public void saveSearchBtFunction(View v) {
		GoSavedSearchTask task = new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true);
		task.execute(null,(Void[])null);
	}
	
	public void shareCollectionBtFunction(View v) {
		// The cached local setting is refreshed before the share-collection task starts.
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
		GoShareCollectionTask task = new GoShareCollectionTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true);
		task.execute(null,(Void[])null);
	}
}
