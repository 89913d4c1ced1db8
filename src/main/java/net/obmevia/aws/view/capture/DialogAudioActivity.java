/*
 * Records an audio clip from the microphone and queues it for upload to the folder configured in
 * the account settings. onCreate checks the API configuration and that folder, asks for the
 * RECORD_AUDIO permission if needed, then calls startRecord. startRecord shows the layout and
 * calls doRecord, which starts the recorder and the on-screen timer. Pressing save stops recording
 * and, half a second later, queues the file and closes. The MediaRecorder lives in a field of the
 * application object, so it is shared across instances, and doStop always releases it and sets it
 * to null before a new one is made.
 */
package net.obmevia.aws.view.capture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class DialogAudioActivity extends Activity {

	private static final String TAG = "AudioActivity";
	
	
	
	private enum R_STAT {
		READY,RECORDED,PLAYING,RECORDING
	}
	
	private TextView mTimeLabel;
	/**
	 * Created while the activity is constructed on the main thread, so the timer task and
	 * postUpload both run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Uptime in milliseconds when the clock started; 0 means not started, and doRecord starts the
	 * clock again only in that case.
	 */
	private long mStartTime = 0;
	
	private Context ctx;
	private ApiConfig apicfg;
	/**
	 * Stays -999 until onCreate copies the quick-upload folder; recording and upload go ahead only
	 * when it is above 0.
	 */
	private long uploadFolder = -999;

	private int processStatus = 1;	// 1:running  2: exit

	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Fixed when the activity is constructed, so the uploaded name reflects when the dialog
	 * opened, not when recording stopped.
	 */
	private Date mDate = new Date(System.currentTimeMillis());
	
	/**
	 * Created at most once per instance by doRecord and reused on later calls.
	 */
	File myRecAudioFile = null;
	
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

		@Override
		public void onError(MediaRecorder mediarecorder, int what, int extra) {
			if(ASUSWebstorage.DEBUG) Log.d(TAG,"Error: " + what + ", " + extra);			
		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mediarecorder, int what, int extra) {
			if(ASUSWebstorage.DEBUG) Log.d(TAG,"Warning: " + what + ", " + extra);
		}
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		uploadFolder = ASUSWebstorage.accSetting.quickUploadFolder;
		
		if(ASUSWebstorage.DEBUG) Log.d(TAG,"start widget rec");	
		
		apicfg = ASUSWebstorage.getApiCfg("0");
		
		mStartTime = SystemClock.uptimeMillis();
		
		
		
        // With no usable user id or token, the user is sent to the splash screen instead of
        // recording.
        if(apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()==0 || apicfg.getToken()==null) {
        	ASUSWebstorage.goSplash(ctx);
        }
        else { // normal 
			// Releases any recorder left in the shared field by an earlier instance; if one was
			// released, mStartTime goes back to 0 and doRecord restarts the clock.
			doStop();
			if(uploadFolder>0) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.RECORD_AUDIO)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.RECORD_AUDIO},
								PERMISSIONS_AUDIO);
				} else {
					startRecord();
				}
			}else{
				ASUSWebstorage.goSplash(ctx);
			}
        }
    }
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	public static final int PERMISSIONS_AUDIO = 0;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_AUDIO: {
				// An empty result array, which the platform can deliver when the request is
				// cancelled, counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					startRecord();
				} else {
					// On denial, the dialog's button runs IntentUtil.getDetail and finishes;
					// recording never starts.
					ADialog.showMessage(this,
							getString(Res.string.app_permissions_title),
							getString(Res.string.app_permissions_message),
							getString(Res.string.app_permissions_go),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									IntentUtil.getDetail(ctx);
									finish();
								}
							});
				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
    }
	private void startRecord(){
		setContentView(Res.layout.dialog_upload_audio);
		mTimeLabel=(TextView)findViewById(Res.id.recTime);
		doRecord();
	}
    public void backFunction(View v){
    	// ctx was set to this in onCreate, so both branches finish this same activity.
    	if(processStatus == 2) {
    		((Activity)ctx).finish();
    	}
    	else  {
    		finish();
    	}
    }
    public void saveFunction(View v){
    	stopRec();
    	// The 500 ms delay comes after doStop has released the recorder, before postFile checks
    	// the file.
    	mHandler.postDelayed(postUpload, 500);
    }
	Runnable postUpload = new Runnable() {
		public void run() {
			postFile();
		}
	};
	
	private void postFile() {
		if(myRecAudioFile!=null && myRecAudioFile.exists()){
			File file = myRecAudioFile;
			boolean exitflag = false;

			int retryCount = 0;
			
			// Runs only while the shared recorder is null, which stopRec has just ensured. It
			// makes up to 5 one-second waits for the file to become readable and writable, then
			// uploads it once. For example, if the file is ready on the third check, there are two
			// sleeps of about 2 s and then one upload. After 5 failed checks it finishes without
			// uploading.
			while (((ASUSWebstorage)getApplicationContext()).mMediaRecorder01==null && exitflag==false ) {
				if(retryCount<5) {
					if(file.canWrite() && file.canRead()) {
						exitflag = true;
						uploadFile(file);
					}
					else {
						retryCount++;
						try {
							// Sleeps on the UI thread, so the screen does not respond during each
							// wait.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {}
					}
				}
				else {
					exitflag = true;
	    			((Activity)ctx).finish();
				}
			}
		
		}

	}
	private void uploadFile(File file) {
  		String fileExt = "";
		
  		if(uploadFolder>0) {
    		int dotPos = file.getName().lastIndexOf(".");
    		if(dotPos>-1) {
    			fileExt = file.getName().substring(dotPos).trim();
    		}
    		
    		// The extension comes from the temporary file, normally ".amr". The random part
    		// createTempFile added is dropped, leaving the yyyyMMddHHmmss pattern plus ".amr".
    		String newName = dateFormat.format(mDate) + fileExt;
    		UploadItem ui = new UploadItem(apicfg.userid,apicfg.deviceId,file.getAbsolutePath(),newName,file.length(),1,uploadFolder,"");
    		addCreateUploadTask(ctx,ui);
			AWSToast.makeText(ctx.getApplicationContext(), Res.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
  		}
		((Activity)ctx).finish();
	}


    public void stopRec(){
    	// Marks the recording as ended before the timer is removed and the recorder released.
    	processStatus = 2;
    	
    	
		mHandler.removeCallbacks(mUpdateTimeTask);
		mStartTime = 0;
    	doStop();
    }
	protected void doRecord() {
		if(ASUSWebstorage.DEBUG) Log.d(TAG,"do rec mStartTime:" + mStartTime);
        
        // The clock starts here only if onCreate's doStop reset it; the first tick then comes 100
        // ms later.
        if(mStartTime==0) {
        	mStartTime = SystemClock.uptimeMillis();
        	
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mHandler.postDelayed(mUpdateTimeTask, 100);
        }
        
    	processStatus = 1;
    	
    	File root = new File(ExternalStorageHandler.getOpenCacheRoot());
		root.mkdirs();
		
		try {
			Date mDate = new Date(System.currentTimeMillis());		
			if(myRecAudioFile==null) {
				// createTempFile inserts generated characters between the prefix and ".amr" so
				// each name is unique. It throws IOException if the cache root cannot hold the
				// file, which ends the activity below.
				myRecAudioFile = File.createTempFile(dateFormat.format(mDate), ".amr", root);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.removeCallbacks(mUpdateTimeTask);
			finish();
			return;
		}
		
		// Makes sure the shared field is empty before a new recorder is stored there. It returns
		// false only when release threw.
		boolean recCanUse = doStop();
		if(recCanUse) {
        ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01 = new MediaRecorder();
        ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
        ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.setOnErrorListener(errorListener);
        ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.setOnInfoListener(infoListener);



		try {
                    ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.prepare();
                    ((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.start();
                    // A further tick one second in; every tick then reschedules itself on
                    // whole-second boundaries.
                    mHandler.postDelayed(mUpdateTimeTask, 1000);
		}
		catch (Throwable t) {
			t.printStackTrace();
            ADialog.showMessage(this,getString(Res.string.dialog_audiorecoder_hw_occupied_title),getString(Res.string.dialog_audiorecoder_hw_occupied_mesg),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
		}
		}
		else {
			// This dialog has no buttons and does not finish the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(Res.string.app_name);
		    builder.setMessage(Res.string.cloud_status_999);

			builder.create().show();
		}
	}

	protected boolean doStop() {
		boolean recCanUse = false;
		try {
			// If release throws IllegalStateException, the catch still clears the shared field,
			// but the method returns false.
			if(((ASUSWebstorage)getApplicationContext()).mMediaRecorder01 !=null) {
				((ASUSWebstorage)getApplicationContext()).mMediaRecorder01.release();
				((ASUSWebstorage)getApplicationContext()).mMediaRecorder01 = null;
				mStartTime = 0;
			}
			recCanUse = true;
		}
		catch(IllegalStateException e) {
			((ASUSWebstorage)getApplicationContext()).mMediaRecorder01 = null;
			e.printStackTrace();
		}
		return recCanUse;
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releasing here frees the microphone when the activity goes away, whether or not the
		// recording was saved.
		doStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rtn = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled by backFunction, and false is returned for it; every other key goes
			// to the default handling.
			backFunction(null);
			break;

		default:
			rtn = super.onKeyDown(keyCode, event);
			break;
		}
		return rtn;
	}

	Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			final long start = mStartTime;
			// Example: with 65500 ms elapsed, seconds is 65, minutes is 1, seconds becomes 5, and
			// the label shows "1:05". The next run is set for start + (60+5+1)*1000, which is
			// start + 66000, the next whole second.
			long millis = SystemClock.uptimeMillis() - start;
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			if (seconds < 10) {
				mTimeLabel.setText("" + minutes + ":0" + seconds);
			} else {
				mTimeLabel.setText("" + minutes + ":" + seconds);
			}
			mHandler.postAtTime(this, start + (((minutes * 60) + seconds+1) * 1000));
		}
	};


	/**
	 * Adds the item to the upload queue database, then starts the uploader. Exceptions from
	 * starting are swallowed, and the finally block finishes the activity either way.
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
}
