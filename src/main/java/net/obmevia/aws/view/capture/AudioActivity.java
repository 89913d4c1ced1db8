/*
 * Records audio from the microphone into an AMR temp file under the open cache root and returns
 * the file's absolute path to the caller through setResult. processStatus picks which of three
 * buttons is visible. recClick starts the timer and calls doRecord, stopClick calls doStop and
 * shows upload, and uploadClick runs postFile after a delay. mUpdateTimeTask reschedules itself on
 * mHandler about once per second and reads the static mStartTime, which doStop and stopClick reset
 * to 0. The remaining button handlers start navigation tasks for the current account.
 */
package net.obmevia.aws.view.capture;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseActivity;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.GoShareCollectionTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class AudioActivity extends AWSBaseActivity {

    /**
     * Request code for the microphone permission; onCreate passes the same value 0 as a literal.
     */
    public static final int PERMISSIONS_AUDIO = 0;
    private static final String TAG = "AudioActivity";
    /**
     * Static, so it is shared by every instance; 0 means no timer is running. recClick starts the
     * timer only when the value is 0.
     */
    private static long mStartTime = 0L;

    private ApiConfig apicfg;

    private Context ctx;

    private LinearLayout ibStop;
    private LinearLayout ibRecord;
    private LinearLayout ibUpload;

    private long uploadFolder = -999;

    private MediaRecorder mMediaRecorder01;

    private int processStatus = 0; // 0-ready , 1-recording, 2-recorded

    private Handler mHandler = new Handler();
    private TextView mTimeLabel;

    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Read from the isGroupWare extra on each resume; defaults to 0.
     */
    private int isGroupware = 0;

    private enum R_STAT {
        READY,
        RECORDED,
        PLAYING,
        RECORDING
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.DEVICE.equals("A68")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.upload_audio);
        ctx = this;
        ibStop = (LinearLayout) findViewById(R.id.stop);
        ibRecord = (LinearLayout) findViewById(R.id.record);
        ibUpload = (LinearLayout) findViewById(R.id.upload);
        mTimeLabel = (TextView) findViewById(R.id.recTime);

        // A missing user id, a blank user id or a missing token hands control to goSplash, but
        // onCreate still goes on to build the screen.
        apicfg = ASUSWebstorage.getApiCfg("0");
        if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.getToken() == null)
            ASUSWebstorage.goSplash(ctx);

        // The recorder is still null here, so doStop only returns true. The static start time is
        // then cleared in case an earlier instance left it set.
        doStop();
        mStartTime = 0L;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_AUDIO: {
                // An empty grantResults array, as from a cancelled request, is treated as a
                // denial. The dialog button opens the app details through IntentUtil.getDetail and
                // closes this screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                } else {
                    String title = getString(R.string.app_permissions_title);
                    String message = getString(R.string.app_permissions_message);
                    String go = getString(R.string.app_permissions_go);
                    ADialog.showMessage(AudioActivity.this, title, message, go,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    IntentUtil.getDetail(ctx);
                                    AudioActivity.this.finish();
                                }
                            });
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timer task first keeps it from posting again after the activity is gone;
        // doStop then releases any active recorder.
        mHandler.removeCallbacks(mUpdateTimeTask);
        doStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isGroupware = this.getIntent().getIntExtra("isGroupWare", 0);
        super.switchMenuSpaceDisplay();
        // doPlay clears this value before handing off to a player.
        ASUSWebstorage.nowActName = this.getLocalClassName();
    }

    /**
     * back function for the action bar 'Back'
     */
    public void backFunction(View convertView) {
        // A finished but unsent recording prompts the user: Yes sends it through uploadClick and
        // No finishes without a result. In the ready and recording states the screen just
        // finishes, and onDestroy stops any recorder.
        if (processStatus == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(R.string.capture_audio_recorded_save_or_not)
                    .setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            uploadClick(null);
                        }
                    }).setNegativeButton(R.string.app_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((Activity) ctx).finish();
                        }
                    }).show();
        } else
            finish();
    }

    public void uploadClick(View convertView) {
        // postFile runs on the main thread 500 ms later.
        mHandler.postDelayed(postUpload, 500);
    }

    /**
     * Created only once per activity instance, by the first doRecord; later recordings write into
     * the same file.
     */
    File myRecAudioFile = null;

    Runnable postUpload = new Runnable() {
        @Override
        public void run() {
            postFile();
        }
    };

    private void postFile() {
        boolean exitflag = false;

        // Acts only when the file exists and no recorder is active. The path goes into the result
        // under the "fileuri" key, which is the key AudioQuickCaptureActivity.onActivityResult
        // reads.
        if (myRecAudioFile != null && myRecAudioFile.exists()) {
            while (mMediaRecorder01 == null && !exitflag) {
                if (myRecAudioFile.canWrite() && myRecAudioFile.canRead()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fileuri", myRecAudioFile.getAbsolutePath());
                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    ((Activity) AudioActivity.this).setResult(RESULT_OK, mIntent);

                    exitflag = true;
                    ((Activity) AudioActivity.this).finish();
                }
            }
        }

    }

    public void stopClick(View convertView) {
        // After stopping, only the upload button stays visible, so the UI offers no way to record
        // again.
        processStatus = 2;
        ibStop.setVisibility(View.GONE);
        ibRecord.setVisibility(View.GONE);
        ibUpload.setVisibility(View.VISIBLE);

        mHandler.removeCallbacks(mUpdateTimeTask);

        mTimeLabel.setText(R.string.capture_audio_recorded);
        mStartTime = 0L;

        doStop();
    }

    public void playClick(View convertView) {
        doPlay();
    }

    public void recClick(View convertView) {
        ibRecord.setVisibility(View.GONE);
        ibUpload.setVisibility(View.GONE);
        ibStop.setVisibility(View.VISIBLE);

        // The timer starts only when none is running, and its first label update comes after 100
        // ms.
        if (mStartTime == 0L) {
            mStartTime = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
        doRecord();
    }

    protected void doRecord() {
        processStatus = 1;
        // The cache root is created on demand because File.createTempFile needs an existing
        // directory.
        File root = new File(ExternalStorageHandler.getOpenCacheRoot());
        if (!root.exists())
            root.mkdirs();

        if (myRecAudioFile == null) {
            try {
                Date mDate = new Date(System.currentTimeMillis());
                // The prefix is the current time in yyyyMMddHHmmss form (14 characters, above the
                // 3-character minimum), followed by random digits and ".amr". On IOException the
                // field stays null and the else branch below shows an error.
                myRecAudioFile = File.createTempFile(
                        dateFormat.format(mDate),
                        ".amr", root);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Releases any leftover recorder first. A false result, meaning stop failed with
        // IllegalStateException, leads to the generic error dialog instead of a new recording.
        boolean recCanUse = doStop();
        if (recCanUse && myRecAudioFile != null) {
            mMediaRecorder01 = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start. Any other order throws IllegalStateException.
            mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());

            try {
                mMediaRecorder01.prepare();
                mMediaRecorder01.start();

                mHandler.postDelayed(mUpdateTimeTask, 1000);

            } catch (Throwable t) {
                t.printStackTrace();
                String title = getString(R.string.dialog_audiorecoder_hw_occupied_title);
                String message = getString(R.string.dialog_audiorecoder_hw_occupied_mesg);
                ADialog.showMessage(AudioActivity.this, title, message,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                AudioActivity.this.finish();
                            }
                        });
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.cloud_status_999);
            builder.create().show();
        }
    }

    Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // For example, 75,300 ms elapsed gives 75 s, which is minutes 1 and seconds 15, shown
            // as "1:15"; 5,000 ms shows "0:05". The next run is set for start plus the next whole
            // second, here start + 76,000, so updates line up with whole seconds since the start.
            long start = mStartTime;
            long millis = SystemClock.uptimeMillis() - start;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            if (seconds < 10) {
                mTimeLabel.setText("" + minutes + ":0" + seconds);
            } else {
                mTimeLabel.setText("" + minutes + ":" + seconds);
            }
			mHandler.postAtTime(this, start + (((minutes * 60) + seconds + 1) * 1000));
        }
    };

    protected void doPlay() {
        Intent mIntent = new Intent();
        ASUSWebstorage.nowActName = null; // don't goSplash , if return app from
        // another app
        mIntent.setAction(android.content.Intent.ACTION_VIEW);

        if (Build.VERSION.SDK != null && Build.VERSION.SDK.length() > 0
                && Integer.valueOf(Build.VERSION.SDK).intValue() < 8) {
            mIntent.setDataAndType(Uri.fromFile(myRecAudioFile), "audio/mp3");
        } else {
            mIntent.setDataAndType(Uri.fromFile(myRecAudioFile), "audio/*");
        }

        try {
            startActivity(mIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when there was no recorder or it stopped cleanly. The recorder field is nulled
     * on success, or released and nulled when stop fails without captured data; postFile depends
     * on this.
     */
    protected boolean doStop() {
        boolean res = false;
        try {
            if (mMediaRecorder01 != null) {
                mMediaRecorder01.stop();
                mMediaRecorder01.release();
                mMediaRecorder01 = null;
                // Clearing the start time lets the next recClick start a new timer.
                mStartTime = 0L;
            }
            res = true;
        } catch (IllegalStateException e) {
        } catch (RuntimeException e) {
            // IllegalStateException is a RuntimeException but is caught by the empty clause above.
            // Only other runtime failures reach here, and res stays false in both cases.
            mMediaRecorder01.release();
            mMediaRecorder01 = null;
            mStartTime = 0L;
        }

        return res;
    }

    // 截取按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to backFunction and super is skipped, so the base back handling does not
        // close the screen from here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event); // 默认事件
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is inflated again, so the view fields must be looked up again. Button
        // visibility is then restored from processStatus. The timer reads mTimeLabel each time it
        // runs, so while recording it updates the new label.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.upload_audio);

            ibStop = (LinearLayout) findViewById(R.id.stop);
            ibRecord = (LinearLayout) findViewById(R.id.record);
            ibUpload = (LinearLayout) findViewById(R.id.upload);
            mTimeLabel = (TextView) findViewById(R.id.recTime);

            switch (processStatus) {
                case 0:
                    // 處於 Ready
                    ibStop.setVisibility(View.GONE);
                    ibRecord.setVisibility(View.VISIBLE);
                    ibUpload.setVisibility(View.GONE);

                    break;
                case 1:
                    // 處於 Recording
                    ibRecord.setVisibility(View.GONE);
                    ibUpload.setVisibility(View.GONE);
                    ibStop.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 處於 Recorded
                    ibStop.setVisibility(View.GONE);
                    ibRecord.setVisibility(View.GONE);
                    ibUpload.setVisibility(View.VISIBLE);

                    mTimeLabel.setText(R.string.capture_audio_recorded);
                    // The recorded state shows fixed text, so the timer start is cleared as
                    // stopClick does.
                    mStartTime = 0L;

                    break;
            }
        }

        super.switchMenuSpaceDisplay();
    }

    /**
     * This and the other navigation handlers start a task with the config for account "0" and
     * false as the third argument.
     */
    public void recentChangedBtFunction(View convertView) {
        GoRecentChangesTask grctask = new GoRecentChangesTask(ctx,
                ASUSWebstorage.getApiCfg("0"), false);
        grctask.execute(null, null);
    }

    public void recentUploadBtFunction(View convertView) {
        GoRecentUploadFilesTask gruftask = new GoRecentUploadFilesTask(ctx,
                ASUSWebstorage.getApiCfg("0"),
                false);
        gruftask.execute(null, null);
    }

    public void shareCollaborationBtFunction(View convertView) {
        Intent intent = new Intent();
        startActivity(intent.setClass(ctx, CollaborationBrowseActivity.class));
    }

    public void allSharesBtFunction(View convertView) {
        GoAllSharesTask gatask = new GoAllSharesTask(ctx,
                ASUSWebstorage.getApiCfg("0"),
                false);
        gatask.execute(null, null);
    }

    public void saveSearchBtFunction(View convertView) {
        GoSavedSearchTask gstask = new GoSavedSearchTask(ctx,
                ASUSWebstorage.getApiCfg("0"),
                false);
        gstask.execute(null, null);
    }

    public void shareCollectionBtFunction(View convertView) {
        // Reloads the local settings before the share collection task is created.
        ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
        GoShareCollectionTask gctask = new GoShareCollectionTask(ctx,
                ASUSWebstorage.getApiCfg("0"),
                false, true);
        gctask.execute(null, null);
    }
}
