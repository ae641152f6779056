/*
 * Keeps a process-wide registry of SoundPlayer objects keyed by integer ids, and funnels path,
 * File, file-descriptor and Uri sources through a private DataSource wrapper into one play
 * routine. That routine validates the source and finds or creates the player. Under the player's
 * monitor it then resets the player, sets the source, installs forwarding callbacks, prepares
 * synchronously on the voice-call stream and starts playback. Enqueue adds items to a player's own
 * queue, and PlayQueueListener plays the next item on the same id after a completion or error. An
 * id counts as live only while it is in the shared map, and errors and timeouts remove it.
 */
package com.velnenor.anytimetalk.voice.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Looper;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SoundPlayerManager {

    private static final String LOG_TAG = SoundPlayerManager.class.getSimpleName();

    /**
     * Eager singleton built at class load; with the private constructor, every caller shares this
     * one registry.
     */
    private static final SoundPlayerManager sSelf = new SoundPlayerManager();

    /**
     * Ids start at 100, so 0 stays free to mean "create a new player" and -1 marks failure; the
     * first new player gets 100, the next 101.
     */
    private static final int FIRST_PLAYER_ID = 100;

    /**
     * getAndIncrement hands out distinct ids under concurrent calls, and a released id is not
     * handed out again.
     */
    private final AtomicInteger mPlayerId = new AtomicInteger(FIRST_PLAYER_ID);
    /**
     * Map membership, not the player object alone, decides whether an id is usable; play and
     * enqueue recheck it under the player's lock.
     */
    private final ConcurrentHashMap<Integer, SoundPlayer> mPlayers =
            new ConcurrentHashMap<Integer, SoundPlayer>();

    public static final int ERROR_PLAYER_ID = -1;

    private SoundPlayerManager() {
    }

    /** Get SoundPlayerManager instance. */
    public static SoundPlayerManager getInstance() {
        return sSelf;
    }

    /**
     * Play a sound.
     *
     * @param path path of the sound file
     * @param playOption PlayOption for SoundPlayer
     * @param listener SoundPlayListener for SoundPlayer
     * @return player id if success, ERROR_PLAYER_ID if fail.
     */
    public int play(String path, PlayOption playOption,
            SoundPlayListener listener) {
        // A null path returns -1 without creating a player.
        int result = ERROR_PLAYER_ID;
        if (path != null) {
            result = play(new File(path), playOption, listener);
        } else {
            Log.w(LOG_TAG, "path is null");
        }
        return result;
    }

    /** Play a sound. */
    public int play(File file, PlayOption playOption, SoundPlayListener listener) {
        // Passing 0 as the player id asks providePlayer for a fresh player.
        return play(0, file, playOption, listener);
    }

    /** Play a sound. */
    public int play(FileDescriptor fd, long offset, long length,
            PlayOption playOption, SoundPlayListener listener) {
        return play(0, fd, offset, length, playOption, listener);
    }

    /**
     * The context is needed by MediaPlayer.setDataSource for a Uri; validation refuses the source
     * if either the Uri or the context is null.
     */
    public int play(Uri uri, Context context, PlayOption playOption, SoundPlayListener listener) {
        return play(0, uri,  context, playOption, listener);
    }

    /** Play a sound. */
    public int play(int playerId, String path,
                    PlayOption playOption,
                    SoundPlayListener listener) {
        // Same as the first path overload, but it reuses the given id; 0 still means a new player.
        if (path != null) {
            return play(playerId, new File(path), playOption, listener);
        } else {
            Log.w(LOG_TAG, "path is null");
            return ERROR_PLAYER_ID;
        }

    }

    /** Play a sound. */
    public int play(int playerId, File file, PlayOption playOption, SoundPlayListener listener) {
        // The File's existence is checked later by DataSource.validate, not here.
        return play(playerId, new DataSource(file), playOption, listener);
    }

    /** Play a sound. */
    public int play(int playerId, FileDescriptor fd, long offset, long length,
                    PlayOption playOption,
                    SoundPlayListener listener) {
        // validate requires offset >= 0 and length > 0, so offset 0 with length 0 is refused.
        return play(playerId, new DataSource(fd, offset, length), playOption, listener);
    }

    public int play(int playerId, Uri uri, Context context, PlayOption option,
            SoundPlayListener listener) {
        return play(playerId, new DataSource(context, uri), option, listener);
    }

    private int play(int preferredPlayerId, DataSource dataSource,
                     PlayOption playOption, SoundPlayListener listener) {
        // A bad source is refused before a new player is made, so it leaves no player behind.
        if (!dataSource.validate()) {
            return ERROR_PLAYER_ID;
        }
        // A nonzero id that is not in the map yields null here and so -1, without creating
        // anything.
        SoundPlayer player = providePlayer(preferredPlayerId);
        if (player == null) {
            return ERROR_PLAYER_ID;
        }
        return play(player, dataSource, playOption, listener);
    }

    private int play(SoundPlayer player, DataSource dataSource,
                     PlayOption playOption, SoundPlayListener listener) {
        // Validation runs before the lock and before reset, so a bad source leaves the player and
        // its current playback untouched.
        if (!dataSource.validate()) {
            return ERROR_PLAYER_ID;
        }

        // The id is read before locking so it can be logged and passed to release on the failure
        // paths.
        int playerId = player.getId();

        synchronized (player) {
            // Checked under the lock because release(int) may remove the player between the map
            // lookup and acquiring the monitor; containsValue scans all entries.
            if (player.isReleased() || !mPlayers.containsValue(player)) {
                Log.w(LOG_TAG, "play: player(" + playerId + ") is released by a hair");
                return ERROR_PLAYER_ID;
            }

            // Reset returns the player to the idle state, so a new source can be set even if it
            // was playing an earlier item.
            player.reset();

            if (!dataSource.setDataSourceToSoundPlayer(player)) {
                // A source that fails to load unregisters and releases the player, even when the
                // caller passed an existing id.
                release(playerId);
                return ERROR_PLAYER_ID;
            }

            // Replaces any earlier listener on this player; in the enqueue path this is a
            // PlayQueueListener rather than the caller's own listener.
            player.setListener(listener);
            // These wrappers forward MediaPlayer callbacks to the SoundPlayer's own handlers; the
            // casts hold because only SoundPlayer instances are configured here.
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ((SoundPlayer) mediaPlayer).onPrepared(mediaPlayer);
                }
            });
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ((SoundPlayer) mediaPlayer).onCompletion(mediaPlayer);
                }
            });
            player.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    SoundPlayer player = (SoundPlayer) mediaPlayer;
                    boolean result = player.onError(player, what, extra);
                    // The player is removed from the map and released after a playback error unless
                    // its queue has moved on to a next item, so its id is no longer valid afterwards
                    // and callers must call play with 0 to get a new player.
                    if (player.getCurrentQueueData() == null) {
                        SoundPlayerManager.this.release(player.getId());
                    }
                    return result;
                }
            });
            player.setOnInfoListener(new OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    SoundPlayer player = (SoundPlayer) mediaPlayer;
                    return player.onInfo(player, what, extra);
                }
            });

            // Only TIME_OUT is acted on; any other error type is logged and ignored.
            player.setOnInternalErrorListener(new SoundPlayer.OnInternalErrorListener() {
                @Override
                public void onInternalError(SoundPlayer player,
                        SoundPlayer.OnInternalErrorListener.ErrorType errorType) {
                    Log.d(LOG_TAG, "onInternalError: errorType=" + errorType);
                    switch (errorType) {
                        case TIME_OUT:
                            // A timeout first stops playback, then reports MEDIA_ERROR_UNKNOWN
                            // with MEDIA_ERROR_TIMED_OUT as extra to the listener, and only then
                            // releases unless the queue has moved on to a next item, so the
                            // listener still sees a live player id.
                            stop(player.getId());
                            player.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                                    MediaPlayer.MEDIA_ERROR_TIMED_OUT);
                            if (player.getCurrentQueueData() == null) {
                                SoundPlayerManager.this.release(player.getId());
                            }
                            break;

                        default:
                            break;
                    }

                }
            });

            // Set before prepare, which MediaPlayer requires for the stream type to take effect.
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // Only a warning: prepare below is synchronous and blocks the calling thread while
            // holding the player's lock.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Log.w(LOG_TAG, "play" + ": should not be called from main thread");
            }
            try {
                player.prepare();
            } catch (IOException e) {
                Log.w(LOG_TAG, e.toString());
                // A prepare IOException unregisters and releases the player and reports -1.
                release(playerId);
                return ERROR_PLAYER_ID;
            }
            Log.d(LOG_TAG, "play" + ": start player(" + playerId + ")");
            // The player gets a new PlayOption built from the caller's, or null when none was
            // given.
            player.start((playOption != null) ?
                         new PlayOption(playOption) :
                         null);

            // The same id is returned whether the player was newly created or reused.
            return playerId;
        }
    }

    /** Creates a new player when preferredPlayerId is 0, otherwise looks up an existing one. */
    private SoundPlayer providePlayer(int preferredPlayerId) {
        SoundPlayer player;
        if (preferredPlayerId == 0) {
            // Example: with the counter at 102, this player gets id 102 and the counter moves to
            // 103.
            preferredPlayerId = mPlayerId.getAndIncrement();
            player = new SoundPlayer(preferredPlayerId);
            // The new player is put in the map before it gets a source, so a failed enqueue on a
            // new player leaves it registered until release.
            SoundPlayer oldPlayer = mPlayers.put(preferredPlayerId, player);
            if (oldPlayer == null) {
                Log.d(LOG_TAG,
                      "providePlayer" + ": player(" + preferredPlayerId + ") is added");
            } else {
                // A displaced player is only logged, not released.
                Log.e(LOG_TAG,
                      "providePlayer" + ": player(" + preferredPlayerId + ") is duplicate");
            }
        } else {
            // Lookup only: a nonzero id never creates a player.
            player = mPlayers.get(preferredPlayerId);
            if (player == null) {
                Log.w(LOG_TAG,
                        "providePlayer" + ": player(" + preferredPlayerId + ") does not exist");
            }
        }
        return player;
    }

    /** stop all SoundPlayers. */
    public void stop() {
        // Walks a live, weakly consistent view; players added during the loop may or may not be
        // stopped, and all stay registered.
        Collection<SoundPlayer> players = mPlayers.values();
        for (SoundPlayer player : players) {
            player.stopAndReset();
        }
    }

    /** to stop the player. */
    public void stop(int playerId) {
        // Stopping keeps the player in the map, so its id can be passed to play again.
        SoundPlayer player = mPlayers.get(playerId);
        if (player != null) {
            Log.d(LOG_TAG, "stop" + ": player(" + playerId + ") exists");
            player.stopAndReset();
        } else {
            Log.w(LOG_TAG, "stop" + ": player(" + playerId + ") does not exist");
        }
    }

    /**
     * to enqueue.
     *
     * @param playerId player-id
     * @param file file to play
     * @param playOption play-option
     * @param listener listener
     * @return enqueued player-id if success, minus value if fail
     */
    public int enqueue(int playerId, File file, PlayOption playOption,
            SoundPlayListener listener) {
        Log.d(LOG_TAG, "enqueue");
        // Existence is checked before a player is created, so a missing file leaves no new player;
        // a null file throws NullPointerException.
        if (!file.exists()) {
            Log.w(LOG_TAG, "enqueue: dataSource does not exist.");
            return ERROR_PLAYER_ID;
        }
        SoundPlayer player = providePlayer(playerId);
        if (player == null) {
            return ERROR_PLAYER_ID;
        }

        synchronized (player) {
            if (player.isReleased() || !mPlayers.containsValue(player)) {
                Log.w(LOG_TAG, "enqueue: player(" + playerId + ") is released by a hair");
                return ERROR_PLAYER_ID;
            }

            int enqueuedPlayerId = player.getId();

            // The caller's listener is stored in the queue item, while the player itself gets a
            // PlayQueueListener that routes callbacks to the current item. Playback starts only if
            // the player is idle; otherwise the item waits its turn.
            if (player.enqueue(new PlayQueueData(file, playOption, listener))) {
                if (!player.isPlaying()) {
                    // If the source fails here, play releases the player and -1 is returned.
                    enqueuedPlayerId = play(player, new DataSource(file),
                            playOption, new PlayQueueListener(player));
                }
            } else {
                Log.w(LOG_TAG, "enqueue: enqueue error.");
            }
            return enqueuedPlayerId;
        }
    }

    /**
     * to enqueue.
     *
     * @param file file to play
     * @param playOption play-option
     * @param listener listener
     * @return enqueued player-id if success, minus value if fail
     */
    public int enqueue(File file, PlayOption playOption, SoundPlayListener listener) {
        return enqueue(0, file, playOption, listener);
    }

    /** to get duration. */
    public int getDuration(int playerId) {
        // Returns -1 for an unregistered id.
        int msec = -1;
        SoundPlayer player = mPlayers.get(playerId);
        if (player != null) {
            msec = player.getDuration();
        }
        return msec;
    }

    /** to get currentPosition. */
    public int getCurrentPosition(int playerId) {
        // Returns -1 for an unregistered id.
        int msec = -1;
        SoundPlayer player = mPlayers.get(playerId);
        if (player != null) {
            msec = player.getCurrentPosition();
        }
        return msec;
    }

    /** to becomes true when the player is playing. */
    public boolean isPlaying(int playerId) {
        boolean isPlaying = false;
        SoundPlayer player = mPlayers.get(playerId);
        if (player != null) {
            // Returns false for an unknown id and logs a warning.
            isPlaying = player.isPlayingSafely();
        } else {
            Log.w(LOG_TAG, "isPlaying: player(" + playerId + ") is null.");
        }
        return isPlaying;
    }

    /** Release methods that stops sound and releases resources. */
    public void release() {
        Log.d(LOG_TAG, "release all begin");
        // The outer loop repeats until the map is empty, catching players registered by a
        // concurrent play or enqueue during the sweep.
        while (!mPlayers.isEmpty()) {
            // Removing keys while iterating is allowed on a ConcurrentHashMap's key view; the null
            // check covers a key that release(int) removed first.
            for (Integer key : ((AbstractMap<Integer, SoundPlayer>) mPlayers).keySet()) {
                SoundPlayer player = mPlayers.remove(key);
                if (player != null) {
                    Log.d(LOG_TAG, "release all" + ": release player(" + key + ")");
                    player.release();
                }
            }
        }
        Log.d(LOG_TAG, "release all end");
    }

    /** Release methods that stops sound and releases resources. */
    public void release(int playerId) {
        // Removal comes first, so a concurrent play or enqueue blocked on the lock fails its map
        // check afterwards.
        SoundPlayer player = mPlayers.remove(playerId);
        if (player != null) {
            Log.d(LOG_TAG, "release" + ": player(" + playerId + ") is removed");
            player.resetAndRelease();
        } else {
            Log.w(LOG_TAG, "release" + ": player(" + playerId + ") was not added");
        }
    }

    /** Set listener to SoundPlayer. */
    public void setListener(int playerId, SoundPlayListener listener) {
        // Replaces whatever listener play or enqueue installed, including a PlayQueueListener.
        SoundPlayer player = mPlayers.get(playerId);
        if (player != null) {
            Log.d(LOG_TAG, "setListener: setListener player(" + playerId + ")");
            player.setListener(listener);
        } else {
            Log.w(LOG_TAG, "setListener: player(" + playerId + ") does not exist");
        }
    }

    /**
     * Gets list of player ids of currently playing players.
     *
     * @return list of player ids.
     */
    public List<Integer> getPlayingPlayerIds() {
        // Builds a fresh list, so later changes to the map do not alter the result.
        List<Integer> playerIds = new ArrayList<Integer>();
        Collection<SoundPlayer> players = mPlayers.values();
        for (SoundPlayer player : players) {
            if (player.isPlayingSafely()) {
                playerIds.add(player.getId());
            }
        }
        return playerIds;
    }

    public boolean exists(int playerId) {
        boolean exists = false;
        // Checks map membership only, not whether the player is playing.
        if (mPlayers.containsKey(playerId)) {
            exists = true;
            Log.d(LOG_TAG, "exists" + ": player(" + playerId + ") exists");
        } else {
            Log.d(LOG_TAG, "exists" + ": player(" + playerId + ") does not exist");
        }
        return exists;
    }

    /**
     * Forwards each callback to the listener stored with the player's current queue item and
     * drives the queue forward.
     */
    private class PlayQueueListener implements SoundPlayListener {
        private final SoundPlayer player;

        PlayQueueListener(SoundPlayer player) {
            this.player = player;
        }

        /**
         * Runs under the player's lock; the nested play re-enters the same monitor, which Java
         * allows. It looks the player up by id, so a released id makes it return -1.
         */
        private PlayQueueData dequeueAndPlayData() {
            synchronized (player) {
                PlayQueueData data = player.dequeue();
                // After dequeue, the current entry is the next item, or null once the queue is
                // drained.
                PlayQueueData next = player.getCurrentQueueData();
                if (next != null) {
                    // The result is discarded; a failed next item surfaces only through the player
                    // being released.
                    SoundPlayerManager.this.play(player.getId(),
                                    next.dataSource, next.playOption, new PlayQueueListener(player));
                }
                return data;
            }
        }

        private PlayQueueData getCurrentQueueData() {
            return player.getCurrentQueueData();
        }

        @Override
        public void onPrepared(int playerId) {
            // Uses the current item rather than dequeuing, because preparation does not finish an
            // item.
            PlayQueueData data = getCurrentQueueData();
            if (data != null && data.listener != null) {
                data.listener.onPrepared(playerId);
            }
        }

        @Override
        public void onStarted(int playerId) {
            PlayQueueData data = getCurrentQueueData();
            if (data != null && data.listener != null) {
                data.listener.onStarted(playerId);
            }
        }

        @Override
        public void onStopped(int playerId) {
            PlayQueueData data = getCurrentQueueData();
            if (data != null && data.listener != null) {
                data.listener.onStopped(playerId);
            }
        }

        @Override
        public void onCompletion(int playerId) {
            // The finished item is dequeued and the next one started before its own listener hears
            // of completion.
            PlayQueueData data = dequeueAndPlayData();
            if (data != null && data.listener != null) {
                data.listener.onCompletion(playerId);
            }
        }

        /** called when an error happens. */
        @Override
        public void onError(int playerId, int what, int extra) {
            // An error ends the current item the same way a completion does, so the queue moves on
            // to the next item.
            PlayQueueData data = dequeueAndPlayData();
            if (data != null && data.listener != null) {
                data.listener.onError(playerId, what, extra);
            }
        }

    }

    /**
     * Holds exactly one source kind; type selects which fields are meaningful, and the others are
     * null or 0.
     */
    private static class DataSource {

        /**
         * Example tag: SoundPlayerManager$DataSource.
         */
        private static final String LOG_TAG = SoundPlayerManager.LOG_TAG +
                "$" + DataSource.class.getSimpleName();

        enum Type {
            FILE, URI, FD
        };

        final Type type;
        final File file;
        final Uri uri;
        final Context context;
        final FileDescriptor fd;
        final long fdOffset;
        final long fdLen;

        DataSource(File file) {
            this.type = Type.FILE;
            this.file = file;
            this.uri = null;
            this.context = null;
            this.fd = null;
            this.fdOffset = 0;
            this.fdLen = 0;
        }

        DataSource(Context context, Uri uri) {
            this.type = Type.URI;
            this.file = null;
            this.uri = uri;
            this.context = context;
            this.fd = null;
            this.fdOffset = 0;
            this.fdLen = 0;
        }

        DataSource(FileDescriptor fd, long fdOffset, long fdLen) {
            this.type = Type.FD;
            this.file = null;
            this.uri = null;
            this.context = null;
            this.fd = fd;
            this.fdOffset = fdOffset;
            this.fdLen = fdLen;
        }

        /**
         * Only IOException yields false; other exceptions from setDataSource propagate to play.
         */
        boolean setDataSourceToSoundPlayer(SoundPlayer player) {
            boolean result = true;
            try {
                switch (type) {
                    case FILE:
                        player.setDataSource(file.getPath());
                        break;
                    case URI:
                        player.setDataSource(context, uri);
                        break;
                    case FD:
                        player.setDataSource(fd, fdOffset, fdLen);
                        break;
                    // With no matching type nothing is set, yet the result stays true.
                    default:
                        break;
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, e.toString());
                result = false;
            }
            return result;
        }

        /**
         * An unrecognised type makes validation fail, so play returns -1.
         */
        boolean validate() {
            boolean result = false;
            switch (type) {
                case FILE:
                    result = validateFile();
                    break;
                case URI:
                    result = validateUri();
                    break;
                case FD:
                    result = validateFd();
                    break;
                default:
                    Log.w(LOG_TAG, "validate: unknown type.");
                    break;
            }
            return result;
        }

        /**
         * Existence is checked at call time; a file deleted afterwards fails later in
         * setDataSource.
         */
        boolean validateFile() {
            boolean result = false;
            if (file == null) {
                Log.w(LOG_TAG, "validateFile: file is null.");
            } else if (!file.exists()) {
                Log.w(LOG_TAG, "validateFile: file does not exist.");
            } else {
                result = true;
            }
            return result;
        }

        /**
         * Only null checks are done here; an unreachable Uri fails later in setDataSource or
         * prepare.
         */
        boolean validateUri() {
            boolean result = false;
            if (uri == null) {
                Log.w(LOG_TAG, "validateUri: uri is null.");
            } else if (context == null) {
                Log.w(LOG_TAG, "validateUri: context is null.");
            } else {
                result = true;
            }
            return result;
        }

        /**
         * Example: a valid descriptor with offset 10 and length 0 is refused because the length
         * must be positive.
         */
        boolean validateFd() {
            boolean result = false;
            if (fd == null) {
                Log.w(LOG_TAG, "validateFd: fd is null.");
            } else if (!fd.valid()) {
                Log.w(LOG_TAG, "validateFd: fd is invalid.");
            } else if (fdOffset < 0) {
                Log.w(LOG_TAG, "validateFd: fdOffset error(" + fdOffset + ").");
            } else if (fdLen <= 0) {
                Log.w(LOG_TAG, "validateFd: fdLen error(" + fdLen + ").");
            } else {
                result = true;
            }
            return result;
        }
    }
}
