// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, served only by the
// closed JCenter): the service a dispatcher starts jobs on. onStartJob runs a job (true: still
// working, jobFinished follows), onStopJob is called when the job must stop. No scheduler drives
// it here; jobFinished only records the outcome.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Unlike the library's JobService, jobFinished here does not tell any dispatcher that the job
     * is done, so nothing is rescheduled even when needsReschedule is true.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Log.d("JobService", "job " + (job == null ? null : job.getTag()) + " finished, reschedule=" + needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
