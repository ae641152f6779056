/*
 * Plays one audio file as an abortable task. call() runs on the worker thread: it creates a
 * MediaPlayer, applies a loudness gain to that player's audio session, and prepares the file with
 * the given stream type and left and right volume. It then starts playback and waits on a one-shot
 * latch. The player's completion callback and abort() both count the latch down, so whichever
 * comes first ends the wait, and then the player is reset and released. A file whose prepared
 * duration is zero or negative is skipped without starting playback.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AudioPlaybackTask extends AbstractAbortableTask {
    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());
    /**
     * The count is one, so an abort that lands before await() still makes the wait return at once.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private final Context mContext;
    private final String inputFilePath;
    private final int mStreamType;
    private final float leftVolume;
    private final float rightVolume;

    public AudioPlaybackTask(final Context context, final String inputFilePath, final int streamType, final float leftVolume, final float rightVolume) {
        this.mLogger.trace("<{}>ctor(inputFilePath:\"{}\", streamType:{}, L:{}, R:{}) enter", Integer.toHexString(hashCode()), inputFilePath, streamType, leftVolume, rightVolume);
        this.mContext = context;
        this.inputFilePath = inputFilePath;
        this.mStreamType = streamType;
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        this.mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void abort() {
        this.mLogger.trace("<{}>abort() enter", Integer.toHexString(hashCode()));
        // This runs before super.abort() because the base class cancels without interrupting, so
        // the latch is what actually wakes the worker blocked in call().
        mLatch.countDown();
        super.abort();
        this.mLogger.trace("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public Void call() throws IOException, InterruptedException {
        try {
            this.mLogger.trace("<{}>call() enter", Integer.toHexString(hashCode()));
            final MediaPlayer mediaPlayer = new MediaPlayer();

            // The controller is opened on this player's session id, and try-with-resources closes
            // it before the catch and finally blocks below run.
            try (final LoudnessGainController loudnessGainController = new LoudnessGainController(AudioPlaybackTask.this.mContext, mediaPlayer.getAudioSessionId())) {
                loudnessGainController.apply();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioPlaybackTask.this.mStreamType);
                mediaPlayer.setVolume(AudioPlaybackTask.this.leftVolume, AudioPlaybackTask.this.rightVolume);
                mediaPlayer.setDataSource(AudioPlaybackTask.this.inputFilePath);
                mediaPlayer.prepare();
                final int duration = mediaPlayer.getDuration();
                // A zero or negative duration skips both start() and the latch wait, so call()
                // returns right after prepare().
                if (duration <= 0) {
                    AudioPlaybackTask.this.mLogger.trace("<{}>call() duration:{} nothing to do", Integer.toHexString(hashCode()), duration);
                } else {
                    AudioPlaybackTask.this.mLogger.trace("<{}>call() duration:{} mediaPlayer.start()", Integer.toHexString(hashCode()), duration);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            AudioPlaybackTask.this.mLatch.countDown();
                        }
                    });
                    mediaPlayer.start();
                    // Released either by playback completion or by abort()
                    AudioPlaybackTask.this.mLatch.await();
                }
            } catch (InterruptedException e) {
                AudioPlaybackTask.this.mLogger.debug("<{}>call() error thrown:{}", Integer.toHexString(hashCode()), e.getClass().getSimpleName());
                throw e;
            } finally {
                // Runs on every path, including a failed setDataSource or prepare, so the player
                // is reset and released even when call() throws.
                mediaPlayer.reset();
                mediaPlayer.release();
                AudioPlaybackTask.this.mLogger.trace("<{}>call() leave", Integer.toHexString(hashCode()));
            }

            return null;
        } catch (Throwable throwable) {
            // Rethrows any Throwable unchanged, so checked and runtime errors from the player
            // reach the base class's future as they are and surface from execute() as the cause of
            // an ExecutionException.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
