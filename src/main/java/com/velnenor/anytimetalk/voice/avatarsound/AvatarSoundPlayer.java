package com.velnenor.anytimetalk.voice.avatarsound;

import android.content.Context;
import android.net.Uri;

import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfo;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfoManager;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedFileNameBuilder;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This provides avatar sound features for playing sound.
 */
public class AvatarSoundPlayer {

    /**
     * Logging tag.
     */
    private static final String LOG_TAG = AvatarSoundPlayer.class.getSimpleName();

    /** context. */
    private final Context mContext;

    /** mDataConnectionController. */
    private final DataConnectionController mDataConnectionController;

    /** ReceivedDataInfoManager. */
    private final ReceivedDataInfoManager mReceivedDataInfoManager;

    /** local player ids. */
    private final List<Integer> mLocalPlayerIds = new ArrayList<Integer>();

    /**
     * Constructor.
     * @param context context.
     * @param controller DataConnectionController.
     * @param receivedDataInfoManager ReceivedDataInfoManager.
     */
    public AvatarSoundPlayer(final Context context,
            final DataConnectionController controller,
            final ReceivedDataInfoManager receivedDataInfoManager) {
        // Holds the context for resolving sound URIs and starting playback.
        mContext = context;
        mDataConnectionController = controller;
        mReceivedDataInfoManager = receivedDataInfoManager;
    }

    /**
     * Play sound on the local device.
     * @param uri data source Uri
     * @param option play option
     * @param listener play listener
     * @return play succeeded or not(false means error)
     */
    private boolean playInLocal(final Uri uri, final PlayOption option, final SoundPlayListener listener) {

        // in order to release instance, use AvatarSoundPlayListener.
        final SoundPlayListener localListener = new AvatarSoundPlayListener(listener) {
            // Completion and error also drop the id so stopInLocal() does not stop an already
            // released player.
            @Override
            public void onCompletion(final int playerId) {
                super.onCompletion(playerId);
                synchronized (mLocalPlayerIds) {
                    mLocalPlayerIds.remove(Integer.valueOf(playerId));
                }
            }
            @Override
            public void onError(final int playerId, final int what, final int extra) {
                super.onError(playerId, what, extra);
                synchronized (mLocalPlayerIds) {
                    mLocalPlayerIds.remove(Integer.valueOf(playerId));
                }
            }
        };

        // The manager returns -1 when playback cannot start.
        final int playerId = SoundPlayerManager.getInstance().play(uri, mContext, option, localListener);

        if (playerId == -1) {
            Log.w(LOG_TAG, "playInLocal: play sound failed.");
            return false;
        }
        synchronized (mLocalPlayerIds) {
            // Guards against the same id being tracked twice.
            if (!mLocalPlayerIds.contains(playerId)) {
                mLocalPlayerIds.add(Integer.valueOf(playerId));
            } else {
                Log.w(LOG_TAG, "playInLocal: same id is provided.");
            }
        }
        return true;
    }

    // API

    /**
     * Play sound on the local device.
     * @param type Sound Type
     * @param setting prefetched setting
     * @param option play option
     * @param listener play listener
     * @return play succeeded or not(false means error)
     */
    public boolean playInLocal(final AvatarSound.Type type, final AvatarSound.SettingEx setting,
            final PlayOption option, final SoundPlayListener listener) {
        Log.d(LOG_TAG, "playInLocal: type=" + type + ", setting=" + setting
                + ", option=" + option);

        // A null setting reads the stored setting; a null URI is passed on to the manager.
        final Uri uri = AvatarSound.getSoundUri(mContext, type, setting);
        return playInLocal(uri, option, listener);
    }

    /**
     * Play sound on the remote device.
     * @param type final Sound Type
     * @param keyLabel keyLabel
     * @param connections DataConnections
     * @return succeeded or not
     */
    public boolean playInRemote(final AvatarSound.Type type, final String keyLabel,
            final List<DataConnection> connections) {

        Log.d(LOG_TAG, "playInRemote: type=" + type + ", keyLabel=" + keyLabel);

        // An empty list fails before any sound data is built.
        if (connections.isEmpty()) {
            Log.w(LOG_TAG, "playInRemote: DataConnection does not exist.");
            return false;
        }

        // Always sends the stored setting, not a prefetched one.
        final Uri uri = AvatarSound.getSoundUri(mContext, type, null);

        final Object data = DataConnectionController.buildSoundData(mContext, uri);

        if (data == null) {
            Log.w(LOG_TAG, "playInRemote: build data is null.");
            return false;
        }

        return mDataConnectionController.sendData(keyLabel, connections, data);
    }

    /**
     * Play preset sound on the local device.
     * @param type Sound Type
     * @param presetIndex preset index
     * @param option play option
     * @param listener play listener
     * @return play succeeded or not(false means error)
     */
    public boolean playPresetInLocal(final AvatarSound.Type type, final int presetIndex, final PlayOption option,
            final SoundPlayListener listener) {
        Log.d(LOG_TAG, "playPresetInLocal: type=" + type + ", presetIndex=" + presetIndex);

        final Uri uri = AvatarSound.getPresetSoundUri(mContext, type, presetIndex);
        return playInLocal(uri, option, listener);
    }

    /**
     * Register received sound.
     * @param keyLabel keyLabel
     * @param type Sound Type
     * @param presetIndex preset index
     * @return succeeded or not
     */
    public boolean registerReceivedData(final String keyLabel, final AvatarSound.Type type, final int presetIndex) {
        Log.d(LOG_TAG, "registerReceivedData: keyLabel=" + keyLabel
                + ", type=" + type + ", presetIndex=" + presetIndex);

        // Preset sounds are registered by resource URI, so no file is written.
        final Uri uri = AvatarSound.getPresetSoundUri(mContext, type, presetIndex);

        if (uri == null) {
            Log.w(LOG_TAG, "registerReceivedData: uri is null.");
            return false;
        }

        final ReceivedDataInfo data = ReceivedDataInfo.createInstance(keyLabel, uri);
        if (data == null) {
            Log.w(LOG_TAG, "registerReceivedData: failed to create data.");
            return false;
        }

        return mReceivedDataInfoManager.addReceivedData(data, keyLabel);
    }

    /**
     * Register received sound.
     * @param keyLabel keyLabel
     * @param data sound byte array
     * @param extension file extension
     * @return succeeded or not
     */
    public boolean registerReceivedData(final String keyLabel, final byte[] data, final String extension) {
        Log.d(LOG_TAG, "registerReceivedData: keyLabel=" + keyLabel
                + ", extension=" + extension);

        // Writing the received file requires the controller to be prepared first.
        if (!mDataConnectionController.isPrepared()) {
            Log.w(LOG_TAG, "registerReceivedData: controller is not prepared.");
            return false;
        }

        final File file = DataConnectionController.buildFileFromByteArray(
                ReceivedDataInfoManager.getDirectory(mContext, DataConnectionController.DataType.AVATAR_SOUND),
                ReceivedFileNameBuilder.buildFileName(DataConnectionController.DataType.AVATAR_SOUND, extension),
                data);

        if (file == null) {
            Log.w(LOG_TAG, "registerReceivedData: dataSource is null.");
            return false;
        }

        final ReceivedDataInfo info = ReceivedDataInfo.createInstance(keyLabel, file);
        if (info == null) {
            Log.w(LOG_TAG, "registerReceivedData: failed to create data.");
            return false;
        }

        return mReceivedDataInfoManager.addReceivedData(info, keyLabel);
    }

    /**
     * Release resource.
     */
    public void release() {
        Log.d(LOG_TAG, "release");
        stopInLocal();
    }

    /**
     * Stop all playing sound.
     * @return succeeded or not.
     */
    public boolean stopInLocal() {
        Log.d(LOG_TAG, "stopInLocal");
        final SoundPlayerManager player = SoundPlayerManager.getInstance();
        final List<Integer> ids;
        synchronized (mLocalPlayerIds) {
            // The ids are copied and cleared under the lock, then stopped outside it so callbacks
            // that take the lock cannot block this loop.
            ids = new ArrayList<Integer>(mLocalPlayerIds);
            mLocalPlayerIds.clear();
        }
        final Iterator<Integer> it = ids.iterator();
        while (it.hasNext()) {
            final int playerId = it.next().intValue();
            player.stop(playerId);
            player.release(playerId);
        }
        return true;
    }

    /**
     * Stop playing sound.
     * @param playerId playerId
     * @return succeeded or not
     */
    public boolean stopInLocal(final int playerId) {
        Log.d(LOG_TAG, "stopInLocal: playerId=" + playerId);
        final boolean removed;
        synchronized (mLocalPlayerIds) {
            // Only ids started by this player are stopped; unknown ids return false.
            removed = mLocalPlayerIds.remove(Integer.valueOf(playerId));
        }
        if (!removed) {
            Log.w(LOG_TAG, "stopInLocal: " + playerId + " is not played.");
            return false;
        }
        SoundPlayerManager.getInstance().stop(playerId);
        SoundPlayerManager.getInstance().release(playerId);
        return true;
    }
}
