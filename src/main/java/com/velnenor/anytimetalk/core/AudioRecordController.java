/*
 * Drives an Android AudioRecord for WebRTC's Java recording hooks and hands 10 ms blocks of 16-bit
 * PCM to WebRTC through a shared direct buffer. prepare must run first: it creates the executor
 * and, on that executor, an AudioRecord with the default rate and channel count. initRecording
 * later reuses or recreates that recorder to match WebRTC's parameters. startRecording, or
 * startManualRecording when manual mode is on, starts the recorder and submits an AudioRecordTask;
 * its loop reads blocks, filters them and pools them, and while recordingRequested is set it
 * copies pooled blocks into the direct buffer and reports them to WebRTC. stopRecording ends the
 * loop and waits for it with timeouts, and dispose shuts the executor down. Recorder, task and
 * flags change under this object's monitor, while the recording task itself only reads volatile
 * flags and never takes the monitor.
 */
package com.velnenor.anytimetalk.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.webrtc.voiceengine.WebRtcAudioEffects;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioRecord.WebRtcAudioRecordErrorCallback;
import org.webrtc.voiceengine.WebRtcAudioRecord.WebRtcAudioRecordListener;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * A class to control AudioRecord.
 */
class AudioRecordController implements WebRtcAudioRecord.WebRtcAudioRecordImpl {
    /**
     * When true, the read loop logs the milliseconds between successive reads along with each read
     * count.
     */
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "ca";

    static {
        Logger.isDebugEnabled();
    }

    /**
     * Used only for the RECORD_AUDIO check in initRecording; when it is null, that check is
     * skipped.
     */
    private Context mContext;
    /**
     * Null when platform effects are unavailable; the AEC and NS setters then return false, and
     * enable and release calls are skipped.
     */
    private WebRtcAudioEffects audioEffects = null;
    /**
     * Holds one 10 ms block of little-endian 16-bit PCM. WebRTC caches its address in
     * initRecording, and its capacity also fixes the length of every short array the task reads
     * into.
     */
    private ByteBuffer directBuffer;
    /**
     * Null until createAudioRecordAndEffect succeeds, and null again after releaseAudioResources;
     * startManualRecording treats null as creation still pending.
     */
    private AudioRecord audioRecord = null;
    /**
     * Set and cleared together with recordingTask; stopRecordingImpl waits on it.
     */
    private Future<?> recordingFuture = null;

    /**
     * Set by init and dereferenced by initRecording and by the task, so init must come before
     * both.
     */
    private WebRtcAudioRecord webRtcAudioRecord;
    /**
     * When true, startRecording only marks data as wanted and leaves starting the task to
     * startManualRecording.
     */
    private boolean manualRecordingEnabled;

    /**
     * Non-null from a successful startRecordingImpl until stopRecordingImpl; start, release and
     * stop all branch on it.
     */
    private AudioRecordTask recordingTask = null;
    /**
     * Read once when a task starts, so a change applies from the next start.
     */
    private volatile boolean noiseFilterEnabled;

    /**
     * Read by the task thread on every loop pass; while it is false, blocks are only pooled and
     * never handed to WebRTC.
     */
    private volatile boolean recordingRequested;

    /**
     * Created once in prepare. Prepare's recorder creation, queued starts and releases, and the
     * recording task all run on it. Runnables submitted while the task runs are queued behind it,
     * as the release and manual start rely on.
     */
    private ExecutorService mExecutorService;
    /**
     * Set when starting the recorder fails, so the next initRecording recreates the AudioRecord
     * even if its parameters match.
     */
    private boolean startFailed;

    /**
     * Through setContext this may also replace WebRtcAudioUtils' default sample rate before
     * prepare reads it.
     */
    AudioRecordController(Context context) {
        audioEffects = WebRtcAudioEffects.create();
        manualRecordingEnabled = false;
        setContext(context);
    }

    /**
     * Start AudioRecordTask for recording.
     */
    private boolean startRecordingImpl() {
        Logger.debug(LOG_TAG, "startRecordingImpl start");
        // Callers hold the monitor. The recorder must exist, no task may be running, and prepare
        // must have created the executor; otherwise an AssertionError is thrown.
        assertTrue(audioRecord != null);
        assertTrue(recordingTask == null);
        assertTrue(mExecutorService != null);

        try {
            // Both failure paths report a start error and set startFailed so the next
            // initRecording rebuilds the recorder; recordingTask stays null.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            String msg = "AudioRecord.startRecording failed: " + e.getMessage();
            reportWebRtcAudioRecordStartError(msg);
            startFailed = true;
            return false;
        }
        // startRecording can return without throwing yet leave the recorder stopped, so the state
        // is checked as well.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            String msg = "AudioRecord.startRecording failed - incorrect state :"
                    + audioRecord.getRecordingState();
            reportWebRtcAudioRecordStartError(msg);
            startFailed = true;
            return false;
        } else {
            // Start recording.
            recordingTask = new AudioRecordTask(audioRecord);
            Logger.debug(LOG_TAG, recordingTask.toShortString() + " submit");
            // The task keeps running on the executor until it is stopped; stopRecordingImpl waits
            // on the returned future.
            recordingFuture = mExecutorService.submit(recordingTask);
        }
        Logger.debug(LOG_TAG, "startRecordingImpl end");
        return true;
    }

    /**
     * Stop AudioRecord task for recording.
     */
    private void stopRecordingImpl() {
        Logger.debug(LOG_TAG, "stopRecordingImpl start");
        // Runs under the monitor. The task never takes the monitor, so it can still finish while
        // this thread waits up to 2.5 s in total.
        assertTrue(recordingTask != null);
        assertTrue(recordingFuture != null);
        // A cooperative stop: the loop exits after its current read and then drains the pool.
        recordingTask.stopThread();
        // First waits 2000 ms. If the task is still running, stopping the recorder forcibly makes
        // a blocked read return and skips the drain, and then it waits 2000 / 4 = 500 ms more.
        final int timeout = 2000;
        boolean joined = awaitFuture(recordingFuture, timeout);
        if (!joined) {
            // error was occurred.  give a force stop.
            recordingTask.stopThreadForcibly();
            joined = awaitFuture(recordingFuture, timeout / 4);
            if (!joined) {
                // return anyway.
                Logger.error(LOG_TAG, "Join of AudioRecordTask timed out");
            }
        }
        // Cleared even after a timeout, so the controller counts as stopped although the old loop
        // may still be running.
        recordingFuture = null;
        recordingTask = null;
        Logger.debug(LOG_TAG, "stopRecordingImpl end");
    }

    // Android 5.0 and 5.1 (API 21 and 22) always get a recreated AudioRecord.
    private static boolean hasBuggyAudioRecordSdk() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Waits up to timeout ms in total and returns whether the future finished. An interrupt does
     * not end the wait: the remaining time is recomputed, so 2000 ms with an interrupt at 600 ms
     * leaves 1400 ms, and the interrupt flag is restored before returning. A failure inside the
     * task is rethrown unchecked, and a checked cause is wrapped in RuntimeException.
     */
    private static boolean awaitFuture(final Future<?> future, final long timeout) {
        final long startTime = SystemClock.elapsedRealtime();
        boolean interrupted = false;
        long remaining = timeout;
        while (remaining > 0) {
            try {
                future.get(remaining, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                interrupted = true;
                remaining = timeout - (SystemClock.elapsedRealtime() - startTime);
                continue;
            } catch (TimeoutException e) {
                break;
            } catch (ExecutionException e) {
                final Throwable throwable = e.getCause();
                if (throwable instanceof RuntimeException) {
                    throw (RuntimeException) throwable;
                } else if (throwable instanceof Error) {
                    throw (Error) throwable;
                } else {
                    throw new RuntimeException(throwable);
                }
            }
            // Reached only when get returned normally, meaning the task has finished.
            break;
        }

        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // return whether this was a success.
        return future.isDone();
    }

    /**
     * Assertion function for Developing only.
     *
     * @param condition shall be true.
     */
    private static void assertTrue(boolean condition) {
        // Unlike the assert statement, this check always runs and throws AssertionError whatever
        // the runtime flags are.
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * Creates the AudioRecord and enables the audio effects on its session.
     *
     * @param sampleRate The sampleRate expressed in Hertz.
     * @param channels   The number of channels. 1 = mono, 2 = stereo.
     * @return True if AudioRecord created false otherwise.
     */
    private boolean createAudioRecordAndEffect(int sampleRate, int channels) {
        Logger.debug(LOG_TAG, "createAudioRecordAndEffect: "
                + "sampleRate=" + sampleRate + " channels=" + channels);
        // A recorder left from an earlier call is never replaced here; the caller must release it
        // first, as initRecording does.
        if (audioRecord != null) {
            reportWebRtcAudioRecordInitError(
                    "createAudioRecordAndEffect() called twice without releaseAudioRecordAndEffect()");
            return false;
        }

        // Get the minimum buffer size required for the successful creation of
        // an AudioRecord object, in byte units.
        // Note that this size doesn't guarantee a smooth recording under load.
        final int BYTES_PER_FRAME = 2;
        // sampleRate / 100 frames make one 10 ms block. For example, 48000 Hz stereo gives 480
        // frames * 2 bytes * 2 channels = 1920 bytes.
        final int FRAMES_PER_MILLISECOND = sampleRate / 100; // Assume 10ms.
        final int capacity = FRAMES_PER_MILLISECOND * BYTES_PER_FRAME * channels;
        directBuffer = allocateDirectByteBuffer(capacity);
        Logger.debug(LOG_TAG, "byteBuffer.capacity: " + directBuffer.capacity());
        final int channelConfig = channelCountToConfiguration(channels);

        final int minBufferSize = AudioRecord.getMinBufferSize(
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize signals unsupported parameters with these negative codes instead of
        // throwing.
        if (minBufferSize == AudioRecord.ERROR
                || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            String error = "AudioRecord.getMinBufferSize failed: " + minBufferSize;
            reportWebRtcAudioRecordInitError(error);
            return false;
        }

        Logger.debug(LOG_TAG, "AudioRecord.getMinBufferSize: " + minBufferSize);
        final int WORKAROUND_BUF_SCALER = 2;
        // Twice the minimum, but never less than one block; a minimum of 3840 bytes gives 7680.
        int bufferSizeInBytes = Math.max(WORKAROUND_BUF_SCALER * minBufferSize, capacity);
        Logger.debug(LOG_TAG, "bufferSizeInBytes: " + bufferSizeInBytes);

        // Now create AudioRecord instance.
        try {
            // Uses the voice-communication source and 16-bit PCM, matching the 2 bytes per sample
            // assumed above.
            audioRecord = new AudioRecord(AudioSource.VOICE_COMMUNICATION,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSizeInBytes);
        } catch (IllegalArgumentException e) {
            String error = "AudioRecord ctor error: " + e.getMessage();
            reportWebRtcAudioRecordInitError(error);
            // Leaves audioRecord null so a later call can try again.
            releaseAudioResources();
            return false;
        }

        // A constructor that does not throw can still yield an unusable recorder, which is
        // released here.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            reportWebRtcAudioRecordInitError("Failed to create a new AudioRecord instance");
            releaseAudioResources();
            return false;
        }
        if (audioEffects != null) {
            // Effects attach to the recorder's session, so each new AudioRecord gets them enabled
            // again.
            audioEffects.enable(audioRecord.getAudioSessionId());
        }
        logMainParameters();
        logMainParametersExtended();
        return true;
    }

    /**
     * Replaces WebRtcAudioUtils' default sample rate with the device's output rate when the
     * platform reports one; otherwise it writes back the current default.
     */
    private void initDefaultSampleRateHz(Context context) {
        Logger.debug(LOG_TAG, "initDefaultSampleRateHz");
        // We only do the update once.
        if (WebRtcAudioUtils.isDefaultSampleRateOverridden()) {
            return;
        }
        final int defaultSampleRateHz = WebRtcAudioUtils.getDefaultSampleRateHz();
        int podDefaultSampleRateHz = defaultSampleRateHz;
        Logger.debug(LOG_TAG, " DefaultSampleRateHz: " + podDefaultSampleRateHz);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Set various audio parameters using the AudioManager API and
            // PROPERTY_OUTPUT_SAMPLE_RATE has been the most common source of
            // native audio sample rate.
            AudioManager audioManager
                    = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final String sampleRateString =
                    audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
            // Null when the device does not report the property; the previous default is then
            // written back unchanged.
            if (sampleRateString != null) {
                podDefaultSampleRateHz = Integer.parseInt(sampleRateString);
                Logger.debug(LOG_TAG, " PROPERTY_OUTPUT_SAMPLE_RATE: "
                        + podDefaultSampleRateHz);
            }
        }

        WebRtcAudioUtils.setDefaultSampleRateHz(podDefaultSampleRateHz);
    }

    /**
     * Convert channel to configuration.
     */
    private int channelCountToConfiguration(int channels) {
        // Any count other than 1, including 0 or 3, maps to stereo.
        return (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
    }

    private static short[] allocateShortArray(int capacity) {
        // Turns a byte capacity into a 16-bit sample count, so 1920 bytes become 960 shorts; an
        // odd leftover byte is dropped.
        return new short[capacity / 2];
    }

    private static ByteBuffer allocateDirectByteBuffer(int capacity) {
        // Little-endian, so samples written through its short views are laid out low byte first.
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void logMainParameters() {
        Logger.debug(LOG_TAG, "AudioRecord: "
                + "session ID: " + audioRecord.getAudioSessionId() + ", "
                + "channels: " + audioRecord.getChannelCount() + ", "
                + "sample rate: " + audioRecord.getSampleRate());
    }

    @TargetApi(23)
    private void logMainParametersExtended() {
        // getBufferSizeInFrames exists only from API 23, hence the runtime check alongside the
        // annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(LOG_TAG, "AudioRecord: "
                    // The effective size of the AudioRecord buffer that the client has
                    // requested.  Because of rounding to a frame boundary, the actual buffer
                    // size might be slightly larger than requested.
                    + "buffer size in frames: " + audioRecord.getBufferSizeInFrames());
        }
    }

    private void releaseAudioResources() {
        Logger.debug(LOG_TAG, "releaseAudioResources");
        // Nulling the field lets createAudioRecordAndEffect run again and tells
        // startManualRecording the recorder is not ready.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * The three reporters differ only in their log prefix and in which callback method they
     * invoke; with no registered callback, the error is only logged.
     */
    private void reportWebRtcAudioRecordError(String errorMessage) {
        Logger.error(LOG_TAG, "Run-time recording error: " + errorMessage);
        final WebRtcAudioRecordErrorCallback errorCallback = WebRtcAudioRecord.getErrorCallback();
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordError(errorMessage);
        }
    }

    private void reportWebRtcAudioRecordInitError(String errorMessage) {
        Logger.error(LOG_TAG, "Init recording error: " + errorMessage);
        final WebRtcAudioRecordErrorCallback errorCallback = WebRtcAudioRecord.getErrorCallback();
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordInitError(errorMessage);
        }
    }

    private void reportWebRtcAudioRecordStartError(String errorMessage) {
        Logger.error(LOG_TAG, "Start recording error: " + errorMessage);
        final WebRtcAudioRecordErrorCallback errorCallback = WebRtcAudioRecord.getErrorCallback();
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordStartError(errorMessage);
        }
    }

    /**
     * Set Context
     *
     * @param context setting Context.
     */
    private void setContext(Context context) {
        // Called from the constructor, so the default sample rate is settled before prepare reads
        // it.
        Logger.debug(LOG_TAG, "setContext");
        mContext = context;
        initDefaultSampleRateHz(context);
    }


    // ------------------- Public API -----------------------------/
    void startManualRecording() {
        // Starts the task without marking data as wanted; blocks are only pooled until
        // startRecording sets recordingRequested.
        Logger.debug(LOG_TAG, "startManualRecording");
        synchronized (AudioRecordController.this) {
            if (recordingTask == null) {
                if (audioRecord == null && mExecutorService != null) {
                    // The AudioRecord from prepare is still being created on the executor, so
                    // the start is queued behind it.
                    mExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (AudioRecordController.this) {
                                if (recordingTask == null) {
                                    // Checked again because a start may have happened while this
                                    // runnable was queued.
                                    startRecordingImpl();
                                }
                            }
                        }
                    });
                } else {
                    // Runs directly when the recorder already exists; if prepare never ran,
                    // startRecordingImpl's assertion fails. A failed start is reported and stored
                    // in startFailed rather than returned.
                    startRecordingImpl();
                }
            } else {
                Logger.debug(LOG_TAG, recordingTask.toShortString() + " is running already");
            }
        }
    }

    /**
     * Releases the audio effects and the AudioRecord. While recording is running,
     * the release is queued behind it on the executor.
     */
    void releaseAudioRecordAndEffect() {
        Logger.debug(LOG_TAG, "releaseAudioRecordAndEffect");
        synchronized (AudioRecordController.this) {
            // With no task, the release happens now. A running task owns the recorder, so the
            // release waits on the executor until its loop ends.
            if (recordingTask == null) {
                if (audioEffects != null) {
                    audioEffects.release();
                }
                releaseAudioResources();
            } else {
                assertTrue(mExecutorService != null);
                Logger.debug(LOG_TAG, "Wait stopRecording");
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AudioRecordController.this) {
                            // By the time this runs the loop has returned, and stopRecording is
                            // expected to have cleared recordingTask.
                            assertTrue(recordingTask == null);
                            if (audioEffects != null) {
                                audioEffects.release();
                            }
                            releaseAudioResources();
                        }
                    }
                });
            }
        }
    }

    void enableManualRecording(boolean enable) {
        Logger.debug(LOG_TAG, "enableManualRecording: enable=" + enable);
        synchronized (AudioRecordController.this) {
            // Only later startRecording calls read this; a task that is already running is left
            // alone.
            manualRecordingEnabled = enable;
        }
    }

    void dispose() {
        Logger.debug(LOG_TAG, "dispose");
        synchronized (AudioRecordController.this) {
            assertTrue(mExecutorService != null);
            // Queued runnables still run, but no new ones are accepted, and a running recording
            // loop continues until stopRecording. The field is not cleared, so prepare cannot be
            // called again.
            mExecutorService.shutdown();
        }
    }

    // ------------------- implements WebRtcAudioRecordImpl -----------------------------/
    @Override
    public boolean enableBuiltInAEC(boolean enable) {
        // Without platform effects, both setters report false instead of failing.
        if (audioEffects == null) {
            Logger.error(LOG_TAG, "Built-in AEC is not supported on this platform");
            return false;
        }
        return audioEffects.setAEC(enable);
    }

    @Override
    public boolean enableBuiltInNS(boolean enable) {
        if (audioEffects == null) {
            Logger.error(LOG_TAG, "Built-in NS is not supported on this platform");
            return false;
        }
        return audioEffects.setNS(enable);
    }

    @Override
    public void init(WebRtcAudioRecord webRtcAudioRecord) {
        // Must come before initRecording, which passes the direct buffer to this object, and
        // before any task starts.
        this.webRtcAudioRecord = webRtcAudioRecord;
    }

    @Override
    public int initRecording(int sampleRate, int channels) {
        Logger.debug(LOG_TAG, "initRecording: sampleRate=" + sampleRate + " channels=" + channels);

        // A null context skips the permission check; -1 tells WebRTC that initialisation failed.
        if (mContext != null && !WebRtcAudioUtils.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
            reportWebRtcAudioRecordInitError("RECORD_AUDIO permission is missing");
            return -1;
        }

        synchronized (AudioRecordController.this) {
            // Recreate if the last start failed, there is no AudioRecord, its parameters
            // differ, or on the affected SDK versions.
            if (startFailed
                    || audioRecord == null
                    || audioRecord.getSampleRate() != sampleRate
                    || audioRecord.getChannelCount() != channels
                    || hasBuggyAudioRecordSdk()) {

                // Cleared before recreating; if creation fails below, audioRecord stays null,
                // which forces another attempt next time anyway.
                startFailed = false;
                // recreate AudioRecord.
                if (audioRecord != null) {
                    Logger.debug(LOG_TAG, "Recreate AudioRecord");
                    // stopRecording must come first. It clears recordingTask, so the release below
                    // runs immediately instead of being queued. That leaves audioRecord null
                    // before createAudioRecordAndEffect checks it.
                    stopRecording();
                    releaseAudioRecordAndEffect();
                }

                // On failure the recorder stays null and the error has already been reported.
                if (!createAudioRecordAndEffect(sampleRate, channels)) {
                    return -1;
                }
            }
        }

        // Runs even when the recorder is reused; recreation allocates a new directBuffer, whose
        // address WebRTC must cache.
        webRtcAudioRecord.cacheDirectBufferAddress(directBuffer);
        // Frames per 10 ms block; 48000 Hz gives 480.
        return sampleRate / 100;
    }

    /**
     * Creates the executor and, on it, the AudioRecord with the default sample rate
     * and channel count.
     */
    void prepare() {
        Logger.debug(LOG_TAG, "prepare");
        synchronized (AudioRecordController.this) {
            // prepare may run only once per controller, because the executor is never cleared.
            assertTrue(mExecutorService == null);
            mExecutorService = ExecutorFactory.newNamedSingleThreadExecutor(
                    "WebRtcAudioRecordJavaThread");
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(LOG_TAG, "prepare thread start");
                    final int sampleRate = WebRtcAudioUtils.getDefaultSampleRateHz();
                    // Stereo only when WebRTC's audio manager asks for stereo input.
                    final int channels = WebRtcAudioManager.getStereoInput() ? 2 : 1;

                    synchronized (AudioRecordController.this) {
                        // The result is ignored. A failure is reported through the init-error
                        // callback and leaves the recorder null, so initRecording tries again.
                        createAudioRecordAndEffect(sampleRate, channels);

                    }
                    Logger.debug(LOG_TAG, "prepare thread end");
                }
            });
        }
    }

    void setEnableNoiseFilter(boolean enable) {
        // Volatile write; a running task keeps the filter it chose when it started.
        noiseFilterEnabled = enable;
    }

    @Override
    public boolean startRecording() {
        Logger.debug(LOG_TAG, "startRecording");
        synchronized (AudioRecordController.this) {
            // In manual mode, startManualRecording starts the task separately, either before or
            // after this call.
            if (manualRecordingEnabled) {
                Logger.debug(LOG_TAG, "Entrust startRecording to client");
            } else {
                if (recordingTask == null) {
                    // On failure, recordingRequested is left unchanged.
                    if (!startRecordingImpl()) {
                        return false;
                    }
                } else {
                    Logger.debug(LOG_TAG, recordingTask.toShortString() + " is running already");
                }
            }

            // Recorded data is handed to WebRTC from now on.
            recordingRequested = true;
        }
        return true;
    }

    @Override
    public boolean stopRecording() {
        Logger.debug(LOG_TAG, "stopRecording");

        synchronized (AudioRecordController.this) {
            if (recordingTask != null) {
                // Stops the task whether it was started here or by startManualRecording.
                stopRecordingImpl();

            } else {
                Logger.debug(LOG_TAG, "AudioRecordTask stopped already");
            }
            // Cleared only after the join, so a normal stop still drains pooled blocks to WebRTC.
            recordingRequested = false;
        }
        return true;
    }

    /**
     * Runs on the executor thread. Its pool is touched only from that thread, so it needs no
     * locking.
     */
    private class AudioRecordTask implements Runnable {
        /**
         * Cleared by stopThread, by stopThreadForcibly, or by a read that reports
         * ERROR_INVALID_OPERATION.
         */
        private volatile boolean running = true;
        // reserved buffers for batch recording.
        private final ArrayDeque<short[]> bufferPool = new ArrayDeque<short[]>();
        private final AudioFilter noiseFilter = new AudioFilter();
        /**
         * Fetched once at construction; when it is null, no listener callbacks are made.
         */
        private final WebRtcAudioRecordListener listener;
        private final AudioRecord recorder;
        /**
         * Set only by stopThreadForcibly; it skips the final drain or cuts it short.
         */
        private volatile boolean stoppedForcibly = false;

        AudioRecordTask(AudioRecord audioRecord) {
            recorder = audioRecord;
            listener = WebRtcAudioRecord.getWebRtcAudioRecordListener();
        }

        /**
         * Used while data is not wanted. The pool grows with fresh blocks up to 500, then the
         * oldest block is reused, so it holds at most 500 blocks of recent audio, 5 s at 10 ms
         * each, ready for when recording is requested.
         */
        private short[] obtainBuffer() {
            final int maxPool = 500;
            final short[] buffer;
            if (bufferPool.size() < maxPool) {
                buffer = allocateShortArray(directBuffer.capacity());
            } else {
                buffer = bufferPool.poll();
            }
            return buffer;
        }

        /**
         * Returns true only for a full block, which the caller then pools. A short or failed read
         * drops the block, and only ERROR_INVALID_OPERATION ends the loop and reports a run-time
         * error. bytesRead is the sample count that read returned, compared with the array length.
         */
        private boolean handleReadResult(int bytesRead, short[] buffer) {
            if (bytesRead != buffer.length) {
                final String msg = "AudioRecord.read failed: " + bytesRead;
                Logger.error(LOG_TAG, msg);
                if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    running = false;
                    reportWebRtcAudioRecordError(msg);
                }
                return false;
            }

            // While muted, the pooled block becomes silence and the listener is skipped.
            if (WebRtcAudioRecord.isMicrophoneMute()) {
                Arrays.fill(buffer, (short) 0);
            } else {
                if (listener != null) {
                    // The listener gets a fresh little-endian copy, so later reuse of the pooled
                    // array cannot change it; the length passed is the byte count.
                    final ByteBuffer b = ByteBuffer.allocate(buffer.length * 2).order(
                            ByteOrder.LITTLE_ENDIAN);
                    b.asShortBuffer().put(buffer);
                    listener.onRecordRead(webRtcAudioRecord, b, bytesRead * 2);
                }
            }
            return true;
        }

        private void applyNoiseFilter(int bytesRead, short[] buffer) {
            // Filters in place the samples that read returned.
            final int size = bytesRead * 2 / 2;
            noiseFilter.filterAudio(buffer, size);
        }

        private void writeToDirectBuffer(short[] shortArray) {
            // clear resets the position to 0 so the short view starts at the beginning; the array
            // holds exactly capacity / 2 shorts and fills the buffer.
            directBuffer.clear();
            directBuffer.asShortBuffer().put(shortArray);
            directBuffer.rewind();
        }

        /**
         * Stops the thread and the AudioRecord at once, skipping the remaining buffers.
         */
        public void stopThreadForcibly() {
            Logger.debug(LOG_TAG, "stopThreadForcibly");
            // Stopping the recorder from the calling thread makes a read blocked in run return
            // early, and its short count makes handleReadResult drop that block.
            running = false;
            stoppedForcibly = true;
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                Logger.error(LOG_TAG, "AudioRecord.stop failed: " + e.getMessage());
            }
        }

        @Override
        public void run() {
            Logger.debug(LOG_TAG, toShortString() + " start" + WebRtcAudioUtils.getThreadInfo());
            // Raises the executor thread to urgent audio priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            // startRecordingImpl verified this state before submitting the task.
            assertTrue(recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);

            if (listener != null) {
                listener.onRecordStart(webRtcAudioRecord, recorder);
            }

            Logger.debug(LOG_TAG, "NoiseFilter: enable=" + noiseFilterEnabled);
            // Chosen once per task from the volatile flag.
            noiseFilter.setFilterType(noiseFilterEnabled
                    ? AudioFilter.FilterType.RC_LOW_PASS_090 : AudioFilter.FilterType.PASS_THROUGH);
            short[] shortArray;
            long t0 = System.nanoTime();
            while (running) {
                int bytesRead;
                // While data is wanted, the pool works as a FIFO delay line: the oldest pooled
                // block is copied to directBuffer and reported, and its array is refilled and
                // appended. Starting from an empty pool, the first pass only pools one block, so
                // delivery lags by one 10 ms block, or by however many blocks were pooled
                // beforehand.
                if (recordingRequested) {
                    shortArray = bufferPool.poll();
                    if (shortArray != null) {
                        // Copied before read refills the same array, so WebRTC receives the older
                        // block.
                        writeToDirectBuffer(shortArray);
                        bytesRead = recorder.read(shortArray, 0, shortArray.length);
                        applyNoiseFilter(bytesRead, shortArray);
                        // The byte count covers the whole block, two bytes per sample.
                        webRtcAudioRecord.dataIsRecorded(shortArray.length * 2);
                    } else {
                        // The pool is empty, so nothing is reported on this pass; the new block is
                        // pooled for the next one.
                        shortArray = allocateShortArray(directBuffer.capacity());
                        bytesRead = recorder.read(shortArray, 0, shortArray.length);
                        applyNoiseFilter(bytesRead, shortArray);
                    }
                    if (handleReadResult(bytesRead, shortArray)) {
                        bufferPool.add(shortArray);
                    }
                } else {
                    shortArray = obtainBuffer();
                    bytesRead = recorder.read(shortArray, 0, shortArray.length);
                    applyNoiseFilter(bytesRead, shortArray);
                    if (handleReadResult(bytesRead, shortArray)) {
                        bufferPool.add(shortArray);
                    }
                }

                if (DEBUG) {
                    final long t1 = System.nanoTime();
                    final long d = TimeUnit.NANOSECONDS.toMillis(t1 - t0);
                    Logger.debug(LOG_TAG, "bytesRead[" + d + "] " + bytesRead);
                    t0 = t1;
                }
            }

            try {
                // After a forced stop the recorder is already stopped; an IllegalStateException
                // here is only logged.
                recorder.stop();
            } catch (IllegalStateException e) {
                Logger.error(LOG_TAG, "AudioRecord.stop failed: " + e.getMessage());
            }

            // pass buffers which remain in the pool.
            if (!stoppedForcibly && !bufferPool.isEmpty() && !WebRtcAudioRecord.isMicrophoneMute()) {
                Logger.debug(LOG_TAG, "Remain buffer: size=" + bufferPool.size());
                // Reports the remaining blocks in order, but only while recordingRequested is
                // still set; otherwise they are polled and discarded. stoppedForcibly is checked
                // again on each pass so a forced stop during the drain cuts it short.
                while (!stoppedForcibly) {
                    shortArray = bufferPool.poll();
                    if (shortArray == null) {
                        break;
                    } else {
                        if (recordingRequested) {
                            writeToDirectBuffer(shortArray);
                            webRtcAudioRecord.dataIsRecorded(shortArray.length * 2);
                        }
                    }
                }
            }

            if (listener != null) {
                // Sent after the recorder is stopped and the drain is done.
                listener.onRecordStop(webRtcAudioRecord);
            }

            Logger.debug(LOG_TAG, toShortString() + " end" + WebRtcAudioUtils.getThreadInfo());
        }

        /**
         * Lets the thread finish after the current read.
         */
        public void stopThread() {
            Logger.debug(LOG_TAG, "stopThread");
            running = false;
        }

        public String toShortString() {
            // The identity hash in hex tells successive tasks apart in the logs.
            return "AudioRecordTask@" + Integer.toHexString(hashCode());
        }
    }
}
