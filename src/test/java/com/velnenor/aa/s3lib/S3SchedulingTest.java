package com.velnenor.aa.s3lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.IJobCallback;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.os.PersistableBundle;

import com.velnenor.aa.s3lib.task.LocationAvailabilityTask;
import com.velnenor.aa.s3lib.task.WifiScanTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

/**
 * S3 scheduling: activating a task queues the request as work of the library's internal job,
 * due at once; when the platform runs that job, the job service works through the queue and
 * activates the task together with the task it depends on, and the queue ends the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = S3SchedulingTest.WorkKeepingJobScheduler.class)
public class S3SchedulingTest {

    /** Robolectric's job scheduler, keeping the work queued with each job as the platform does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Queue<JobWorkItem> sWork = new ArrayDeque<>();
        static int sJobId;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            sWork.add(work);
            sJobId = job.getId();
            return super.enqueue(job, work);
        }
    }

    /** The platform's side of one running job: hands out its queued work. */
    private static class RunningJob extends IJobCallback.Stub {
        boolean mNoWorkLeft;

        @Override
        public JobWorkItem dequeueWork(int jobId) {
            JobWorkItem work = WorkKeepingJobScheduler.sWork.poll();
            mNoWorkLeft = work == null;
            return work;
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            return true;
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
        }

        @Override
        public void setNotification(int jobId, int id, Notification notification, int policy) {
        }
    }

    /** The platform runs the library's internal job until its queue is empty. */
    private static void runInternalJob(S3JobService service, int jobId) {
        RunningJob running = new RunningJob();
        assertTrue(service.onStartJob(new JobParameters(running, null, jobId,
                new PersistableBundle(), null, null, 0, false, false, false, null, null, null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(running.mNoWorkLeft);
    }

    /**
     * For a test with {@link WorkKeepingJobScheduler}: the platform starts the job service and
     * runs the library's internal job while work is queued for it.
     */
    public static void runQueuedWork() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!WorkKeepingJobScheduler.sWork.isEmpty()) {
            ServiceController<S3JobService> service =
                    Robolectric.buildService(S3JobService.class).create();
            runInternalJob(service.get(), WorkKeepingJobScheduler.sJobId);
            service.destroy();
        }
    }

    @Test
    public void activationIsQueuedAndRunByTheJobService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String wifiScan = WifiScanTask.Factory.class.getName();

        S3Task.activate(app, wifiScan, false);

        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(new ComponentName(app, S3JobService.class), job.getService());
        assertEquals(0, job.getMinLatencyMillis());
        assertEquals(5000, job.getMaxExecutionDelayMillis());
        assertEquals(1, WorkKeepingJobScheduler.sWork.size());

        ServiceController<S3JobService> service = Robolectric.buildService(S3JobService.class).create();
        runInternalJob(service.get(), job.getId());
        service.destroy();

        JSONObject activated = new JSONObject(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "s3_state/" + S3JobService.class.getName()).toPath()),
                StandardCharsets.UTF_8)).getJSONObject("activated");
        assertTrue(activated.getJSONObject(wifiScan).getBoolean("explicit"));
        // The task WiFi scanning depends on is activated with it, implicitly.
        assertTrue(!activated.getJSONObject(LocationAvailabilityTask.Factory.class.getName())
                .getBoolean("explicit"));
    }

    @Test
    public void workWhosePayloadDoesNotParseStaysQueued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        S3JobService service = Robolectric.buildService(S3JobService.class).create().get();
        // Before O the work is kept in the service's own table.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT",
                Build.VERSION_CODES.N_MR1);
        CompatJobService.enqueue(app, S3JobService.class, 7, new Intent("a"));
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath("s3_"
                + S3JobService.class.getName() + ".db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        database.execSQL("update enqueued_intent set payload = 'Q'");

        assertThrows(IllegalArgumentException.class, () -> service.dequeueWork(new JobParameters(
                new RunningJob(), null, 7, new PersistableBundle(), null, null, 0, false, false,
                false, null, null, null)));

        // The row is not left started, where no dequeue would take it again.
        try (Cursor cursor = database.rawQuery("select state from enqueued_intent", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }
        database.close();
    }
}
