/*
 * Plays a recorded sound file through the shared SoundPlayerManager on a private single-thread
 * executor, holding audio focus from preparation until playback ends. play and release only queue
 * tasks, so manager calls and every change to mPlayerId happen on one thread in the order
 * requested. release frees the player and then shuts the executor down, and a later play creates a
 * new executor.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TalkRecordedSoundPlay {

    private final AnytimeTalkRequestController
            mAnytimeTalkRequestController;

    /**
     * Id of this instance's player in SoundPlayerManager; -1 means none has been created yet or it
     * was released.
     */
    private int mPlayerId = -1;

    private ExecutorService mExecutorService;

    public TalkRecordedSoundPlay(AnytimeTalkRequestController controller) {
        this.mAnytimeTalkRequestController = controller;
    }

    /**
     * Synchronized with release so that creating the executor here cannot interleave with release
     * shutting it down and clearing the field.
     */
    public synchronized void play(final File file, final SoundPlayListener listener) {

        if(mExecutorService == null || mExecutorService.isShutdown()){
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                SoundPlayerManager manager = SoundPlayerManager.getInstance();
                // Requests audio focus once prepared and abandons it on completion, stop or error,
                // then forwards each callback; a null caller listener only skips the forwarding.
                SoundPlayListener forwardListener = new SoundPlayListener() {
                    @Override
                    public void onPrepared(int playerId) {
                        mAnytimeTalkRequestController.requestAudioFocus(null);

                        if (listener != null) {
                            listener.onPrepared(playerId);
                        }
                    }

                    @Override
                    public void onStarted(int playerId) {
                        if (listener != null) {
                            listener.onStarted(playerId);
                        }
                    }

                    @Override
                    public void onCompletion(int playerId) {
                        mAnytimeTalkRequestController.abandonAudioFocus(null);
                        if (listener != null) {
                            listener.onCompletion(playerId);
                        }
                    }

                    @Override
                    public void onStopped(int playerId) {
                        mAnytimeTalkRequestController.abandonAudioFocus(null);
                        if (listener != null) {
                            listener.onStopped(playerId);
                        }
                    }

                    @Override
                    public void onError(int playerId, int what, int extra) {
                        mAnytimeTalkRequestController.abandonAudioFocus(null);
                        if (listener != null) {
                            listener.onError(playerId, what, extra);
                        }
                    }
                };

                // An existing player is stopped and its id passed back so the same slot is reused;
                // otherwise the manager creates one and its returned id is stored for later reuse
                // and release.
                if (manager.exists(mPlayerId)) {
                    manager.stop(mPlayerId);
                    mPlayerId = manager.play(mPlayerId, file, null, forwardListener);
                } else {
                    mPlayerId = manager.play(file, null, forwardListener);
                }
            }
        });
    }

    public synchronized void release() {
        if(mExecutorService != null) {
            // Queued before shutdown, which still runs already-submitted tasks, so pending play
            // tasks run before the player is freed.
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerId != -1) {
                        SoundPlayerManager.getInstance().release(mPlayerId);
                        mPlayerId = -1;
                    }
                }
            });
            mExecutorService.shutdown();
            mExecutorService = null;
        }

    }
}
