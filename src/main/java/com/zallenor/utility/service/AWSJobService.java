/*
 * Runs a dispatched background job that starts photo auto-upload. onStartJob hands the job to a
 * handler on the thread that created the service, which uploads for the configured account and
 * reports completion without retry.
 */
package com.zallenor.utility.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import net.obmevia.aws.api.ApiConfig;

public class AWSJobService extends JobService {
    private Handler mJobHandler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {

            // Exceptions here are only printed, so the connectivity-gated upload and jobFinished
            // below still run.
            try {
                ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
                ASUSWebstorage context = (ASUSWebstorage) getApplicationContext();
                // Settings are looked up only when a configuration exists.
                AccSetting aset = apicfg != null ? ASUSWebstorage.getAccSetting(apicfg.userid) : null;
                if (apicfg != null && !StringUtil.isEmpty(apicfg.userid) && aset.autoUploadPhoto == 1) {
                    ASUSWebstorage.photoAutoUpload(getApplicationContext(), apicfg.userid, aset.uploadHomeid);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (ASUSWebstorage.haveInternet()) {
                AWSUploader.photoAutoUpload(getApplicationContext());
            }
            Log.d("AWSJobService", "handleMessage");
            // msg.obj holds the JobParameters posted by onStartJob; false asks for no retry.
            jobFinished( (JobParameters)msg.obj,false);
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters job) {
        mJobHandler.sendMessage(Message.obtain(mJobHandler,1,job));
        Log.d("AWSJobService", "onStartJob");
        // True signals that work continues asynchronously until jobFinished is called.
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters job) {
        // Drops a queued start message; a handler already running is not interrupted, and false
        // requests no rescheduling.
        mJobHandler.removeMessages(1);
        Log.d("AWSJobService", "onStopJob");
        return false;
    }
}
