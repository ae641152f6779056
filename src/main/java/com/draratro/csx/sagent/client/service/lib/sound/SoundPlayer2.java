/*
 * Plays one SoundCue through either a music or a voice-call SoundPool, loading the sample fresh
 * for each play and unloading it right after starting it. A private HandlerThread receives the
 * load-complete callbacks while the caller blocks on latches until loading finishes. This object's
 * monitor guards the enabled flag and both stream ids; play holds it while loading and releases it
 * only during its closing wait. Nothing plays until setEnabled(true) has been called, and close
 * releases both pools and ends the thread.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for playing sound.
 * <p>
 * <code>SoundPlayer2</code> is designed play the {@link SoundCue}, which holds information related to corresponding sound resource.
 */
public final class SoundPlayer2 implements Closeable
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundPlayer2.class.getSimpleName());

    private final Context mContext;
    private final SoundCue cue;
    private final SoundPool musicPool, voicePool;
    private final HandlerThread handlerThread = new HandlerThread(SoundPlayer2.class.getSimpleName());

    private final Handler handler;
    private boolean mIsEnabled;
    /**
     * Hold the ids returned by the last play on each pool. A value of 0 means no stream is playing
     * there, which stopPlay relies on.
     */
    private int musicStreamId, voiceStreamId;

    public SoundPlayer2(final Context context, final SoundCue cue) {
        LOGGER.debug("ctor({}) enter", cue.getName());
        mContext = context;
        this.cue = cue;

        musicPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        voicePool = new SoundPool(2, AudioManager.STREAM_VOICE_CALL, 0);

        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        LOGGER.debug("ctor() leave");
    }

    /**
     * Returns the sample id from pool.load once the completion callback fires or the wait times
     * out. Each call installs a new listener with its own pair of latches.
     */
    private int loadSound(final SoundPool pool, final SoundCue cue) throws InterruptedException {
        int soundId = 0;
        final long start = System.currentTimeMillis();
        try {
            LOGGER.debug("load({}) enter", cue.getName());
            final CountDownLatch listenerLatch = new CountDownLatch(1);
            final CountDownLatch loadCompleteLatch = new CountDownLatch(1);
            // The listener is set from the handler thread, so SoundPool delivers onLoadComplete on
            // that thread's looper rather than on the caller, which is blocked in await below.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // called on HandlerThread
                    pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            LOGGER.debug("load() {} onLoadComplete(sampleId:{}, status:{})", cue.getName(), sampleId, status);
                            loadCompleteLatch.countDown();
                        }
                    });
                    listenerLatch.countDown();
                }
            });
            // A timeout here is only logged, and loading goes ahead anyway.
            boolean result = listenerLatch.await(1000, TimeUnit.SECONDS);
            LOGGER.debug(result ? "" : "load() latchForSetOnLoadCompleteListener.await() timeout");
            soundId = pool.load(mContext, cue.getResourceId(), 1);

            // Any status reported to onLoadComplete, including a failure, releases this latch; the
            // status is only logged.
            result = loadCompleteLatch.await(9000, TimeUnit.SECONDS);
            LOGGER.debug(result ? "" : "load() latchForLoadComplete.await() timeout");
        } catch (InterruptedException e) { // await
            LOGGER.debug("load() interrupted");
            throw e;
        } finally {
            final long duration = System.currentTimeMillis() - start;
            LOGGER.debug("load() leave soundId:{} duration:{}ms", soundId, duration);
        }
        return soundId;
    }

    public SoundCue getCue() {
        return cue;
    }

    /**
     * @param streamType {@link AudioManager#STREAM_MUSIC} or {@link AudioManager#STREAM_VOICE_CALL}
     * @param repeatCount 0 ... don't repeat
     * @throws InterruptedException thrown when this thread (the thread that executes this method) is interrupted by other thread. 
     */
    public synchronized void play(final boolean isPermitted, final int streamType, final int repeatCount, final long preDelay, final long postDelay)
        throws InterruptedException {
        LOGGER.debug("startPlay(isPermitted:{}, streamType:{}, loop:{}, preDelay:{}, postDelay:{}) enter", isPermitted, streamType, repeatCount, preDelay,
                 postDelay);
        try {
            // Any earlier stream of this player is stopped first, even when the call is then
            // refused because the player is disabled or isPermitted is false.
            stopPlay();
            if (mIsEnabled == false || isPermitted == false)
                return;

            // The sleep keeps this player's monitor, so stopPlay and setEnabled block until it
            // ends.
            if (0 < preDelay)
                Thread.sleep(preDelay);

            int soundId = 0;
            final long start = System.currentTimeMillis();
            switch (streamType) {
            case AudioManager.STREAM_MUSIC:
                try {
                    soundId = loadSound(musicPool, cue);
                    LOGGER.debug("startPlay() MUSIC {} play() sound={} loop={} stream={}", cue.getName(), soundId, repeatCount, musicStreamId);
                    // SoundPool.play returns 0 if it cannot start the sound, which leaves nothing
                    // for stopPlay to stop. Its loop argument of 0 plays once, and -1 loops until
                    // stopped.
                    musicStreamId = musicPool.play(soundId, 1f, 1f, 0, repeatCount, 1f);
                } finally {
                    // The sample is unloaded as soon as play has been called, even after a failed
                    // or interrupted load, so the next call loads it again.
                    musicPool.unload(soundId);
                }
                break;
            case AudioManager.STREAM_VOICE_CALL:
                try {
                    soundId = loadSound(voicePool, cue);
                    LOGGER.debug("startPlay() VOICE_CALL {} play() sound={} loop={} stream={}", cue.getName(), soundId, repeatCount, voiceStreamId);
                    voiceStreamId = voicePool.play(soundId, 1f, 1f, 0, repeatCount, 1f);
                } finally {
                    voicePool.unload(soundId);
                }
                break;
            // Any other streamType plays nothing but still goes on to the post-delay wait below.
            default:
                LOGGER.debug("startPlay() INVALID {}", cue.getName());
                break;
            } // end of switch

            final long durationFromLoadToUnload = System.currentTimeMillis() - start;
            // Waits for the rest of basePostDelay + postDelay, after subtracting the time spent
            // loading. For example, 10000 + 500 - 300 ms load gives a 10200 ms wait. A value of 0
            // or less means no wait. The wait releases this player, so stopPlay and setEnabled
            // can stop the sound meanwhile.
            final long requiredPostDelay = cue.getBasePostDelay() + postDelay - durationFromLoadToUnload;
            LOGGER.debug("startPlay() basePostDelay:{}, postDelay:{}, durationFromLoadToUnload:{}, requiredPostDelay:{}", cue.getBasePostDelay(), postDelay,
                     durationFromLoadToUnload, requiredPostDelay);
            if (0 < requiredPostDelay)
                wait(requiredPostDelay);
        } catch (InterruptedException e) {
            LOGGER.debug("startPlay() interrupted");
            throw e;
        } finally {
            LOGGER.debug("startPlay() leave");
        }
    }

    /**
     * Releases both pools, then quits the handler thread and waits for it. An interrupt during the
     * join is logged and swallowed, so close still returns normally.
     */
    @Override
    public void close() {
        LOGGER.debug("close() enter");
        musicPool.release();
        voicePool.release();
        handlerThread.quit();
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            LOGGER.debug("close() mHandlerThreadForLoading.join() interrupted");
        }
        LOGGER.debug("close() leave");
    }

    /**
     * Disabling stops any current stream at once. Enabling does not replay anything; it only lets
     * later play calls through.
     */
    public synchronized void setEnabled(boolean enabled) {
        LOGGER.debug("setEnabled({}) enter", enabled);
        mIsEnabled = enabled;
        if (mIsEnabled == false) {
            stopPlay();
        }
        LOGGER.debug("setEnabled() leave");
    }

    /**
     * Stops each pool's stream if one is recorded and resets its id to 0, so a second call, or a
     * call with nothing playing, does nothing.
     */
    public synchronized void stopPlay() {
        LOGGER.debug("stopPlay() enter");
        if (musicStreamId != 0) {
            LOGGER.debug("stopPlay() MUSIC {} stop() stream={}", cue.getName(), musicStreamId);
            musicPool.stop(musicStreamId);
            musicStreamId = 0;
        }
        if (voiceStreamId != 0) {
            LOGGER.debug("stopPlay() VOICE_CALL {} stop() stream={}", cue.getName(), voiceStreamId);
            voicePool.stop(voiceStreamId);
            voiceStreamId = 0;
        }
        LOGGER.debug("stopPlay() leave");
    }

}
