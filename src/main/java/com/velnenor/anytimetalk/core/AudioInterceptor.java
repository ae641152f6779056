/*
 * Static hook layer that taps the audio captured and played by the WebRTC voice engine and passes
 * it to app listeners. init must run first; most entry points throw IllegalStateException until it
 * has, although setNoiseFilterEnabled and setSpeakerMute do not check. setListener wraps each
 * listener in an adapter that copies every buffer and queues the callback on one shared
 * single-thread executor, so listeners run off the audio thread and in arrival order.
 * enableManualRecording installs an AudioRecordController as the record implementation, which
 * startManualRecording and setNoiseFilterEnabled then drive. All state is static, and most of the
 * mutators synchronize on the class.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * A class that provides an interface to intercept audio data.
 */
public class AudioInterceptor {
    private static final String LOG_TAG = "b";
    /**
     * Holds the application context stored by init; null means init has not run, which
     * checkInitialized treats as an error.
     */
    private static Context appContext;
    /**
     * Shared by every adapter built in setListener. It is created when at least one listener is
     * non-null and shut down when both are null. Adapters keep their own reference, so once it is
     * shut down their isShutdown check drops further events.
     */
    private static ExecutorService executorService;
    /**
     * Non-null only between enableManualRecording(true) and enableManualRecording(false); the
     * other record methods use null to mean "disabled".
     */
    private static AudioRecordController recordImpl;

    /**
     * Start intercepted audio record manually. Disabled state won't start audio
     * recording.
     */
    public static synchronized void startManualRecording() {
        checkInitialized();
        Logger.d(LOG_TAG, "startAudioManualRecording");
        // Without an enabled controller this returns before the talk start time is recorded, so
        // RelayTimeTracker is left unchanged.
        if (recordImpl == null) {
            Logger.e(LOG_TAG, "manual record is disabled");
            return;
        }
        // The start time is stamped before recording begins, so it never lags behind the first
        // captured audio.
        RelayTimeTracker.setTalkStartTime(System.currentTimeMillis(), appContext);
        recordImpl.startManualRecording();
    }

    /**
     * Sets the blacklist for OpenSLES usage.
     */
    public static void disableOpenSLES() {
        checkInitialized();
        Logger.d(LOG_TAG, "disableOpenSLES");
        // setListener also calls this whenever a track listener is installed. Nothing shown clears
        // the blacklist again.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
    }

    private static void checkInitialized() {
        if (appContext == null) {
            throw new IllegalStateException("Call AudioInterceptor.init(Context) at first!");
        }
    }

    /**
     * Allocate new buffer instance if needed.
     *
     * @param src Source buffer.
     * @param reuse The buffer for reuse.
     * @return New buffer if the reuse buffer can't be reused. If not, return
     *         the reuse instance.
     */
    private static ByteBuffer copyBuffer(ByteBuffer src, ByteBuffer reuse) {
        // Copies the bytes from src's position to its limit. Example: src position 4, limit 20
        // gives length 16. A reuse buffer of capacity 10 is too small, so a new 16-byte buffer is
        // allocated, direct if src is direct. A reuse buffer of capacity 32 is kept, and its limit
        // is set to 16.
        int length = src.remaining();
        ByteBuffer dst;
        if (reuse == null || reuse.capacity() < length) {
            if (src.isDirect()) {
                dst = ByteBuffer.allocateDirect(length);
            } else {
                dst = ByteBuffer.allocate(length);
            }
        } else {
            dst = reuse;
            // Rewind resets the position to 0, and the limit call below caps it at length.
            // Together they make put write exactly length bytes and leave no stale tail visible to
            // the listener.
            dst.rewind();
            dst.limit(length);
        }
        // put advances src, so its position is saved and restored; the caller's buffer looks
        // untouched after the copy.
        int position = src.position();
        dst.put(src);
        src.position(position);
        // The result is returned with position 0 and limit length, ready for the listener to read
        // from the start.
        dst.rewind();
        return dst;
    }

    /**
     * Set a listener callback to WebRtcAudioFW.
     *
     * @param audioRecordListener Listener callback of AudioRecord.
     * @param audioTrackListener Listener callback of AudioTrack.
     */
    public static synchronized void setListener(AudioRecordListener audioRecordListener,
                                                AudioTrackListener audioTrackListener) {
        checkInitialized();
        Logger.w(LOG_TAG, "setListener: audioRecordListener=" + audioRecordListener
                + " audioTrackListener=" + audioTrackListener);
        // shutdown, unlike shutdownNow, still lets callbacks already queued run to completion.
        if (audioRecordListener == null && audioTrackListener == null) {
            if (executorService != null) {
                executorService.shutdown();
                executorService = null;
            }
        } else if (executorService == null) {
            // A single thread keeps the start, data and stop callbacks in the order the audio
            // threads submitted them.
            executorService = ExecutorFactory.newNamedSingleThreadExecutor(
                            "AnytimeTalkCoreAudioInterceptorThread");
        }
        // Hook to the internal webrtc AudioRecord implementation.
        if (audioRecordListener != null) {
            WebRtcAudioRecord.setWebRtcAudioRecordListener(new AudioRecordAdapter(executorService,
                    audioRecordListener));
        } else {
            WebRtcAudioRecord.setWebRtcAudioRecordListener(null);
        }
        // Hook to the internal webrtc AudioTrack implementation.
        if (audioTrackListener != null) {
            // Playback is forced off OpenSLES before the track hook is installed, so audio goes
            // through the WebRtcAudioTrack path that this listener observes.
            disableOpenSLES();
            WebRtcAudioTrack.setWebRtcAudioTrackListener(new AudioTrackAdapter(executorService,
                    audioTrackListener));
        } else {
            WebRtcAudioTrack.setWebRtcAudioTrackListener(null);
        }
    }

    /**
     * Enable noise filter with intercept audio data.
     *
     * @param enable Enable or disable.
     */
    public static synchronized void setNoiseFilterEnabled(boolean enable) {
        // This needs manual recording to be enabled but does not call checkInitialized.
        if (recordImpl == null) {
            Logger.e(LOG_TAG, "sWebRtcAudioRecordImpl is null");
            return;
        }
        Logger.d(LOG_TAG, "enableNoiseFilter: enable=" + enable);
        recordImpl.setEnableNoiseFilter(enable);
    }

    /**
     * Enable audio manual recording. Start recording audio later.
     *
     * @param enable
     *            Enable or disable.
     */
    public static synchronized void enableManualRecording(boolean enable) {
        checkInitialized();
        Logger.d(LOG_TAG, "enableAudioManualRecording: enable=" + enable);
        if (enable) {
            // A repeated enable while a controller exists is a no-op. The controller is registered
            // with WebRTC before prepare and enable run on it.
            if (recordImpl == null) {
                recordImpl = new AudioRecordController(appContext);
                WebRtcAudioRecord.setWebRtcAudioRecordImpl(recordImpl);
                recordImpl.prepare();
                recordImpl.enableManualRecording(enable);
            }
        } else {
            if (recordImpl != null) {
                // The controller is unhooked from WebRTC first, then stopped and disposed.
                // recordImpl is nulled last, so later calls see recording as disabled.
                WebRtcAudioRecord.setWebRtcAudioRecordImpl(null);
                recordImpl.enableManualRecording(enable);
                recordImpl.stopRecording();
                recordImpl.dispose();
                recordImpl = null;
            }
        }
    }

    public static synchronized void init(final Context context) {
        // The application context is kept instead of the caller's, so a short-lived context is not
        // retained. A second call replaces it.
        appContext = context.getApplicationContext();
        AppContextHolder.initialize(appContext);
    }

    /**
     * Set mute enable / disable for the audio stream playing on AudioTrack.
     *
     * @param enabled true for muting audio output, false for unmuting.
     */
    public static void setSpeakerMute(boolean enabled) {
        Logger.d(LOG_TAG, "setSpeakerMute: enable=" + enabled);
        // No init check or class lock is used; this goes straight to WebRTC.
        WebRtcAudioTrack.setSpeakerMute(enabled);
    }

    /**
     * Audio track listener from webrtc audio module.
     */
    private static class AudioTrackAdapter implements WebRtcAudioTrack.WebRtcAudioTrackListener {
        private final ExecutorService mExecutorService;
        private final AudioTrackListener listener;
        /**
         * Holds the buffer the listener last finished with. getAndSet(null) hands it to at most
         * one write at a time, so two queued tasks never share a buffer. When the worker has not
         * returned it yet, copyBuffer allocates a fresh one.
         */
        private final AtomicReference<ByteBuffer> recycledBuffer = new AtomicReference<ByteBuffer>(
                null);

        AudioTrackAdapter(ExecutorService executorService, AudioTrackListener listener) {
            mExecutorService = executorService;
            this.listener = listener;
        }

        @Override
        public void onTrackStart(final WebRtcAudioTrack track, final AudioTrack audioTrack) {
            // The isShutdown check and execute can race with setListener shutting the executor
            // down; the catch below covers that window.
            if (mExecutorService.isShutdown()) {
                Logger.w(LOG_TAG, "Already shutdown");
                return;
            }
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sample rate, channel count and format are read when the task runs on the
                        // worker thread, not when the track started.
                        listener.onTrackStart(audioTrack.getSampleRate(),
                                audioTrack.getChannelCount(), audioTrack.getAudioFormat());
                    }
                });
            } catch (RejectedExecutionException e) {
                Logger.w(LOG_TAG, "Already shutdown: " + e.toString());
            }
        }

        @Override
        public void onTrackStop(WebRtcAudioTrack track) {
            if (mExecutorService.isShutdown()) {
                Logger.w(LOG_TAG, "Already shutdown");
                return;
            }
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTrackStop();
                    }
                });
            } catch (RejectedExecutionException e) {
                Logger.w(LOG_TAG, "Already shutdown: " + e.toString());
            }
        }

        @Override
        public void onTrackWrite(WebRtcAudioTrack track, ByteBuffer byteBuffer, final int length) {
            if (mExecutorService.isShutdown()) {
                Logger.w(LOG_TAG, "Already shutdown");
                return;
            }
            final ByteBuffer copiedBuffer;
            // The copy is made on the audio thread before queuing, so later writes into byteBuffer
            // cannot change what the listener sees.
            copiedBuffer = copyBuffer(byteBuffer, recycledBuffer.getAndSet(null));
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTrackWrite(copiedBuffer, length);
                        // The buffer is offered for reuse only after the listener returns. A
                        // listener must not keep it past onTrackWrite, because the next write may
                        // overwrite it.
                        recycledBuffer.set(copiedBuffer);
                    }
                });
            } catch (RejectedExecutionException e) {
                // A rejected task drops its copy without recycling it, so the next write allocates
                // again.
                Logger.w(LOG_TAG, "Already shutdown: " + e.toString());
            }
        }
    }

    /**
     * Audio record listener from webrtc audio module.
     */
    private static class AudioRecordAdapter implements
            WebRtcAudioRecord.WebRtcAudioRecordListener {
        private final ExecutorService mExecutorService;
        private final AudioRecordListener listener;
        /**
         * Same recycling scheme as the track adapter: one buffer is handed back by the worker and
         * taken by the next read.
         */
        private final AtomicReference<ByteBuffer> recycledBuffer = new AtomicReference<ByteBuffer>(
                null);

        AudioRecordAdapter(ExecutorService executorService, AudioRecordListener listener) {
            mExecutorService = executorService;
            this.listener = listener;
        }

        @Override
        public void onRecordRead(WebRtcAudioRecord ar, ByteBuffer byteBuffer, final int length) {
            if (mExecutorService.isShutdown()) {
                Logger.w(LOG_TAG, "Already shutdown");
                return;
            }
            final ByteBuffer copiedBuffer;
            // The captured bytes are snapshotted before the audio thread continues reading into
            // byteBuffer.
            copiedBuffer = copyBuffer(byteBuffer, recycledBuffer.getAndSet(null));
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRecordRead(copiedBuffer, length);
                        // Returned for reuse only after onRecordRead completes, so the listener
                        // must finish with the buffer inside the callback.
                        recycledBuffer.set(copiedBuffer);
                    }
                });
            } catch (RejectedExecutionException e) {
                Logger.w(LOG_TAG, "Already shutdown: " + e.toString());
            }
        }

        @Override
        public void onRecordStart(WebRtcAudioRecord ar, final AudioRecord audioRecord) {
            if (mExecutorService.isShutdown()) {
                Logger.w(LOG_TAG, "Already shutdown");
                return;
            }
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The AudioRecord properties are queried on the worker thread when the
                        // task runs.
                        listener.onRecordStart(audioRecord.getSampleRate(),
                                audioRecord.getChannelCount(), audioRecord.getAudioFormat());
                    }
                });
            } catch (RejectedExecutionException e) {
                Logger.w(LOG_TAG, "Already shutdown: " + e.toString());
            }
        }

        @Override
        public void onRecordStop(WebRtcAudioRecord ar) {
            if (mExecutorService.isShutdown()) {
                Logger.w(LOG_TAG, "Already shutdown");
                return;
            }
            try {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRecordStop();
                    }
                });
            } catch (RejectedExecutionException e) {
                Logger.w(LOG_TAG, "Already shutdown: " + e.toString());
            }
        }
    }

    /**
     * Callbacks of AudioTrack.
     */
    public interface AudioTrackListener {
        /**
         * Callback of AudioTrack start.
         *
         * @param sampleRate AudioTrack sample rate.
         * @param channelCount AudioTrack channel count.
         * @param format AudioTrack audio format.
         */
        public void onTrackStart(int sampleRate, int channelCount, int format);

        /**
         * Callback of AudioTrack stop.
         */
        public void onTrackStop();

        /**
         * Callback of AudioTrack write.
         *
         * @param buffer The recycling buffer.
         * @param length Audio data length.
         */
        public void onTrackWrite(ByteBuffer buffer, int length);
    }

    /**
     * Callbacks of AudioRecord.
     */
    public interface AudioRecordListener {
        /**
         * Callback of AudioRecord start.
         *
         * @param sampleRate AudioRecord sample rate.
         * @param channelCount AudioRecord channel count.
         * @param format AudioRecord audio format.
         */
        public void onRecordStart(int sampleRate, int channelCount, int format);

        /**
         * Callback of AudioRecord stop.
         */
        public void onRecordStop();

        /**
         * Callback of AudioRecord read.
         *
         * @param buffer The recycling buffer.
         * @param length Audio data length.
         */
        public void onRecordRead(ByteBuffer buffer, int length);
    }
}
