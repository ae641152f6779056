/*
 * Queues sound requests and plays them one item at a time on a Handler bound to the Looper a
 * subclass is given. Callers post a play message carrying a PlayParam. The handler asks the
 * subclass, through isPlayable and createQueueData, for a QueueData request, queues it and hands
 * the head request's first PlayerData to the first SoundPlayer that accepts it: either a file or
 * resource player using SoundPlayerManager, or an avatar sound player using the voice controller.
 * Player callbacks are posted back as messages, so completion, stop and error handling run on the
 * same looper thread, advance the queue and report to the request's SoundListener.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

abstract class SoundPlay {
    static final float VOLUME_SOUND_EFFECT = 0.3f;
    static final float VOLUME_PRESET_GESTURE_SOUND = 0.1f;
    static final float VOLUME_TTS = 0.5f;

    private static final Class<SoundPlay> LOG_TAG = SoundPlay.class;
    private final MessageProcessor mMessageProcessor;
    /**
     * Reposts player callbacks as handler messages, so queue changes happen on the looper thread
     * whatever thread the player calls back on; onStarted and onPrepared need no action, and
     * onError maps to MSG_ERROR_STOPPED.
     */
    private final SoundPlayListener mSoundPlayListener = new SoundPlayListener() {
        @Override
        public void onStarted(final int playerId) {
            // Do nothing.
        }

        @Override
        public void onPrepared(final int playerId) {
            // Do nothing.
        }

        @Override
        public void onCompletion(final int playerId) {
            HostAppLog.d(LOG_TAG, "onCompletion:" + playerId);
            onPlayCompleted(playerId);
        }

        @Override
        public void onError(final int playerId, final int what, final int extra) {
            HostAppLog.d(LOG_TAG, "onError:" + playerId);
            onPlayError(playerId);
        }

        @Override
        public void onStopped(final int playerId) {
            HostAppLog.d(LOG_TAG, "onStopped:" + playerId);
            onPlayStopped(playerId);
        }
    };

    /**
     * Constructor for SoundPlay.
     */
    SoundPlay(final Context context, final AnytimeTalkVoiceController controller, final Looper looper) {
        mMessageProcessor = new MessageProcessor(context, controller, looper);
    }

    /**
     * Check available.
     *
     * @return true means available
     */
    abstract boolean isPlayable(final SoundType soundType);

    /**
     * Create request data.
     *
     * @return request data
     */
    abstract QueueData createQueueData(final SoundType soundType, final List<String> ids, final File soundFiles,
                                       final SoundListener soundListener);

    /**
     * Stops the players and clears queued requests but does not quit the looper.
     */
    void dispose() {
        mMessageProcessor.dispose();
    }

    /**
     * Returns whether the message was posted, not whether any sound played; Handler.sendMessage
     * gives false when the looper is exiting. Here PlayParam carries null user ids, which
     * createQueueData receives as its ids.
     */
    boolean play(final SoundType soundType, final File soundFiles, final SoundListener soundListener) {
        HostAppLog.d(LOG_TAG, "PLAY: " + soundType);
        final Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_PLAY_SOUND);
        final PlayParam param = new PlayParam(soundType, soundFiles, soundListener);
        message.obj = param;
        return mMessageProcessor.sendMessage(message);
    }

    /**
     * PlayParam keeps the caller's list by reference and createQueueData reads it later on the
     * handler thread, so changes made to the list after this call may still be seen.
     */
    boolean play(final SoundType soundType, final List<String> ids, final File soundFiles, final SoundListener soundListener) {
        HostAppLog.d(LOG_TAG, "PLAY: " + soundType);
        final Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_PLAY_SOUND);
        final PlayParam param = new PlayParam(soundType, ids, soundFiles, soundListener);
        message.obj = param;
        return mMessageProcessor.sendMessage(message);
    }

    /**
     * Runs on the caller's thread rather than as a message; MessageProcessor.reset is synchronized
     * against the handler's own queue work.
     */
    void reset() {
        mMessageProcessor.reset();
    }

    /**
     * The int id is boxed into message.obj; handleMessage casts it back to Integer.
     */
    private boolean onPlayCompleted(final int playerId) {
        final Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_COMPLETION);
        message.obj = playerId;
        return mMessageProcessor.sendMessage(message);
    }

    private boolean onPlayError(final int playerId) {
        final Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_ERROR_STOPPED);
        message.obj = playerId;
        return mMessageProcessor.sendMessage(message);
    }

    private boolean onPlayStopped(final int playerId) {
        final Message message = mMessageProcessor.obtainMessage(MessageProcessor.MSG_STOPPED);
        message.obj = playerId;
        return mMessageProcessor.sendMessage(message);
    }

    /**
     * Carries play arguments across the thread hop in message.obj.
     */
    private static class PlayParam {
        final SoundType mSoundType;
        final List<String> mUserIds;
        final File mSoundFiles;
        final SoundListener mSoundListener;

        PlayParam(final SoundType soundType, final List<String> userIds, final File soundFiles, final SoundListener soundListener) {
            mSoundType = soundType;
            mUserIds = userIds;
            mSoundFiles = soundFiles;
            mSoundListener = soundListener;
        }

        PlayParam(final SoundType soundType, final File soundFiles, final SoundListener soundListener) {
            mSoundType = soundType;
            mUserIds = null;
            mSoundFiles = soundFiles;
            mSoundListener = soundListener;
        }
    }

    /**
     * MessageProcessor picks the first implementation whose isPlayable accepts a PlayerData, and
     * stops every one whose isProcessing matches a callback id.
     */
    private interface SoundPlayer {
        /**
         * Check if the player is processing the request.
         *
         * @return true means the player is processing the request
         */
        boolean isProcessing(int playerId);

        /**
         * Validate given player data for start.
         *
         * @param playerData This argument must not be null
         * @return true means available
         */
        boolean isPlayable(QueueData.PlayerData playerData);

        /**
         * Start playing sound.
         *
         * @param playerData This argument must not be null
         * @return true means player data has been played or will be played
         */
        boolean start(QueueData.PlayerData playerData, SoundPlayListener listener);

        /**
         * Stop playing sound.
         */
        void stop(int playerId);

        /**
         * Stop all sound playing triggered by SoundPlay.
         */
        void stopAll();
    }

    /**
     * Plays a raw resource or a file URI through the SoundPlayerManager singleton and holds one
     * player id at a time; -1 means no player is held.
     */
    private static class SoundFilePlayer implements SoundPlayer {
        private final Context mContext;
        private int mPlayerId;

        SoundFilePlayer(final Context context) {
            mContext = context;
            mPlayerId = -1;
        }

        @Override
        public boolean isProcessing(final int playerId) {
            HostAppLog.d(LOG_TAG, "SoundFilePlayer.isProcessing: mPlayerId = " + mPlayerId
                    + ", playerId = " + playerId);

            // Exact id match; an id of -1, which VoiceControlPlayer reports on an exclusive stop,
            // also matches here while this player holds none.
            return (mPlayerId == playerId);
        }

        @Override
        public boolean isPlayable(final QueueData.PlayerData playerData) {
            // A positive resource id takes precedence in start; the file path is used only when
            // the resource id is zero or below.
            return ((playerData.mResourceId > 0)
                    || (playerData.mFilePath != null));
        }

        boolean isPlaying(final int playerId) {
            return SoundPlayerManager.getInstance().isPlaying(playerId);
        }

        @Override
        public boolean start(final QueueData.PlayerData playerData, final SoundPlayListener listener) {
            if (!isPlayable(playerData)) {
                HostAppLog.d(LOG_TAG, "[ERROR] SoundFilePlayer.start: Invalid PlayerData " + playerData);
                return false;
            }

            // While the held player still plays, nothing new starts and true is returned.
            // startSoundPlay passes the head request's first item, normally the one already
            // playing, so an exclusive item is stopped here and later requests wait for a later
            // completion, stop or error message.
            if (mPlayerId != -1) {
                if (isPlaying(mPlayerId)) {
                    if (playerData.isExclusive()) {
                        stop(mPlayerId);
                    }
                    HostAppLog.d(LOG_TAG, "[SUCCEED] SoundFilePlayer.start: Pending " + playerData);
                    return true;
                }
            }

            // Descriptor, offset and length locate the resource inside the app package; the
            // AssetFileDescriptor is closed in the finally block whether or not play throws.
            if (playerData.mResourceId > 0) {
                final AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(playerData.mResourceId);
                if (afd != null) {
                    try {
                        final FileDescriptor descriptor = afd.getFileDescriptor();
                        final long startOffset = afd.getStartOffset();
                        final long length = afd.getLength();
                        mPlayerId = SoundPlayerManager.getInstance().play(descriptor, startOffset, length,
                                playerData.mPlayOption, listener);
                        HostAppLog.d(LOG_TAG, "[SUCCEED] SoundFilePlayer.start: " + mPlayerId + " "
                                + playerData);
                    } finally {
                        try {
                            afd.close();
                        } catch (final IOException e) {
                            HostAppLog.w(LOG_TAG, "[WARNING] SoundFilePlayer.start: Resource close error " + e);
                        }
                    }
                } else {
                    // mPlayerId is left unchanged on this path, so the result below depends on
                    // whatever id was held before.
                    HostAppLog.w(LOG_TAG, "[ERROR] SoundFilePlayer.start: Unexpected resource error " + playerData);
                }
            } else if (playerData.mFilePath != null) {
                final Uri soundUri = Uri.parse(playerData.mFilePath);
                mPlayerId = SoundPlayerManager.getInstance().play(soundUri, mContext,
                        playerData.mPlayOption, listener);
                HostAppLog.d(LOG_TAG, "[SUCCEED] SoundFilePlayer.start: " + mPlayerId + " "
                        + playerData);
            }

            // Success is judged only by mPlayerId no longer being -1 after the chosen branch.
            return (mPlayerId != -1);
        }

        @Override
        public void stop(final int playerId) {
            HostAppLog.d(LOG_TAG, "SoundFilePlayer.stop: " + playerId);

            // Ids of other players are ignored, so a foreign callback cannot release the held
            // player.
            if (mPlayerId != playerId) {
                HostAppLog.d(LOG_TAG, "[ERROR] SoundFilePlayer.stop: Invalid PlayerId = " + playerId);
                return;
            }

            // Only a playing player is stopped, and an IllegalStateException from stop is logged,
            // so release and the reset to -1 still follow.
            if (isPlaying(playerId)) {
                try {
                    SoundPlayerManager.getInstance().stop(playerId);
                } catch (final IllegalStateException e) {
                    HostAppLog.w(LOG_TAG, "[WARNING] SoundFilePlayer.stop: " + playerId + " " + e);
                }
            }
            SoundPlayerManager.getInstance().release(playerId);

            mPlayerId = -1;
        }

        /**
         * Uses the no-argument stop and release of the shared SoundPlayerManager and leaves
         * mPlayerId as is, so the next start decides by whether that id is still playing.
         */
        @Override
        public void stopAll() {
            SoundPlayerManager.getInstance().stop();
            SoundPlayerManager.getInstance().release();
        }
    }

    /**
     * Plays avatar sounds through the voice controller: playReceivedAvatarSound when an item has a
     * user id, playAvatarSound otherwise. mPlayingData is its only state and doubles as the busy
     * flag.
     */
    private static class VoiceControlPlayer implements SoundPlayer {
        /**
         * Fixed id reported to the listener, since the controller calls here return no player id.
         */
        private static final int PLAYER_ID = -1;
        private final AnytimeTalkVoiceController mVoiceController;
        private QueueData.PlayerData mPlayingData;

        VoiceControlPlayer(final AnytimeTalkVoiceController controller) {
            mVoiceController = controller;
        }

        boolean isReceivedSound(final QueueData.PlayerData playerData) {
            return (playerData.mUserId != null);
        }

        /**
         * Ignores the id and reports busy whenever mPlayingData is set, so any completion, stop or
         * error message stops this player through stopSoundPlay; that is what clears mPlayingData
         * after a sound ends.
         */
        @Override
        public boolean isProcessing(final int playerId) {
            return isPlaying();
        }

        @Override
        public boolean isPlayable(final QueueData.PlayerData playerData) {
            // Accepts items with a user id, or GOOD and BAD avatar types; SoundFilePlayer is tried
            // first, so an item with a positive resource id or a path never reaches here.
            return ((playerData.mUserId != null)
                    || (playerData.mType == AvatarSound.Type.GOOD)
                    || (playerData.mType == AvatarSound.Type.BAD));
        }

        boolean isPlaying() {
            return (mPlayingData != null);
        }

        @Override
        public boolean start(final QueueData.PlayerData playerData, final SoundPlayListener listener) {
            if (!isPlayable(playerData)) {
                HostAppLog.d(LOG_TAG, "[ERROR] VoiceControlPlayer.start: Invalid PlayerData " + playerData);
                return false;
            }

            // While a sound plays nothing new starts; for an exclusive item the current sound is
            // stopped and onStopped(-1) goes to the listener, which posts MSG_STOPPED and drops
            // the head request.
            if (isPlaying()) {
                if (playerData.isExclusive()) {
                    stopAll();
                    if (listener != null) {
                        listener.onStopped(PLAYER_ID);
                    }
                }

                HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.start: Pending " + playerData);
                return true;
            }

            if (isReceivedSound(playerData)) {
                return startReceivedSound(playerData, listener);
            } else {
                return startMySound(playerData, listener);
            }
        }

        boolean startMySound(final QueueData.PlayerData playerData, final SoundPlayListener listener) {
            final boolean result;
            // mPlayingData is set only on success; on failure it is cleared and start returns
            // false, which startSoundPlay turns into onError for the head request.
            result = mVoiceController.playAvatarSound(playerData.mType, playerData.mPlayOption,
                    listener);
            if (result) {
                HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.playAvatarSound:" + playerData);
                mPlayingData = playerData;
            } else {
                HostAppLog.d(LOG_TAG, "[ERROR] VoiceControlPlayer.playAvatarSound:" + playerData);
                mPlayingData = null;
            }
            return result;
        }

        boolean startReceivedSound(final QueueData.PlayerData playerData, final SoundPlayListener listener) {
            final boolean result;
            result = mVoiceController.playReceivedAvatarSound(playerData.mUserId, playerData.mType,
                    playerData.mPlayOption, listener);
            if (result) {
                HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.playReceivedAvatarSound " + playerData);
                mPlayingData = playerData;
            } else {
                HostAppLog.d(LOG_TAG, "[ERROR] VoiceControlPlayer.playReceivedAvatarSound " + playerData);
                mPlayingData = null;
            }
            return result;
        }

        @Override
        public void stop(final int playerId) {
            stopAll();
        }

        @Override
        public void stopAll() {
            if (mPlayingData == null) {
                return;
            }

            if (isReceivedSound(mPlayingData)) {
                stopReceivedSound(mPlayingData);
            } else {
                stopMySound();
            }
            mPlayingData = null;
        }

        void stopMySound() {
            HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.stopAvatarSound");
            mVoiceController.stopAvatarSound();
            mPlayingData = null;
        }

        void stopReceivedSound(final QueueData.PlayerData playerData) {
            HostAppLog.d(LOG_TAG, "[SUCCEED] VoiceControlPlayer.stopReceivedAvatarSound " + playerData);
            // The avatar type is passed to the controller as its enum name string.
            mVoiceController.stopReceivedAvatarSound(playerData.mUserId, playerData.mType.toString());
            mPlayingData = null;
        }
    }

    /**
     * Every message is handled on the supplied Looper, while reset and dispose may be called from
     * other threads, so queue and player access is synchronized on this object; Java monitors are
     * reentrant, so nested synchronized calls do not block.
     */
    private class MessageProcessor extends Handler {
        private static final int MSG_PLAY_SOUND = 0;
        private static final int MSG_COMPLETION = 1;
        private static final int MSG_STOPPED = 2;
        private static final int MSG_ERROR_STOPPED = 3;
        /**
         * FIFO of requests; the head is the request being played, and each notify method removes
         * it.
         */
        private final Queue<QueueData> mRequestQueue = new ArrayDeque<QueueData>();
        private final List<SoundPlayer> mSoundPlayers = new ArrayList<SoundPlayer>();

        MessageProcessor(final Context context, final AnytimeTalkVoiceController controller, final Looper looper) {
            super(looper);

            // Order: Higher priority order descending
            mSoundPlayers.add(new SoundFilePlayer(context));
            // The first player whose isPlayable accepts an item plays it, so file and resource
            // playback wins over voice controller playback.
            mSoundPlayers.add(new VoiceControlPlayer(controller));
        }

        /**
         * Returns the head item without removing it, or null for an empty list; popPlayerData
         * removes it once it completes.
         */
        private QueueData.PlayerData getPlayerData(final QueueData req) {
            HostAppLog.d(LOG_TAG, "getFirstPlayerData: Req = " + req);

            if (req.mPlayerDataList.size() > 0) {
                final QueueData.PlayerData playerData = req.mPlayerDataList.get(0);
                HostAppLog.d(LOG_TAG, "getFirstPlayerData: Size = " + req.mPlayerDataList.size());
                return playerData;
            }
            return null;
        }

        private void popPlayerData(final QueueData req) {
            HostAppLog.d(LOG_TAG, "popPlayerData: Req = " + req);

            if (req.mPlayerDataList.size() > 0) {
                req.mPlayerDataList.remove(0);
                HostAppLog.d(LOG_TAG, "popPlayerData: Size = " + req.mPlayerDataList.size());
            }
        }

        private synchronized boolean enqueue(final QueueData req) {
            final boolean result = mRequestQueue.offer(req);
            HostAppLog.d(LOG_TAG, "enqueue: Req = " + req + ", Size = " + mRequestQueue.size());
            return result;
        }

        private synchronized QueueData dequeue() {
            final QueueData req = mRequestQueue.poll();
            if (req != null) {
                HostAppLog.d(LOG_TAG, "dequeue: Req = " + req + ", Size = " + mRequestQueue.size());
            }
            return req;
        }

        private synchronized QueueData peekQueue() {
            final QueueData req = mRequestQueue.peek();
            if (req != null) {
                HostAppLog.d(LOG_TAG, "peekQueue: Req = " + req + ", Size = " + mRequestQueue.size());
            }
            return req;
        }

        /**
         * Rejected types return without any listener callback; a null request from createQueueData
         * reports onError straight to the listener and is never queued.
         */
        private void handlePlay(final PlayParam param) {
            if (!isPlayable(param.mSoundType)) {
                return;
            }

            final QueueData req = createQueueData(param.mSoundType, param.mUserIds, param.mSoundFiles,
                    param.mSoundListener);
            if (req == null) {
                if (param.mSoundListener != null) {
                    param.mSoundListener.onError(param.mSoundType);
                }
                return;
            }

            // If the head request is already playing, the player's start returns true without
            // starting anything, so this request waits its turn.
            enqueue(req);
            startSoundPlay();
        }

        /**
         * A stop ends the whole head request, even with items left, and reports onStopped.
         */
        private void handleStopped(final int playerId) {
            stopSoundPlay(playerId);
            notifyOnStopped();
            startSoundPlay();
        }

        /**
         * Completion ends only the current item. Example: a request with three items pops one per
         * completion, leaving 2, then 1, then 0; only at 0 is onCompletion sent and the request
         * dequeued, after which startSoundPlay plays the next item or request.
         */
        private void handleCompletion(final int playerId) {
            stopSoundPlay(playerId);
            final QueueData req = peekQueue();
            if (req != null) {
                popPlayerData(req);
                if (getPlayerData(req) == null) {
                    notifyOnCompletion();
                }
            }
            startSoundPlay();
        }

        /**
         * An error drops the whole head request with onError, then tries the next one.
         */
        private void handleError(final int playerId) {
            stopSoundPlay(playerId);
            notifyOnError();
            startSoundPlay();
        }

        /**
         * Each notify method acts on the head request, taking it as the one that produced the
         * callback, and clears it after the listener call.
         */
        private void notifyOnStopped() {
            final QueueData req = dequeue();
            if (req != null) {
                if (req.mSoundListener != null) {
                    req.mSoundListener.onStopped(req.mSoundType);
                }
                req.clear();
            }
        }

        private void notifyOnCompletion() {
            final QueueData req = dequeue();
            if (req != null) {
                if (req.mSoundListener != null) {
                    req.mSoundListener.onCompletion(req.mSoundType);
                }
                req.clear();
            }
        }

        private void notifyOnError() {
            final QueueData req = dequeue();
            if (req != null) {
                if (req.mSoundListener != null) {
                    req.mSoundListener.onError(req.mSoundType);
                }
                req.clear();
            }
        }

        /**
         * An empty item list, a false start or no accepting player each drop the head request
         * through notifyOnError. This method does not loop after that, so the request behind
         * starts on the next message that reaches startSoundPlay.
         */
        private synchronized void startSoundPlay() {
            final QueueData req = peekQueue();
            if (req == null) {
                return;
            }

            final QueueData.PlayerData playerData = getPlayerData(req);
            if (playerData == null) {
                notifyOnError();
                return;
            }

            for (final SoundPlayer player : mSoundPlayers) {
                if (player.isPlayable(playerData)) {
                    if (!player.start(playerData, mSoundPlayListener)) {
                        notifyOnError();
                    }
                    return;
                }
            }

            notifyOnError();
        }

        /**
         * Every matching player is stopped, not just the first, because VoiceControlPlayer matches
         * any id while busy.
         */
        private synchronized void stopSoundPlay(final int playerId) {
            for (final SoundPlayer player : mSoundPlayers) {
                if (player.isProcessing(playerId)) {
                    player.stop(playerId);
                }
            }
        }

        @Override
        public void handleMessage(final Message message) {
            // The type of message.obj depends on what: a PlayParam for MSG_PLAY_SOUND, a boxed
            // Integer id for the rest; unknown codes are ignored.
            switch (message.what) {
                case MSG_PLAY_SOUND:
                    handlePlay((PlayParam) message.obj);
                    break;

                case MSG_COMPLETION:
                    handleCompletion((Integer) message.obj);
                    break;

                case MSG_STOPPED:
                    handleStopped((Integer) message.obj);
                    break;

                case MSG_ERROR_STOPPED:
                    handleError((Integer) message.obj);
                    break;

                default:
                    break;
            }
        }

        /**
         * Once the player list is cleared, startSoundPlay finds no accepting player, so any later
         * request ends in onError.
         */
        synchronized void dispose() {
            reset();
            mSoundPlayers.clear();
        }

        /**
         * Listeners of cleared requests get no callback from this method; a stop callback a player
         * sends afterwards finds the queue empty, so notifyOnStopped does nothing.
         */
        synchronized void reset() {
            for (final SoundPlayer player : mSoundPlayers) {
                player.stopAll();
            }
            for (final QueueData req : mRequestQueue) {
                req.clear();
            }
            mRequestQueue.clear();
        }
    }
}
