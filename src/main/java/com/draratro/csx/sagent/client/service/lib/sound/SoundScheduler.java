package com.draratro.csx.sagent.client.service.lib.sound;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the sound cues of the dialog (waiting, error, ...) one after another on its own thread.
 * Cues are added by name; {@link #schedule} queues a play, once or repeated at an interval
 * ({@link RepeatingPlayback}) or once with a loop count ({@link SinglePlayback});
 * {@link #playSound} plays and waits; {@link #stopPlay} stops what plays and drops what is queued.
 */
public final class SoundScheduler implements Closeable {

    final Logger mLogger = LoggerFactory.getLogger(SoundScheduler.class);

    /** Guards {@link #currentSoundId}. */
    final Object lock = new Object();

    /** Id of the cue playing now, or null. */
    Integer currentSoundId;

    /** Set by {@link #stopPlay} to end repeating plays. */
    volatile boolean stopRequested;

    private final Context mContext;

    private final Map<String, SoundPlayer2> mPlayers = new HashMap<String, SoundPlayer2>();

    private final Map<String, Integer> mIds = new HashMap<String, Integer>();

    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * @param context a context
     */
    public SoundScheduler(final Context context) {
        mContext = context;
    }

    /**
     * Adds a cue that can then be played by its name.
     *
     * @param cue the cue
     */
    public synchronized void addCue(final SoundCue cue) {
        final SoundPlayer2 player = new SoundPlayer2(mContext, cue);
        player.setEnabled(true);
        final SoundPlayer2 old = mPlayers.put(cue.getName(), player);
        if (old != null) {
            old.close();
        }
        mIds.put(cue.getName(), mIds.size() + 1);
    }

    /**
     * Queues a play of the named cue.
     *
     * @param name name of the cue
     * @param streamType audio stream to play on
     * @param repeatCount 0 plays once, a negative count repeats until stopped
     * @param preDelay wait before the first play, ms
     * @param postDelay wait after each play, ms
     * @param interval pause between repeated plays, ms; 0 plays once with repeatCount as loop
     * @throws InterruptedException if the calling thread is interrupted
     */
    public void schedule(final String name, final int streamType, final int repeatCount, final long preDelay,
            final long postDelay, final long interval) throws InterruptedException {
        submit(name, streamType, repeatCount, preDelay, postDelay, interval);
    }

    /**
     * Plays the named cue and waits until it has played.
     *
     * @param name name of the cue
     * @param streamType audio stream to play on
     * @param repeatCount 0 plays once
     * @param preDelay wait before the play, ms
     * @param postDelay wait after the play, ms
     * @param interval pause between repeated plays, ms
     */
    public void playSound(final String name, final int streamType, final int repeatCount, final long preDelay,
            final long postDelay, final long interval) {
        try {
            final Future<?> f = submit(name, streamType, repeatCount, preDelay, postDelay, interval);
            if (f != null) {
                f.get();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            mLogger.error("playSound() failed", e);
        }
    }

    private synchronized Future<?> submit(final String name, final int streamType, final int repeatCount,
            final long preDelay, final long postDelay, final long interval) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        final SoundPlayer2 player = mPlayers.get(name);
        if (player == null || mExecutor.isShutdown()) {
            mLogger.info("schedule() no cue {}", name);
            return null;
        }
        stopRequested = false;
        final Integer id = mIds.get(name);
        final Runnable r = (0 < interval)
                ? new RepeatingPlayback(this, preDelay, repeatCount, id, player, streamType, postDelay, interval)
                : new SinglePlayback(this, id, player, streamType, repeatCount, postDelay);
        if (0 >= interval && 0 < preDelay) {
            return mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(preDelay);
                        r.run();
                    } catch (InterruptedException e) {
                        mLogger.debug("schedule() {}", e.getClass().getSimpleName());
                    }
                }
            });
        }
        return mExecutor.submit(r);
    }

    /**
     * Stops the cue playing now and drops the queued ones.
     */
    public synchronized void stopPlay() {
        stopRequested = true;
        mExecutor.shutdownNow();
        for (final SoundPlayer2 player : mPlayers.values()) {
            player.stopPlay();
        }
        synchronized (lock) {
            currentSoundId = null;
        }
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Stops playing and releases the players.
     */
    @Override
    public synchronized void close() {
        stopRequested = true;
        mExecutor.shutdownNow();
        for (final SoundPlayer2 player : mPlayers.values()) {
            player.close();
        }
        mPlayers.clear();
    }
}
