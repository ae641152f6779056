package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.HandlerThread;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one background thread shared by every SoundPlay handler; each SoundPlay keeps its own
 * request queue on that thread.
 */
public class SoundManager {
    private static final Class<SoundManager> LOG_TAG = SoundManager.class;
    private final SoundFileManager mSoundFileManager;
    private HandlerThread mMessageThread;
    private final List<SoundPlay> mSoundPlays = new ArrayList<SoundPlay>();

    /**
     * Constructor for SoundManager.
     */
    public SoundManager(final Context context, final AnytimeTalkVoiceController controller) {
        mSoundFileManager = new SoundFileManager(context, controller);
        mMessageThread = new HandlerThread("SoundManager");
        mMessageThread.start();
        // List order decides routing: play() hands a type to the first entry whose isPlayable
        // accepts it, so a type claimed by two entries only ever reaches the earlier one.
        mSoundPlays.add(new TalkSound(context, controller, mMessageThread.getLooper()));
        mSoundPlays.add(new OnlineSound(context, controller, mMessageThread.getLooper()));
        mSoundPlays.add(new MessageSound(context, controller, mMessageThread.getLooper()));
        mSoundPlays.add(new GestureSound(context, controller, mMessageThread.getLooper()));
    }

    /**
     * Add SoundFileCreator.
     */
    public void addSoundFileCreator(final SoundFileCreator soundFileCreator) {
        mSoundFileManager.addSoundFileCreator(soundFileCreator);
    }

    /**
     * Create new sound files.
     */
    public void createSoundFile() {
        mSoundFileManager.createSoundFile();
    }

    /**
     * Clean up.
     */
    public void dispose() {
        for (final SoundPlay play : mSoundPlays) {
            play.dispose();
        }
        // Players are disposed before the looper quits so their stop calls run while the thread
        // still exists; messages still pending on the looper are dropped.
        mMessageThread.quit();
        mSoundPlays.clear();
        mSoundFileManager.dispose();
    }

    /**
     * Play sound.
     *
     * @param type          the type of the sound
     * @param soundListener the sound listener, or null
     * @return true if the sound file play request succeeded, false if the request failed
     */
    public boolean play(final SoundType type, final SoundListener soundListener) {
        HostAppLog.d(LOG_TAG, "play : " + type);
        for (final SoundPlay play : mSoundPlays) {
            if (play.isPlayable(type)) {
                // Returns whether the request was posted to the handler thread, not whether the
                // sound played; the outcome arrives later through soundListener.
                return play.play(type, mSoundFileManager.getSoundFileDirectory(), soundListener);
            }
        }

        // No SoundPlay accepts this type, so nothing is queued and the listener is never called.
        return false;
    }

    /**
     * Play sound.
     *
     * @param type          the type of the sound
     * @param userId        the user ID to set into sound, or null
     * @param soundListener the sound listener, or null
     * @return true if the sound file play request succeeded, false if the request failed
     */
    public boolean play(final SoundType type, final String userId, final SoundListener soundListener) {
        HostAppLog.d(LOG_TAG, "play : " + type + "(" + userId + ")");
        final List<String> ids = new ArrayList<String>();
        // A null userId is still added, giving a one-element list holding null.
        ids.add(userId);
        return play(type, ids, soundListener);
    }

    /**
     * Play sounds.
     *
     * @param type          the type of the sound
     * @param userIds       the user IDs to set into sounds
     * @param soundListener the sound listener, or null
     * @return true if the sound file play request succeeded, false if the request failed
     */
    public boolean play(final SoundType type, final List<String> userIds, final SoundListener soundListener) {
        // userIds must not be null here, since size() is called on it for the log line.
        HostAppLog.d(LOG_TAG, "play : " + type + "(" + userIds.size() + ")");
        for (final SoundPlay play : mSoundPlays) {
            if (play.isPlayable(type)) {
                return play.play(type, userIds, mSoundFileManager.getSoundFileDirectory(), soundListener);
            }
        }

        return false;
    }

    /**
     * Reset currently playing/queued sounds.
     */
    public void reset() {
        for (final SoundPlay play : mSoundPlays) {
            play.reset();
        }
    }
}
