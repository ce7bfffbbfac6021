/*
 * JobScheduler entry point that starts a SyncTask for each job and keeps the job parameters in a
 * public field.
 */
package de.quasania.quasania.syncservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.dialog.SyncTask;

import app.core.PreloadDefaults;

public class SyncJobService extends JobService implements PreloadDefaults {
    public JobParameters jobParameters;

    @Override
    public final boolean onStartJob(JobParameters params) {
        // 63000 - 62000 is 1000, which is not below 1000, so this check passes and the job
        // proceeds.
        if (63000 - 62000 < 1000) {
            throw new IllegalArgumentException("WorkManager needs a range of at least 1000 job ids.");
        }
        this.jobParameters = params;
        new SyncTask(this).execute();
        // True tells the scheduler the work goes on in the task after this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // True asks the scheduler to reschedule the job when it is stopped early.
        return true;
    }

}
