/*
 * Runs a periodic job that may start only while charging, and whose only work when started is to
 * start the shared PowerConnectedReceiver instance with the application context. Callers register
 * the job through schedule: the one-argument overload keeps a job that is already pending, and the
 * two-argument overload can replace it.
 */
package com.velnenor.hostapp.xea20.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.data.PowerConnectedReceiver;

import java.util.concurrent.TimeUnit;

/**
 * JobService class to set up data.
 */
public class DataSetupJobService extends JobService {

    private static final Class<?> LOG_TAG = DataSetupJobService.class;

    /** Job ID. */
    private static final int JOB_ID = 300;
    /** Interval of DataSetupJob. */
    private static final long JOB_INTERVAL_MS = TimeUnit.HOURS.toMillis(3);

    /**
     * Schedule a job of DataSetupJobService.
     *
     * @param context Application context
     */
    public static void schedule(Context context) {
        schedule(context, false);
    }

    /**
     * Schedule a job of DataSetupJobService.
     *
     * @param context Application context
     * @param reschedule True to reschedule a job if already scheduled.
     */
    public static void schedule(Context context, boolean reschedule) {
        JobScheduler jobScheduler = (JobScheduler) Feature.get("jobscheduler", context);

        ComponentName serviceName = new ComponentName(context, DataSetupJobService.class);
        // A pending job counts as this one only when both the ID and the service component match.
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID && serviceName.equals(job.getService())) {
                HostAppLog.d(LOG_TAG, "Job already scheduled: job=" + job);
                if (!reschedule) {
                    return;
                }
                // With reschedule true the loop stops and the code falls through to schedule
                // again, which replaces the pending job that has the same ID.
                break;
            }
        }

        JobInfo job = new JobInfo.Builder(JOB_ID, serviceName)
                .setPeriodic(JOB_INTERVAL_MS)
                .setRequiresCharging(true)
                .setPersisted(true)
                .build();
        int result = jobScheduler.schedule(job);
        HostAppLog.d(LOG_TAG, "Job schedule requested: job=" + job + ", result=(" + result + ")");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        HostAppLog.d(LOG_TAG, "onStartJob: " + jobParameters);
        Context context = getApplicationContext();
        PowerConnectedReceiver.getInstance().start(context);
        // Returning true tells the system the job is still running after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        HostAppLog.d(LOG_TAG, "onStopJob: " + jobParameters);
        // Returning true asks the system to reschedule the job after it is stopped.
        return true;
    }
}
