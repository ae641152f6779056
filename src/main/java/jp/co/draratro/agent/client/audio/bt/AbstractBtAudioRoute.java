/*
 * Shared base for the Bluetooth audio routes. It tracks whether audio is held and serialises
 * acquire, release and close on the instance monitor. Releases are deferred to a dedicated handler
 * thread, so a quick re-acquire can cancel a pending release. acquireAudio sets the acquired flag
 * and delegates to the subclass's internalAcquireAudio. releaseAudio posts ReleaseAudioRunnable,
 * which clears the flag and calls internalReleaseAudio with the stored keep-connection request.
 * connectHeadsetAudio and disconnectHeadsetAudio wrap the SCO link and report each transition to
 * the state listener; close cancels pending work, stops the thread and releases one last time.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBtAudioRoute implements BtAudioRoute {
    /**
     * Name of the private SharedPreferences file that stores the phone mic/speaker choice under
     * the key is_phone_mic_speaker_selected.
     */
    private static final String PREFERENCE_NAME = "jp.co.draratro.agent.client.audio.bt.m";

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBtAudioRoute.class.getSimpleName());

    private final Context mContext;
    private final BtAudioContext deviceContext;
    /**
     * SCO link built by AudioControlFactory for the subclass's control type; isConnected, connect
     * and disconnect all go through it.
     */
    private final ScoConnection headsetAudioLink;
    private final HeadsetStateListener stateListener;
    /**
     * A single instance is kept so that handler.removeCallbacks can find and cancel a pending
     * delayed release by identity.
     */
    private final Runnable releaseRunnable = new ReleaseAudioRunnable();
    private final Handler handler;
    /**
     * Started in the constructor; its looper backs handler, so posted releases run on this thread
     * rather than the caller's.
     */
    private final HandlerThread releaseThread = new HandlerThread(AbstractBtAudioRoute.class.getSimpleName() + ".ReleaseAudio");
    /**
     * Becomes true when acquireAudio wins the false-to-true flip, and false again only when
     * ReleaseAudioRunnable wins the true-to-false flip; it is atomic because acquireAudio and
     * releaseAudio read it outside the monitor.
     */
    private final AtomicBoolean audioAcquired = new AtomicBoolean(false);
    /**
     * Written by releaseAudio just before posting, and consumed and reset to false by the
     * runnable.
     */
    private final AtomicBoolean keepConnectionRequested = new AtomicBoolean(false);
    /**
     * In-memory choice from setPhoneMicSpeakerSelectedDeviceState; it is ORed with the stored
     * preference and never persisted.
     */
    private boolean phoneMicSpeakerSelected;
    /**
     * Written only by close while holding the monitor; once true, both the locked acquire path and
     * the runnable skip their work.
     */
    private boolean mIsClosed;

    AbstractBtAudioRoute(final Context context,
                         final BtAudioContext deviceContext,
                         final ScoControlType audioScoType,
                         final HeadsetStateListener stateListener) {
        LOGGER.trace("ctor() enter");

        // Guava checkArgument throws IllegalArgumentException on a null argument; audioScoType is
        // passed on to the factory unchecked.
        com.google.common.base.Preconditions.checkArgument(null != context);
        com.google.common.base.Preconditions.checkArgument(null != deviceContext);
        com.google.common.base.Preconditions.checkArgument(null != stateListener);

        mContext = context;
        this.deviceContext = deviceContext;
        headsetAudioLink = AudioControlFactory.create(mContext, this.deviceContext, audioScoType);
        this.stateListener = stateListener;

        // The thread must be running before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that was never started.
        releaseThread.start();
        handler = new Handler(releaseThread.getLooper());

        LOGGER.trace("ctor() leave");
    }

    /**
     * Returns false when the key was never written. A null context fails checkArgument inside the
     * try; the finally still logs false before the exception propagates.
     */
    public static boolean getPhoneMicSpeakerSelectedPreference(final Context context) {
        LOGGER.trace("getIsPhoneMicSpeakerSelectedPreferenceSetting() enter");

        boolean result = false;
        try {
            com.google.common.base.Preconditions.checkArgument(null != context);
            final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            result = sharedPreferences.getBoolean("is_phone_mic_speaker_selected", false);
        } finally {
            LOGGER.trace("getIsPhoneMicSpeakerSelectedPreferenceSetting() leave {}", result);
        }

        return result;
    }

    /**
     * apply() commits to disk asynchronously, but SharedPreferences updates its in-memory copy at
     * once, so a following read already sees the new value.
     */
    public static void setPhoneMicSpeakerSelectedPreference(final Context context, final boolean isPhoneMicSpeakerSelected) {
        LOGGER.trace("setIsPhoneMicSpeakerSelectedPreferenceSetting({}) enter", isPhoneMicSpeakerSelected);

        com.google.common.base.Preconditions.checkArgument(null != context);

        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_phone_mic_speaker_selected", isPhoneMicSpeakerSelected);
        editor.apply();

        LOGGER.trace("setIsPhoneMicSpeakerSelectedPreferenceSetting() leave");
    }

    @Override
    public final boolean isConnected() {
        return headsetAudioLink.isConnected();
    }

    @Override
    public final int getActualAudioStreamType() {
        LOGGER.trace("getActualAudioStreamType() enter");

        // Voice-call stream while the SCO link is up, and music stream otherwise.
        final int audioStreamType = isConnected() ? android.media.AudioManager.STREAM_VOICE_CALL : android.media.AudioManager.STREAM_MUSIC;

        LOGGER.trace("getActualAudioStreamType() leave audioStreamType:{}", audioStreamType);

        return audioStreamType;
    }

    @Override
    public final boolean acquireAudio(final AudioAcquireMode audioAcquireMode) throws InterruptedException {
        LOGGER.trace("acquireAudio({}) enter", audioAcquireMode);

        boolean isSucceeded = false;
        com.google.common.base.Preconditions.checkArgument(null != audioAcquireMode);
        try {
            // Cancels any pending release first, so an acquire that arrives within a release delay
            // keeps the route held instead of tearing it down.
            handler.removeCallbacks(releaseRunnable);

            // Takes the locked path when this call flips acquired from false to true, or when
            // audio is already held but the SCO link is down and the phone mic/speaker is not
            // chosen. Example: acquired is true, the link is disconnected and nothing is chosen,
            // so the second operand is true and internalAcquireAudio runs again. If the link is
            // connected instead, the call skips and returns true.
            if (audioAcquired.compareAndSet(false, true) || (!isPhoneMicSpeakerSelected() && !headsetAudioLink.isConnected())) {
                LOGGER.trace("acquireAudio() sync wait");

                synchronized (this) {
                    try {
                        LOGGER.trace("acquireAudio() sync enter");
                        // close can run between the flip above and taking the monitor.
                        if (mIsClosed) {
                            LOGGER.debug("acquireAudio() already closed then skip");
                        } else if (audioAcquired.get()) {
                            isSucceeded = internalAcquireAudio(audioAcquireMode);
                        } else {
                            LOGGER.debug("acquireAudio() already released then skip");
                        }
                    } catch (final InterruptedException e) {
                        LOGGER.debug("acquireAudio() interrupted");
                        throw e;
                    } finally {
                        LOGGER.trace("acquireAudio() sync leave");
                    }
                }

            } else {
                LOGGER.debug("acquireAudio() already acquired then skip");
                // Reports success without touching the route.
                isSucceeded = true;
            }
        } finally {
            LOGGER.trace("acquireAudio() leave isSucceeded:{}", isSucceeded);
        }
        return isSucceeded;
    }

    @Override
    public final void close() {
        LOGGER.trace("close() enter");

        // Holding the monitor keeps close from interleaving with a locked acquire or a running
        // release.
        synchronized (this) {
            LOGGER.trace("close() sync enter");
            handler.removeCallbacks(releaseRunnable);
            // quitSafely lets messages that are already due finish and drops delayed ones; join
            // then waits at most 100 ms for the thread to end.
            releaseThread.quitSafely();
            try {
                releaseThread.join(100L);
            } catch (final InterruptedException e) {
                LOGGER.debug("close() mHandlerThreadForReleaseAudio join interrupted");
            }
            // Runs the release directly on the closing thread, so a held route is released even
            // though the delayed post was dropped. mIsClosed is set only afterwards, because the
            // runnable skips once it is true.
            releaseRunnable.run();
            mIsClosed = true;
        }

        LOGGER.trace("close() leave");
    }

    @Override
    public final void setPhoneMicSpeakerSelectedDeviceState(final boolean isMicSpeakerSelected) {
        LOGGER.trace("setIsPhoneMicSpeakerSelectedDeviceState({}) enter", isMicSpeakerSelected);

        phoneMicSpeakerSelected = isMicSpeakerSelected;

        LOGGER.trace("setIsPhoneMicSpeakerSelectedDeviceState() leave");
    }

    @Override
    public final long releaseAudio(final boolean isDelaySupported, final boolean shouldKeepConnection) {
        // Stays 0 when nothing is held or when no delay applies.
        long delay = 0L;
        try {
            LOGGER.trace("releaseAudio(mayDelay:{} keepHeadsetAudioConnection:{}) enter", isDelaySupported, shouldKeepConnection);
            // Removing first means at most one release is pending; the latest call's delay and
            // keep flag are the ones used.
            handler.removeCallbacks(releaseRunnable);
            if (!audioAcquired.get()) {
                LOGGER.debug("releaseAudio() not acquired then skip");
            } else {
                // Adds 2000 ms only when the caller allows a delay and the subclass reports A2DP
                // audio in use. Otherwise the release is posted with 0 delay and still runs
                // asynchronously on the handler thread.
                if (isDelaySupported && isA2dpAudioEnabled()) {
                    delay = 2000L;
                }
                // Stored before posting so the runnable reads this call's value.
                keepConnectionRequested.set(shouldKeepConnection);
                handler.postDelayed(releaseRunnable, delay);
            }
        } finally {
            LOGGER.trace("releaseAudio() leave delay:{}", delay);
        }
        return delay;
    }

    /**
     * Polls every 100 ms for about 3 s: i takes 0, 100 up to 2900, giving at most 30 checks. It
     * succeeds once the A2DP monitor reports CONNECTED for the same address as the headset device.
     * Example: a match on the third check logs passed:200. A timeout returns false, and an
     * interruption is rethrown.
     */
    final boolean waitForA2dpConnected() throws InterruptedException {
        boolean isSucceeded = false;
        try {
            LOGGER.trace("waitForA2dpIsConnected() enter");

            final A2dpMonitor a2dpMonitor = deviceContext.getA2dpMonitor();
            for (long i = 0; i < 3000L; i += 100L) {
                final BluetoothDeviceWrapper device = deviceContext.getHeadsetDevice();
                final AudioDevice audioDevice = (null != device) ? device.getDeviceAddress() : null;
                final A2dpDeviceState a2dpState = a2dpMonitor.getState();
                if (AudioDevice.equalsNullable(audioDevice, a2dpState.getAddress()) &&
                        (BtConnectionState.CONNECTED == a2dpState.getState())) {
                    LOGGER.trace("waitForA2dpIsConnected() passed:{}", i);
                    isSucceeded = true;
                    break;
                }
                Thread.sleep(100L);
            }
            if (!isSucceeded) {
                LOGGER.debug("waitForA2dpIsConnected() timeout");
            }
        } catch (final InterruptedException e) {
            LOGGER.debug("waitForA2dpIsConnected() interrupted");
            throw e;
        } finally {
            LOGGER.trace("waitForA2dpIsConnected() leave");
        }
        return isSucceeded;
    }

    /**
     * Reports CONNECTING first. The finally then reports CONNECTED on success, or DISCONNECTED on
     * failure or an exception, so every CONNECTING is followed by a closing state.
     */
    final boolean connectHeadsetAudio(final long timeoutMillis) throws InterruptedException {
        HeadsetConnectionState resultState = HeadsetConnectionState.DISCONNECTED;
        boolean isSucceeded = false;
        try {
            LOGGER.trace("connectHeadsetAudio({}) enter", timeoutMillis);
            stateListener.onStateChanged(HeadsetConnectionState.CONNECTING);
            isSucceeded = headsetAudioLink.connect(timeoutMillis);
            if (isSucceeded) {
                resultState = HeadsetConnectionState.CONNECTED;
            }
        } finally {
            stateListener.onStateChanged(resultState);
            LOGGER.trace("connectHeadsetAudio() leave {}", resultState);
        }
        return isSucceeded;
    }

    /**
     * Reports DISCONNECTING, then DISCONNECTED from the finally whatever disconnect returns or
     * throws.
     */
    final boolean disconnectHeadsetAudio() throws InterruptedException {
        try {
            LOGGER.trace("disconnectHeadsetAudio() enter");
            stateListener.onStateChanged(HeadsetConnectionState.DISCONNECTING);
            return headsetAudioLink.disconnect();
        } finally {
            stateListener.onStateChanged(HeadsetConnectionState.DISCONNECTED);
            LOGGER.trace("disconnectHeadsetAudio() leave");
        }
    }

    /**
     * Called while holding the monitor, from the handler thread or from close, with the
     * keep-connection flag the runnable consumed.
     */
    protected abstract void internalReleaseAudio(final boolean doesKeepConnection);

    /**
     * Called while holding the monitor after the acquired flag is set; its result becomes
     * acquireAudio's result.
     */
    protected abstract boolean internalAcquireAudio(final AudioAcquireMode audioAcquireMode) throws InterruptedException;

    /**
     * Decides whether releaseAudio adds the 2000 ms delay.
     */
    protected abstract boolean isA2dpAudioEnabled();

    /**
     * True if either the in-memory flag or the stored preference is set; subclasses may override
     * it.
     */
    public boolean isPhoneMicSpeakerSelected() {
        LOGGER.trace("isPhoneMicSpeakerSelected() enter");

        boolean result = false;
        try {
            result = this.phoneMicSpeakerSelected || getPhoneMicSpeakerSelectedPreference(mContext);
        } finally {
            LOGGER.trace("isPhoneMicSpeakerSelected() leave {}", result);
        }

        return result;
    }

    /**
     * Performs the actual release, whether posted by releaseAudio or run directly by close.
     */
    private final class ReleaseAudioRunnable implements Runnable {
        ReleaseAudioRunnable() {
        }

        @Override
        public void run() {
            LOGGER.trace("RunnableForReleaseAudioImpl#run() enter sync wait");
            // Uses the same monitor as acquireAudio and close.
            synchronized (AbstractBtAudioRoute.this) {
                try {
                    LOGGER.trace("RunnableForReleaseAudioImpl#run() sync enter");
                    if (AbstractBtAudioRoute.this.mIsClosed) {
                        LOGGER.debug("RunnableForReleaseAudioImpl#run() already closed then skip");
                    } else if (AbstractBtAudioRoute.this.audioAcquired.compareAndSet(true, false)) {
                        // getAndSet(false) consumes the keep flag, so a later release disconnects
                        // unless keep is requested again.
                        AbstractBtAudioRoute.this.internalReleaseAudio(AbstractBtAudioRoute.this.keepConnectionRequested.getAndSet(false));
                    } else {
                        LOGGER.debug("RunnableForReleaseAudioImpl#run() already released then skip");
                    }
                } finally {
                    LOGGER.trace("RunnableForReleaseAudioImpl#run() sync leave leave");
                }
            }
        }
    }
}
