/*
 * Extends MediaPlayer with an id, a queue of PlayQueueData entries, volume fades and a play
 * timeout. start(PlayOption) stores the option, sets fade or volume and looping, starts playback,
 * arms a Timer that reports TIME_OUT once playback runs three seconds past the clip duration, and
 * posts a started event. Fades run on a HandlerThread owned by each player and step a cached
 * volume every 50 ms. Started and stopped events run on the creating thread's Looper, or the main
 * one, while completion, error and prepared callbacks call the listener directly. release() stops
 * the fade thread, drops listeners and queue, and makes later listener setters do nothing.
 */
package com.velnenor.anytimetalk.voice.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MediaPlayer's callback interfaces itself, and overrides MediaPlayer calls to add
 * locking, release checks and timeout handling.
 */
class SoundPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    /**
     * Delivers started and stopped events to the listener carried in msg.obj. It holds the player
     * weakly so queued messages do not keep it alive.
     */
    private static class EventHandler extends Handler {

        private static final String LOG_TAG = "SoundPlayer$EventHandler";

        static final int MSG_ON_STARTED = 1;
        static final int MSG_ON_STOPPED = 2;

        private final WeakReference<SoundPlayer> mPlayerRef;

        EventHandler(Looper looper, SoundPlayer player) {
            super(looper);
            mPlayerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared weak reference means the player was collected, so the event is dropped.
            SoundPlayer player = mPlayerRef.get();
            if (player == null) {
                Log.w(LOG_TAG, "handleMessage: player ref is already released.");
                return;
            }

            int playerId = player.getId();
            switch (msg.what) {
                case MSG_ON_STARTED:
                    Log.d(LOG_TAG, "onStarted(" + playerId + ")");
                    // The instanceof test also skips a null obj, which is what is sent when no
                    // listener was set.
                    if (msg.obj instanceof SoundPlayListener) {
                        ((SoundPlayListener)msg.obj).onStarted(playerId);
                    }
                    break;

                case MSG_ON_STOPPED:
                    Log.d(LOG_TAG, "onStopped(" + playerId + ")");
                    if (msg.obj instanceof SoundPlayListener) {
                        ((SoundPlayListener)msg.obj).onStopped(playerId);
                    }
                    break;

                default:
                    Log.e(LOG_TAG, "handleMessage: unknown msg [" + msg.what + "]");
                    break;
            }
        }
    }

    /**
     * Runs on the player's own HandlerThread and drives a fade by re-posting itself every
     * FADE_INTERVAL ms until the end volume is reached or playback stops.
     */
    private static class FadeHandler extends Handler {

        private static final String LOG_TAG = "SoundPlayer$FadeHandler";

        private static final int FADE_IN      = 1;
        private static final int FADE_OUT     = 2;
        private static final int FADE_CANCEL  = 3;

        private final WeakReference<SoundPlayer> mPlayerRef;

        private FadeHandler(Looper looper, SoundPlayer player) {
            super(looper);
            mPlayerRef = new WeakReference<>(player);
        }

        /**
         * Drops every pending fade step and any further cancels, so a fade in progress stops at
         * its current volume.
         */
        private void handleFadeCancel() {
            removeMessages(FADE_IN);
            removeMessages(FADE_OUT);
            removeMessages(FADE_CANCEL);
        }

        private void handleFadeIn() {
            SoundPlayer player = mPlayerRef.get();
            if (player == null) {
                Log.w(LOG_TAG, "handleFadeIn: player ref is already released.");
                sendEmptyMessage(FADE_CANCEL);
                return;
            }

            // Locking the player keeps this read and write of the cached volume from interleaving
            // with start(), reset() or setVolume() on other threads.
            synchronized (player) {
                if (player.isPlayingSafely()) {
                    // Example: from 0.25, adding 0.0375 per step reaches 1.0 after about 20 steps,
                    // roughly 20 × 50 ms = one second.
                    float newVolume = player.getVolume() + FADE_IN_VOLUME;
                    // The last step clamps to exactly 1.0 rather than overshooting, and posts
                    // nothing more, which ends the fade.
                    if (newVolume >= FADE_IN_END_VOLUME) {
                        player.applyVolume(FADE_IN_END_VOLUME);

                    } else {
                        player.applyVolume(newVolume);
                        sendEmptyMessageDelayed(FADE_IN, FADE_INTERVAL);
                    }

                } else {
                    // If the player stopped or was released mid-fade, pending steps are cancelled
                    // instead of stepping a silent player.
                    sendEmptyMessage(FADE_CANCEL);
                }
            }
        }

        private void handleFadeOut() {
            SoundPlayer player = mPlayerRef.get();
            if (player == null) {
                Log.w(LOG_TAG, "handleFadeOut: player ref is already released.");
                sendEmptyMessage(FADE_CANCEL);
                return;
            }

            synchronized (player) {
                if (player.isPlayingSafely()) {
                    // Mirrors fade-in: from 1.0, subtracting 0.0375 per step reaches the 0.25
                    // floor after about 20 steps, and the volume never drops below 0.25.
                    float newVolume = player.getVolume() + FADE_OUT_VOLUME;
                    if (newVolume <= FADE_OUT_END_VOLUME) {
                        player.applyVolume(FADE_OUT_END_VOLUME);
                    } else {
                        player.applyVolume(newVolume);
                        sendEmptyMessageDelayed(FADE_OUT, FADE_INTERVAL);
                    }
                } else {
                    sendEmptyMessage(FADE_CANCEL);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case FADE_IN:
                    handleFadeIn();
                    break;

                case FADE_OUT:
                    handleFadeOut();
                    break;

                case FADE_CANCEL:
                    handleFadeCancel();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reports failures the player detects itself, as opposed to MediaPlayer errors; it is set
     * through setOnInternalErrorListener and cleared on release.
     */
    interface OnInternalErrorListener {

        enum ErrorType {
            TIME_OUT,
            UNKNOWN
        }

        void onInternalError(SoundPlayer player, ErrorType error);
    }

    /**
     * Non-static so it can read mId and the listener. It runs on the Timer's thread, so the
     * listener is called off the event Looper.
     */
    private class PlayTimeOutTask extends TimerTask {

        private static final String LOG_TAG = "SoundPlayer#PlayTimeOutTask";

        @Override
        public void run() {
            Log.w(LOG_TAG, "play timeout occur (" + mId + ")");
            OnInternalErrorListener listener = getOnInternalErrorListener();
            if (listener != null) {
                listener.onInternalError(SoundPlayer.this,
                        OnInternalErrorListener.ErrorType.TIME_OUT);
            }
        }
    }

    private static final String LOG_TAG =
            SoundPlayer.class.getSimpleName();

    /**
     * Grace period in ms added to the clip duration before a play counts as timed out.
     */
    private static final long MINIMUM_TIMEOUT_COUNT = 3000L;

    /**
     * Volume change per fade step; together with FADE_INTERVAL it sets the fade speed.
     */
    private static final float FADE_IN_VOLUME = 0.0375f;

    private static final float FADE_IN_START_VOLUME = 0.25f;

    private static final float FADE_IN_END_VOLUME = 1.0f;

    private static final float FADE_OUT_VOLUME = -0.0375f;

    private static final float FADE_OUT_START_VOLUME = 1.0f;

    private static final float FADE_OUT_END_VOLUME = 0.25f;

    private static final int FADE_TIME = 1000;

    private static final int FADE_INTERVAL = 50;

    static final float DEFAULT_VOLUME = 1.0f;

    private final EventHandler mEventHandler;

    /**
     * Read through getListener so callbacks see the value last set under the lock; it is nulled on
     * release.
     */
    private SoundPlayListener mListener;

    private final FadeHandler mFadeHandler;

    private final int mId;

    /**
     * Option from the last start(PlayOption). A plain start(), for example after pause(), applies
     * the same fade, volume and looping again.
     */
    private PlayOption mPlayOption = null;

    /**
     * Last level passed to applyVolume, used by each fade step as its base.
     */
    private float mVolume;

    /**
     * Non-null only while a timeout is armed. A new Timer is made each time because a cancelled
     * Timer cannot schedule again.
     */
    private Timer mPlayOutTimer;

    private final Queue<PlayQueueData> mPlayQueue = new ArrayDeque<>();

    private boolean mIsReleased = false;

    /**
     * Volatile because onPrepared and onError write it without taking the lock.
     */
    private volatile boolean mIsPrepared = false;

    private OnInternalErrorListener mInternalErrorListener;

    private final HandlerThread mFadeHandlerThread;

    SoundPlayer(int id) {
        super();

        mId = id;

        // Each player has its own fade thread, so fades on different players never wait on each
        // other; release() stops it.
        mFadeHandlerThread = new HandlerThread("fade_handler_" + mId);
        mFadeHandlerThread.start();
        mFadeHandler = new FadeHandler(mFadeHandlerThread.getLooper(), this);

        // Falls back to the main Looper when the creating thread has none, so started and stopped
        // events always have a thread to run on.
        Looper looper;
        if ((looper = Looper.myLooper()) == null) {
            looper = Looper.getMainLooper();
        }

        mEventHandler = new EventHandler(looper, this);
    }

    /**
     * Acts only when the current option uses a fade: it restores full volume and posts a cancel to
     * clear the pending steps.
     */
    private synchronized void cancelFade() {
        if (mPlayOption != null && mPlayOption.fadeType != PlayOption.FadeType.NONE) {
            try {
                applyVolume(FADE_IN_END_VOLUME);
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "cancelFade: " + e.toString());
            }
            mFadeHandler.sendEmptyMessage(FadeHandler.FADE_CANCEL);
        }
    }

    private synchronized void clearPlayTimeOut() {
        if (mPlayOutTimer != null) {
            // cancel ends the timer thread and its pending task, and purge removes the cancelled
            // task from the timer's queue.
            mPlayOutTimer.cancel();
            Log.d(LOG_TAG, "clearPlayTimeOut(" + mId + ")");
            mPlayOutTimer.purge();
            mPlayOutTimer = null;
        }
    }

    private synchronized SoundPlayListener getListener() {
        return mListener;
    }

    private synchronized OnInternalErrorListener getOnInternalErrorListener() {
        return mInternalErrorListener;
    }

    /**
     * Example: a 2000 ms clip gives 5000 ms. When not prepared, getDuration returns -1, which is
     * passed through unchanged so no timer is set.
     */
    private long getTimeoutCount() {
        long duration = getDuration();
        if (duration >= 0) {
            duration += MINIMUM_TIMEOUT_COUNT;
        }
        return duration;
    }

    private synchronized float getVolume() {
        return mVolume;
    }

    private synchronized void resetVolume() {
        applyVolume(DEFAULT_VOLUME);
    }

    private synchronized void setPlayTimeOut() {
        // Clears any earlier timer first so at most one timeout is armed.
        clearPlayTimeOut();

        long timeout_count = getTimeoutCount();
        // Looping playback has no end, so it gets no timeout; a count of zero or less also skips
        // the timer.
        if (timeout_count > 0 && !isLooping()) {
            mPlayOutTimer = new Timer();
            Log.d(LOG_TAG, "setPlayTimeOut(" + mId + ")");
            mPlayOutTimer.schedule(new PlayTimeOutTask(), timeout_count);
        }
    }

    /**
     * Sends one level to both channels and caches it, because fade steps need the current value.
     */
    private synchronized void applyVolume(float leftVolume) {
        mVolume = leftVolume;
        super.setVolume(leftVolume, leftVolume);
    }

    /**
     * Sets the start level at once, then lets the fade handler take 50 ms steps from there.
     */
    private synchronized void startFade(PlayOption.FadeType type) {
        int msg = -1;
        float startVolume = DEFAULT_VOLUME;
        switch (type) {
            case FADE_IN:
                msg = FadeHandler.FADE_IN;
                startVolume = FADE_IN_START_VOLUME;
                break;

            case FADE_OUT:
                msg = FadeHandler.FADE_OUT;
                startVolume = FADE_OUT_START_VOLUME;
                break;

            default:
                Log.w(LOG_TAG, "startFade: unknown fade type is set.");
                break;
        }

        if (msg != -1) {
            applyVolume(startVolume);
            // Removes any queued cancel first, which would otherwise run after this message is
            // posted and wipe out the new fade.
            mFadeHandler.removeMessages(FadeHandler.FADE_CANCEL);
            mFadeHandler.sendEmptyMessageDelayed(msg, FADE_INTERVAL);
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    synchronized PlayQueueData dequeue() {
        return mPlayQueue.poll();
    }

    synchronized boolean enqueue(PlayQueueData data) {
        return mPlayQueue.offer(data);
    }

    @Override
    public synchronized int getCurrentPosition() {
        // Returns -1 instead of calling into a released MediaPlayer.
        if (mIsReleased) {
            Log.w(LOG_TAG, "getCurrentPosition: player(" + mId + ") is already released");
            return -1;
        }

        return super.getCurrentPosition();
    }

    /**
     * Peeks without removing, so the head entry stays until dequeue().
     */
    synchronized PlayQueueData getCurrentQueueData() {
        return mPlayQueue.peek();
    }

    @Override
    public synchronized int getDuration() {
        // getTimeoutCount depends on this -1 to skip the timeout for an unprepared player.
        if (mIsPrepared) {
            return super.getDuration();
        } else {
            Log.w(LOG_TAG, "getDuration: player(" + mId + ") is not prepared");
            return -1;
        }
    }

    int getId() {
        return mId;
    }

    @Override
    public synchronized boolean isPlaying() {
        return super.isPlaying();
    }

    /**
     * Checks the release flag first, because MediaPlayer.isPlaying throws IllegalStateException
     * after release; the fade handler depends on this.
     */
    synchronized boolean isPlayingSafely() {
        if (mIsReleased) {
            Log.d(LOG_TAG, "isPlayingSafely: player(" + mId + ") is already released");
            return false;
        }

        return isPlaying();
    }

    synchronized boolean isReleased() {
        return mIsReleased;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(LOG_TAG, "onCompletion(" + mId + ")");
        // Playback ended normally, so the pending timeout must not fire.
        clearPlayTimeOut();
        SoundPlayListener listener = getListener();
        if (listener != null) {
            listener.onCompletion(mId);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(LOG_TAG, "onError(" + mId + "): what=" + what + ", extra=" + extra);
        // After an error the player must be prepared again before its duration is used.
        mIsPrepared = false;
        clearPlayTimeOut();
        SoundPlayListener listener = getListener();
        if (listener != null) {
            listener.onError(mId, what, extra);
        }

        // Returning false marks the error as unhandled, so MediaPlayer goes on to call the
        // completion callback as well.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(LOG_TAG, "onInfo(" + mId + "): what=" + what + ", extra=" + extra);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(LOG_TAG, "onPrepared(" + mId + ")");
        // This is where prepareAsync finishes, so the flag is set here rather than in
        // prepareAsync().
        mIsPrepared = true;
        SoundPlayListener listener = getListener();
        if (listener != null) {
            listener.onPrepared(mId);
        }
    }

    @Override
    public synchronized void pause() {
        clearPlayTimeOut();
        super.pause();
    }

    @Override
    public synchronized void prepare() throws IOException {
        super.prepare();
        // Synchronous prepare has returned, so the duration can now be read.
        mIsPrepared = true;
    }

    @Override
    public synchronized void prepareAsync() {
        super.prepareAsync();
    }

    @Override
    public synchronized void release() {
        // Tears down in order: timer, fade thread, listeners and queue, then the native player.
        // After this, setListener and setOnInternalErrorListener do nothing.
        mIsReleased = true;
        mIsPrepared = false;
        clearPlayTimeOut();
        // quitSafely lets fade messages that are already due run, then ends the thread.
        mFadeHandlerThread.quitSafely();
        mListener = null;
        mPlayQueue.clear();
        mInternalErrorListener = null;
        super.release();
    }

    @Override
    public synchronized void reset() {
        // Clearing these before super.reset means a reset player reports no duration and cannot
        // time out.
        mIsPrepared = false;
        clearPlayTimeOut();
        super.reset();
        // Runs after super.reset, so restoring the volume may hit a state that rejects setVolume;
        // cancelFade catches that.
        cancelFade();
    }

    synchronized void resetAndRelease() {

        // Returns early on a repeat call, so reset() is never run on a released player.
        if (mIsReleased) {
            Log.d(LOG_TAG, "resetAndRelease: player(" + mId + ") is already released");
            return;
        }

        Log.d(LOG_TAG, "resetAndRelease: reset player(" + mId + ")");
        reset();

        Log.d(LOG_TAG, "resetAndRelease: release player(" + mId + ")");
        release();
    }

    @Override
    public synchronized void setDataSource(String path) throws IOException {
        super.setDataSource(path);
    }

    synchronized void setListener(SoundPlayListener listener) {
        if (!mIsReleased) {
            mListener = listener;
        }
    }

    synchronized void setOnInternalErrorListener(OnInternalErrorListener listener) {
        if (!mIsReleased) {
            mInternalErrorListener = listener;
        }
    }

    @Override
    public synchronized void setVolume(float leftVolume, float rightVolume) {
        // rightVolume is ignored; the left value is sent to both channels and cached for fades.
        applyVolume(leftVolume);
    }

    @Override
    public synchronized void start() {
        // With an option, each fade type sets its own start level, while NONE uses the option's
        // volume.
        if (mPlayOption != null) {
            switch (mPlayOption.fadeType) {
                case FADE_IN:
                    startFade(PlayOption.FadeType.FADE_IN);
                    break;

                case FADE_OUT:
                    startFade(PlayOption.FadeType.FADE_OUT);
                    break;

                case NONE:
                default:
                    applyVolume(mPlayOption.volume);
                    break;
            }
            // Set before super.start and setPlayTimeOut, because the timeout check reads
            // isLooping.
            setLooping(mPlayOption.loop);

        } else {
            // Without an option, playback runs at DEFAULT_VOLUME and looping keeps its previous
            // setting.
            resetVolume();
        }

        super.start();
        // Armed after starting and uses the prepared duration; an unprepared player yields -1 and
        // no timer.
        setPlayTimeOut();
    }

    /**
     * Stores the option and starts under one lock, then posts the started event outside it. The
     * listener is captured at that moment, so a later setListener does not redirect this event.
     */
    void start(PlayOption option) {
        Log.d(LOG_TAG, "start(" + mId + ")");
        synchronized (this) {
            mPlayOption = option;
            start();
        }

        // Send start event
        mEventHandler.obtainMessage(EventHandler.MSG_ON_STARTED, getListener()).sendToTarget();
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop(" + mId + ")");
        // Cleared first so the timeout cannot fire for a stopped player.
        clearPlayTimeOut();
        super.stop();

        // Posted rather than called, so onStopped runs later on the event Looper with the listener
        // captured now.
        mEventHandler.obtainMessage(EventHandler.MSG_ON_STOPPED, getListener()).sendToTarget();
    }

    /**
     * Stops only when playing, then always resets; a released player is skipped because
     * MediaPlayer calls would throw.
     */
    synchronized void stopAndReset() {

        if (mIsReleased) {
            Log.w(LOG_TAG, "stopAndReset: player(" + mId + ") is already released");
            return;
        }

        if (isPlaying()) {
            Log.d(LOG_TAG, "stopAndReset: stop player(" + mId + ")");
            stop();
        }

        Log.d(LOG_TAG, "stopAndReset: reset player(" + mId + ")");
        reset();
    }
}
