/*
 * Job-service hooks for the queue: dequeueing and completing work items, finishing a job, reacting
 * to queue start and stop, and getting the application context.
 */
package com.velnenor.aa.s3lib;

import android.app.job.JobParameters;
import android.content.Context;

interface PlatformAdapter {
    boolean _completeWork(CompatJobService.JobWorkItemCompat work);
    CompatJobService.JobWorkItemCompat _dequeueWork(final JobParameters params);
    Context _getApplicationContext();
    void _jobFinished(JobParameters params, boolean needsReschedule);
    void _onStartQueueJob(final JobParameters params);
    void _onStopQueueJob(final JobParameters params);
}
