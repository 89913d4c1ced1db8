/*
 * Records microphone audio into an AMR file under the open cache root and returns it to the
 * calling activity. recClick starts the elapsed-time ticker and doRecord, and stopClick halts both
 * and shows the upload button. uploadClick, or Yes in the back dialog, then leads to postFile,
 * which sets the result and finishes. The recorder is stopped and released only in doStop, which
 * onCreate, stopClick, doRecord and onDestroy all call. mStartTime is static, so all instances
 * share it, and it is reset on create, on stop and after a successful doStop.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.GoShareCollectionTask;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

/**
 * Screen for recording a voice note and handing it back to the caller through setResult with the
 * extra "output": the file path, or on API 29 and later the media-store URI of a copy.
 * processStatus drives which of the stop, record and upload buttons is visible, and
 * onConfigurationChanged restores that state after rebuilding the layout.
 */
public class AudioActivity extends AWSBaseActivity {
    private enum R_STAT {READY, RECORDED, PLAYING, RECORDING};
    private static final String TAG = "AudioActivity";
    private LinearLayout ibStop = null;
    private LinearLayout ibRecord = null;
    private LinearLayout ibUpload = null;
    private MediaRecorder mMediaRecorder01 = null;
    /**
     * Static, so its value outlives a single instance. Zero means the ticker has no start time
     * yet, and recClick checks that before setting one.
     */
    private static long mStartTime = 0;
    private TextView mTimeLabel = null;
    private Handler mHandler = new Handler();
    private Context ctx = null;
    private long uploadFolder = -999;
    private int processStatus = 0; //0: ready, 1: recording, 2: recorded
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private int isGroupware=0;
    /**
     * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_AUDIO = 0;

    private ApiConfig apicfg = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	// On a device whose Build.DEVICE is "A68", the screen is locked to portrait before the layout
	// is inflated.
	if ( Build.DEVICE.equals("A68") ){
	    setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	}
        setContentView(Res.layout.upload_audio);
        ctx = this;
        ibStop = (LinearLayout) this.findViewById(Res.id.stop);
        ibRecord = (LinearLayout) this.findViewById(Res.id.record);
        ibUpload = (LinearLayout) this.findViewById(Res.id.upload);
        mTimeLabel = (TextView)this.findViewById(Res.id.recTime);

        apicfg = ASUSWebstorage.getApiCfg("0");
        // A missing config, a blank user id or an absent token opens the splash screen. onCreate
        // still goes on with the recorder setup below.
        if(apicfg==null || apicfg.userid ==null || apicfg.userid.trim().length()==0 || apicfg.getToken() == null){
            ASUSWebstorage.goSplash(ctx);
        }

        // No recorder exists yet, so doStop only returns true here. The static mStartTime is reset
        // explicitly rather than trusting a value left by an earlier instance.
        doStop();
        mStartTime = 0;
        /* Request microphone permission at runtime */
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// The answer arrives in onRequestPermissionsResult. Recording is not attempted until
			// the user presses record.
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSIONS_AUDIO);
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_AUDIO:
				// An empty grantResults array, which Android delivers when the request is
				// interrupted, counts as a denial. The dialog button then calls
				// IntentUtil.getDetail and finishes this screen without a result.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					String title = getString(Res.string.app_permissions_title);
					String message = getString(Res.string.app_permissions_message);
					String go = getString(Res.string.app_permissions_go);
					ADialog.showMessage(this, title, message, go, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							IntentUtil.getDetail(ctx);
							finish();
						}
					});
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker is removed first so it stops updating the label. doStop then releases any
        // recorder that is still running.
        mHandler.removeCallbacks(mUpdateTimeTask);
        doStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isGroupware = this.getIntent().getIntExtra("isGroupWare", 0);
        super.switchMenuSpaceDisplay();
        ASUSWebstorage.nowActName = this.getLocalClassName();
    }

    public void backFunction(View v){
        // Only a finished recording (status 2) prompts. Yes goes through uploadClick, so the
        // result is set after the same delay as the upload button. No finishes without setting a
        // result.
        if(processStatus == 2){
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(Res.string.capture_audio_recorded_save_or_not)
            .setPositiveButton(Res.string.app_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {                            
                    uploadClick(null);                                
                }
            })
            .setNegativeButton(Res.string.app_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    final Activity activity = (Activity) ctx;
                    activity.finish();
                }
            })
            .show();
        } else {
            this.finish();
        }
    }
    
    Runnable postUpload = new Runnable(){
        @Override
        public void run() {
            postFile();
        }
    };
    public void uploadClick(View v){
        // postFile runs 500 ms later on the main-thread handler rather than directly.
        mHandler.postDelayed(postUpload,500);        
    }    
    File myRecAudioFile = null;
    private void postFile(){
        boolean exitflag = false;

        // Every check must pass, or postFile does nothing and the screen stays open: the file
        // exists, the recorder has been released, and the file is readable and writable.
        if(myRecAudioFile != null && myRecAudioFile.exists()){
            // Return the file only if the recorder is released and the file is accessible
            if(mMediaRecorder01 == null && !exitflag){

                if(myRecAudioFile.canWrite() && myRecAudioFile.canRead()){
                    Bundle bundle = new Bundle();
                    // On API 29 and later the value is the media-store URI from
                    // copyRecordingToStorage, which is null if the copy failed. Below that it is
                    // the absolute cache path.
                    bundle.putString("output", Build.VERSION.SDK_INT >= 29 ? copyRecordingToStorage() : myRecAudioFile.getAbsolutePath());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    exitflag = true;
                    AudioActivity.this.finish();
                }

            }
        }
    }
    /**
     * Copies the recording into a new audio row of the media store (type 2 of
     * MediaUtility.getStorageMediaPath) and returns its URI, or null when the copy fails.
     */
    private String copyRecordingToStorage() {
        Uri uri = MediaUtility.getStorageMediaPath(this, 2, myRecAudioFile.getName());
        // try-with-resources closes the output stream after the copy. Any exception from opening
        // or copying is printed, and the method falls through to return null.
        try (java.io.OutputStream out = getContentResolver().openOutputStream(uri)) {
            java.nio.file.Files.copy(myRecAudioFile.toPath(), out);
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public void stopClick(View v){
        // Status 2 leaves only the upload button visible. The ticker is removed before the label
        // is set, so the recorded message is not overwritten by a time.
        processStatus = 2;
        ibStop.setVisibility(View.GONE);
        ibRecord.setVisibility(View.GONE);
        ibUpload.setVisibility(View.VISIBLE);

        mHandler.removeCallbacks(mUpdateTimeTask);
        mTimeLabel.setText(Res.string.capture_audio_recorded);
        mStartTime = 0;
        doStop();
    }
    public void playClick(View v){
        doPlay();
    }
    public void recClick(View v){
        ibRecord.setVisibility(View.GONE);
        ibUpload.setVisibility(View.GONE);
        ibStop.setVisibility(View.VISIBLE);

        // Only a press with no start time sets one and schedules the first tick 100 ms later. A
        // later press while a start time is set keeps the running clock.
        if(mStartTime == 0){
            mStartTime = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask,100);
        }
        doRecord();
    }
    protected void doRecord(){
        processStatus = 1; 
        // The cache root is created if it is missing, before the temp file is made inside it.
        File root = new File(ExternalStorageHandler.getOpenCacheRoot());
        root.mkdirs();
        try {
            // The file is created once per instance and reused, so recording again writes over the
            // same file. Its prefix is the yyyyMMddHHmmss timestamp, and createTempFile adds
            // random characters before ".amr".
            if(myRecAudioFile == null){
                Date mDate = new Date(System.currentTimeMillis());
                myRecAudioFile = File.createTempFile(dateFormat.format(mDate), ".amr", root);   
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // If an earlier recorder could not be stopped, or no file could be created, the generic
        // error dialog is shown instead of recording.
        boolean recCanUse = doStop();
        if( recCanUse && myRecAudioFile != null ) {
            mMediaRecorder01 = new MediaRecorder();
            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and output file, all before prepare. AMR narrow-band matches the ".amr" suffix of
            // the file.
            mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder01.setOutputFile( myRecAudioFile.getAbsolutePath());
            try{
                mMediaRecorder01.prepare();
                mMediaRecorder01.start();
                mHandler.postDelayed(mUpdateTimeTask,1000);
            }catch(Throwable t){
                t.printStackTrace();
                String title = getString(Res.string.dialog_audiorecoder_hw_occupied_title);
                ADialog.showMessage(this,title,getString(Res.string.dialog_audiorecoder_hw_occupied_mesg),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AudioActivity.this.finish();
					}
				});
            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Res.string.app_name);
            builder.setMessage(Res.string.cloud_status_999);
            builder.create().show();
        }
    }
    protected void doPlay(){        
        Intent intent = new Intent();
        // nowActName is cleared before handing the file to an external player.
        ASUSWebstorage.nowActName = null;
        intent.setAction(android.content.Intent.ACTION_VIEW);

        if(android.os.Build.VERSION.SDK != null && 
                android.os.Build.VERSION.SDK.length() > 0 &&
                Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < 8){
            intent.setDataAndType( Uri.fromFile(myRecAudioFile) , "audio/mp3");
        }else{
            intent.setDataAndType( Uri.fromFile(myRecAudioFile) , "audio/*");
        }
        
        // If no app can play the file, the exception is only printed and nothing visible happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {            
            e.printStackTrace();
        }
     
    }
    /**
     * Returns false only when stop throws a RuntimeException. It returns true when there is no
     * recorder at all, and it clears mStartTime after a successful stop.
     */
    protected boolean doStop(){
        boolean rtn = false;
        try{
            if(mMediaRecorder01 != null){
                mMediaRecorder01.stop();
                mMediaRecorder01.release();
                mMediaRecorder01 = null;
                mStartTime = 0;
            }
            rtn = true;
        } catch (RuntimeException e) {
            //just for ignore
            rtn = false;
        }
        return rtn;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        boolean result=false;
        switch (keyCode) {
            // Back is routed to backFunction and returns false without calling the superclass.
            // That lets the status-2 prompt decide whether the screen closes.
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                result=false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Elapsed time is measured on the uptime clock from mStartTime. Example: a start of
            // 10000 and a now of 75300 give 65300 ms, which is 65 s and is shown as 1:05.
            final long start = mStartTime;
            long millis = SystemClock.uptimeMillis() - start;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds     = seconds % 60;

            if (seconds<10) {
                mTimeLabel.setText("" + minutes + ":0" + seconds);
            } else {
                mTimeLabel.setText("" + minutes + ":" + seconds);
            }

            // The next tick is scheduled for the next whole second after the start. In the example
            // that is 10000 + (60 + 5 + 1) * 1000 = 76000, so ticks stay aligned to the
            // recording's start.
            mHandler.postAtTime(this,
                    start + (((minutes * 60) + seconds + 1) * 1000));
        }
    };  
    /**
     * Android calls this instead of recreating the activity only for changes the manifest
     * declares. The layout is rebuilt and the view fields re-bound, so the running ticker writes
     * into the new label.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || 
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            setContentView(Res.layout.upload_audio);
            ibStop = (LinearLayout) this.findViewById(Res.id.stop);
            ibRecord = (LinearLayout) this.findViewById(Res.id.record);
            ibUpload = (LinearLayout) this.findViewById(Res.id.upload);
            mTimeLabel = (TextView)this.findViewById(Res.id.recTime);

            // Button visibility is restored from processStatus. In state 0 the label keeps the
            // layout's default text, and in state 1 the running ticker refills it.
            switch(processStatus){
            case 0:
                ibStop.setVisibility(View.GONE);
                ibRecord.setVisibility(View.VISIBLE);
                ibUpload.setVisibility(View.GONE);
                break;
            case 1:
                ibRecord.setVisibility(View.GONE);
                ibUpload.setVisibility(View.GONE);
                ibStop.setVisibility(View.VISIBLE);
                break;
            case 2:
                ibStop.setVisibility(View.GONE);
                ibRecord.setVisibility(View.GONE);
                ibUpload.setVisibility(View.VISIBLE);

                mTimeLabel.setText(Res.string.capture_audio_recorded);
                mStartTime = 0;
                break;
            }
            
        }
        super.switchMenuSpaceDisplay();
    }
    
    public void recentChangedBtFunction(View v) {
		// Each navigation button starts its task with the config stored under key "0".
		// AudioActivity passes false as the third argument, while NoteActivity passes true.
		GoRecentChangesTask task = new GoRecentChangesTask(ctx,ASUSWebstorage.getApiCfg("0"),false);
		task.execute(null,(Void[])null);
	}
    
    public void recentUploadBtFunction(View v) {
		GoRecentUploadFilesTask task = new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"),false);
		task.execute(null,(Void[])null);
	}
    
    public void shareCollaborationBtFunction(View v) {
    	Intent mIntent = new Intent().setClass(ctx, CollaborationBrowseActivity.class);
		startActivity(mIntent);
		
	}
    
    public void allSharesBtFunction(View v) {
    	GoAllSharesTask task = new GoAllSharesTask(ctx,ASUSWebstorage.getApiCfg("0"), false);
		task.execute(null,(Void[])null);
	}
	
    public void saveSearchBtFunction(View v) {
		GoSavedSearchTask task = new GoSavedSearchTask(ctx,ASUSWebstorage.getApiCfg("0"), false);
		task.execute(null,(Void[])null);
	}
    
    public void shareCollectionBtFunction(View v) {
		// The cached local setting is refreshed from getLocalSetting before the task starts.
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
		GoShareCollectionTask task = new GoShareCollectionTask(ctx, ASUSWebstorage.getApiCfg("0"),false, true);
		task.execute(null,(Void[])null);
	}
}
