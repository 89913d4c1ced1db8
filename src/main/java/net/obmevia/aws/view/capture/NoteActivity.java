/*
 * Lets the user type a note and saves it as a UTF-8 .txt file under the open-cache root, named by
 * the current time. On success it returns the file's absolute path as the "fileuri" result extra
 * with RESULT_OK and finishes. If the write fails or external storage is not mounted, it shows a
 * dialog whose OK button finishes the activity. Its button handlers start tasks that open cloud
 * spaces, and switchSpaceDisplay shows or hides the backup and collection buttons according to the
 * local settings.
 */
package net.obmevia.aws.view.capture;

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
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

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

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMarkedTask;
import net.obmevia.aws.ansytask.GoMyBackupTask;
import net.obmevia.aws.ansytask.GoMyCollectionTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.GoShareCollectionTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class NoteActivity extends Activity {
	private static final String TAG = "UploadNoteActivity";
	
	/**
	 * Set in onCreate; the dialog listeners and task handlers use it to reach this activity.
	 */
	static Context ctx=null;
	private ApiConfig apicfg;
	
	private EditText mynote;
	
	/**
	 * Evaluated once, when the activity instance is constructed.
	 */
	private String NOTE_ROOT = ExternalStorageHandler.getOpenCacheRoot();
	private String s="";
	/**
	 * The pattern runs from year down to seconds, so two saves within the same second produce the
	 * same name, and the second write truncates the first file.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private int isGroupware = 0;
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.upload_note);
		ctx = this;
		
		apicfg = ASUSWebstorage.getApiCfg("0");
		// A missing config, a blank user id or a null token sends the user to the splash screen;
		// the method still carries on and binds the note field.
		if( apicfg == null ||apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.getToken()==null ){
			ASUSWebstorage.goSplash(ctx);
		}
		
		if( apicfg == null ||apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.getToken()==null )
			ASUSWebstorage.goSplash(ctx);
		mynote = (EditText)findViewById(R.id.upload_note);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Read again on every resume from the "isGroupWare" extra, with 0 as the default.
	    isGroupware = getIntent().getIntExtra("isGroupWare", 0);
	    switchSpaceDisplay();
	}
	  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		
		// get textinput value
		s = mynote.getText().toString();
		
		mynote.setSelected(false);
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the old field's window token, before that view is
		// discarded.
		imm.hideSoftInputFromWindow(mynote.getWindowToken(), 0);
		
	    //Check device orientation and act accordingly
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        //act on change in orientation
			setContentView(R.layout.upload_note);
			mynote = (EditText)findViewById(R.id.upload_note);
			mynote.setText(s);
	    }
	    // A newly inflated layout starts with the XML default visibility, so the button rules have
	    // to be applied again.
	    switchSpaceDisplay();
	}
	
	public void saveFunction(View view)
	{
		ASUSWebstorage.nowActName = null;
		//check SDcard status
		if(isSDCardReady()){
			//create sub folder
			String fp = NOTE_ROOT;
			File cr = new File(fp);
			// The result of mkdirs is not checked; if the folder cannot be made, createNote fails
			// and the error dialog is shown.
			cr.mkdirs();
			
			//create data file name
			Date mDate = new Date(System.currentTimeMillis());
			String fn = dateFormat.format(mDate)+".txt";
			
			// get textinput value
			String s = mynote.getText().toString();
			
			if(createNote(this,fp+"/"+fn,s)){
				File noteFile = new File(fp+"/"+fn);
				
				Bundle bundle = new Bundle();
				// The "fileuri" key holds a plain absolute path, not a URI string.
				bundle.putString("fileuri", noteFile.getAbsolutePath());
				
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				
				setResult(RESULT_OK,mIntent);
				
				((Activity) ctx).finish();
			}else{
				// This dialog cannot be cancelled, and its OK button finishes the activity without
				// calling setResult, so the caller gets the default RESULT_CANCELED.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.alert_save_note_err)
				       .setCancelable(false)
				       .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                ((Activity)ctx).finish();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_sdcard_error)
			       .setCancelable(false)
			       .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                ((Activity)ctx).finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private boolean isSDCardReady(){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true only when both write and close complete; any of the three caught exceptions
	 * leaves the result false and is logged only in DEBUG builds.
	 */
	private boolean createNote(Context cnt, String fpath, String note){
		boolean rtn=false;
		// Create text file with UTF-8 character encoding
		try{
			Writer output = new BufferedWriter(
								new OutputStreamWriter(
									new FileOutputStream(fpath),"UTF8"));
			output.write(note);
			output.close();
			
			rtn=true;
		}catch (UnsupportedEncodingException e){
			if( ASUSWebstorage.DEBUG ) Log.d(TAG, e.getMessage());
		}catch (FileNotFoundException e){
			if( ASUSWebstorage.DEBUG )Log.d(TAG, e.getMessage());
		}catch (IOException e){
			if( ASUSWebstorage.DEBUG )Log.d(TAG,e.getMessage());
		}
		
		if( ASUSWebstorage.DEBUG )Log.d(TAG, "Your file has been written:" + fpath);
		
		return rtn;
	}
	
	public void cancelFunction(View view)
	{
		ASUSWebstorage.nowActName = null;
		finish();
	}
	
	/**
	 * The backup button is shown only when showmybackup is not 0 and the device is not HomeBox. On
	 * HomeBox the collection button is always shown, with a different label; otherwise it is
	 * hidden when showmycollection is 0. A button missing from the layout is skipped.
	 */
	private void switchSpaceDisplay() {
        if (ASUSWebstorage.getLocalSetting() != null) {
            Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
            Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
            
            if (mBackupBt != null) {
                if (ASUSWebstorage.getLocalSetting().showmybackup != 0 && !Res.isHomeBox(ASUSWebstorage.applicationContext)) {
                    mBackupBt.setVisibility(View.VISIBLE);
                } else {
                    mBackupBt.setVisibility(View.GONE);
                }
            }
            if (mCollectionBt != null) {
            	if (Res.isHomeBox(ASUSWebstorage.applicationContext)) {
            		mCollectionBt.setText(getString(R.string.navigate_root_homecloud_myfolder));
            		mCollectionBt.setVisibility(View.VISIBLE);
            	} else if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
                    mCollectionBt.setVisibility(View.GONE);
                } else {
                    mCollectionBt.setVisibility(View.VISIBLE);
                }
            }
        }
    }
	
	/**
	 * The back key clears the current activity name and then falls through to the default
	 * handling, which closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			ASUSWebstorage.nowActName = null;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void mSyncBtFunction(View view) {
        // Each navigation handler fetches config "0" again at click time instead of using the copy
        // read in onCreate.
        new GoMySyncTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true).execute(null, (Void) null);
    }
	
	public void mBackupBtFunction(View view) {
        new GoMyBackupTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true).execute(null, (Void) null);
    }
	
	public void mCollectionBtFunction(View view) {
        new GoMyCollectionTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true).execute(null, (Void) null);
    }
	
	public void tagBtFunction(View view) {
        new GoMarkedTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true).execute(null, (Void) null);
    }
	
	public void recentChangedBtFunction(View view) {
        new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }
	
    public void recentUploadBtFunction(View view) {
        new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }
    
    public void shareCollaborationBtFunction(View view) {
    	startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }
    
    public void allSharesBtFunction(View view) {
    	new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }
    
    public void saveSearchBtFunction(View view) {
    	new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void)null);
    }
    
    public void shareCollectionBtFunction(View view)
    {
    	// The static localSetting field is refreshed from getLocalSetting before the
    	// share-collection task starts.
    	ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
        new GoShareCollectionTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true).execute(null, (Void)null);
    }
}
