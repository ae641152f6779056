/*
 * Carries a serializable task from a submitting process into this job service, runs it there, and
 * returns either the task object after it ran or the exception it threw. On the submitting side,
 * NativeTaskHandler.submit registers itself in the static handlers map under a fresh id, enqueues
 * an ACTION_INITIATE work item and blocks on semaphores; broadcasts from the service reach
 * relayIntent, which stores the intent on the matching handler and releases the matching
 * semaphore. On the service side, initiateNativeTask broadcasts its PID, waits for a
 * JOB_PID_RECEIVED job, runs the task, broadcasts the result and waits for JOB_RESULT_RECEIVED.
 * receiveAcknowledge releases those waits only when the job's id equals processingTask, and
 * payloads travel inline or through files chosen by putSerializable.
 */
package com.velnenor.aa.s3lib;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Job service that runs a {@link NativeTask} on behalf of another process.
 * <p>
 * The task is passed as a serialized intent extra, or through a temporary file when it is large.
 * The service reports its process ID and later the result by broadcast; the submitting side
 * acknowledges each step with a job. While the task runs, the submitting side watches the
 * executing process with ps and logcat in order to detect a crash.
 * </p><p>
 * This class is for S3Core internal use.
 * </p>
 */
public class S3NativeBufferService extends CompatJobService implements Utils.Instance{
    /**
     * Common prefix of every action and extra key; relayIntent drops any broadcast whose action
     * does not start with it.
     */
    private static final String prefix = "com.velnenor.aa.s3lib.S3NativeBufferService";

    private static final String ACTION_INITIATE = prefix + ".ACTION_INITIATE";
    private static final String ACTION_NOTIFY_PID = prefix + ".ACTION_NOTIFY_PID";
    private static final String ACTION_NOTIFY_RESULT = prefix + ".ACTION_NOTIFY_RESULT";

    private static final String EXTRA_ID = prefix + ".EXTRA_ID";
    private static final String EXTRA_SERIAL = prefix + ".EXTRA_SERIAL";
    private static final String EXTRA_CLASS_NAME = prefix + ".EXTRA_CLASS_NAME";
    private static final String EXTRA_INSTANCE = prefix + ".EXTRA_INSTANCE";
    private static final String EXTRA_PID = prefix + ".EXTRA_PID";
    private static final String EXTRA_RESULT = prefix + ".EXTRA_RESULT";
    private static final String EXTRA_THROWABLE = prefix + ".EXTRA_THROWABLE";

    /**
     * onStartJob dispatches on these job ids: JOB_INITIATE is a queue job whose work items carry
     * the task intent, and the other two are plain jobs whose extras carry only the task id being
     * acknowledged.
     */
    private static final int JOB_INITIATE = 101;
    private static final int JOB_PID_RECEIVED = 102;
    private static final int JOB_RESULT_RECEIVED = 103;

    private static final String temporaryDirName = "s3_nativebuffer";
    /**
     * Compared with the serialized string's length in chars, so a 20000-char string goes to a file
     * and a 10000-char string stays in the intent.
     */
    private static final int thresholdForUsingFile = 16 * 1024;

    // Regular expression: DATE_TIME PID TID Level TAG: MESSAGE
    private static final Pattern pLog = Pattern.compile(
            "\\d+-\\d+ \\d+:\\d+:\\d+\\.\\d+\\s+(\\d+)\\s+(\\d+)\\s+(\\w)\\s+([^\\s]+)\\s*:\\s*(.*)");

    /**
     * Runs the JOB_INITIATE work loop off the job callback thread; each pass resubmits itself
     * while work remains.
     */
    private static final ExecutorService es = Executors.newCachedThreadPool();

    /**
     * Set from the static counter, so successive constructions in one process get
     * "s3nativebuffer-0", "s3nativebuffer-1" and so on.
     */
    private final String instanceId;
    private static int instanceCount = 0;

    /**
     * Empty array used only as a lock object guarding processingTask and the two service-side
     * semaphores.
     */
    private static final int[] mtState = new int[0];
    /**
     * Lives in the submitting process, maps task id to the handler waiting for it, and is guarded
     * by synchronizing on the map itself.
     */
    private static final Map<String, NativeTaskHandler> handlers = new HashMap<>();

    /**
     * Service-side state for the one task currently inside initiateNativeTask; both semaphores are
     * recreated for each task and released only by receiveAcknowledge.
     */
    private static String processingTask;
    private static Semaphore smWaitPidReceived;
    private static Semaphore smWaitResultReceived;

    /**
     * Future of the first runnable submitted for JOB_INITIATE, kept so onStopJob can cancel it.
     */
    private static Future<?> internalAction;

    public S3NativeBufferService() {
        instanceId = "s3nativebuffer-" + instanceCount++;
    }

    /**
     * Wraps a child process so try-with-resources destroys the ps or logcat process when its block
     * exits, including on an exception.
     */
    private static class CloseableProcess implements Closeable{
        private final Process process;

        CloseableProcess(Process p) {
            process = p;
        }

        @Override
        public void close() {
            process.destroy();
        }

        Process getProcess() {
            return process;
        }
    }

    /**
     * Submitting-side state for one task: the semaphores are released by relayIntent or by crash
     * detection, and the watcher threads share this handler's crash flag and stop semaphore.
     */
    public static class NativeTaskHandler {
        private static int nextId = 0;

        // A handler can submit only one task; a second submit() throws IllegalStateException.
        private boolean consumed = false;

        /**
         * Released by relayIntent right after it stores pidIntent, so submit reads the field only
         * after the acquire succeeds.
         */
        final Semaphore smReceivePid = new Semaphore(0);
        /**
         * Released by relayIntent when a result arrives, or by onTargetProcessCrashed, so a
         * successful acquire does not by itself mean resultIntent is set.
         */
        final Semaphore smReceiveResult = new Semaphore(0);

        /**
         * submit releases two permits, one for each watcher thread; each thread stops once it
         * takes one.
         */
        private final Semaphore smStopBackgrounds = new Semaphore(0);
        private final String className;

        // Set by the watcher threads when the target process seems to have crashed.
        private volatile boolean targetProcessCrashed = false;

        /**
         * Written by relayIntent on the broadcast thread and cleared by submit once read.
         */
        Intent pidIntent;
        Intent resultIntent;

        /**
         * The adapter must be an S3TaskAdapterForInternal or the cast throws ClassCastException;
         * the class name it gives travels with every intent so the service can address its
         * broadcasts back to it.
         */
        public NativeTaskHandler(S3Task.Adapter adapter) {
            S3TaskAdapterForInternal ad = (S3TaskAdapterForInternal)adapter;
            className = ad.getClassName();
        }

        /**
         * Blocks the calling thread through the whole exchange: enqueue, wait for PID, start
         * watchers, acknowledge, wait for result, stop watchers, acknowledge again, and the id is
         * unregistered on every exit path.
         */
        public <T extends NativeTask> T submit(final S3Task.Adapter adapter, Class<T> clazz, T task) {
            if (consumed) throw new IllegalStateException();
            consumed = true;

            // The counter is static, so ids are unique across all handlers in this process.
            final String id = "nativetask-" + nextId++;

            adapter.log(LogLevel.Trace, id + ": added id");
            synchronized (handlers) {
                handlers.put(id, this);
            }

            try{
                final int pid;

                final JobScheduler jobScheduler =
                        (JobScheduler)adapter.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (null == jobScheduler) throw new IllegalStateException();

                // EXTRA_SERIAL is a fresh random value per submission; the service names its
                // marker file after it, so a redelivery of this same work item finds the marker
                // left by a crashed run.
                Intent initiate = new Intent(ACTION_INITIATE)
                        .putExtra(EXTRA_ID, id)
                        .putExtra(EXTRA_SERIAL, "nativetask-" + UUID.randomUUID().toString())
                        .putExtra(EXTRA_CLASS_NAME, className);

                // When the task is large this writes a file, which the service deletes in
                // initiateNativeTask's finally via cleanupTemporaryFiles.
                putSerializable(adapter.getContext(), initiate, EXTRA_INSTANCE, task);

                enqueue(adapter.getContext(), S3NativeBufferService.class, JOB_INITIATE, initiate);

                adapter.log(LogLevel.Trace, id + ": waiting PID");
                // Waits up to 5 minutes; a service that never sends ACTION_NOTIFY_PID makes this
                // submission fail.
                if (!smReceivePid.tryAcquire(5, TimeUnit.MINUTES)) {
                    adapter.log(LogLevel.Trace, id + ": timeout waiting PID");
                    throw new RuntimeException("native task timed out");
                }
                Intent pidIntent = this.pidIntent;
                // Cleared so the field never holds an intent from an earlier step.
                this.pidIntent = null;

                // -1 is the default for a missing extra and is rejected as a protocol error.
                pid = pidIntent.getIntExtra(EXTRA_PID, -1);
                if (-1 == pid) throw new IllegalStateException();
                adapter.log(LogLevel.Trace, id + ": PID = " + pid);

                // Both watchers start before the PID acknowledge, so crash detection is active
                // before the service begins running the task.
                Thread watchTh = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        watchProcess(pid);
                    }
                });
                watchTh.start();

                Thread captureTh = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        captureLog(adapter, id, pid);
                    }
                });
                captureTh.start();

                adapter.log(LogLevel.Trace, id + ": send acknowledge for ACTION_NOTIFY_PID");
                // Releases the service's waitPidReceived wait, which gives up after 3 minutes and
                // skips the task.
                sendAcknowledge(adapter.getContext(), jobScheduler, id, JOB_PID_RECEIVED);

                try {
                    adapter.log(LogLevel.Trace, id + ": waiting completion");
                    if (!smReceiveResult.tryAcquire(5, TimeUnit.MINUTES)) {
                        // timeout
                        adapter.log(LogLevel.Trace, id + ": timeout");
                        try {
                            // On timeout the service process is killed with SIGKILL; a failed kill
                            // is only logged, and the timeout is thrown either way.
                            android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
                        }
                        catch (Exception e) {
                            adapter.log(LogLevel.Trace, id + ": failed to kill process");
                        }
                        throw new RuntimeException("native task timed out");
                    }

                    // Checked before resultIntent is read, because a crash release leaves
                    // resultIntent null; the thread then waits 10 seconds before failing.
                    if (targetProcessCrashed) {
                        try {
                            Thread.sleep(10000);
                        }
                        catch (InterruptedException e) {
                        }

                        adapter.log(LogLevel.Error, id + ": native task may be crashed");
                        throw new RuntimeException("native task may be crashed");
                    }

                    Intent resultIntent = this.resultIntent;
                    this.resultIntent = null;

                    T output;
                    try {
                        // A returned Throwable is wrapped in an Exception, so the outer catch logs
                        // it and rethrows the wrapper.
                        if (resultIntent.hasExtra(EXTRA_THROWABLE)) {
                            Throwable t
                                    = getSerializable(
                                            adapter.getContext(), resultIntent,
                                            EXTRA_THROWABLE, Throwable.class);
                            adapter.log(LogLevel.Error, id + ": native task returns Throwable", t);
                            throw new Exception(t);
                        }
                        else {
                            output = getSerializable(
                                            adapter.getContext(), resultIntent,
                                            EXTRA_RESULT, clazz);
                        }
                    }
                    finally {
                        // Runs on both branches, so result and throwable files are deleted even
                        // when deserialization throws.
                        cleanupTemporaryFiles(
                                adapter.getContext(), resultIntent, EXTRA_RESULT, EXTRA_THROWABLE);
                    }
                    return output;
                }
                finally {
                    adapter.log(LogLevel.Trace, id + ": stopping watcher threads");
                    // During this second both watcher threads keep running, so logcat lines
                    // written just before completion can still be forwarded.
                    Thread.sleep(1000);

                    // If watchProcess already exited on its own, one permit stays unused; the
                    // handler cannot submit again, so it has no effect.
                    smStopBackgrounds.release(2);
                    watchTh.join();
                    captureTh.join();

                    adapter.log(LogLevel.Trace, id + ": send acknowledge for ACTION_NOTIFY_RESULT");
                    // Sent on every exit from this block, including timeout and crash; the service
                    // ignores it unless the id still equals processingTask.
                    sendAcknowledge(adapter.getContext(), jobScheduler, id, JOB_RESULT_RECEIVED);
                }
            }
            catch (Exception e) {
                adapter.log(LogLevel.Error, id + ": failed to run native task on S3NativeBufferService", e);
                // sneakyThrow rethrows e unchanged, checked exceptions included, and the throw
                // keyword only satisfies the compiler.
                throw sneakyThrow(e);
            }
            finally {
                adapter.log(LogLevel.Trace, id + ": removed id");
                synchronized (handlers) {
                    // After removal, late broadcasts for this id are logged by relayIntent as
                    // unknown.
                    handlers.remove(id);
                }
            }
        }

        /**
         * Polls ps once a second; a header with "PID" but no following line containing the pid
         * marks a crash, and a missing header or an unexpected header ends the thread without
         * marking one.
         */
        private void watchProcess(final int pid) {
            for (;;) {
                boolean exitThread = false;

                try (CloseableProcess process = new CloseableProcess(Runtime.getRuntime().exec(new String[] { "ps", "-p", pid + "" }))) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getProcess().getInputStream()))) {
                        String header = br.readLine();
                        if (header != null && header.contains("PID")) {
                            String pidPs = br.readLine();
                            if (pidPs == null || !pidPs.contains(pid + "")) {
                                onTargetProcessCrashed();
                                exitThread = true;
                            }
                        }
                        else {
                            exitThread = true;
                        }
                    }
                }
                catch (Exception e) {
                    // ignore
                }

                // Exceptions from running ps leave exitThread false, so polling simply continues.
                if (exitThread) break;

                try {
                    // The one-second wait is both the poll interval and the stop signal from
                    // submit.
                    if (smStopBackgrounds.tryAcquire(1, TimeUnit.SECONDS)) {
                        break;
                    }
                }
                catch (InterruptedException e) {
                    // ignore
                }
            }
        }

        private void captureLog(final S3Task.Adapter adapter, final String id, final int pid) {
            // logcat -T 1 starts at the latest buffered line and keeps following new output,
            // limited to the target pid, until the process is destroyed.
            try (CloseableProcess process = new CloseableProcess(Runtime.getRuntime().exec(new String[] { "logcat", "-v", "threadtime", "--pid=" + pid, "-T", "1", "*:V" }))) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getProcess().getInputStream()))) {
                    for ( ;; ) {
                        try {
                            // The stop check runs every 100 ms, and reading continues only while
                            // the reader reports data, so control returns to the check between
                            // bursts.
                            if (smStopBackgrounds.tryAcquire(100, TimeUnit.MILLISECONDS)) break;
                        }
                        catch (InterruptedException e) {
                            continue;
                        }

                        while (br.ready()) {
                            String logcatLine = br.readLine();
                            if (null == logcatLine || 0 == logcatLine.length()) continue;

                            Matcher m = pLog.matcher(logcatLine);
                            if (!m.matches()) continue;

                            try {
                                int logPid = Integer.parseInt(m.group(1));
                                int logTid = Integer.parseInt(m.group(2));

                                String logLevelStr = m.group(3);
                                String logTag = m.group(4);
                                String logMsg = m.group(5);

                                // Lines under the library's configured tag are skipped, keeping
                                // its own entries out of the forwarded output.
                                if (logTag.equals(Config.i().logTag())) continue;
                                /* lines of other processes are kept only when tagged DEBUG */
                                if (logPid != pid && !logTag.equals("DEBUG")) continue;

                                adapter.log(LogLevel.Info, "NativeTaskHandler: " + id + ": logcat: " + logPid + ":" + logTid + " " + logLevelStr + " " + logTag + ": " + logMsg);
                                // A libc "Fatal signal" line from the target pid counts as a crash
                                // and wakes submit through smReceiveResult.
                                if (logPid == pid && "libc".equals(logTag) && logMsg.startsWith("Fatal signal")) {
                                    onTargetProcessCrashed();
                                }
                            }
                            catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // ignore
            }
        }

        /**
         * Either watcher may call this, even twice; submit acquires smReceiveResult only once, so
         * extra permits are left over.
         */
        private void onTargetProcessCrashed() {
            targetProcessCrashed = true;
            smReceiveResult.release();
        }

        /**
         * Schedules a job with the given id, no minimum latency and a 5-second deadline; the task
         * id in the extras is what receiveAcknowledge matches against processingTask.
         */
        private void sendAcknowledge(Context context, JobScheduler jobScheduler, String id, int jobId) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString(EXTRA_ID, id);

            jobScheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, S3NativeBufferService.class))
                    .setMinimumLatency(0)
                    .setOverrideDeadline(5000)
                    .setExtras(extras)
                    .build());
        }
    }

    /**
     * Stores the object under key as "memory" with the string at key + ".m", or as "file" with a
     * file name at key + ".f"; getSerializable and cleanupTemporaryFiles read the same layout.
     */
    private static void putSerializable(Context context, Intent intent, String key, Serializable serializable) throws IOException{
        String str = SerializableUtils.serializableToString(serializable);
        if (str.length() < thresholdForUsingFile) {
            intent.putExtra(key, "memory");
            intent.putExtra(key + ".m", str);
        }
        else {
            File dir = new File(context.getFilesDir(), temporaryDirName);
            if (!dir.exists() || !dir.isDirectory()) {
                if (!dir.mkdirs()) {
                    throw new IllegalStateException();
                }
            }

            long t = System.currentTimeMillis();

            // delete temporary files older than a week
            File[] files = dir.listFiles();
            if (null != files) {
                // Seven days in milliseconds, 604800000; a file named "1000_x" is deleted once the
                // current time passes 604801000.
                long expireInterval = 1000L* 60 * 60 * 24 * 7;
                for (File currentFile : files) {
                    try {
                        // The creation time is the text before the first underscore; a name that
                        // does not parse throws and is skipped, so that file is kept.
                        long createTime = Long.parseLong(currentFile.getName().split("_", 2)[0]);
                        if (createTime + expireInterval < t) {
                            currentFile.delete();
                        }
                    }
                    catch (Exception e){
                    }
                }
            }

            // Naming the file "<millis>_<uuid>" is what lets the expiry sweep above read the
            // creation time back from the name.
            String randomFileName = t + "_" + UUID.randomUUID().toString();
            File file = new File(dir, randomFileName);
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(str.getBytes("UTF-8"));
            }

            intent.putExtra(key, "file");
            intent.putExtra(key + ".f", randomFileName);
        }
    }

    /**
     * Returns null when the key is absent; any marker other than "memory" is treated as file mode
     * and read entirely from the temporary directory.
     */
    private static <T> T getSerializable(Context context, Intent intent, String key, Class<T> clazz) throws IOException, ClassNotFoundException{
        if (!intent.hasExtra(key)) return null;

        if ("memory".equals(intent.getStringExtra(key))) {
            return SerializableUtils.stringToSerializable(clazz, intent.getStringExtra(key + ".m"));
        }
        else {
            File dir = new File(context.getFilesDir(), temporaryDirName);
            File file = new File(dir, intent.getStringExtra(key + ".f"));
            String decodedString;

            try (InputStream is = new FileInputStream(file)) {
                byte[] b = new byte[is.available()];
                int readSize = is.read(b);

                // A read shorter than the buffer throws instead of decoding a partial payload.
                if (readSize != b.length) throw new IllegalStateException();

                decodedString = new String(b, "UTF-8");
            }

            return SerializableUtils.stringToSerializable(clazz, decodedString);
        }
    }

    /**
     * Deletes the file behind each key stored in file mode; keys that are absent or stored in
     * memory are skipped, and a failed delete is ignored.
     */
    private static void cleanupTemporaryFiles(Context context, Intent intent, String... keys) {
        File dir = new File(context.getFilesDir(), temporaryDirName);
        for (String key : keys) {
            if (!intent.hasExtra(key)) continue;
            if ("memory".equals(intent.getStringExtra(key))) continue;

            String value = intent.getStringExtra(key + ".f");
            if (null == value) continue;

            new File(dir, value).delete();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs in the service process; the task object itself is serialized back as the result, so
     * outputs must be fields set during doTask.
     */
    public interface NativeTask extends Serializable {
        void doTask(Context context, String id) throws JSONException;
    }

    /**
     * A marker file exists only while a task runs, so finding one means an earlier run of this
     * same work item died; the job is then dropped once and the marker removed.
     */
    private void initiateNativeTask(Intent intent) {
        if (!ACTION_INITIATE.equals(intent.getAction())) return;
        String id = intent.getStringExtra(EXTRA_ID);
        String originalSerial = intent.getStringExtra(EXTRA_SERIAL);
        String className = intent.getStringExtra(EXTRA_CLASS_NAME);

        File stateFile = S3Core.stateFile(this, originalSerial);
        if (stateFile.exists()) {
            log(LogLevel.Error, id + ": Marker file found, job ignored; This is caused by process crash on prior execution of the job");
            stateFile.delete();
            return;
        }

        try (OutputStream os = new FileOutputStream(stateFile)) {
            os.write((instanceId() + ": id = " + id + ", className = " + className).getBytes("UTF-8"));
        }
        catch (IOException e) {
            log(LogLevel.Error, id + ": Cannot write marker file", e);
        }

        // processingTask and fresh semaphores are set before the PID is broadcast, so an
        // acknowledge arriving right after the broadcast is matched.
        synchronized (mtState) {
            processingTask = id;
            smWaitPidReceived = new Semaphore(0);
            smWaitResultReceived = new Semaphore(0);
        }

        try{
            // Each early return still reaches the finally block, which clears processingTask and
            // deletes the marker and the input file.
            if (!sendIntent(id, "notifyPid", className,
                    new Intent(ACTION_NOTIFY_PID).putExtra(EXTRA_PID, android.os.Process.myPid()))) return;
            if (!waitAcknowledge(id, "waitPidReceived", smWaitPidReceived)) return;

            Intent resultIntent = new Intent(ACTION_NOTIFY_RESULT);

            try {
                // The task is deserialized only after the PID acknowledge, when the submitter's
                // watchers are already running.
                NativeTask task = getSerializable(this, intent, EXTRA_INSTANCE, NativeTask.class);
                if (null == task) throw new IllegalArgumentException();
                // The second argument is this service's instance id, not the task id.
                task.doTask(getApplicationContext(), instanceId());

                putSerializable(this, resultIntent, EXTRA_RESULT, task);
            }
            catch (Exception e) {
                log(LogLevel.Error, id + ": Exception raised", e);
                try {
                    // If even the exception cannot be serialized, nothing is sent and the
                    // submitter fails at its own 5-minute timeout.
                    putSerializable(this, resultIntent, EXTRA_THROWABLE, e);
                }
                catch (Exception ex) {
                    log(LogLevel.Error, id + ": Cannot save Throwable", ex);
                    return;
                }
            }

            if (!sendIntent(id, "notifyResult", className, resultIntent)) return;
            if (!waitAcknowledge(id, "waitResultReceived", smWaitResultReceived)) return;
        }
        finally {
            synchronized (mtState) {
                processingTask = null;
            }

            stateFile.delete();
            cleanupTemporaryFiles(this, intent, EXTRA_INSTANCE);
        }
    }

    /**
     * Tags the intent with the task id, encodes it for the submitter's class name and broadcasts
     * it; any failure is logged and returns false.
     */
    private boolean sendIntent(String id, String stateString, String className, Intent intent) {
        try {
            log(LogLevel.Trace, id + ": " + stateString + ": send intent");
            sendBroadcast(S3Core.encodeIntent(this, className,
                    intent.putExtra(EXTRA_ID, id)));
        }
        catch (Exception e) {
            recordException(e);
            return false;
        }

        return true;
    }

    /**
     * Waits up to 180 seconds; a timeout or an interrupt returns false and ends the task without
     * sending anything further.
     */
    private boolean waitAcknowledge(String id, String stateString, Semaphore sm) {
        try {
            log(LogLevel.Trace, id + ": " + stateString + ": waiting acknowledge");
            if (!sm.tryAcquire(3 * 60, TimeUnit.SECONDS)) {
                log(LogLevel.Error, id + ": " + stateString + ": timeout");
                return false;
            }

            log(LogLevel.Trace, id + ": " + stateString + ": acknowledge received");
        }
        catch (InterruptedException e) {
            recordException(e);
            return false;
        }

        return true;
    }

    private <T extends Throwable> T recordException(T e) {
        log(LogLevel.Error, "Exception raised", e);
        return e;
    }

    /**
     * Called in the submitting process for each received broadcast; an action that is neither PID
     * nor result, including ACTION_INITIATE, returns without releasing anything.
     */
    public static void relayIntent(S3Task.Adapter adapter, Intent intent) {
        String action = intent.getAction();
        if (null == action) return;
        if (!action.startsWith(prefix)) return;

        NativeTaskHandler handler;
        String id = intent.getStringExtra(EXTRA_ID);

        synchronized (handlers) {
            handler = handlers.get(id);
        }

        if (null == handler) {
            adapter.log(LogLevel.Info, "S3NativeBufferService: relayed intent with unknown id; id = " + id);
            return;
        }
        adapter.log(LogLevel.Info, "S3NativeBufferService: relayed intent; id = " + id + ", action = " + action);

        Semaphore sm;
        switch (action) {
            case ACTION_NOTIFY_PID:
                handler.pidIntent = intent;
                sm = handler.smReceivePid;
                break;

            case ACTION_NOTIFY_RESULT:
                handler.resultIntent = intent;
                sm = handler.smReceiveResult;
                break;

            default:
                return;
        }
        sm.release();
    }

    /**
     * An acknowledge whose id is missing or differs from processingTask is logged and dropped, so
     * one left over from an earlier task cannot release the current wait.
     */
    private void receiveAcknowledge(String stateString, Semaphore sm, JobParameters params) {
        synchronized (mtState) {
            PersistableBundle extras = params.getExtras();
            String id = extras.getString(EXTRA_ID);
            if (null == id || !id.equals(processingTask)) {
                log(LogLevel.Error, stateString + ": Unknown id; id = " + id + ", processingTask = " + processingTask);
                return;
            }

            sm.release();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.addInstance(getApplicationContext(), this);
        log(LogLevel.Trace, "onCreate");
    }

    @Override
    public void onDestroy() {
        log(LogLevel.Trace, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log(LogLevel.Trace, "onStartCommand: action = " + (null == intent ? null : intent.getAction()) + ", flags = " + flags + ", startId = " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        log(LogLevel.Trace, "onStartJob: enter; id = " + params.getJobId());

        // JOB_INITIATE returns true because its work continues on the executor; the acknowledge
        // jobs finish synchronously and return false.
        switch (params.getJobId()) {
            case JOB_INITIATE:
                onStartQueueJob(params);
                // The runnable resubmits itself while completeWork returns true, and stops when
                // dequeueWork yields nothing.
                internalAction = es.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JobWorkItemCompat wi = dequeueWork(params);
                            if (null == wi) return;

                            initiateNativeTask(wi.getIntent());

                            // keep processing while completeWork reports remaining work
                            if (completeWork(wi)) es.submit(this);
                        }
                        catch (Exception e) {
                            recordException(new RuntimeException("JOB_INITIATE: exception raised", e));
                        }
                    }
                });
                return true;

            case JOB_PID_RECEIVED:
                receiveAcknowledge("JOB_PID_RECEIVED", smWaitPidReceived, params);
                break;

            case JOB_RESULT_RECEIVED:
                receiveAcknowledge("JOB_RESULT_RECEIVED", smWaitResultReceived, params);
                break;
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        log(LogLevel.Trace, "onStopJob: enter; id = " + params.getJobId());

        // Acknowledge jobs have no work to stop; for JOB_INITIATE, cancel(false) prevents a
        // pending run but does not interrupt one in progress, and returning true asks for
        // rescheduling.
        if (params.getJobId() != JOB_INITIATE) return false;
        onStopQueueJob(params);

        if (null != internalAction) {
            internalAction.cancel(false);
            internalAction = null;
        }

        return true;
    }

    @Override
    public String instanceId() {
        return instanceId;
    }

    @Override
    protected void log(LogLevel level, String message) {
        log(level, message, null);
    }

    @Override
    protected void log(LogLevel level, String message, Throwable t) {
        Utils.log(this, level, message, t);
    }
}
