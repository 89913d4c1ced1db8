/*
 * Shows a text box for a quick note and, on save, writes the text to a UTF-8 .txt file in the
 * external cache root and queues it for upload to the quick-upload folder. onCreate shows the
 * editor only when that folder is above 0; otherwise it goes to the splash screen. Saving needs
 * mounted external storage. An empty note closes without writing, and a failed write shows an
 * error dialog that closes the activity when confirmed.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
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

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class DialogNoteActivity extends Activity implements TextView.OnEditorActionListener {

	private static final String TAG = "DialogNoteActivity";
	
	/**
	 * Static, so it holds the most recently created instance; dialog listeners use it to finish
	 * the activity.
	 */
	static Context ctx = null;
	/**
	 * Read once at construction, so the note directory does not follow later changes to the cache
	 * root.
	 */
	private String NOTE_ROOT = ExternalStorageHandler.getOpenCacheRoot();
	private EditText mynote;
	private ApiConfig apicfg;
	private long uploadFolder = -999;

	private String s = "";
	
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Fixed at construction, so every save from one instance targets the same file name, and
	 * FileOutputStream overwrites it.
	 */
	private Date mDate = new Date(System.currentTimeMillis());
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		new Date(System.currentTimeMillis());
		uploadFolder = ASUSWebstorage.accSetting.quickUploadFolder;

        ctx = this;
    	apicfg = ASUSWebstorage.getApiCfg("0");

		if(uploadFolder>0) {
			setContentView(Res.layout.dialog_upload_note);
	  		mynote = (EditText) findViewById(Res.id.upload_note);
		}
		else {
			ASUSWebstorage.goSplash(ctx);
		}
		 
	 }
	 
	 @Override
	 public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

		switch(actionId)  
		{  
		        // Only the Go action saves; true is returned for every action, so all of them
		        // count as handled.
		        case EditorInfo.IME_ACTION_GO: 
		        	saveFunction(textView);
		          break;  
		        default:  
		          break;  
		}  
		return true;  
	 }  

	
    public void saveFunction(View v){
    	// Failing either check shows the storage error dialog, whose OK button finishes the
    	// activity.
    	if(isSDCardReady() && uploadFolder>=0) {
    		String fp = NOTE_ROOT;
	        File f = new File(fp); 
	        f.mkdirs();
	        
	        String fn = dateFormat.format(mDate) + ".txt";
	        
	    	String s = mynote.getText().toString();
	  		// Text that is only whitespace closes the dialog without writing a file.
	  		if(s.trim().length()>0) {
	  			if(createNote(this,fp + "/" + fn,s)) {
		            File notefile = new File(fp + "/" + fn);
		            
		        	Bundle bundle = new Bundle();
		        	bundle.putString("fileuri", notefile.getAbsolutePath());
		        	Intent intent = new Intent();
		        	intent.putExtras(bundle);

		    		String newName = fn;
		    		// The size is taken after createNote has closed the file, so it counts the
		    		// encoded UTF-8 bytes.
		    		UploadItem ui = new UploadItem(apicfg.userid,apicfg.deviceId,notefile.getAbsolutePath(),newName,notefile.length(),1,uploadFolder,"");
		    		addCreateUploadTask(ctx,ui);
					AWSToast.makeText(ctx.getApplicationContext(), Res.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
		        	((Activity)ctx).finish();
	  			}
	  			else {
	  				AlertDialog.Builder ab = new AlertDialog.Builder(this);
	  				ab.setMessage(Res.string.alert_save_note_err)  
	  					  .setCancelable(false)  
	  					  .setPositiveButton(Res.string.app_ok,new DialogInterface.OnClickListener() {  
	  						public void onClick(DialogInterface dialog,int id) {  
		  						((Activity)ctx).finish();
	  						}  
	  					  });  
	  				ab.create().show();
	  			}
	  		}
	  		else {
	  			finish();
	  		}
    	}else{
    		AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(Res.string.dialog_sdcard_error)  
				  .setCancelable(false)  
				  .setPositiveButton(Res.string.app_ok,new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog,int id) {  
  						((Activity)ctx).finish();
					}  
				  });  
			ab.create().show();
    	}
    }
    
	/**
	 * Queues the item and starts the uploader, ignoring any exception from the start. It always
	 * finishes, so saveFunction's later finish repeats it.
	 */
	private void addCreateUploadTask(Context ctx, UploadItem ui) {
		UploadQueueHelper.insertUploadItem(ctx, ui);

		try {
			AWSUploader.startUploadTask(ctx,true);
		} catch(java.lang.SecurityException se) {

		} catch(Exception e) {
	
		} finally {
	    	finish();
			
		}
	}    
    
	private boolean isSDCardReady() {
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	
	/**
	 * Returns true only if opening, writing and closing all succeeded; any I/O or encoding error
	 * is logged in debug builds and gives false.
	 */
	private boolean createNote(Context cnt,String fpath,String note) {
		boolean rtn = false;
		
		try {
			Writer output = null;
		    // "UTF8" is a Java alias for UTF-8; opening creates the file or truncates an existing
		    // one.
		    output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fpath), "UTF8"));
		    output.write(note);
		    output.close();
		    rtn = true;		    
		} catch (UnsupportedEncodingException e) {
		    if(ASUSWebstorage.DEBUG) Log.d(TAG,e.getMessage());
		} catch (FileNotFoundException e) {
		    if(ASUSWebstorage.DEBUG) Log.d(TAG,e.getMessage());
		} catch (IOException e) {
		    if(ASUSWebstorage.DEBUG) Log.d(TAG,e.getMessage());
		}
		
	    if(ASUSWebstorage.DEBUG) Log.d(TAG,"Your file has been written:" + fpath);

		return rtn;
	}
	
	public void cancelFunction(View v){
		finish();
	}

}
