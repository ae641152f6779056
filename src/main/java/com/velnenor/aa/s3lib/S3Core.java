/*
 * Hosts plug-in tasks, each created by name from an S3Task.Factory class, inside a job service. It
 * keeps their activation records, job records, controller links and permission state. Outside work
 * reaches it as intents queued on reserved job 1, or as scheduled jobs. Each entry point restores
 * the persisted state once, raises insideCall, dispatches, then saves. Tasks listed in activated
 * are instantiated lazily by query() into instances and call back through TaskInstanceState. All
 * state is cached per name in a static map and written as one-line JSON files in an s3_state
 * directory, and restore() activates the executive task that watch() notifies. A recording mode
 * appends events to a file, and a recall mode replays them one step() at a time on a debug clock
 * with pseudo jobs.
 */
package com.velnenor.aa.s3lib;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation core of the class {@link S3JobService}.
 */
class S3Core implements Utils.Instance, Closeable {
    /**
     * Every action, extra and category key below is this prefix plus a suffix, so the intents this
     * class builds and the ones it decodes share one namespace.
     */
    private static final String prefix = "com.velnenor.aa.s3lib.S3JobService";
    static final String ACTION_BOOT = prefix + ".ACTION_BOOT";
    static final String ACTION_USER_INTENT = prefix + ".ACTION_USER_INTENT";
    static final String ACTION_TIME_CHANGED = prefix + ".ACTION_TIME_CHANGED";
    /**
     * These two actions are broadcast to the app during recall: the first after startRecall()
     * finishes, the second after each step() completes or fails to parse its payload.
     */
    static final String ACTION_D_READY_TO_STEP = prefix + ".f";
    static final String ACTION_D_STEP_COMPLETED = prefix + ".g";
    /**
     * These debug and maintenance actions are queued only by the static entry points further down
     * and are handled in pseudoOnStartCommand().
     */
    private static final String ACTION_D_START_RECORDING = prefix + ".a";
    private static final String ACTION_D_STOP_RECORDING = prefix + ".b";
    private static final String ACTION_D_START_RECALL = prefix + ".c";
    private static final String ACTION_D_STOP_RECALL = prefix + ".d";
    private static final String ACTION_D_CLEAR_INTERNAL_STATE = prefix + ".h";
    private static final String ACTION_NOTIFY_PERMISSION_CHANGES = prefix + ".ACTION_NOTIFY_PERMISSION_CHANGES";
    private static final String ACTION_ACTIVATE = prefix + ".ACTION_ACTIVATE";
    private static final String ACTION_DEACTIVATE = prefix + ".ACTION_DEACTIVATE";
    private static final String ACTION_ACTUAL_BOOT = prefix + ".ACTION_ACTUAL_BOOT";
    private static final String ACTION_RUN_ON_MAIN = prefix + ".ACTION_RUN_ON_MAIN";
    private static final String ACTION_RPC = prefix + ".ACTION_RPC";
    /**
     * EXTRA_INTENT and EXTRA_DEF_VALUE wrap an RPC user intent and its default reply.
     * EXTRA_PROCESS_KEY names a pending RunOnMainThread entry, and EXTRA_INTENT_IF_FAILS is the
     * fallback delivered when that entry is gone.
     */
    private static final String EXTRA_INTENT = prefix + ".EXTRA_INTENT";
    private static final String EXTRA_DEF_VALUE = prefix + ".EXTRA_DEF_VALUE";
    private static final String EXTRA_PROCESS_KEY = prefix + ".EXTRA_PROCESS_KEY";
    private static final String EXTRA_INTENT_IF_FAILS = prefix + ".EXTRA_INTENT_IF_FAILS";
    private static final String EXTRA_D_DIR = prefix + ".0";
    private static final String EXTRA_D_PAYLOAD = prefix + ".1";
    private static final String EXTRA_D_KEYS = prefix + ".2";
    private static final String EXTRA_RESTART = prefix + ".RESTART";
    private static final String EXTRA_CLASS_NAME = prefix + ".EXTRA_CLASS_NAME";
    private static final String EXTRA_CALLER_CLASS_NAME = prefix + ".EXTRA_CALLER_CLASS_NAME";
    private static final String CATEGORY_USER_INTENT = prefix + ".CATEGORY_USER_INTENT";
    /**
     * restore() compares this with the "version" key of the core state file and abandons the
     * restore on any other value.
     */
    private static final int STATE_FILE_VERSION = 1;
    /**
     * Classes in privileges are activated explicitly by every restore() and skipped by
     * ACTION_ACTIVATE and ACTION_DEACTIVATE, so requests from outside cannot switch the executive
     * task on or off.
     */
    private static final String clExecutive = ExecutiveFactory.class.getName();
    private static final List<String> privileges = Collections.singletonList(clExecutive);
    /**
     * Ids below JOB_USER are reserved for the service itself: 1 is the work queue that carries
     * internal actions and 2 is the recall step job. Task jobs are numbered from 1000 upward by
     * buildJobSub(), and audit() and restore() only cancel pending ids of 1000 or more.
     */
    private static final int JOB_INTERNAL_ACTION = 1;
    private static final int JOB_STEP = 2;
    private static final int JOB_USER = 1000;

    /**
     * Zero-length arrays like this one serve only as monitors; this one guards stateCache.
     */
    private static final int[] mtStateCache = new int[0];
    /**
     * Process-wide cache of state files keyed by file name. A read fills it on a miss, while a
     * write only replaces the entry and marks it dirty until flushState() writes it. Being static,
     * it outlives close() and is shared by every S3Core in the process.
     */
    private static final Map<String, StateCache> stateCache = new HashMap<>();
    /**
     * Static, so audit() reconciles records with JobScheduler at most once per process, even when
     * the core is closed and restored again.
     */
    private static boolean audited = false;

    /**
     * Each instance takes the next counter value for its id; the first is "s3service-0".
     * instanceId() reports this id to the logging helpers.
     */
    private static int instanceCount = 0;
    /**
     * Held weakly so the static uncaught-exception listener can reach the newest core without
     * keeping it alive; close() clears it.
     */
    private static volatile WeakReference<S3Core> lastInstance = null;
    /**
     * Static because the static listener needs the directory even after the core is gone.
     */
    private static volatile File stateDirForLog;
    private final String instanceId = "s3service-" + (instanceCount++);

    /**
     * mtLog serializes record() appends inside this process, and Utils.interProcessLock covers
     * other processes. SimpleDateFormat is not thread-safe, so record() also synchronizes on
     * dfLogHeader.
     */
    private static final int[] mtLog = new int[0];
    private static final DateFormat dfLogHeader = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);

    private PlatformAdapter platform;  // Might be null if disconnected
    private Context platformAppContext;
    /**
     * Set at the end of restore() so later entry points skip reloading. close() resets it so the
     * next entry reloads from the cache.
     */
    private boolean restored = false;
    /**
     * Set by setDirty() and cleared only when save() has built and cached the core state without a
     * JSONException, so a failed save is retried by the next one.
     */
    private boolean dirty = false;
    /**
     * Nesting depth of the entry points onIntentDirect(), onStartJob() and onStopJob(). While it
     * is non-zero, setDirty() and TaskInstanceState.save() leave disk writes to the save() in the
     * entry point's finally block. sendInternalAction(Intent) on the main thread then also handles
     * the intent inline instead of queueing it.
     */
    private volatile int insideCall = 0;
    /**
     * Live task objects keyed by factory class name, never persisted. query() re-creates one on
     * demand for any class in activated, so clearing this map in close() or stopAllTaskInstances()
     * only forces reinstantiation.
     */
    private final HashMap<String, TaskInstanceState> instances = new HashMap<>();

    /**
     * While recording, each recorded event is appended to recordFile; while recalling, such events
     * are replayed through step(). startRecording() and startRecall() each refuse to start while
     * either mode is on.
     */
    private volatile boolean recording = false;
    private volatile boolean recalling = false;
    private File recordFile;
    /**
     * Pseudo jobs created by schedule() while recalling, keyed by job id. They are persisted only
     * while recalling and are handed to JobScheduler by stepJobForRecall() once the debug clock
     * reaches their due time.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, JobStateForRecall> jobStatesForRecall = new HashMap<>();

    /**
     * Persisted record of every activated task, keyed by factory class name. A task counts as
     * active exactly when it has an entry here, whether or not it is instantiated.
     */
    private final Map<String, TaskState> activated = new HashMap<>();
    /**
     * pRequired is the union of every activated task's declared permissions, rebuilt by
     * checkInstancePermissions(). pGranted is the subset found granted at the last
     * refreshPermissions() run and is used to detect changes.
     */
    private final Set<String> pRequired = new HashSet<>();
    private final Set<String> pGranted = new HashSet<>();

    /**
     * Job records by id. An entry made by buildJobSub() stays unscheduled until schedule()
     * succeeds, and save() persists only scheduled entries, so an id reserved but never scheduled
     * is forgotten on restart.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, JobState> jobStates = new HashMap<>();
    /**
     * Next id handed out by buildJobSub(). save() persists it so ids keep rising across restarts.
     */
    private int nextJobId = JOB_USER;

    private static final int[] mtRunOnMain = new int[0];
    /**
     * Pending RunOnMainThread processes keyed by a random UUID. The map is static so the main
     * thread can find what another thread registered, and handling ACTION_RUN_ON_MAIN removes the
     * entry.
     */
    private static final Map<String, S3Task.RunOnMainThread> runOnMain = new HashMap<>();
    /**
     * Drains the internal-action work queue while job 1 runs; onStopJob() cancels its pending run.
     */
    private ProcessInternalAction pInternalAction;
    private JobScheduler js;
    private Handler handler;

    /**
     * Registered through Utils.addInstance() in the constructor. The static method it calls dumps
     * state and removes running jobs from the saved core state.
     */
    private static final Utils.OnUncaughtExceptionListener onUncaughtExceptionListener = new Utils.OnUncaughtExceptionListener() {
        @Override
        public void onUncaughtException() throws JSONException {
            onUncaughtExceptionRaised(stateDirForLog);
        }
    };

    /**
     * Task state (an S3Task and its related members)
     */
    private static class TaskState implements JsonCompatible {
        /**
         * client holds the tasks that obtained a controller from this task, and dependency holds
         * the tasks this task obtained controllers from; get() adds both edges. pRequired is what
         * the task itself declared, while pGranted and pIgnored split the permissions of this task
         * and all its transitive dependencies. explicit is true for an activation request and
         * false when get() activated the task as a provider.
         */
        final Set<String> client = new HashSet<>();
        final Set<String> dependency = new HashSet<>();
        final Set<String> pRequired = new HashSet<>();
        final Set<String> pGranted = new HashSet<>();
        final Set<String> pIgnored = new HashSet<>();
        final String className;
        final boolean explicit;

        TaskState(String className, boolean explicit) {
            this.className = className;
            this.explicit = explicit;
        }

        /**
         * className and explicit are mandatory and throw JSONException when absent; the five sets
         * are read with optJSONArray.
         */
        TaskState(JSONObject src) throws JSONException {
            this.className = src.getString("className");
            this.explicit = src.getBoolean("explicit");
            client.addAll(JsonUtils.fromRawJSONArray(src.optJSONArray("client"), String.class));
            dependency.addAll(JsonUtils.fromRawJSONArray(src.optJSONArray("dependency"), String.class));
            pRequired.addAll(JsonUtils.fromRawJSONArray(src.optJSONArray("pRequired"), String.class));
            pGranted.addAll(JsonUtils.fromRawJSONArray(src.optJSONArray("pGranted"), String.class));
            pIgnored.addAll(JsonUtils.fromRawJSONArray(src.optJSONArray("pIgnored"), String.class));
        }

        @Override
        public JSONObject toJson() {
            try {
                final JSONObject dst = new JSONObject();
                dst.put("className", this.className);
                dst.put("explicit", this.explicit);
                dst.put("client", JsonUtils.toRawJSONArray(this.client));
                dst.put("dependency", JsonUtils.toRawJSONArray(this.dependency));
                dst.put("pRequired", JsonUtils.toRawJSONArray(this.pRequired));
                dst.put("pGranted", JsonUtils.toRawJSONArray(this.pGranted));
                dst.put("pIgnored", JsonUtils.toRawJSONArray(this.pIgnored));
                return dst;
            }
            catch (JSONException ex) {
                // Never
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * dirty is true from saveStateToFile() until flushState() writes state to disk; an entry
     * filled by a read starts clean.
     */
    private static class StateCache {
        JSONObject state;
        boolean dirty;
    }

    /**
     * isRunning and scheduled exist only at runtime: toJson() leaves them out, and save() writes
     * only scheduled records.
     */
    private static class JobState {
        final int jobId;
        final String className;
        final String jobName;
        boolean isRunning;
        boolean scheduled;
        boolean periodic;

        JobState(int jobId, String className, String jobName) {
            this.jobId = jobId;
            this.className = className;
            this.jobName = jobName;
        }

        /**
         * A restored record is marked scheduled because save() writes only scheduled ones;
         * isRunning starts false, and a missing "jobName" becomes null.
         */
        JobState(JSONObject src) throws JSONException {
            jobId = src.getInt("jobId");
            className = src.getString("className");
            jobName = src.optString("jobName", null);
            scheduled = true;
            periodic = src.getBoolean("periodic");
        }

        JSONObject toJson() throws JSONException {
            final JSONObject dst = new JSONObject();
            dst.put("jobId", this.jobId);
            dst.put("className", this.className);
            dst.put("jobName", this.jobName);
            dst.put("periodic", this.periodic);
            return dst;
        }
    }

    /**
     * Pseudo job used during recall. Its next run is due at tmScheduled + tmMinimumLatency +
     * startCount * tmInterval. For a periodic job with a 60000 ms interval, the first run is due
     * 30000 ms after scheduling and the second 90000 ms after. A one-shot job uses its minimum
     * latency with an interval of 0.
     */
    private static class JobStateForRecall implements JsonCompatible {
        final JobInfo job;
        final String className;
        final long tmMinimumLatency;
        final long tmInterval;
        final long tmScheduled;
        final boolean periodic;
        boolean isRunning;
        int startCount;

        /**
         * job holds the dummy copy with zero latency and a 5000 ms deadline, so JobScheduler runs
         * it promptly once submitted at its due time. The timing fields come from source and from
         * the debug clock at construction.
         */
        JobStateForRecall(JobInfo source, JobInfo dummyCopy, String className) {
            this.job = dummyCopy;
            this.className = className;
            this.periodic = source.isPeriodic();
            tmMinimumLatency = periodic ? source.getIntervalMillis() / 2
                : source.getMinLatencyMillis();
            tmInterval = periodic ? source.getIntervalMillis() : 0;
            tmScheduled = S3Clock.elapsedRealtime();
        }

        /**
         * Every key is mandatory here; job is rebuilt from the parcel string that toJson() stored.
         */
        JobStateForRecall(JSONObject src) throws JSONException {
            this.job = ParcelUtils.stringToParcelable(JobInfo.class, src.getString("job"));
            this.className = src.getString("className");
            this.periodic = src.getBoolean("periodic");
            tmMinimumLatency = src.getLong("tmMinimumLatency");
            tmInterval = src.getLong("tmInterval");
            tmScheduled = src.getLong("tmScheduled");
            isRunning = src.getBoolean("isRunning");
            startCount = src.getInt("startCount");
        }

        @Override
        public JSONObject toJson() {
            try {
                final JSONObject dst = new JSONObject();
                dst.put("job", ParcelUtils.parcelableToString(this.job));
                dst.put("className", this.className);
                dst.put("periodic", this.periodic);
                dst.put("tmMinimumLatency", this.tmMinimumLatency);
                dst.put("tmInterval", this.tmInterval);
                dst.put("tmScheduled", this.tmScheduled);
                dst.put("isRunning", this.isRunning);
                dst.put("startCount", this.startCount);
                return dst;
            }
            catch (JSONException ex) {
                // Never
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Result of checkInstancePermissions(). Granted means the task's record has no ignored
     * permission, Ignored means at least one required permission is not granted, and CheckFailed
     * means getRequiredPermissions() threw.
     */
    private enum InstancePermissionsState {
        Granted,
        Ignored,
        CheckFailed;
    }

    /**
     * Adapter handed to one loaded task; it is also the object kept in instances. The task's job,
     * controller, intent and state calls all go through it, and most job and controller methods
     * require the main thread. controllers holds the controllers this task has handed out, keyed
     * by ControllerInstanceState.key().
     */
    private class TaskInstanceState implements S3TaskAdapterForInternal {
        final S3Task task;
        final String className;
        final String shortName;
        final Map<String, ControllerInstanceState> controllers = new HashMap<>();

        /**
         * Loads the class through the application class loader and requires it to extend
         * S3Task.Factory. It then creates the factory with its no-argument constructor and asks it
         * for the task. Any failure propagates, and query() catches it, logs it and returns null.
         */
        TaskInstanceState(final String className) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException {
            this.className = className;
            this.shortName = shortName(className);
            final Class<S3Task.Factory> cl = S3Task.Factory.class;
            final Class<?> loaded = getClassLoader().loadClass(className);
            if (!cl.isAssignableFrom(loaded)) {
                throw recordException(new IllegalArgumentException(className + " is not implemented S3Task.Factory"));
            }
            this.task = ((Class<S3Task.Factory>) loaded).newInstance().createTask(getApplicationContext());
        }

        /**
         * Reserves the next id by storing an unscheduled JobState before the caller builds the
         * job; schedule() later checks for that record. The id wraps from Integer.MAX_VALUE back
         * to 1000, so it never enters the reserved range.
         */
        private JobInfo.Builder buildJobSub(String jobName) {
            onlyOnMainThread();
            final JobState state = new JobState(nextJobId, this.className, jobName);
            nextJobId = (nextJobId == Integer.MAX_VALUE) ? JOB_USER : (nextJobId + 1);
            jobStates.put(state.jobId, state);
            return new JobInfo.Builder(state.jobId, new ComponentName(getApplicationContext(), S3JobService.class));
        }

        /**
         * The job id must come from this task's buildJob() and must not be scheduled yet. While
         * recalling, nothing reaches JobScheduler; a dummy copy is kept for stepJobForRecall()
         * instead. Otherwise, a failure result or an exception from JobScheduler drops the
         * reserved record without saving and rethrows.
         */
        @Override
        @SuppressLint("NewApi")
        public void schedule(final JobInfo job) {
            onlyOnMainThread();
            final JobState state = jobStates.get(job.getId());
            if ((state == null) || !this.className.equals(state.className)) {
                throw recordException(new IllegalArgumentException("Invalid jobId specified"));
            }
            if (state.scheduled) {
                throw recordException(new IllegalArgumentException("Specified jobId has already scheduled"));
            }
            watch(WatchPoint.ScheduleJob, this.className);
            // A name given to buildJob(name) wins; otherwise the "name" string in the job's extras
            // is logged, if present.
            final String jobName = (state.jobName != null) ? state.jobName
                : job.getExtras().getString("name");
            log(LogLevel.Info, "schedule: class = " + this.shortName
                    + ", jobId = " + state.jobId
                    + ", persistent = " + job.isPersisted()
                    + ", periodic = " + job.isPeriodic()
                    + (jobName != null ? (", name = " + jobName) : ""));

            if (recalling) {
                final int jobId = job.getId();
                log(LogLevel.Trace, "creating pseudo job; jobId = " + jobId);
                // Create a dummy copy
                final JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(getApplicationContext(), S3JobService.class))
                    .setMinimumLatency(0).setOverrideDeadline(5000);
                // The extras are copied so the task sees the same parameters when the pseudo job
                // runs.
                builder.setExtras(job.getExtras());
                // Clip data and transient extras exist only from API level 26, so they are copied
                // only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (job.getClipData() != null) {
                        builder.setClipData(job.getClipData(), job.getClipGrantFlags());
                    }
                    builder.setTransientExtras(job.getTransientExtras());
                }
                jobStatesForRecall.put(jobId, new JobStateForRecall(job, builder.build(), state.className));
            }
            else {
                try {
                    if (JobScheduler.RESULT_SUCCESS != getJs().schedule(job)) {
                        throw recordException(new IllegalArgumentException("Invalid parameter supplied"));
                    }
                }
                catch (Exception ex) {
                    // The record is dropped with save=false because it was never persisted as
                    // scheduled.
                    removeJob(state.jobId, false);
                    throw ex;
                }
            }

            // Both paths reach this point, so a recall pseudo job is recorded as scheduled just
            // like a real one.
            state.scheduled = true;
            state.periodic = job.isPeriodic();
            setDirty();
        }

        /**
         * Returns the ids of this task's scheduled jobs whose name equals jobName, or an empty set
         * when none match. Unscheduled reservations are skipped.
         */
        @Override
        public Set<Integer> findScheduledJob(final String jobName) {
            onlyOnMainThread();
            final Set<Integer> dst = new HashSet<>();
            for (JobState state : jobStates.values()) {
                if (this.className.equals(state.className) && jobName.equals(state.jobName)
                        && state.scheduled) {
                    dst.add(state.jobId);
                }
            }
            return dst;
        }

        /**
         * May be called from any thread; the work is posted to the main thread. An unknown job, or
         * one owned by another task, is only logged, but the platform is still told the job
         * finished. A one-shot job that is not rescheduled loses its record; periodic and
         * rescheduled jobs keep theirs.
         */
        @Override
        public void finished(final JobParameters jobParameters, final boolean needReschedule) {
            S3Core.this.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final JobState state = jobStates.get(jobParameters.getJobId());
                    if ((state == null) || !TaskInstanceState.this.className.equals(state.className)) {
                        log(LogLevel.Error, "finished() called with unknown job: id = " + jobParameters.getJobId());
                    }
                    else {
                        if (!state.isRunning) {
                            throw recordException(new IllegalStateException("Specified jobId is not running"));
                        }
                        watch(WatchPoint.JobFinished, TaskInstanceState.this.className);
                        finishRunningJob(state);
                        log(LogLevel.Info, "job finished: class = " + TaskInstanceState.this.shortName
                            + ", jobId = " + state.jobId);
                        if (needReschedule) {
                            log(LogLevel.Info, "reschedule: class = " + TaskInstanceState.this.shortName
                                + ", jobId = " + state.jobId);
                        }

                        if (!state.periodic && !needReschedule) {
                            removeJob(state.jobId, true);
                        }
                    }
                    jobFinished(jobParameters, needReschedule);
                }
            });
        }

        /**
         * Unknown ids are ignored, and ids owned by another task return silently. The record is
         * removed and saved before JobScheduler.cancel() runs.
         */
        @Override
        public void cancel(int jobId) {
            onlyOnMainThread();
            watch(WatchPoint.CancelJob, this.className);
            final JobState state = jobStates.get(jobId);
            if (state != null) {
                if (!this.className.equals(state.className)) {
                    return;  // Prevents illegal access
                }
                if (!state.scheduled) {
                    throw recordException(new IllegalStateException("Specified jobId is not scheduled"));
                }
                if (state.isRunning) {
                    throw recordException(new IllegalStateException("Specified jobId is currently running"));
                }
                log(LogLevel.Info, "cancel: class = " + this.shortName + ", jobId = " + state.jobId);
                removeJob(jobId, true);
                getJs().cancel(jobId);
            }
        }

        /**
         * Tries every matching job even after a failure. The first exception is rethrown at the
         * end, with later ones attached as suppressed. Running jobs raise and stay scheduled, and
         * the ids that were cancelled are logged together in one line.
         */
        @Override
        public void cancel(String jobName) {
            final Set<Integer> jobIds = findScheduledJob(jobName);
            final StringBuilder sb = new StringBuilder();
            RuntimeException thrown = null;
            for (int jobId : jobIds) {
                try {
                    final JobState state = jobStates.get(jobId);
                    if (state.isRunning) {
                        throw recordException(new IllegalStateException("Specified jobId is currently running"));
                    }
                    removeJob(jobId, true);
                    getJs().cancel(jobId);
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(jobId);
                }
                catch (RuntimeException ex) {
                    if (thrown == null) {
                        thrown = ex;
                    }
                    else {
                        thrown.addSuppressed(ex);
                    }
                }
            }
            if (sb.length() != 0) {
                log(LogLevel.Info, "cancel: class = " + this.shortName + ", jobId = [" + sb.toString() + "]");
            }
            if (thrown != null) {
                throw thrown;
            }
        }

        /**
         * Granted returns true and Ignored returns false. CheckFailed also queues
         * ACTION_DEACTIVATE for this task through the static deactivate(), so the deactivation
         * happens when that queued intent is handled, not during this call.
         */
        @Override
        public boolean checkPermissions() {
            onlyOnMainThread();
            watch(WatchPoint.CheckPermissions, this.className);
            final InstancePermissionsState state = checkInstancePermissions(this);
            switch (state) {
            case Granted:
                return true;
            case Ignored:
                return false;
            case CheckFailed:
            default:
                log(LogLevel.Error, "deactivated automatically (via deactivate()): class = "
                    + this.shortName);
                deactivate(getApplicationContext(), this.className);
                return false;
            }
        }

        /**
         * Task log lines are prefixed with the task's short name.
         */
        @Override
        public void log(LogLevel level, String text) {
            S3Core.this.log(level, this.shortName + ": " + text);
        }

        @Override
        public void log(LogLevel level, Class<?> cls, String name, String method, String text) {
            S3Core.this.log(level, "@" + shortName(name) + "#" + cls.getSimpleName() + "." + method + ": " + text + " (from " + this.shortName + ")");
        }

        @Override
        @Deprecated
        public void log(String text) {
            log(LogLevel.Info, text);
        }

        @Override
        @Deprecated
        public void log(Class<?> cls, String name, String method, String text) {
            log(LogLevel.Info, cls, name, method, text);
        }

        @Override
        public void log(LogLevel level, String text, Throwable ex) {
            S3Core.this.log(level, this.shortName + ": " + text, ex);
        }

        @Override
        @Deprecated
        public void log(String text, Throwable ex) {
            log(LogLevel.Info, text, ex);
        }

        /**
         * Replaces this task's cached state and marks it dirty. Outside any entry point it is
         * written at once. Inside one, the flushState() in that entry point's final save() writes
         * it.
         */
        @Override
        public synchronized void save(final JSONObject src) {
            saveStateToFile(this.className, src);
            if (0 == insideCall) {
                flushState();
            }
        }

        /**
         * Returns the cached state object, or reads the file; a missing or unreadable file yields
         * an empty JSONObject.
         */
        @Override
        public synchronized JSONObject restore() {
            return restoreStateFromFile(this.className);
        }

        @Override
        public <T extends Throwable> T recordException(T ex) {
            return S3Core.this.recordException(ex);
        }

        @Override
        public S3Core getInstance() {
            return S3Core.this;
        }

        @Override
        public String getInstanceId() {
            return S3Core.this.instanceId();
        }

        @Override
        public void onlyOnMainThread() {
            S3Core.this.onlyOnMainThread();
        }

        /**
         * On the main thread the process runs at once. Otherwise it is stored under a random key
         * and an ACTION_RUN_ON_MAIN intent is queued. If the key is no longer in the map when that
         * intent is handled, intentIfFails, when given, is delivered to this task instead.
         */
        @Override
        public void runOnMainThread(Intent intentIfFails, S3Task.RunOnMainThread process) {
            if (isMainThread()) {
                invokeRunOnMainThread(process);
            }
            else {
                final String runOnMainKey = UUID.randomUUID().toString();
                synchronized (mtRunOnMain) {
                    runOnMain.put(runOnMainKey, process);
                }
                final Intent intent = new Intent(getApplicationContext(), S3JobService.class)
                    .setAction(ACTION_RUN_ON_MAIN)
                    .putExtra(EXTRA_CLASS_NAME, this.className)
                    .putExtra(EXTRA_PROCESS_KEY, runOnMainKey)
                    ;
                if (intentIfFails != null) {
                    intent.putExtra(EXTRA_INTENT_IF_FAILS, intentIfFails);
                }
                sendInternalAction(getApplicationContext(), intent);
            }
        }

        /**
         * invokeHandlerNR() logs exceptions from the process and does not propagate them, unless
         * haltOnExceptionRaised is configured.
         */
        private void invokeRunOnMainThread(final S3Task.RunOnMainThread process) {
            invokeHandlerNR(this, "S3Task.RunOnMainThread#run", process.toString(), new InvokeHandlerNR() {
                @Override
                public void invoke() throws IOException {
                    process.run(TaskInstanceState.this, TaskInstanceState.this.task);
                }
            });
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public S3Task.Adapter getClientAdapter(String className) {
            return getClientInstanceState(className);
        }

        @Override
        public String getClassName() {
            return this.className;
        }

        /**
         * Only the owning task may read a job's name; unknown or foreign ids throw.
         */
        @Override
        public String getJobName(int jobId) {
            onlyOnMainThread();
            final JobState state = jobStates.get(jobId);
            if ((state == null) || !this.className.equals(state.className)) {
                throw recordException(new IllegalArgumentException("Specified jobId is not found"));
            }

            return state.jobName;
        }

        /**
         * Wraps the user intent with encodeIntent() into a broadcast for S3IntentReceiver. The
         * request code is always 0, so two such pending intents differ only by what
         * Intent.filterEquals compares, mainly the encoded data URI carrying class name, action,
         * type and data.
         */
        @Override
        public PendingIntent buildPendingIntent(Intent userIntent, int flags) {
            onlyOnMainThread();
            return PendingIntent.getBroadcast(getApplicationContext(), 0,
                    encodeIntent(getApplicationContext(), this.className, userIntent),
                    flags);
        }

        @Override
        public JobInfo.Builder buildJob() {
            return buildJobSub(null);
        }

        @Override
        public JobInfo.Builder buildJob(String name) {
            return buildJobSub(name);
        }

        /**
         * An immediate job: no minimum latency, a 5000 ms deadline and no name.
         */
        @Override
        public JobInfo.Builder buildImmediateJob() {
            return buildJob().setMinimumLatency(0).setOverrideDeadline(5000);
        }

        /**
         * Returns the named task's object cast to interfaceCls, after getClientInstanceState() has
         * checked the relationship. A ClassCastException is raised if the task does not implement
         * that interface.
         */
        @Override
        public <T extends S3Task.Interface> T getClientInterface(Class<T> interfaceCls, String taskName) {
            if (!S3Task.Interface.class.isAssignableFrom(interfaceCls)) {
                throw recordException(new IllegalArgumentException("Specified interfaceClass is not implements S3Task.Interface"
                        + "; clientTask = " + taskName
                        + ", interfaceClass = " + interfaceCls.getName()));
            }
            final TaskInstanceState state = getClientInstanceState(taskName);
            if (!interfaceCls.isInstance(state.task)) {
                throw recordException(new ClassCastException("Specified clientTask does not implement interfaceClass (implementation changes?)"
                        + "; clientTask = " + taskName
                        + ", interfaceClass = " + interfaceCls.getName()));
            }

            return interfaceCls.cast(state.task);
        }

        /**
         * The named task must be active and must list this task in its dependency set, meaning it
         * obtained a controller from this task. The executive task skips that check.
         */
        private TaskInstanceState getClientInstanceState(String taskName) {
            onlyOnMainThread();
            final TaskState tstate = activated.get(taskName);
            if (tstate == null) {
                throw recordException(new IllegalArgumentException("task not found"
                        + "; clientTask = " + taskName));
            }
            if (!clExecutive.equals(this.className) && !tstate.dependency.contains(this.className)) {
                throw recordException(new IllegalArgumentException("no relationship with clientTask"
                        + "; clientTask = " + taskName));
            }

            final TaskInstanceState is = query("getClientAdapter", taskName, -1);
            if (is == null) {
                throw new IllegalStateException();
            }

            return is;
        }

        /**
         * Returns the controller cached for this caller in the provider's instance, if there is
         * one. Otherwise it activates the provider implicitly, instantiates it, rejects a
         * dependency cycle, checks that this task implements what the provider requires and
         * obtains the controller. It then records the dependency and client edges, caches the
         * controller and refreshes this task's permissions, since its transitive dependencies now
         * include the provider.
         */
        @Override
        public <T extends S3Task.Controller> T get(Class<T> controllerClass) {
            onlyOnMainThread();
            final String cl = controllerClass.getName();
            // Config maps a controller class to the task class that provides it.
            final String taskName = Config.i().getControllerProviderTask(cl);
            if (taskName == null) {
                throw recordException(new IllegalArgumentException("Unknown controller class"
                        + "; controller = " + cl));
            }
            final TaskInstanceState provider = instances.get(taskName);
            if (provider != null) {
                final ControllerInstanceState cis = provider.controllers.get(ControllerInstanceState.key(cl, this.className));
                if (cis != null) {
                    return controllerClass.cast(cis.controller);
                }
            }
            activateTask(taskName, false, false);
            final TaskState taskPrd = activated.get(taskName);
            if (taskPrd == null) {
                throw recordException(new IllegalArgumentException("Failed to activate controller class"
                        + "; controller = " + cl));
            }
            final TaskInstanceState instance = query("get", taskName, -1);
            if (instance == null) {
                throw recordException(new IllegalArgumentException("Failed to create controller class"
                        + "; controller = " + cl));
            }
            // The caller's own record; it receives the new dependency edge once the controller is
            // built.
            final TaskState taskCon = activated.get(this.className);
            // This is a breadth-first walk from the provider over its dependencies. If the walk
            // reaches the caller, the new edge would close a cycle. The walk does not track visited
            // nodes, so a cycle that does not pass through the caller would loop forever.
            final List<String> detectCircular = new ArrayList<>(Collections.singletonList(taskName));
            while (detectCircular.size() != 0) {
                final String ctask = detectCircular.remove(0);
                if (ctask.equals(this.className)) {
                    throw recordException(new IllegalStateException("Circular reference detected"));
                }
                final TaskState cstate = activated.get(ctask);
                detectCircular.addAll(cstate.dependency);
            }

            final S3Task.Controller controller;
            try {
                //------------------------------------------------------------------------
                // The requesting S3Task must implement the interface required by the
                // provider, if any.
                //------------------------------------------------------------------------
                final Class<?> required = invokeHandlerNE(instance, "requiredInterface", "cls = " + controllerClass.getName(), new InvokeHandler<Class<?>>() {
                    @Override
                    public Class<?> invoke() {
                        return instance.task.requiredInterface(instance, controllerClass);
                    }
                });

                // task here is the calling task's object, not the provider's.
                if ((required != null) && !required.isInstance(task)) {
                    throw new ClassCastException("The S3Task should implement " + required.getName());
                }

                //------------------------------------------------------------------------
                // Retrieves a controller instance from the provider.
                //------------------------------------------------------------------------
                controller = invokeHandlerNE(instance, "getController", "cls = " + controllerClass.getName(), new InvokeHandler<S3Task.Controller>() {
                    @Override
                    public S3Task.Controller invoke() {
                        return instance.task.getController(instance, controllerClass, TaskInstanceState.this.className);
                    }
                });

                //------------------------------------------------------------------
                // Setup adapter
                //------------------------------------------------------------------
                controller.adapter = new WeakReference<>((S3Task.Adapter) instance);
            }
            catch (IllegalArgumentException ex) {
                throw recordException(new IllegalStateException("Inconsistent configuration (Config.getControllerProviderTask() may return invalid entry)"
                        + "; controller = " + cl, ex));
            }
            catch (Exception ex) {
                throw recordException(new IllegalArgumentException("Failed to create controller"
                        + "; controller = " + cl, ex));
            }

            // Edges are added only after success, so a failed get() leaves the graph unchanged.
            taskCon.dependency.add(taskName);
            taskPrd.client.add(this.className);
            setDirty();

            final ControllerInstanceState cis = new ControllerInstanceState(cl, this.className, controller);
            instance.controllers.put(cis.key(), cis);
            refreshPermissions(Collections.singleton(this.className));
            return controllerClass.cast(controller);
        }

        /**
         * Only the executive task may look up other task objects; every other caller gets null.
         * Passing a null log level keeps lookups of unknown classes silent.
         */
        @Override
        public <T extends S3Task> T getTaskInstance(Class<T> clz, String taskName) {
            if (!this.className.equals(clExecutive)) {
                return null;
            }
            final TaskInstanceState is = query("getTaskInstance", taskName, -1, null);
            if (is == null) {
                return null;
            }
            if (!clz.isInstance(is.task)) {
                log(LogLevel.Error, "getTaskInstance: class mismatch"
                    + "; className = " + taskName
                    + ", expected = " + clz.getName()
                    + ", actual = " + is.task.getClass().getName());
                return null;
            }

            return clz.cast(is.task);
        }

        private Intent sendIntentDirect(String taskName, Intent userIntent,
                Intent defaultIntent) {
            return deliverIntent(taskName, userIntent, defaultIntent);
        }

        /**
         * A null taskName sends the intent to this task itself. On the main thread the target
         * handles the intent synchronously, and any intent it returns is delivered back to the
         * sender. Off the main thread the intent is wrapped in ACTION_RPC and queued, and
         * pseudoOnStartCommand() performs the same round trip later.
         */
        @Override
        public void sendIntent(String taskName, final Intent userIntent,
                final Intent defaultIntent) {
            if (taskName == null) {
                taskName = this.className;
            }
            // Lets parcelable extras of app classes be unpacked with the app's class loader.
            userIntent.setExtrasClassLoader(getClassLoader());
            if (isMainThread()) {
                final Intent backIntent = sendIntentDirect(taskName, userIntent, defaultIntent);
                if (backIntent != null) {
                    sendIntentDirect(this.className, backIntent, null);
                }
            }
            else {
                // Off the main thread the intent is delivered via ACTION_RPC.
                final Intent rpcIntent = new Intent(ACTION_RPC)
                    .putExtra(EXTRA_CALLER_CLASS_NAME, this.className)
                    .putExtra(EXTRA_INTENT, userIntent)
                    .putExtra(EXTRA_DEF_VALUE, defaultIntent)
                    ;
                sendInternalAction(getApplicationContext(), encodeIntent(getApplicationContext(),
                        taskName, rpcIntent));
            }
        }

        /**
         * Appends the event to the record file while recording; otherwise the event is dropped.
         */
        @Override
        public void saveEvent(JSONObject event) {
            record(this.className, "event", event);
        }

        /**
         * Records the event like saveEvent(event). When replay is true, it also feeds the event
         * straight to the task's onRestoredEvent(), the same handler stepEvent() calls during
         * recall.
         */
        @Override
        public void saveEvent(final boolean replay, final JSONObject event) {
            onlyOnMainThread();
            record(this.className, "event", event);
            if (replay) {
                invokeHandlerNR(this, "onRestoredEvent", null, new InvokeHandlerNR() {
                    @Override
                    public void invoke() throws JSONException {
                        TaskInstanceState.this.task.onRestoredEvent(TaskInstanceState.this, event);
                    }
                });
            }
        }

        /**
         * True exactly while recall mode is on.
         */
        @Override
        public boolean isDebugMode() {
            return recalling;
        }
    }

    /**
     * Base class for the controllers that providers return from getController(); get() fills
     * adapter with the provider's adapter.
     */
    static class ControllerBase {
        WeakReference<S3Task.Adapter> adapter;

        protected S3Task.Adapter getAdapter() {
            final S3Task.Adapter a = adapter.get();
            if (a == null) {
                throw new IllegalStateException();
            }
            return a;
        }

        protected void log(LogLevel level, String cls, String method, String text) {
            final S3TaskAdapterForInternal a =
                    (S3TaskAdapterForInternal) getAdapter();
            a.getInstance().log(level, "@" + shortName(a.getClassName())
                    + "#" + getClass().getSimpleName() + "." + method + ": "
                    + text + " (from " + shortName(cls) + ")");
        }

        @Deprecated
        protected void log(String cls, String method, String text) {
            log(LogLevel.Trace, cls, method, text);
        }
    }

    /**
     * One controller handed to one client, stored in the provider's controllers map.
     */
    private static class ControllerInstanceState {
        final String controllerName;
        final String clientName;
        final S3Task.Controller controller;

        /**
         * The client comes first, then the controller: key("a.Ctl", "b.Task") is "b.Task/a.Ctl",
         * so each client gets its own controller of a given class.
         */
        static String key(String controllerName, String clientName) {
            return clientName + "/" + controllerName;
        }

        String key() {
            return key(this.controllerName, this.clientName);
        }

        ControllerInstanceState(String controllerName, String clientName,
                S3Task.Controller controller) {
            this.controllerName = controllerName;
            this.clientName = clientName;
            this.controller = controller;
        }
    }

    /**
     * Watch points reported to the Executive task. Each watch point also tells
     * where the event comes from.
     */
    enum WatchPoint {
        /**
         * watch() runs a full refreshPermissions() only for points whose enterFromExternal is
         * true; enterFromTask is not read in this class.
         */
        CheckPermissions(false, true), NotifyPermissionChanges(true, false), Boot(true, false),
                OnTimeChanged(true, false), ActivateTask(true, false), DeactivateTask(true, false),
                ScheduleJob(false, true), CancelJob(false, true), StartJob(true, false), StopJob(true,
                false), JobFinished(false, true), Intent(true, false), Rpc(true, false);

        /**
         * Indicates if this event comes from outside of the S3 tasks.
         */
        final boolean enterFromExternal;

        /**
         * Indicates if this event comes from S3 tasks.
         */
        final boolean enterFromTask;
        WatchPoint(boolean enterFromExternal, boolean enterFromTask) {
            this.enterFromExternal = enterFromExternal;
            this.enterFromTask = enterFromTask;
        }
    }

    /**
     * Factory for the boot workaround task, which _activateWorkarounds() keeps activated and
     * processActual_BOOT_COMPLETED() sends its intent to.
     */
    public static class _WorkaroundForBootCompletedFailsFactory extends S3Task.Factory {
        @Override
        protected S3Task createTask(Context context) {
            return new _WorkaroundForBootCompletedFails();
        }
    }

    /**
     * Factory for the executive task, which restore() activates and watch() notifies at every
     * watch point.
     */
    public static class ExecutiveFactory extends S3Task.Factory {
        @Override
        protected S3Task createTask(Context context) {
            return new Executive(context);
        }
    }

    /**
     * The platform's application context is taken first because the state directory and the Utils
     * registration are both resolved from it. The new instance becomes lastInstance for the crash
     * listener.
     */
    S3Core(PlatformAdapter platform) {
        this.platform = platform;
        this.platformAppContext = platform._getApplicationContext();
        lastInstance = new WeakReference<>(this);
        stateDirForLog = stateDir(getApplicationContext());
        Utils.addInstance(getApplicationContext(), this, true, onUncaughtExceptionListener);
        log(LogLevel.Trace, "onCreate");
    }

    /**
     * Queues ACTION_BOOT, or runs it inline when already inside an entry point on the main thread.
     */
    void _pseudo_BOOT_COMPLETED() {
        sendInternalAction(internalIntent(getApplicationContext(), ACTION_BOOT));
    }

    /**
     * Requests the actual BOOT_COMPLETED processing.
     */
    static void _actual_BOOT_COMPLETED(final Context context) {
        // Static, so it works without a core instance; the intent is queued like every other
        // internal action.
        sendInternalAction(context, internalIntent(context, ACTION_ACTUAL_BOOT));
    }

    /**
     * Returns false when the core is disconnected, which stops ProcessInternalAction from posting
     * itself again.
     */
    private boolean completeWork(CompatJobService.JobWorkItemCompat work) {
        final PlatformAdapter platform = this.platform;
        if (platform != null) {
            return platform._completeWork(work);
        }
        return false;
    }

    private CompatJobService.JobWorkItemCompat dequeueWork(JobParameters params) {
        return platform._dequeueWork(params);
    }

    private void onStartQueueJob(JobParameters params) {
        platform._onStartQueueJob(params);
    }

    private void onStopQueueJob(JobParameters params) {
        platform._onStopQueueJob(params);
    }

    /**
     * Clears the running flag in both maps, so a recall pseudo job becomes eligible for
     * stepJobForRecall() again.
     */
    private void finishRunningJob(JobState state) {
        state.isRunning = false;
        final JobStateForRecall jsr = jobStatesForRecall.get(state.jobId);
        if (jsr != null) {
            jsr.isRunning = false;
        }
    }

    /**
     * Skipped when the platform is disconnected.
     */
    private void jobFinished(JobParameters params, boolean reschedule) {
        final PlatformAdapter platform = this.platform;
        if (platform != null) {
            platform._jobFinished(params, reschedule);
        }
    }

    /**
     * Same entry-point pattern as onStartJob() and onStopJob(): load state once, then raise
     * insideCall so nested changes only mark the state dirty. After dispatching, the counter is
     * lowered and the state saved once in finally, even when dispatch throws.
     */
    void onIntentDirect(final Intent intent) {
        log(LogLevel.Trace, "onIntent: enter; action = " + intent.getAction());
        restore();
        insideCall ++;
        try {
            pseudoOnStartCommand(intent);
        }
        catch (Exception ex) {
            log(LogLevel.Error, "onIntent: Exception raised", ex);
            throw ex;
        }
        finally {
            insideCall --;
            save();
            log(LogLevel.Trace, "onIntent: leave; action = " + intent.getAction());
        }
    }

    /**
     * Among reserved ids, job 1 starts draining the internal queue and returns true to keep the
     * job alive, and job 2 runs one recall step. A user job needs both a record and an instance,
     * or the call returns false. A handler exception is logged and treated as false.
     */
    boolean onStartJob(final JobParameters params) {
        log(LogLevel.Trace, "onStartJob: enter; id = " + params.getJobId());
        restore();
        insideCall ++;
        JobState state = null;
        try {
            if (params.getJobId() < JOB_USER) {
                switch (params.getJobId()) {
                case JOB_INTERNAL_ACTION:
                    onStartQueueJob(params);
                    pInternalAction = new ProcessInternalAction(params);
                    return true;
                case JOB_STEP:
                    // A missing payload becomes "(empty)", which fails parsing, so step()
                    // broadcasts completion and returns false.
                    return step(params, params.getExtras().getString(EXTRA_D_PAYLOAD, "(empty)"));
                default:
                    return false;
                }
            }
            final Pair<JobState, TaskInstanceState> pair = query("onStartJob", params);
            if (pair == null) {
                return false;
            }
            state = pair.first;
            final TaskInstanceState instance = pair.second;
            watch(WatchPoint.StartJob, state.className);
            state.isRunning = true;
            final boolean result = invokeHandler(instance, "onStartJob", "jobId = " + params.getJobId(), false, new InvokeHandler<Boolean>() {
                @Override
                public Boolean invoke() throws IOException, ClassNotFoundException, JSONException {
                    return instance.task.onStartJob(instance, params);
                }
            });
            // false means the task did no work, so the job stops counting as running, and a
            // one-shot job also loses its record.
            if (!result) {
                finishRunningJob(state);
            }
            if (!result && !state.periodic) {  // nothing executed
                removeJob(state.jobId, true);
            }
            if (result) {
                log(LogLevel.Trace, "onStartJob: returns true; id = " + params.getJobId());
            }
            return result;
        }
        catch (Exception ex) {
            log(LogLevel.Error, "onStartJob: Exception raised: class = "
                    + ((state != null) ? shortName(state.className) : "unknown")
                    + ", jobId = " + params.getJobId(), ex);
            throw ex;
        }
        finally {
            insideCall --;
            save();
            log(LogLevel.Trace, "onStartJob: leave; id = " + params.getJobId());
        }
    }

    /**
     * For job 1 the pending drain run is cancelled, and returning true asks JobScheduler to
     * reschedule the queue; job 2 is not rescheduled. For a user job the task's onStopJob()
     * decides, and a handler exception counts as false. A one-shot job that is not rescheduled
     * loses its record.
     */
    boolean onStopJob(final JobParameters params) {
        log(LogLevel.Trace, "onStopJob: enter; id = " + params.getJobId());
        restore();
        insideCall ++;
        JobState state = null;
        try {
            if (params.getJobId() < JOB_USER) {
                switch (params.getJobId()) {
                case JOB_INTERNAL_ACTION:
                    onStopQueueJob(params);
                    if (pInternalAction != null) {
                        pInternalAction.cancel();
                    }
                    return true;
                case JOB_STEP:
                    return false;
                default:
                    return false;
                }
            }
            final Pair<JobState, TaskInstanceState> pair = query("onStartJob", params);
            if (pair == null) {
                return false;
            }
            state = pair.first;
            final TaskInstanceState instance = pair.second;
            watch(WatchPoint.StopJob, state.className);
            final boolean needReschedule = invokeHandler(instance, "onStopJob",
                "jobId = " + params.getJobId(), false, new InvokeHandler<Boolean>() {
                @Override
                public Boolean invoke() {
                    return instance.task.onStopJob(instance, params);
                }
            });
            if (state.isRunning) {
                finishRunningJob(state);
            }
            if (!needReschedule && !state.periodic) {
                removeJob(state.jobId, true);
            }
            return needReschedule;
        }
        catch (Exception ex) {
            log(LogLevel.Error, "onStopJob: Exception raised: class = "
                    + ((state != null) ? shortName(state.className) : "unknown")
                    + ", jobId = " + params.getJobId(), ex);
            throw ex;
        }
        finally {
            insideCall --;
            save();
            log(LogLevel.Trace, "onStopJob: leave; id = " + params.getJobId());
        }
    }

    /**
     * Drops the in-memory state and detaches the platform. Files on disk and the static caches
     * survive, and restored is reset so the next entry point reloads from them.
     */
    @Override
    public void close() {
        log(LogLevel.Trace, "onDestroy");
        instances.clear();
        pInternalAction = null;
        jobStatesForRecall.clear();
        activated.clear();
        jobStates.clear();
        restored = false;
        lastInstance = null;
        platform = null;
    }

    @Override
    public String instanceId() {
        return instanceId;
    }

    /**
     * Pairs a job record with its task instance; logs and returns null when either is unknown.
     */
    private Pair<JobState, TaskInstanceState> query(String caller, JobParameters params) {
        final JobState state = jobStates.get(params.getJobId());
        if (state == null) {
            log(LogLevel.Error, caller + "() called with unknown job: jobId = " + params.getJobId());
            return null;
        }
        else {
            final TaskInstanceState instance = query(caller, state.className, params.getJobId());
            if (instance == null) {
                return null;
            }
            return new Pair<>(state, instance);
        }
    }

    private TaskInstanceState query(String caller, String className, int jobId) {
        return query(caller, className, jobId, LogLevel.Error);
    }

    /**
     * Returns the cached instance, or instantiates and caches one for an activated class, or
     * returns null. A failed instantiation is logged, but the task stays in activated. ifFails is
     * the log level for unknown classes, and null silences that log.
     */
    private TaskInstanceState query(String caller, String className, int jobId, LogLevel ifFails) {
        TaskInstanceState instance = instances.get(className);
        if (instance != null) {
            return instance;
        }
        else if (activated.containsKey(className)) {
            try {
                final TaskInstanceState is = new TaskInstanceState(className);
                instances.put(is.className, is);
                return is;
            }
            catch (Exception ex) {
                log(LogLevel.Error, caller + "() called, but failed to instantiate S3Task class"
                        + ": class = " + className
                        + ", jobId = " + jobId
                        , ex
                );
                return null;
            }
        }
        else {
            if (ifFails != null) {
                log(ifFails, caller + "() called with unknown class"
                        + ": class = " + className
                        + ", jobId = " + jobId
                );
            }
            return null;
        }
    }

    /**
     * Dispatches one internal action, whether it came from the JobScheduler work queue or inline
     * from sendInternalAction(). Exceptions are logged and rethrown to the caller. User intents
     * are left out of the generic enter and leave trace and log their own lines instead.
     */
    private void pseudoOnStartCommand(final Intent intent) {
        final String action = intent.getAction();
        if (!ACTION_USER_INTENT.equals(intent.getAction())) {
            log(LogLevel.Trace, "pseudoOnStartCommand: enter; action = " + intent.getAction());
        }
        try {
            // A null action is switched on as "", which falls to default and does nothing.
            switch ((action != null) ? action : "") {
            case ACTION_ACTIVATE:
            {
                final String cln = intent.getStringExtra(EXTRA_CLASS_NAME);
                // Privileged classes are ignored by activation requests, while the workaround task
                // is ensured after every request.
                if (!privileges.contains(cln)) {
                    watch(WatchPoint.ActivateTask, cln);
                    activateTask(cln, true, intent.getBooleanExtra(EXTRA_RESTART, true));
                }
                _activateWorkarounds();
                break;
            }
            case ACTION_DEACTIVATE:
            {
                final String cln = intent.getStringExtra(EXTRA_CLASS_NAME);
                if (!privileges.contains(cln)) {
                    watch(WatchPoint.DeactivateTask, cln);
                    deactivateTask(cln, false);
                }
                break;
            }
            case ACTION_NOTIFY_PERMISSION_CHANGES:
            {
                // watch() already refreshes the permissions.
                watch(WatchPoint.NotifyPermissionChanges, null);
                break;
            }
            case ACTION_BOOT:
            {
                watch(WatchPoint.Boot, null);
                // A boot ends recall mode before the tasks are rebooted, and the boot is recorded
                // so replay can run it again.
                recalling = false;
                record(null, "systemEvent", ACTION_BOOT);
                // Each client is executed by calling onBoot()
                bootTasks();
                setDirty();
                break;
            }
            case ACTION_ACTUAL_BOOT:
                processActual_BOOT_COMPLETED();
                break;
            case ACTION_USER_INTENT:
                // Both the target class and the original intent are rebuilt from the data URI
                // written by encodeIntent().
                final String className = decodeIntentClass(getApplicationContext(), intent);
                final Intent userIntent = decodeIntent(getApplicationContext(), intent);
                // For RPC, the wrapped intent goes to the target, and any reply goes to the caller
                // named in the wrapper.
                if (ACTION_RPC.equals(userIntent.getAction())) {
                    final Intent wrapped = userIntent.getParcelableExtra(EXTRA_INTENT);
                    final Intent defIntent = userIntent.getParcelableExtra(EXTRA_DEF_VALUE);
                    log(LogLevel.Trace, "user intent (rpc): enter; action = " + wrapped.getAction());
                    watch(WatchPoint.Rpc, className);
                    final Intent backIntent = deliverIntent(className, wrapped, defIntent);
                    if (backIntent != null) {
                        deliverIntent(userIntent.getStringExtra(EXTRA_CALLER_CLASS_NAME),
                                backIntent, null);
                    }
                    log(LogLevel.Trace, "user intent (rpc): leave; action = " + wrapped.getAction());
                }
                else {
                    log(LogLevel.Trace, "user intent: enter; action = " + userIntent.getAction());
                    watch(WatchPoint.Intent, className);
                    deliverIntent(className, userIntent, null);
                    log(LogLevel.Trace, "user intent: leave; action = " + userIntent.getAction());
                }
                break;
            case ACTION_TIME_CHANGED:
                watch(WatchPoint.OnTimeChanged, null);
                // Recorded for replay; stepEvent() calls S3Clock.onTimeChanged() again for the
                // same event.
                record(null, "systemEvent", ACTION_TIME_CHANGED);
                S3Clock.onTimeChanged();
                break;
            case ACTION_RUN_ON_MAIN:
            {
                final String clientTask = intent.getStringExtra(EXTRA_CLASS_NAME);
                final String runOnMainKey = intent.getStringExtra(EXTRA_PROCESS_KEY);
                watch(WatchPoint.Intent, clientTask);
                final S3Task.RunOnMainThread process;
                synchronized (mtRunOnMain) {
                    process = runOnMain.remove(runOnMainKey);
                }
                if (process == null) {
                    // No pending process for the key; deliver the fallback intent instead
                    final Intent intentIfFails = intent.getParcelableExtra(EXTRA_INTENT_IF_FAILS);
                    if (intentIfFails != null) {
                        deliverIntent(clientTask, intentIfFails, null);
                    }
                    break;
                }
                // If the task cannot be found or instantiated, the process is dropped, with only
                // query()'s log line.
                final TaskInstanceState instance = query("runOnMainThread", clientTask, -1);
                if (instance != null) {
                    instance.invokeRunOnMainThread(process);
                }
                break;
            }
            case ACTION_D_START_RECORDING:
                // The directory path travels as a string extra set by the static startRecording()
                // or startRecall().
                startRecording(new File(intent.getStringExtra(EXTRA_D_DIR)));
                break;
            case ACTION_D_STOP_RECORDING:
                stopRecording();
                break;
            case ACTION_D_START_RECALL:
                startRecall(new File(intent.getStringExtra(EXTRA_D_DIR)));
                break;
            case ACTION_D_STOP_RECALL:
                stopRecall();
                break;
            case ACTION_D_CLEAR_INTERNAL_STATE:
                // The keys arrive as a string array and are put into a set, which removes
                // duplicates.
                clearInternalState(new HashSet<>(Arrays.asList(intent.getStringArrayExtra(EXTRA_D_KEYS))));
                break;
            default:
                break;
            }
        }
        catch (Exception ex) {
            log(LogLevel.Error, "pseudoOnStartCommand: Exception raised"
                    + ": action = " + intent.getAction(), ex);
            throw ex;
        }
        finally {
            if (!ACTION_USER_INTENT.equals(intent.getAction())) {
                log(LogLevel.Trace, "pseudoOnStartCommand: leave; action = " + intent.getAction());
            }
        }
    }

    /**
     * Hands the actual boot notification to the boot workaround task as an intent; any reply is
     * ignored.
     */
    private void processActual_BOOT_COMPLETED() {
        deliverIntent(_WorkaroundForBootCompletedFailsFactory.class.getName(),
                new Intent("com.velnenor.aa.s3lib._WorkaroundForBootCompletedFails.ACTION_ACTUAL_BOOT_COMPLETED"),
                null);
    }

    /**
     * With restart, an active task is deactivated and activated afresh. Without restart it is left
     * alone, unless its explicit flag differs, in which case it is only deactivated. A new record
     * is stored before query(), because query() instantiates only activated classes. If
     * instantiation fails, deactivateTask() is told the instance is dead, so onDeactivate is
     * skipped. If the permission check or onActivate throws, the task is deactivated normally.
     */
    private void activateTask(String className, boolean explicit, boolean restart) {
        final TaskState state = activated.get(className);
        if (state != null) {
            if (restart) {
                deactivateTask(className, false);
            }
            else {
                if (state.explicit != explicit) {
                    log(LogLevel.Error, "invalid operation: You cannot change explicit/implicit mode for already activated task"
                        + "; current = " + state.explicit
                        + ", specified = " + explicit
                        + "; deactivated automatically"
                        + ": class = " + className
                    );
                    deactivateTask(className, false);
                }
                return;
            }
        }
        log(LogLevel.Info, "activate"
                + ": class = " + shortName(className)
        );

        activated.put(className, new TaskState(className, explicit));
        final TaskInstanceState instance = query("activateTask", className, -1);
        if (instance == null) {
            log(LogLevel.Error, "failed to activate, deactivated automatically"
                + ": class = " + className
                );
            deactivateTask(className, true);
        }
        else if (!invokeHandlerNR(instance, "onActivate", "", new InvokeHandlerNR() {
            @Override
            public void invoke() throws Exception {
                switch (checkInstancePermissions(instance)) {
                case CheckFailed:
                    throw recordException(new Exception("failed to check permissions"));
                case Granted:
                case Ignored:
                default:
                    break;
                }
                instance.task.onActivate(instance);
            }
        }))
        {
            log(LogLevel.Error, "deactivated automatically"
                + ": class = " + className
                );
            deactivateTask(className, false);
        }

        // Persists even after an automatic deactivation.
        setDirty();
    }

    /**
     * The task's onDeactivate runs first, then each provider's onClientDeactivated. The records
     * are then removed and the edges unlinked, former clients get their permissions refreshed and
     * this task's jobs are cancelled. Last, providers left with no client are deactivated
     * recursively, however they were activated. An inactive class returns at once.
     */
    private void deactivateTask(final String className, boolean instanceMightBeDead) {
        if (!activated.containsKey(className)) {
            return;
        }

        log(LogLevel.Info, "deactivate"
                + ": class = " + shortName(className)
        );

        final TaskState state = activated.get(className);
        if (state == null) {
            return;
        }

        final TaskInstanceState instance = instanceMightBeDead ? null : query("deactivateTask", className, -1);
        if (instance != null) {
            invokeHandlerNR(instance, "onDeactivate", "", new InvokeHandlerNR() {
                @Override
                public void invoke() throws JSONException {
                    instance.task.onDeactivate(instance);
                }
            });
        }

        // Providers are told before this task is unlinked from their client sets.
        for (final String teskName : state.dependency) {
            final TaskInstanceState is = query("deactivateTask(dependency)", teskName, -1);
            if (is != null) {
                invokeHandlerNR(is, "onClientDeactivated", "className = " + className, new InvokeHandlerNR() {
                    @Override
                    public void invoke() {
                        is.task.onClientDeactivated(is, className);
                    }
                });
            }
        }

        instances.remove(className);
        activated.remove(className);

        // Tasks that obtained controllers from this one drop it from their dependencies.
        for (String clientTaskName : state.client) {
            final TaskState clientState = activated.get(clientTaskName);
            clientState.dependency.remove(className);
        }

        // Dependencies left without any client are deactivated as well.
        final Set<String> dependentTasks = new HashSet<>();
        for (String tn : state.dependency) {
            final TaskState cstate = activated.get(tn);
            cstate.client.remove(className);
            if (cstate.client.size() == 0) {
                dependentTasks.add(tn);
            }
        }

        // Former clients lose the permissions they inherited through this task, so they and their
        // own clients are refreshed.
        if (state.client.size() != 0) {
            refreshPermissions(state.client);
        }

        // Removes records through the iterator and cancels each job both in JobScheduler and in
        // the recall map.
        for (Iterator<Map.Entry<Integer, JobState>> i = jobStates.entrySet().iterator(); i.hasNext();) {
            final JobState js = i.next().getValue();
            if (className.equals(js.className)) {
                i.remove();
                jobStatesForRecall.remove(js.jobId);
                getJs().cancel(js.jobId);
                log(LogLevel.Info, "automatic job cancellation"
                        + ": class = " + shortName(className)
                        + ", jobId = " + js.jobId
                );
            }
        }

        for (String tn : dependentTasks) {
            deactivateTask(tn, false);
        }
        setDirty();
    }

    /**
     * Only absent workarounds are activated, so an active one is not restarted.
     */
    private void _activateWorkarounds() {
        final String[] array = {
            _WorkaroundForBootCompletedFailsFactory.class.getName(),
        };
        for (String cln : array) {
            if (!activated.containsKey(cln)) {
                log(LogLevel.Info, "_activateWorkarounds: activate workaround"
                        + ": class = " + cln
                );
                activateTask(cln, true, true);
            }
        }
    }

    /**
     * Asks the task for its permission list. If it equals the recorded list, the stored pIgnored
     * decides the result. Otherwise the record and the global union are replaced and the state
     * marked dirty, and refreshPermissions() recomputes this task and its transitive clients
     * before the result is read. For example, declaring {A, B} with only A granted gives pIgnored
     * {B}, so the result is Ignored.
     */
    private InstancePermissionsState checkInstancePermissions(final TaskInstanceState instance) {
        final Set<String> pRequired = new HashSet<>();
        if (!invokeHandlerNR(instance, "getRequiredPermissions", null, new InvokeHandlerNR() {
            @Override
            public void invoke() {
                final String[] perms = instance.task.getRequiredPermissions(instance);
                if (perms != null) {
                    pRequired.addAll(Arrays.asList(perms));
                }
            }
        })) {
            return InstancePermissionsState.CheckFailed;
        }
        final TaskState state = activated.get(instance.className);
        if (pRequired.equals(state.pRequired)) {
            return state.pIgnored.size() == 0
                ? InstancePermissionsState.Granted
                : InstancePermissionsState.Ignored;
        }

        state.pRequired.clear();
        state.pRequired.addAll(pRequired);
        this.pRequired.clear();
        for (TaskState ts : activated.values()) {
            this.pRequired.addAll(ts.pRequired);
        }
        setDirty();
        refreshPermissions(Collections.singleton(instance.className));
        return state.pIgnored.size() == 0
            ? InstancePermissionsState.Granted
            : InstancePermissionsState.Ignored;
    }

    /**
     * Iterates over a copy of the keys because deactivation removes entries from activated. A task
     * that cannot be instantiated is deactivated without handlers; one whose onBoot throws is
     * deactivated normally.
     */
    private void bootTasks() {
        final List<String> clear = new ArrayList<>(activated.keySet());
        for (final String className : clear) {
            final TaskInstanceState instance = query("bootTasks", className, -1);
            if (instance == null) {
                log(LogLevel.Error, "failed to restart, deactivated automatically"
                    + ": class = " + className
                    );
                deactivateTask(className, true);
            }
            else if (!invokeHandlerNR(instance, "onBoot", "", new InvokeHandlerNR() {
                @Override
                public void invoke() {
                    instance.task.onBoot(instance);
                }
            }))
            {
                log(LogLevel.Error, "deactivated automatically"
                    + ": class = " + className
                    );
                deactivateTask(className, false);
            }
        }
    }

    /**
     * disappeared == null means a full refresh from an external watch point. The granted set is
     * recomputed with checkPermission for this process's pid and uid, and with null and no change
     * nothing else happens. With a set and no change, only those tasks and their transitive
     * clients are revisited; after any change, every activated task is. For each task, its own
     * requirements and those of its transitive dependencies are split into granted and ignored,
     * and onPermissionChanged runs only where that split changed.
     */
    private void refreshPermissions(Set<String> disappeared) {
        final boolean all = disappeared == null;
        final Set<String> granted = new HashSet<>();
        for (String pn : pRequired) {
            if (getApplicationContext().checkPermission(pn, android.os.Process.myPid(), android.os.Process.myUid())
                    == PackageManager.PERMISSION_GRANTED) {
                granted.add(pn);
            }
        }

        final boolean changed = !pGranted.equals(granted);
        if (changed) {
            pGranted.clear();
            pGranted.addAll(granted);
        }
        if (all && !changed) {
            return;
        }

        // Walks client edges breadth first, so the clients of a task, and their clients in turn,
        // are revisited too.
        final Set<String> disregarded = new HashSet<>();
        if (!all && !changed) {
            disregarded.addAll(disappeared);
            List<String> clse = new ArrayList<>(disappeared);
            while (clse.size() != 0) {
                final String tn = clse.remove(0);
                final TaskState state = activated.get(tn);
                disregarded.addAll(state.client);
                clse.addAll(state.client);
            }
            if (disregarded.size() == 0) {
                return;
            }
        }

        final Collection<String> classNames = (all || changed)
            ? new ArrayList<>(activated.keySet()) : disregarded;
        for (String className : classNames) {
            final TaskState state = activated.get(className);
            if (state == null) {
                continue;
            }
            // For example, if T requires {A} and depends on P, which requires {B}, then with only
            // A granted T gets granted {A} and ignored {B}.
            final Set<String> toConfirm = new HashSet<>(state.pRequired);
            final List<String> check = new ArrayList<>(state.dependency);
            while (check.size() != 0) {
                final TaskState cstate = activated.get(check.remove(0));
                toConfirm.addAll(cstate.pRequired);
                check.addAll(cstate.dependency);
            }

            final Set<String> grantedByItem = new HashSet<>(toConfirm);
            final Set<String> ignoredByItem = new HashSet<>(toConfirm);
            grantedByItem.retainAll(granted);
            ignoredByItem.removeAll(grantedByItem);
            if (!state.pGranted.equals(grantedByItem)
                    || !state.pIgnored.equals(ignoredByItem)) {
                state.pGranted.clear();
                state.pGranted.addAll(grantedByItem);
                state.pIgnored.clear();
                state.pIgnored.addAll(ignoredByItem);
                final TaskInstanceState instance = query("refreshPermissions", className, -1);
                if (instance != null) {
                    invokeHandlerNR(instance, "onPermissionChanged"
                        , "granted = " + grantedByItem
                        + ", ignored = " + ignoredByItem
                        , new InvokeHandlerNR() {
                            @Override
                            public void invoke() throws JSONException {
                                instance.task.onPermissionChanged(instance, grantedByItem, ignoredByItem);
                            }
                        }
                        );
                }
            }
        }

        // Marks dirty even when no task's split changed.
        setDirty();
    }

    /**
     * Forgets the job locally only; callers that need it cancel the job in JobScheduler
     * themselves.
     */
    private void removeJob(int jobId, boolean save) {
        jobStates.remove(jobId);
        jobStatesForRecall.remove(jobId);
        if (save) {
            setDirty();
        }
    }

    /**
     * Returns the task's reply intent, or defaultIntent when the task is unknown or its onIntent()
     * threw.
     */
    private Intent deliverIntent(final String className, final Intent userIntent,
            final Intent defaultIntent) {
        final TaskInstanceState instance = query("deliverIntent", className, -1);
        return instance != null
            ? invokeHandler(instance, "onIntent", "action = " + userIntent.getAction(), defaultIntent, new InvokeHandler<Intent>() {
                @Override
                public Intent invoke() throws JSONException {
                    return instance.task.onIntent(instance, userIntent);
                }
            })
            : defaultIntent;
    }

    /**
     * The executive must be instantiable and actually an Executive; otherwise an
     * IllegalStateException is logged and thrown.
     */
    private TaskInstanceState getExecutive() {
        final TaskInstanceState instance = query("getExecutive", clExecutive, -1);
        if ((instance == null) || !(instance.task instanceof Executive)) {
            throw recordException(new IllegalStateException());
        }
        return instance;
    }

    /**
     * Called at each dispatch point. It runs the package-replaced workaround check, then the
     * executive's watch hook, then, for external points, a full permission refresh. An exception
     * from the executive is logged, not propagated.
     */
    private void watch(final WatchPoint point, final String className) {
        _WorkaroundForMyPackageReplacedFails.check(getApplicationContext(), this, point);
        final TaskInstanceState instance = getExecutive();
        invokeHandlerNR(instance, "watch", null, new InvokeHandlerNR() {
            @Override
            public void invoke() {
                ((Executive) instance.task).watch(instance, point, className);
            }
        });
        if (point.enterFromExternal) {
            refreshPermissions(null);
        }
    }

    /**
     * Trace enter and leave lines are written only when text is not null. An exception goes to
     * processHandlerException(), and defaultValue is returned instead.
     */
    private <T> T invokeHandler(TaskInstanceState instance, String name, String text, T defaultValue,
            InvokeHandler<T> handler) {
        try {
            if (text != null) {
                log(LogLevel.Trace, instance, name, "enter: " + text);
            }
            final T result = handler.invoke();
            if (text != null) {
                log(LogLevel.Trace, instance, name, "leave: " + ((result == null) ? "null" : result.toString()));
            }
            return result;
        }
        catch (Exception ex) {
            processHandlerException(instance, name, ex);
            return defaultValue;
        }
    }

    /**
     * Logs the same way but rethrows, so the caller can translate the exception, as get() does.
     */
    private <T> T invokeHandlerNE(TaskInstanceState instance, String name, String text, InvokeHandler<T> handler)
            throws IOException, ClassNotFoundException, JSONException {
        try {
            if (text != null) {
                log(LogLevel.Trace, instance, name, "enter: " + text);
            }
            final T result = handler.invoke();
            if (text != null) {
                log(LogLevel.Trace, instance, name, "leave: " + ((result == null) ? "null" : result.toString()));
            }
            return result;
        }
        catch (Exception ex) {
            if (text != null) {
                log(LogLevel.Trace, instance, name, "leave with exception");
            }
            throw ex;
        }
    }

    /**
     * Returns true on success and false after logging a failure; callers use the result to decide
     * on automatic deactivation.
     */
    private boolean invokeHandlerNR(TaskInstanceState instance, String name, String text, InvokeHandlerNR handler) {
        try {
            if (text != null) {
                log(LogLevel.Trace, instance, name, "enter: " + text);
            }
            handler.invoke();
            if (text != null) {
                log(LogLevel.Trace, instance, name, "leave: void");
            }
            return true;
        }
        catch (Exception ex) {
            processHandlerException(instance, name, ex);
            return false;
        }
    }

    /**
     * Always logs. Config may also request a crash-state snapshot and may turn the failure into an
     * AssertionError. That Error is not caught by the invoke methods' Exception handlers, so it
     * escapes.
     */
    private void processHandlerException(TaskInstanceState instance, String name, Exception ex) {
        final String text = name + " failed: class = " + instance.shortName;
        log(LogLevel.Error, text, ex);
        if (Config.i().saveInternalStateOnExceptionRaised()) {
            Utils.onCrashDetected(-1L, text, ex);
        }
        if (Config.i().haltOnExceptionRaised()) {
            throw new AssertionError(text, ex);
        }
    }

    private void log(LogLevel level, TaskInstanceState instance, String name, String text) {
        log(level, "@" + instance.shortName + "#" + name + ": " + text);
    }

    private void log(LogLevel level, String text) {
        log(level, text, null);
    }

    private void log(LogLevel level, String text, Throwable ex) {
        Utils.log(this, level, text, ex);
    }

    /**
     * Logs the exception and returns the same object, so callers can write throw
     * recordException(...).
     */
    private <T extends Throwable> T recordException(T ex) {
        log(LogLevel.Error, "Exception raised", ex);
        return ex;
    }

    /**
     * platformAppContext stays set after close(), unlike platform.
     */
    private Context getApplicationContext() {
        return platformAppContext;
    }

    private Object getSystemService(String name) {
        return getApplicationContext().getSystemService(name);
    }

    /**
     * Looks the service up once and caches it; if the service is absent, IllegalStateException is
     * thrown.
     */
    private synchronized JobScheduler getJs() {
        if (js != null) {
            return js;
        }
        js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) {
            throw new IllegalStateException();
        }
        return js;
    }

    private ClassLoader getClassLoader() {
        return getApplicationContext().getClassLoader();
    }

    /**
     * Saves at once outside entry points; inside one, the entry point's final save() writes.
     */
    private void setDirty() {
        dirty = true;
        if (0 == insideCall) {
            save();
        }
    }

    /**
     * Builds the whole core state as one JSON object and caches it under the service class name.
     * In finally it flushes every dirty cache entry, including task states stored by
     * TaskInstanceState.save(), even when the core itself was clean. A JSONException leaves dirty
     * set so the next save retries.
     */
    private void save() {
        try {
            if (!dirty) {
                return;
            }
            final JSONObject root = new JSONObject();
            root.put("version", STATE_FILE_VERSION);
            root.put("recording", this.recording);
            // recordFile is written only while recording and jobStatesForRecall only while
            // recalling; restore() reads each under the same flag.
            if (this.recording) {
                root.put("recordFile", this.recordFile.getAbsolutePath());
            }
            root.put("recalling", this.recalling);
            if (this.recalling) {
                root.put("jobStatesForRecall", JsonUtils.toJSONArray(this.jobStatesForRecall.values()));
            }
            root.put("clock", S3Clock.save());
            root.put("activated", JsonUtils.toJSONObject(this.activated));
            root.put("pRequired", JsonUtils.toRawJSONArray(this.pRequired));
            root.put("pGranted", JsonUtils.toRawJSONArray(this.pGranted));
            final JSONArray jobs = new JSONArray();
            for (JobState state : this.jobStates.values()) {
                if (state.scheduled) {
                    jobs.put(state.toJson());
                }
            }
            root.put("jobStates", jobs);
            root.put("nextJobId", this.nextJobId);

            saveStateToFile(S3JobService.class.getName(), root);
            dirty = false;
        }
        catch (JSONException ex) {
            log(LogLevel.Error, "failed to save state", ex);
        }
        finally {
            flushState();
        }
    }

    /**
     * Collects dirty entries and clears their flags under the lock, then writes them outside it so
     * file I/O does not hold the monitor.
     */
    private void flushState() {
        final List<Pair<String, JSONObject>> called = new ArrayList<>();
        synchronized (mtStateCache) {
            for (Map.Entry<String, StateCache> e : stateCache.entrySet()) {
                final StateCache c = e.getValue();
                if (!c.dirty) {
                    continue;
                }
                c.dirty = false;
                called.add(new Pair<>(e.getKey(), c.state));
            }
        }
        for (Pair<String, JSONObject> e : called) {
            saveStateToFileDirect(e.first, e.second);
        }
    }

    /**
     * Runs once per open core. A missing file gives an empty object, so every field keeps its
     * default. On a JSONException, the fields read before the error stay, and every pending job
     * with id 1000 or more is cancelled because no record can be matched to it. audit() and
     * activation of the privileged tasks run in both cases.
     */
    private void restore() {
        if (restored) {
            return;
        }
        try {
            final JSONObject root = restoreStateFromFile(S3JobService.class.getName());
            // A file without "version" counts as version 1.
            if (root.optInt("version", 1) != STATE_FILE_VERSION) {
                throw recordException(new JSONException("version mismatch"));
            }
            this.recording = root.optBoolean("recording");
            if (this.recording) {
                recordFile = new File(root.getString("recordFile"));
            }
            this.recalling = root.optBoolean("recalling");
            if (this.recalling) {
                final List<JobStateForRecall> jsr = JsonUtils.fromJSONArray(root.optJSONArray("jobStatesForRecall"), JobStateForRecall.class, new JsonUtils.Factory<JobStateForRecall>() {
                    @Override
                    public JobStateForRecall newInstance(JSONObject src) throws JSONException {
                        return new JobStateForRecall(src);
                    }
                });
                for (JobStateForRecall s : jsr) {
                    jobStatesForRecall.put(s.job.getId(), s);
                }
            }
            final JSONObject sc = root.optJSONObject("clock");
            if (sc != null) {
                S3Clock.restore(sc);
            }
            activated.putAll(JsonUtils.fromJSONObject(root.optJSONObject("activated"), TaskState.class, new JsonUtils.Factory<TaskState>() {
                @Override
                public TaskState newInstance(JSONObject src) throws JSONException {
                    return new TaskState(src);
                }
            }
            ));
            this.pRequired.addAll(JsonUtils.fromRawJSONArray(root.optJSONArray("pRequired"), String.class));
            this.pGranted.addAll(JsonUtils.fromRawJSONArray(root.optJSONArray("pGranted"), String.class));
            final JSONArray jobs = root.optJSONArray("jobStates");
            if (jobs != null) {
                for (int i = 0; i < jobs.length(); i ++) {
                    final JobState state = new JobState(jobs.getJSONObject(i));
                    jobStates.put(state.jobId, state);
                }
            }
            // Keeps the current counter when the key is absent.
            this.nextJobId = root.optInt("nextJobId", this.nextJobId);
        }
        catch (JSONException ex) {
            log(LogLevel.Error, "failed to restore state", ex);
            for (JobInfo jobInfo : getJs().getAllPendingJobs()) {
                if (jobInfo.getId() >= JOB_USER) {
                    getJs().cancel(jobInfo.getId());
                    log(LogLevel.Info, "restore: cancelled a job"
                            + ": jobId = " + jobInfo.getId()
                    );

                }
            }
        }
        audit();
        for (final String clTemp : privileges) {
            activateTask(clTemp, true, false);
        }
        restored = true;
    }

    /**
     * A cache hit returns the very JSONObject the cache holds; a miss reads the file and caches it
     * as clean.
     */
    private JSONObject restoreStateFromFile(String name) {
        synchronized (mtStateCache) {
            final StateCache cache = stateCache.get(name);
            if (cache != null) {
                return cache.state;
            }
        }
        final JSONObject state = restoreStateFromFileDirect(name);
        synchronized (mtStateCache) {
            final StateCache cache = new StateCache();
            cache.state = state;
            stateCache.put(name, cache);
            return state;
        }
    }

    /**
     * Reads only the first line, matching the single line that saveStateToFileDirect() writes. A
     * missing file is silent, while other failures are logged; both give an empty object.
     */
    private JSONObject restoreStateFromFileDirect(String name) {
        final File file = stateFile(getApplicationContext(), name);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            return new JSONObject(reader.readLine());
        }
        catch (FileNotFoundException ex) {
            return new JSONObject();
        }
        catch (Exception ex) {
            log(LogLevel.Error, "failed to read file: " + file.getPath(), ex);
            return new JSONObject();
        }
    }

    /**
     * Only replaces the cache entry; nothing reaches disk until flushState().
     */
    private void saveStateToFile(String name, JSONObject state) {
        synchronized (mtStateCache) {
            final StateCache cache = new StateCache();
            cache.state = state;
            cache.dirty = true;
            stateCache.put(name, cache);
        }
    }

    /**
     * Overwrites the file with one JSON line plus a newline; failures are logged, not rethrown.
     */
    private void saveStateToFileDirect(String name, JSONObject state) {
        final File file = stateFile(getApplicationContext(), name);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(state.toString() + "\n");
        }
        catch (Exception ex) {
            log(LogLevel.Error, "failed to write file: " + file.getPath(), ex);
        }
    }

    /**
     * Created on first use on the main looper and reused for posts from any thread.
     */
    private synchronized Handler getHandler() {
        if (handler != null) {
            return handler;
        }
        handler = new Handler(getMainLooper());
        return handler;
    }

    private Looper getMainLooper() {
        return getApplicationContext().getMainLooper();
    }

    /**
     * Runs inline on the main thread. Otherwise it captures the caller's stack and posts to the
     * main thread, so a later RuntimeException carries the posting site as its cause or as a
     * suppressed exception.
     */
    private void runOnMainThread(final Runnable r) {
        if (isMainThread()) {
            r.run();
            return;
        }
        final Throwable capture = Utils.captureStackTrace();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                }
                catch (RuntimeException ex) {
                    // Attach the caller's stack trace
                    if (ex.getCause() == null) {
                        // initCause() throws IllegalStateException when the cause was already set,
                        // even to null by a constructor; the capture is then attached as
                        // suppressed, together with that error.
                        try {
                            ex.initCause(capture);
                        }
                        catch (Exception ex2) {
                            ex.addSuppressed(capture);
                            ex.addSuppressed(ex2);
                        }
                    }
                    else {
                        ex.addSuppressed(capture);
                    }
                    throw ex;
                }
            }
        });
    }

    /**
     * Guards state that may only be touched on the main thread; a violation is logged and thrown.
     */
    private void onlyOnMainThread() {
        if (!isMainThread()) {
            throw recordException(new IllegalStateException());
        }
    }

    private static boolean isMainThread() {
        return Compat.isMainThread();
    }

    /**
     * Queues a request to clear the named internal state keys.
     */
    static void clearInternalState(Context context, String... keys) {
        sendInternalAction(context,
                internalIntent(context, ACTION_D_CLEAR_INTERNAL_STATE)
                        .putExtra(EXTRA_D_KEYS, keys));
    }

    /**
     * Config supplies a handler for each key. The key is refused, with a log line, while any of
     * the handler's dependent tasks is active. Otherwise the handler class's static
     * clearInternalState(Context, String, JSONObject) is called by reflection with the cached
     * state of handler.className, or with null. A non-null result replaces that state, and dirty
     * states are flushed once at the end.
     */
    private void clearInternalState(Set<String> keys) {
        boolean save = false;
        for (String key : keys) {
            final Config.ClearInternalStateHandler handler = Config.i().getClearInternalStateHandler(key);
            if (handler == null) {
                log(LogLevel.Error, "clearInternalState: unknown key = " + key);
            }
            else {
                final StringBuilder cvl = new StringBuilder();
                for (String cn : handler.dependentTasks) {
                    if (activated.containsKey(cn)) {
                        if (cvl.length() != 0) {
                            cvl.append(", ");
                        }
                        cvl.append(cn);
                    }
                }

                if (cvl.length() == 0) {
                    try {
                        final JSONObject state = (handler.className != null) ? restoreStateFromFile(handler.className) : null;
                        final JSONObject modified = (JSONObject) handler.cls
                            .getMethod("clearInternalState", Context.class, String.class, JSONObject.class)
                            .invoke(null, getApplicationContext(), key, state);

                        // Save modified data if handler class name is specified
                        if ((handler.className != null) && (modified != null)) {
                            save = true;
                            saveStateToFile(handler.className, modified);
                        }
                    }
                    catch (Exception ex) {
                        log(LogLevel.Error, "clearInternalState: failed to call clearInternalState() on " + handler.cls.getName()
                                + ", key = " + key, ex);
                    }
                }
                else {
                    log(LogLevel.Error, "clearInternalState: failed to clear internal state of key = " + key
                            + ", cause some dependent tasks are currently activated: " + cvl.toString());
                }
            }
        }
        if (save) {
            flushState();
        }
    }

    /**
     * Processes the internal work queue one item per main-loop message. Each run dequeues one
     * intent, dispatches it, completes it and posts itself again. A null dequeue ends the loop
     * until the next start of job 1.
     */
    private class ProcessInternalAction implements Runnable {
        /**
         * Handler() binds to the looper of the thread that constructs it, which is the thread
         * calling onStartJob().
         */
        private final Handler handler = new Handler();
        private final JobParameters parameters;

        ProcessInternalAction(JobParameters parameters) {
            this.parameters = parameters;
            this.handler.post(this);
        }

        void cancel() {
            this.handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            try {
                final CompatJobService.JobWorkItemCompat work = dequeueWork(parameters);
                if (work == null) {
                    return;
                }
                // Completion and re-posting happen in finally, so a failing item is still
                // completed and the next item still processed; the outer catch then logs the
                // exception.
                try {
                    pseudoOnStartCommand(work.getIntent());
                }
                finally {
                    if (completeWork(work)) {
                        this.handler.post(this);
                    }
                }
            }
            catch (Exception ex) {
                recordException(new RuntimeException("ProcessInternalAction#run(): exception raised", ex));
            }
        }
    }

    /**
     * Handler body with no result. It may throw any Exception, which invokeHandlerNR() catches.
     */
    private interface InvokeHandlerNR {
        void invoke() throws Exception;
    }

    private interface InvokeHandler<R> {
        R invoke() throws IOException, ClassNotFoundException, JSONException;
    }

    /**
     * Each state has one file, named after its key (a class name), in the s3_state directory.
     */
    static File stateFile(Context context, String cname) {
        return new File(stateDir(context), cname);
    }

    /**
     * Creates the directory under the app's files directory on first use; throws if it cannot be
     * created.
     */
    private static File stateDir(Context context) {
        final File d = new File(context.getFilesDir(), "s3_state");
        if (!d.exists()) {
            if (!d.mkdirs()) {
                throw new RuntimeException();
            }
        }
        return d;
    }

    /**
     * Keeps the part after the last dot and drops "$Factory": "a.b.MyTask$Factory" becomes
     * "MyTask".
     */
    private static String shortName(String cln) {
        return cln.substring(cln.lastIndexOf('.') + 1).replace("$Factory", "");
    }

    /**
     * Reconciles the restored records once per process. Activated classes that no longer load are
     * dropped without calling handlers, and job records of inactive classes are dropped. So are
     * records missing from both JobScheduler and the recall map, and pending jobs with id 1000 or
     * more that have no record are cancelled. Reserved ids are left alone.
     */
    private void audit() {
        if (audited) {
            return;
        }
        log(LogLevel.Info, "audit: checking consistency...");
        for (final Iterator<String> itr = activated.keySet().iterator(); itr.hasNext();) {
            final String cln = itr.next();
            try {
                getClassLoader().loadClass(cln);
            }
            catch (Exception ex) {
                itr.remove();
                log(LogLevel.Info, "audit: deactivated"
                        + ": class = " + cln
                        + ", cause = The class no longer exists on this .apk"
                );
            }
        }
        for (Iterator<Map.Entry<Integer, JobState>> i = jobStates.entrySet().iterator(); i.hasNext();) {
            final JobState state = i.next().getValue();
            if (!activated.containsKey(state.className)) {
                log(LogLevel.Info, "audit: removed a job"
                        + ": class = " + state.className
                        + ", jobId = " + state.jobId
                        + ", cause = The class associated with the job is no longer active"
                );
                i.remove();
            }
        }
        final List<JobInfo> jobInfos = getJs().getAllPendingJobs();
        final Map<Integer, JobState> reconcile = new HashMap<>(jobStates);
        for (JobInfo ji : jobInfos) {
            reconcile.remove(ji.getId());
        }
        for (JobStateForRecall ji : jobStatesForRecall.values()) {
            reconcile.remove(ji.job.getId());
        }
        for (JobState js : reconcile.values()) {
            log(LogLevel.Info, "audit: removed a job"
                    + ": class = " + js.className
                    + ", jobId = " + js.jobId
                    + ", cause = The job no longer exists on JobScheduler"
            );
            jobStates.remove(js.jobId);
        }
        for (JobInfo ji : jobInfos) {
            if ((ji.getId() >= JOB_USER) && !jobStates.containsKey(ji.getId())) {
                getJs().cancel(ji.getId());
                log(LogLevel.Info, "audit: cancelled a job"
                        + ": jobId = " + ji.getId()
                        + ", cause = Record for the job is not found"
                );
            }
        }
        audited = true;
    }

    /**
     * Called by the uncaught-exception listener. After dumping state to logcat, it finds the jobs
     * the live core marks running and removes them from the core state file on disk, reading and
     * writing it directly past the cache, so they are not restored as scheduled. Failures are
     * logged and rethrown.
     */
    private static void onUncaughtExceptionRaised(File stateDir) throws JSONException {
        final WeakReference<S3Core> ref = lastInstance;
        final S3Core instance = (ref != null) ? ref.get() : null;
        try {
            Utils.dumpStatesToLogcat("S3DUMP", stateDir);
            if (instance == null) {
                return;
            }
            final Set<Integer> running = new HashSet<>();
            for (JobState i : instance.jobStates.values()) {
                if (i.isRunning) {
                    running.add(i.jobId);
                }
            }
            if (running.size() == 0) {
                return;
            }
            Utils.log(instance, LogLevel.Error, "onUncaughtExceptionRaised: Found " + running.size() + " running jobs");

            final JSONObject s3 = instance.restoreStateFromFileDirect(S3JobService.class.getName());
            final JSONArray ar = s3.optJSONArray("jobStates");
            if (ar == null) {
                return;
            }

            boolean modified = false;
            // Walks backwards so JSONArray.remove() does not shift entries not yet visited; for a
            // length of 3 it checks indexes 2, 1 and 0.
            for (int i = ar.length(); i > 0;) {
                --i;
                final JSONObject js = ar.getJSONObject(i);
                final int jid = js.getInt("jobId");
                if (running.contains(jid)) {
                    ar.remove(i);
                    modified = true;
                    Utils.log(instance, LogLevel.Error, "onUncaughtExceptionRaised: Removed jobId = " + jid);
                }
            }

            if (!modified) {
                return;
            }
            s3.put("jobStates", ar);
            instance.saveStateToFileDirect(S3JobService.class.getName(), s3);
        }
        catch (Exception ex) {
            Utils.log((instance == null) ? "unknown" : instance.instanceId(), LogLevel.Error,
                    "onUncaughtExceptionRaised: Failed to cancel running jobs", ex);
            throw ex;
        }
    }

    /**
     * Explicit intent addressed to the job service with the given action.
     */
    private static Intent internalIntent(Context context, String action) {
        return new Intent(context, S3JobService.class).setAction(action);
    }

    /**
     * Queues an arbitrary intent as an internal action, dispatched by its action.
     */
    static void processIntent(Context context, Intent intent) {
        sendInternalAction(context, intent);
    }

    /**
     * Queues a user intent for the given task; it is delivered through the ACTION_USER_INTENT
     * branch.
     */
    static void sendIntent(Context context, String taskClassName, Intent userIntent) {
        sendInternalAction(context, encodeIntent(context, taskClassName, userIntent));
    }

    static void notifyPermissionChanges(Context context) {
        sendInternalAction(context, internalIntent(context, ACTION_NOTIFY_PERMISSION_CHANGES));
    }

    /**
     * restart true makes an already active task deactivate and activate afresh.
     */
    static void activate(Context context, String cln, boolean restart) {
        sendInternalAction(context, internalIntent(context, ACTION_ACTIVATE)
                .putExtra(EXTRA_CLASS_NAME, cln)
                .putExtra(EXTRA_RESTART, restart));
    }

    static void deactivate(Context context, String cln) {
        sendInternalAction(context, internalIntent(context, ACTION_DEACTIVATE)
                .putExtra(EXTRA_CLASS_NAME, cln));
    }

    /**
     * Every queued action goes through the work queue of job 1. A RuntimeException from enqueueing
     * is logged with a state dump and rethrown.
     */
    private static void sendInternalAction(Context context, Intent internalJob) {
        try {
            CompatJobService.enqueue(context, S3JobService.class, JOB_INTERNAL_ACTION, internalJob);
        }
        catch (RuntimeException ex) {
            Utils.log("unknown", LogLevel.Error, "failed to enqueue internal job to JobScheduler"
                    + ": action = " + internalJob.getAction()
                    , ex);
            Utils.dumpStatesToLogcat("S3DUMP", stateDir(context));
            throw ex;
        }
    }

    /**
     * Running the intent inline when nested on the main thread handles it before the current entry
     * point returns, so that entry point's save() also writes its changes.
     */
    private void sendInternalAction(Intent intent) {
        // Process directly when already inside a call on the main thread
        if (isMainThread() && (insideCall != 0)) {
            pseudoOnStartCommand(intent);
            return;
        }
        sendInternalAction(getApplicationContext(), intent);
    }

    /**
     * Rebuilds the user intent. The action comes from the URI's "action" parameter, while flags,
     * extras and categories are copied from the carrier. Type and data are restored from their own
     * parameters.
     */
    private static Intent decodeIntent(final Context context, Intent internalJob) {
        final Intent intent = new Intent();
        Uri uri = internalJob.getData();
        if (uri == null) {
            throw new IllegalArgumentException();
        }
        intent.setAction(uri.getQueryParameter("action"));

        // The copied categories include the CATEGORY_USER_INTENT that encodeIntent() added.
        intent.setFlags(internalJob.getFlags());
        intent.putExtras(internalJob);
        intent.setExtrasClassLoader(context.getClassLoader());
        Set<String> categories = internalJob.getCategories();
        if (categories != null) {
            for (String category : categories) {
                intent.addCategory(category);
            }
        }

        final String type = internalJob.getData().getQueryParameter("userIntentType");
        final String data = internalJob.getData().getQueryParameter("userIntentData");
        if ((type != null) && (data != null)) {
            // setDataAndType() is needed to keep both, since setData()/setType() clear each other
            intent.setDataAndType(Uri.parse(data), type);
        }
        else if (type != null) {
            intent.setType(type);
        }
        else if (data != null) {
            intent.setData(Uri.parse(data));
        }
        return intent;
    }

    /**
     * The target task class is the "className" query parameter; a carrier without data throws.
     */
    private static String decodeIntentClass(final Context context, Intent internalJob) {
        Uri uri = internalJob.getData();
        if (uri == null) {
            throw new IllegalArgumentException();
        }
        return uri.getQueryParameter("className");
    }

    /**
     * Builds a broadcast for S3IntentReceiver that copies the user intent's extras and flags and
     * sets a fixed action and category. The user's action, type and data move into query
     * parameters of an s3lib URI, next to the target class name. The carrier's own data and type
     * become that URI and "application/octet-stream", and decodeIntent() and decodeIntentClass()
     * reverse this.
     */
    static Intent encodeIntent(Context context, String className, Intent userIntent) {
        final Uri.Builder uriBuilder = new Uri.Builder()
            .scheme("s3lib")
            .path("localhost")
            .appendQueryParameter("className", className)
            .appendQueryParameter("action", (userIntent.getAction() == null) ? "null" : userIntent.getAction())
            ;
        if (userIntent.getType() != null) {
            uriBuilder.appendQueryParameter("userIntentType", userIntent.getType());
        }
        if (userIntent.getData() != null) {
            uriBuilder.appendQueryParameter("userIntentData", userIntent.getData().toString());
        }
        Intent intent = new Intent(userIntent);
        intent.setClass(context.getApplicationContext(), S3IntentReceiver.class);
        intent.setAction(ACTION_USER_INTENT);
        intent.addCategory(CATEGORY_USER_INTENT);

        // The original action, type and data are carried in the URI
        intent.setDataAndType(uriBuilder.build(), "application/octet-stream");

        return intent;
    }

    /**
     * Wraps a plain string as {"value": value}, the shape from which stepEvent() reads system
     * events.
     */
    private void record(String className, String type, String value) {
        try {
            record(className, type, new JSONObject().put("value", value));
        }
        catch (JSONException ex) {
            throw new IllegalArgumentException("Failed to record debug event", ex);
        }
    }

    /**
     * While recording, appends one comma-separated line per event: formatted local time, UTC
     * milliseconds, elapsed-realtime nanoseconds, uptime milliseconds, class name or "null", type
     * and JSON value. The JSON may contain commas, which is why step() splits with a limit of 7
     * fields. All times come from S3Clock, whose debug clock step() sets from these fields.
     */
    private void record(final String className, final String type, final JSONObject value) {
        if (!recording) {
            return;
        }
        try {
            final StringBuilder sb = new StringBuilder();
            final long tutcBase = S3Clock.currentTimeMillis();
            final long telapsedBase = S3Clock.elapsedRealtimeNanos();
            final long tbootBase = S3Clock.uptimeMillis();
            synchronized (dfLogHeader) {
                sb.append(dfLogHeader.format(new Date(tutcBase)));
            }
            sb.append(",").append(tutcBase)
              .append(",").append(telapsedBase)
              .append(",").append(tbootBase)
              .append(",").append((className != null) ? className : "null")
              .append(",").append(type)
              .append(",").append(value.toString())
              .append("\n");
            synchronized (mtLog) {
                Utils.interProcessLock(this.recordFile, Utils.AccessMode.Append, new Utils.InterProcessLock() {
                    @Override
                    public void process(FileChannel ch) throws IOException {
                        ch.write(ByteBuffer.wrap(sb.toString().getBytes("UTF-8")));
                    }
                });
            }
        }
        catch (Exception ex) {
            log(LogLevel.Error, "record failed"
                + "; class = " + ((className != null) ? shortName(className) : "null")
                + ", type = " + type
                , ex);
        }
    }

    /**
     * Refused while recording or recalling, or when dir is missing, is not a directory or is the
     * app's files directory. It writes the start event and saves, so the state being copied
     * already says recording, then copies the state directory into dir. A failure only switches
     * recording off again.
     */
    private void startRecording(File dir) {
        if (recording) {
            return;
        }
        if (recalling) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }
        if (dir.equals(getApplicationContext().getFilesDir())) {
            return;
        }
        try {
            recording = true;
            this.recordFile = new File(dir, "events.txt");
            record(null, "systemEvent", "startRecording");
            save();
            Utils.recursiveCopy(stateFile(getApplicationContext(), "dummy").getParentFile(), dir, null);
        }
        catch (Exception ex) {
            recording = false;
        }
        // Persists the final recording flag either way.
        setDirty();
    }

    /**
     * Allowed only when Config enables debugging.
     */
    static void startRecording(Context context, File dir) {
        if (!Config.i().allowDebug()) {
            throw new IllegalStateException();
        }
        sendInternalAction(context,
                internalIntent(context, ACTION_D_START_RECORDING)
                        .putExtra(EXTRA_D_DIR, dir.getAbsolutePath()));
    }

    /**
     * The stop event is written before the flag is cleared, because record() does nothing when not
     * recording.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }
        record(null, "systemEvent", "stopRecording");
        recording = false;
        recordFile = null;
        setDirty();
    }

    static void stopRecording(Context context) {
        sendInternalAction(context,
                internalIntent(context, ACTION_D_STOP_RECORDING));
    }

    /**
     * Refused in the same cases as startRecording(), except the files-directory check. It unloads
     * task objects, switches S3Clock to its debug clock, persists recall mode and broadcasts
     * ACTION_D_READY_TO_STEP. A failure switches recall off again.
     */
    private void startRecall(File dir) {
        if (recording) {
            return;
        }
        if (recalling) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }
        try {
            stopAllTaskInstances();
            S3Clock.enableDebugClock();
            recalling = true;
            setDirty();
            getApplicationContext().sendBroadcast(new Intent(ACTION_D_READY_TO_STEP));
        }
        catch (Exception ex) {
            recalling = false;
        }
    }

    static void startRecall(Context context, File dir) {
        if (!Config.i().allowDebug()) {
            throw new IllegalStateException();
        }
        sendInternalAction(context,
                internalIntent(context, ACTION_D_START_RECALL)
                        .putExtra(EXTRA_D_DIR, dir.getAbsolutePath()));
    }

    /**
     * Only runtime objects are dropped; the activated records stay, so query() re-creates each
     * task when it is next needed.
     */
    private void stopAllTaskInstances() {
        // Unload runtime instances
        log(LogLevel.Info, "stopAllTaskInstances()");
        instances.clear();
    }

    /**
     * Unloads task objects again, so they are re-created after S3Clock.reset() returns to the real
     * clock.
     */
    private void stopRecall() {
        if (!recalling) {
            return;
        }
        stopAllTaskInstances();
        S3Clock.reset();
        recalling = false;
        setDirty();
    }

    static void stopRecall(Context context) {
        sendInternalAction(context,
                internalIntent(context, ACTION_D_STOP_RECALL));
    }

    /**
     * Schedules the reserved step job to run at once, with one recorded line as its payload. A
     * step job still pending is replaced, since JobScheduler keeps one job per id.
     */
    static void step(Context context, String payload) {
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            throw new IllegalStateException();
        }
        final PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_D_PAYLOAD, payload);
        if (JobScheduler.RESULT_SUCCESS != scheduler.schedule(new JobInfo.Builder(JOB_STEP, new ComponentName(context, S3JobService.class))
                .setExtras(extras).setMinimumLatency(0).setOverrideDeadline(5000).build())) {
            throw new IllegalStateException();
        }
    }

    /**
     * Parses one recorded line such as "T,1000,5000,200,null,systemEvent,{"value":"x"}": field 0
     * is ignored, fields 1 to 3 set the debug clock, 4 is the class or "null", 5 the type and 6
     * the JSON. Due pseudo jobs run first, then the event. A main-thread poll then waits in 100 ms
     * steps until no task job is running and no one-shot zero-latency job is pending, and only
     * then broadcasts completion and finishes the step job. A bad payload broadcasts completion
     * and returns false.
     */
    private boolean step(final JobParameters params, String payload) {
        if (!recalling) {
            throw recordException(new IllegalStateException("recall mode is not started"));
        }

        final long tutcBase, tbootBase, telapsedBase;
        final String className, type;
        final JSONObject value;
        try {
            final String[] parts = payload.split(",", 7);
            if (parts.length != 7) {
                throw recordException(new IllegalArgumentException("invalid payload"));
            }

            tutcBase = Long.parseLong(parts[1]);
            telapsedBase = Long.parseLong(parts[2]);
            tbootBase = Long.parseLong(parts[3]);
            className = ("null".equals(parts[4])) ? null : parts[4];
            type = parts[5];
            if ((type == null) || (type.length() == 0)) {
                throw recordException(new IllegalArgumentException("invalid type parameter"));
            }

            value = new JSONObject(parts[6]);
        }
        catch (Exception ex) {
            log(LogLevel.Info, "step(): Failed to parse payload; payload = " + payload, ex);
            getApplicationContext().sendBroadcast(new Intent(ACTION_D_STEP_COMPLETED));
            return false;
        }

        final String chead = "step(" + tutcBase + "," + telapsedBase + "," + tbootBase + "): ";
        S3Clock.updateDebugClock(tutcBase, telapsedBase, tbootBase);
        log(LogLevel.Trace, chead + "stepJobForRecall");
        stepJobForRecall(false);
        log(LogLevel.Trace, chead + "stepEvent");
        stepEvent(className, type, value);

        // The check runs later on the main thread: it first runs pseudo jobs due by now, with
        // forcing, then inspects the pending jobs.
        final Handler h = getHandler();
        h.post(new Runnable() {
            @Override
            public void run() {
                stepJobForRecall(true);
                // Wait while a job is running or an immediate job is pending
                boolean wait = false;
                for (JobInfo job : getJs().getAllPendingJobs()) {
                    if (job.getId() == JOB_STEP) {
                        continue;
                    }
                    final JobState state = jobStates.get(job.getId());
                    if (((state != null) && state.isRunning)
                            || (!job.isPeriodic() && (job.getMinLatencyMillis() == 0))) {
                        wait = true;
                        break;
                    }
                }
                if (wait) {
                    h.postDelayed(this, 100);
                }
                else {
                    log(LogLevel.Trace, chead + "stepCompleted");
                    getApplicationContext().sendBroadcast(new Intent(ACTION_D_STEP_COMPLETED));
                    jobFinished(params, false);
                }
            }
        });
        return true;
    }

    private void stepJobForRecall(boolean forceExecute) {
        // Repeatedly picks the earliest idle pseudo job whose due time is before tb, marks it
        // running, counts the start and hands its dummy copy to JobScheduler. forceExecute adds 1
        // ms so jobs due exactly now qualify: a job due at 1500 is skipped at clock 1500 without
        // it and run with it. A job whose task cannot be instantiated is dropped. The loop ends
        // because each picked job becomes running.
        final long tb = S3Clock.elapsedRealtime() + (forceExecute ? 1 : 0);
        for (;;) {
            long tm = tb;
            JobStateForRecall exec = null;
            for (JobStateForRecall tjs : jobStatesForRecall.values()) {
                if (tjs.isRunning) {
                    continue;
                }
                final long tl = tjs.tmScheduled + tjs.tmMinimumLatency + tjs.startCount * tjs.tmInterval;
                if (tl < tm) {
                    tm = tl;
                    exec = tjs;
                }
            }

            // tm still equal to tb means no idle job was due.
            if (tm == tb) {
                break;
            }

            if (query("stepJobForRecall", exec.className, exec.job.getId()) == null) {
                jobStatesForRecall.remove(exec.job.getId());
                setDirty();
                continue;
            }

            exec.isRunning = true;
            exec.startCount ++;
            try {
                if (JobScheduler.RESULT_SUCCESS != getJs().schedule(exec.job)) {
                    throw recordException(new IllegalArgumentException("Invalid parameter supplied"));
                }
            }
            catch (Exception ex) {
                jobStatesForRecall.remove(exec.job.getId());
                setDirty();
                throw ex;
            }
        }
    }

    /**
     * A null class name marks a system event. A boot re-runs onBoot for every task, a time change
     * notifies S3Clock, recording markers are skipped and anything else is logged. Any other event
     * goes to that task's onRestoredEvent().
     */
    private void stepEvent(String className, String type, final JSONObject value) {
        if (className == null) {
            switch (type) {
            case "systemEvent":
            {
                final String event = value.optString("value", null);
                if (event != null) {
                    switch (event) {
                    case "stopRecording":
                    case "startRecording":
                        return;
                    case ACTION_BOOT:
                        // Each client is executed by calling onBoot()
                        bootTasks();
                        return;
                    case ACTION_TIME_CHANGED:
                        S3Clock.onTimeChanged();
                        return;
                    default:
                        break;
                    }
                }
                break;
            }
            default:
                break;
            }
            log(LogLevel.Error, "stepEvent: unknown system event"
                + "; value = " + value.toString());
        }
        else {
            final TaskInstanceState instance = query("stepEvent", className, -1);
            if (instance == null) {
                log(LogLevel.Error, "stepEvent: ignored value = " + value.toString());
            }
            else {
                invokeHandlerNR(instance, "onRestoredEvent", "value = " + value.toString(), new InvokeHandlerNR() {
                    @Override
                    public void invoke() throws JSONException {
                        instance.task.onRestoredEvent(instance, value);
                    }
                });
            }
        }
    }
}
