package com.velnenor.anytimetalk.voice.connection.data;

import android.content.Context;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundPlayListener;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundReceiveDataInfo;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The received data management
 *
 */
public class ReceivedDataInfoManager {
    private static final String LOG_TAG = ReceivedDataInfoManager.class.getSimpleName();
    private static final String RECEIVED_DATA_DIR_PREFIX = "received_";
    /**
     * Keys are "peerId:simpleLabel", built by buildPeerTypeLabel. mBackup holds newer data that
     * arrived while the current entry for the same key was playing.
     */
    private final Map<String, ReceivedDataInfo> mReceivedData = new HashMap<String, ReceivedDataInfo>();
    private final Map<String, ReceivedDataInfo> mBackup = new HashMap<String, ReceivedDataInfo>();
    private final SoundPlayerManager mSoundPlayerManager;
    private final Context mContext;

    // Mapping of the key and list to be stored on the HashMap
    // [peerId:type] -> receivedData
    private static String buildPeerTypeLabel(String peerId, String type) {
        // For example, peer "p1" with type "ONLINE" gives "p1:ONLINE".
        return peerId + ":" + type;
    }

    /**
     * Constructor
     */
    public ReceivedDataInfoManager(Context context) {
        mSoundPlayerManager = SoundPlayerManager.getInstance();
        mContext = context;
    }

    /**
     * Delete the all data
     *
     * @param dataList Data to be deleted
     * @param type data type
     */
    private void deleteAllReceivedData(Map<String, ReceivedDataInfo> dataList, DataType type) {
        Iterator<Map.Entry<String, ReceivedDataInfo>> iterator = dataList.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, ReceivedDataInfo> entry = iterator.next();
            ReceivedDataInfo receivedDataInfo = entry.getValue();
            // Entries of other types stay in the map untouched.
            if (receivedDataInfo.dataType != type) {
                continue;
            }
            switch (type) {
                case AVATAR_SOUND:
                    AvatarSoundReceiveDataInfo avatarData = (AvatarSoundReceiveDataInfo) receivedDataInfo;

                    // If it is being played, stop it and then delete if it succeeded
                    if (avatarData.playerId != -1) {
                        mSoundPlayerManager.release(avatarData.playerId);
                    }

                    if (!avatarData.delete()) {
                        // Continue the deletion of the other even if the deletion fails for this time
                        Log.d(LOG_TAG, "received data deletion failed.");
                    }
                    break;
                default:
                    break;
            }
            // Delete data from Map
            iterator.remove();
        }
    }

    /**
     * Delete the received avatar data
     *
     * @param keyLabel Data key label
     * @return result true...success false...failure
     */
    private boolean deleteReceivedAvatarSoundData(String keyLabel) {
        Log.d(LOG_TAG, "deleteReceivedAvatarData: keyLabel=" + keyLabel);

        AvatarSoundReceiveDataInfo receivedDataInfo;
        boolean result;
        // Deletion and map removal happen under the lock, but the player is released outside it.
        synchronized (this) {
            ReceivedDataInfo dataInfo = mReceivedData.get(keyLabel);
            if (!(dataInfo instanceof AvatarSoundReceiveDataInfo)) {
                return false;
            }
            receivedDataInfo = (AvatarSoundReceiveDataInfo) dataInfo;
            result = receivedDataInfo.delete();
            // Delete data from Map
            mReceivedData.remove(keyLabel);
        }

        // If it is being played, stop it and then delete if it succeeded
        if (receivedDataInfo.playerId != -1) {
            mSoundPlayerManager.release(receivedDataInfo.playerId);
        }

        return result;
    }

    /**
     * Retrieve the directory to store the received data
     *
     * @param context application context
     * @param type data type
     * @return directory to store the received data
     */
    public static File getDirectory(Context context, DataType type) {
        String dirName = RECEIVED_DATA_DIR_PREFIX + type.name();
        // MODE_PRIVATE keeps the directory app-private; getDir creates it if needed, e.g.
        // "received_AVATAR_SOUND".
        return context.getDir(dirName, Context.MODE_PRIVATE);
    }

    /**
     * Play the received avatar data
     *
     * @param dataInfo avatar sound data to play
     * @param soundOption sound play option
     * @param listener play listener
     * @return result true...success / false...failure
     */
    private boolean playAvatarSoundReceiveDataInfo(AvatarSoundReceiveDataInfo dataInfo,
            PlayOption soundOption, SoundPlayListener listener) {
        if (dataInfo.receivedData != null) {
            // Local files take priority over the URI when both are set.
            dataInfo.playerId = mSoundPlayerManager.play(dataInfo.receivedData, soundOption, listener);
        } else if (dataInfo.uri != null) {
            dataInfo.playerId = mSoundPlayerManager.play(dataInfo.uri, mContext, soundOption, listener);
        } else {
            Log.w(LOG_TAG, "playAvatarSoundReceiveDataInfo: Invalid data state");
            dataInfo.playerId = -1;
        }

        return (dataInfo.playerId != -1);
    }

    /**
     * Play the received avatar sound
     *
     * @param label label of the audio data
     * @param soundOption sound play option
     * @param listener play listener
     * @return result(true: start to play, false: not to play)
     */
    private synchronized boolean playReceivedAvatarSound(final String label, PlayOption soundOption, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedAvatarSound: label=" + label);

        ReceivedDataInfo data = mReceivedData.get(label);
        if (!(data instanceof AvatarSoundReceiveDataInfo)) {
            return false;
        }

        // If it is being played, stop it and then restart
        final AvatarSoundReceiveDataInfo dataInfo = (AvatarSoundReceiveDataInfo) data;
        if (dataInfo.playerId != -1) {
            mSoundPlayerManager.release(dataInfo.playerId);
            dataInfo.playerId = -1;
        }

        return playAvatarSoundReceiveDataInfo(dataInfo, soundOption, new AvatarSoundPlayListener(listener) {
            @Override
            public void onCompletion(int id) {
                super.onCompletion(id);
                synchronized (ReceivedDataInfoManager.this) {
                    // When playback completes, any newer data held in backup for this key replaces
                    // the entry that just finished.
                    replaceWithBackupIfExist(label);
                    dataInfo.playerId = -1;
                }
            }

            @Override
            public void onError(int id, int error, int cause) {
                super.onError(id, error, cause);
                synchronized (ReceivedDataInfoManager.this) {
                    dataInfo.playerId = -1;
                }
            }

            @Override
            public void onStopped(int id) {
                super.onStopped(id);

                // Checked outside the lock; the player may have been restarted under the same ID,
                // in which case the ID is kept.
                boolean stopped = !mSoundPlayerManager.exists(dataInfo.playerId);

                synchronized (ReceivedDataInfoManager.this) {
                    if (stopped) {
                        dataInfo.playerId = -1;
                    }
                    replaceWithBackupIfExist(label);
                }
            }
        });
    }

    /**
     * Replace the data with a backup if the backup exists.
     * @param peerTypeLabel peer type label to acquire backup query
     */
    private synchronized void replaceWithBackupIfExist(String peerTypeLabel) {
        Log.d(LOG_TAG, "replaceWithBackupIfExist: peerTypeLabel=" + peerTypeLabel);

        ReceivedDataInfo backup = mBackup.remove(peerTypeLabel);
        if (backup == null) {
            return;
        }

        // Confirm that the data still exists.
        ReceivedDataInfo data = mReceivedData.get(peerTypeLabel);
        if (data != null) {
            // This also releases the old player and deletes its file before the backup takes its
            // place.
            deleteReceivedAvatarSoundData(peerTypeLabel);
            mReceivedData.put(peerTypeLabel, backup);
            Log.d(LOG_TAG, "Replaced with " + backup.getDataString());
        } else {
            Log.d(LOG_TAG, "Cache for " + peerTypeLabel + " was already deleted");
        }
    }

    /**
     * Stop the received avatar sound
     *
     * @param label label of the audio data
     * @return result(true: the data was found, false: no such data)
     */
    private synchronized boolean stopReceivedAvatarSound(String label) {
        Log.d(LOG_TAG, "stopReceivedAvatarSound: keyLabel=" + label);

        ReceivedDataInfo dataInfo = mReceivedData.get(label);
        if (!(dataInfo instanceof AvatarSoundReceiveDataInfo)) {
            return false;
        }

        AvatarSoundReceiveDataInfo receivedData = (AvatarSoundReceiveDataInfo) dataInfo;

        // If it is being played, stop it
        if (receivedData.playerId != -1) {
            mSoundPlayerManager.release(receivedData.playerId);
        }

        // Always reset, even if the release call did not stop anything.
        receivedData.playerId = -1;

        return true;
    }

    /**
     * Add the received data information
     *
     * @param dataInfo information of the received data
     * @param label label of the data
     * @return result true...success false...failure
     */
    public boolean addReceivedData(ReceivedDataInfo dataInfo, String label) {
        // The key uses the source peer and simple label, not the full label, so each peer keeps
        // only one item per simple label.
        String peerId = LabelParser.getSrcPeerId(label);
        String simpleLabel = LabelParser.getSimpleLabel(label);

        if (peerId == null || simpleLabel == null) {
            return false;
        }

        String peerTypeLabel = buildPeerTypeLabel(peerId, simpleLabel);

        synchronized (this) {
            Map<String, ReceivedDataInfo> list;

            ReceivedDataInfo existingData = mReceivedData.get(peerTypeLabel);
            if (existingData != null) {
                // Entries that are not AVATAR_SOUND are never replaced, and the new data is
                // rejected.
                if (existingData.dataType != DataType.AVATAR_SOUND) {
                    return false;
                }
                // If it is being played, put in backup
                AvatarSoundReceiveDataInfo existingAvatarSoundData = (AvatarSoundReceiveDataInfo) existingData;
                int playerId = existingAvatarSoundData.playerId;
                // Replacing data that is playing would delete its file mid-play, so the new data
                // waits in mBackup until onCompletion or onStopped.
                if (playerId != -1 && mSoundPlayerManager.isPlaying(playerId)) {
                    Log.d(LOG_TAG, "Escape to backup because " + peerTypeLabel + " is currently playing");
                    // A second arrival during the same playback overwrites the earlier backup
                    // without deleting its file.
                    list = mBackup;
                } else {
                    deleteReceivedAvatarSoundData(peerTypeLabel);
                    list = mReceivedData;
                }
            } else {
                list = mReceivedData;
            }

            // Add the peer ID and the data received to the list
            list.put(peerTypeLabel, dataInfo);
        }

        return true;
    }

    /**
     * Delete the received avatar sound data
     *
     * @return result true...success / false...failure
     */
    public boolean deleteReceivedAvatarSoundData(Context context) {
        Log.d(LOG_TAG, "deleteReceivedAvatarSoundData");

        synchronized (this) {
            // Delete the received data
            deleteAllReceivedData(mReceivedData, DataType.AVATAR_SOUND);
            // Delete the backup received data
            deleteAllReceivedData(mBackup, DataType.AVATAR_SOUND);
        }

        // Leftover files not tracked in either map are also removed from the directory.
        File receivedDataDir = getDirectory(context, DataType.AVATAR_SOUND);
        File[] files = receivedDataDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // If it fails for the deletion of the file, continue with the other for this time
                if (!file.delete()) {
                    Log.d(LOG_TAG, "received data deletion failed.");
                }
            }
        }
        return true;
    }

    /**
     * Delete the received data
     *
     * @param label label of the data
     * @return result true...success / false...failure
     */
    public boolean deleteReceivedData(String label) {
        Log.d(LOG_TAG, "deleteReceivedData: keyLabel=" + label);

        DataType type = LabelParser.getDataType(label);
        switch (type) {
            case AVATAR_SOUND:
                return deleteReceivedAvatarSoundData(label);
            default:
                return false;
        }
    }

    /**
     * Check whether there is the data corresponding to the peer ID
     *
     * @param type data type
     * @param peerId peer ID
     */
    public boolean isDataExist(String peerId, String type) {
        String peerTypeLabel = buildPeerTypeLabel(peerId, type);

        synchronized (this) {
            return mReceivedData.get(peerTypeLabel) != null;
        }
    }

    /**
     * Check whether there is the preset received data corresponding to the peer ID
     *
     * @param type data type
     * @param peerId peer ID
     */
    public boolean isPresetReceivedAvatarSound(String peerId, String type) {
        String peerTypeLabel = buildPeerTypeLabel(peerId, type);

        synchronized (this) {
            ReceivedDataInfo data = mReceivedData.get(peerTypeLabel);
            return (data != null && data.uri != null);
        }
    }

    /**
     * Play the received avatar sound
     *
     * @param peerId peer id
     * @param type sound type
     * @param listener play listener
     * @param soundOption play option
     * @return result(true: start to play, false: not to play)
     */
    public boolean playReceivedAvatarSound(String peerId, String type, PlayOption soundOption, SoundPlayListener listener) {
        return playReceivedAvatarSound(buildPeerTypeLabel(peerId, type), soundOption, listener);
    }

    /**
     * Play the received sound
     *
     * @param label label of the audio data
     * @return result(true: start to play, false: not to play)
     */
    public boolean playReceivedSound(String label, PlayOption soundOption, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: keyLabel=" + label);

        DataType type = LabelParser.getDataType(label);
        switch (type) {
            case AVATAR_SOUND:
                // The full label is used as the map key here, but entries are stored under
                // peerId:type keys, so the lookup matches only when the label has that form.
                return playReceivedAvatarSound(label, soundOption, listener);
            default:
                return false;
        }
    }

    /**
     * Release the manager
     */
    public synchronized void release() {
        // Entries are stopped but their files are not deleted, and mBackup is left as it is.
        Iterator<Map.Entry<String, ReceivedDataInfo>> itr = mReceivedData.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ReceivedDataInfo> entry = itr.next();
            ReceivedDataInfo dataInfo = entry.getValue();
            DataType dataType = dataInfo.dataType;
            switch (dataType) {
                case AVATAR_SOUND:
                    stopReceivedAvatarSound(entry.getKey());
                    break;
                default:
                    break;
            }
            itr.remove();
        }
    }

    /**
     * Stop the received sound of the specified peer
     *
     * @param label label of the audio data
     * @return result true...success / false...failure
     */
    public boolean stopReceivedSound(String label) {
        Log.d(LOG_TAG, "stopReceivedSound: keyLabel=" + label);

        DataType type = LabelParser.getDataType(label);
        switch (type) {
            case AVATAR_SOUND:
                return stopReceivedAvatarSound(label);
            default:
                return false;
        }
    }

    /**
     * Stop the received sound of the specified peer
     *
     * @param peerId peer ID
     * @param type sound type
     * @return result true...success / false...failure
     */
    public boolean stopReceivedSound(String peerId, String type) {
        Log.d(LOG_TAG, "stopReceivedSound: peerId=" + peerId + " type=" + type);
        String label;
        // Only the ONLINE type can be stopped by peer; other types return false.
        if (type.equals(AvatarSound.Type.ONLINE.toString())) {
            label = buildPeerTypeLabel(peerId, type);
            return stopReceivedAvatarSound(label);
        } else {
            return false;
        }
    }
}
