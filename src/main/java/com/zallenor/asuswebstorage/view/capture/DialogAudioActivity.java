/*
 * Records an audio clip into an AMR file and returns its location to the caller. onCreate requires
 * a usable login config and a positive quickUploadFolder value, and otherwise sends the user to
 * the splash page. startRecording builds a MediaRecorder held on the application object, so
 * releaseRecorder must run before a new one is made. A handler ticks the elapsed-time label once
 * per second. Saving stops the recorder, and after a delay finishWithResult returns the file path,
 * or on API 29 and later a copied media Uri, in the "output" extra.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.component.ActionDialog;
import com.zallenor.asuswebstorage.view.component.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

import net.obmevia.aws.api.ApiConfig;

public class DialogAudioActivity extends Activity {
    private static final String logTag = DialogAudioActivity.class.getSimpleName();

    private ApiConfig apiConfig;
    private ActionDialog loadingDialog;
    private TextView recordTimeView;
    private Handler handler = new Handler();
    private File audioFile = null;
    private long recordStartTime = 0;
    /**
     * -999 marks the value as not yet read, and recording proceeds only when the loaded value is
     * above 0.
     */
    private long quota = -999L;
    private int recordState = 1;
    private int finishAttempts = 0;
    /**
     * Produces 14-digit names, so two recordings started in the same second get the same file
     * name.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private MediaRecorder.OnErrorListener errorListener = (mr, what, status) -> AccessLogUtility.showErrorMessage(true, logTag, "Error: " + what + ", " + status, null); //所有錯誤的總回報
    private MediaRecorder.OnInfoListener infoListener = (mr, what, status) -> AccessLogUtility.showWarmMessage(true, logTag, "Warning: " + what + ", " + status, null); //錄音相關通知

    Runnable finishRecordingTask = () -> {
        finishWithResult();
    };

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long startTime = recordStartTime;
            long uptime = SystemClock.uptimeMillis();
            // Counts whole seconds since recordStartTime. For example, a start of 10000 ms and an
            // uptime of 75500 ms give 65, shown as 1:05.
            int timeConsume = (int) ((uptime - startTime) / 1000L);
            int sec = timeConsume % 60;
            int min = timeConsume / 60;

            if (sec < 10)
                recordTimeView.setText("" + min + ":0" + sec);
            else
                recordTimeView.setText("" + min + ":" + sec);
            // Schedules the next tick on the next whole-second boundary after the start, here
            // 10000 + 66*1000 = 76000 ms, so the label does not drift from per-run delays.
            handler.postAtTime(this, startTime + (timeConsume + 1) * 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upload_audio);
        AccessLogUtility.showDebugMessage(true, logTag, "start widget record", null);

        loadingDialog = new ActionDialog(this);
        apiConfig = ASUSWebstorage.getApiCfg("0");
        recordStartTime = SystemClock.uptimeMillis();

        if (apiConfig == null || apiConfig.userid == null || apiConfig.userid.trim().length() == 0 || apiConfig.getToken() == null) {
            GoPageUtil.goSplashPage(this);
            return;
        }
        // Reads apiConfig.userid once the null check above has passed.
        quota = ASUSWebstorage.getAccSetting(apiConfig.userid).quickUploadFolder;

        // Releases any recorder left on the application object by an earlier screen before a new
        // one is created.
        releaseRecorder();
        if (quota > 0) {
            initViews();
        } else {
            GoPageUtil.goSplashPage(this);
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both callbacks keeps a pending tick or delayed finish from running against a
        // destroyed activity.
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(finishRecordingTask);
        releaseRecorder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backFunction(null);
            // Back always leaves through backFunction, which finishes without setting a result.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        recordTimeView = (TextView) findViewById(R.id.recTime);
        startRecording();
    }

    private void dismissAndFinish(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        finish();
    }

    public void backFunction(View button) {
        int origState = recordState;

        finish();
    }

    public void saveFunction(View button) {
        stopRecording();
        // Waits 500 ms after the release before finishWithResult checks the file.
        handler.postDelayed(finishRecordingTask, 500L);
    }

    private String copyRecordingToStorage() {
        // Type 2 is the audio media type passed to MediaUtility.getStorageMediaPath.
        Uri uri = MediaUtility.getStorageMediaPath(this, 2,
                "AUDIO_" + dateFormat.format(new Date(System.currentTimeMillis())));

        try {
            FileOutputStream fos = new FileOutputStream(
                    getContentResolver().openFileDescriptor(uri, "rw").getFileDescriptor());
            // copyLarge returns the byte count, so any completed copy counts as success, even of
            // an empty file, while an exception skips to null.
            boolean result = IOUtils.copyLarge(new FileInputStream(audioFile), fos) >= 0;

            fos.flush();
            fos.close();

            if (result)
                return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // null on failure, and finishWithResult still sends it as the output extra with RESULT_OK.
        return null;
    }

    private void finishWithResult() {
        // Without a recording file it returns and leaves the activity open.
        if (audioFile == null || !audioFile.exists())
            return;
        boolean scanned = false;
        // Wait up to five seconds for the recording file to become accessible
        for (int i = 0; ((ASUSWebstorage) getApplicationContext()).recorder == null; i++) {
            if (!scanned && finishAttempts < 5) {
                if (audioFile.canWrite() && audioFile.canRead()) {
                    scanned = true;
                    Intent result = new Intent();
                    // On API 29 and later the caller gets a content Uri string from the copy, and
                    // before that it gets the raw file path.
                    String outputFile = Build.VERSION.SDK_INT >= 29 ? this.copyRecordingToStorage()
                            : audioFile.getAbsolutePath();
                    result.putExtra("output", outputFile);
                    setResult(Activity.RESULT_OK, result);
                }
                else {
                    finishAttempts++;
                    // Retries one second later. After 5 failed attempts the activity finishes with
                    // no result set, which the caller sees as RESULT_CANCELED.
                    handler.postDelayed(finishRecordingTask, 1000L);
                    return;
                }
            }

            finish();
            break;
        }
    }

    protected void startRecording() {
        AccessLogUtility.showDebugMessage(true, logTag, "do record StartTime:" + recordStartTime, null);
        // The timer starts here only if a release cleared recordStartTime, and otherwise the start
        // time from onCreate stays.
        if (recordStartTime == 0) {
            recordStartTime = SystemClock.uptimeMillis();
            handler.removeCallbacks(timerRunnable);
            handler.postDelayed(timerRunnable, 100L);
        }
        recordState = 1;
        audioFile = new File(ExternalStorageHandler.getAdoRoot(), dateFormat.format(new Date(System.currentTimeMillis())) + ".amr");
        // A false release means the old recorder threw on release, so recording is skipped and a
        // status dialog is shown instead.
        boolean rel = releaseRecorder();
        // MediaRecorder requires this order: source, output format, encoder, output file, then
        // prepare and start.
        if (rel) {
            ((ASUSWebstorage) getApplicationContext()).recorder = new MediaRecorder();
            ((ASUSWebstorage) getApplicationContext()).recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            ((ASUSWebstorage) getApplicationContext()).recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            ((ASUSWebstorage) getApplicationContext()).recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            ((ASUSWebstorage) getApplicationContext()).recorder.setOutputFile(audioFile.getAbsolutePath());
            ((ASUSWebstorage) getApplicationContext()).recorder.setOnErrorListener(errorListener);
            ((ASUSWebstorage) getApplicationContext()).recorder.setOnInfoListener(infoListener);
            try {
                ((ASUSWebstorage) getApplicationContext()).recorder.prepare();
                ((ASUSWebstorage) getApplicationContext()).recorder.start();

                handler.postDelayed(timerRunnable, 1000L);
            } catch (Throwable t) {
                // Any failure to prepare or start shows an alert whose button dismisses it and
                // finishes the activity.
                t.printStackTrace();
                DialogHelper.showAlert(DialogAudioActivity.this, getString(R.string.dialog_audiorecoder_hw_occupied_title),
                        getString(R.string.dialog_audiorecoder_hw_occupied_mesg), (arg0,
                                                                                   arg1) -> dismissAndFinish(arg0, arg1));
            }
        } else {
            loadingDialog.setContent(getString(R.string.app_name), getString(R.string.cloud_status_999));
            loadingDialog.show();
        }
    }

    protected boolean releaseRecorder() {
        try {
            if (((ASUSWebstorage) getApplicationContext()).recorder != null) {
                ((ASUSWebstorage) getApplicationContext()).recorder.release();
                ((ASUSWebstorage) getApplicationContext()).recorder = null;
                recordStartTime = 0;
            }
        } catch (IllegalStateException ex) {
            ((ASUSWebstorage) getApplicationContext()).recorder = null;
            ex.printStackTrace();
            // The recorder reference is dropped even when release throws, but false tells
            // startRecording not to create a new one.
            return false;
        }
        return true;
    }

    public void stopRecording() {
        recordState = 2;
        handler.removeCallbacks(timerRunnable);
        recordStartTime = 0;
        // Leaves the shared recorder null, which finishWithResult needs before it checks the file.
        releaseRecorder();
    }

}
