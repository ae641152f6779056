/*
 * Builds queues that announce online and offline changes. Each listed user gets one avatar-sound
 * entry, followed by a spoken readout. The readout plays from a synthesized file at 0.5 when
 * present, or from a bundled raw clip at 0.3. ONLINE_SOUND and ONLINE_USER_READOUT share the same
 * file and clip.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;

import java.io.File;
import java.util.List;

class OnlineSound extends SoundPlay {

    private final Context mContext;

    OnlineSound(Context context, AnytimeTalkVoiceController controller, Looper looper) {
        super(context, controller, looper);
        mContext = context;
    }

    private String getFileName(SoundType soundType) {
        int resourceId;
        switch (soundType) {
        case ONLINE_SOUND:
        case ONLINE_USER_READOUT:
            resourceId = R.string.message_sound_online;
            break;
        case OFFLINE_SOUND:
            resourceId = R.string.message_sound_offline;
            break;
        default:
            return null;
        }
        return mContext.getResources().getString(resourceId);
    }

    private int getResourceId(SoundType soundType) {
        switch (soundType) {
        case ONLINE_SOUND:
        case ONLINE_USER_READOUT:
            return R.raw.tts_online;
        case OFFLINE_SOUND:
            return R.raw.tts_offline;
        default:
            return 0;
        }
    }

    @Override
    QueueData createQueueData(SoundType soundType, List<String> userId, File directory, SoundListener listener) {
        // A user list is required. An empty list still yields a queue holding only the readout.
        if (userId == null) {
            return null;
        }
        String fileName = getFileName(soundType);
        if (fileName == null) {
            return null;
        }
        QueueData queue = new QueueData(soundType, listener);
        AvatarSound.Type type = SoundTypeUtil.toAvatarSoundType(soundType);
        // If the type has no AvatarSound mapping, neither the avatar entries nor the readout are
        // added, and the queue comes back empty.
        if (type != null) {
            // Avatar entries come first, so users a and b give the order a, b, readout.
            for (String id : userId) {
                queue.mPlayerDataList.add(new QueueData.PlayerData(id, type));
            }
            QueueData.PlayerData player;
            File file = new File(directory, fileName);
            if (file.exists()) {
                String path = file.getPath();
                player = new QueueData.PlayerData(path).setVolume(0.5f);
            } else {
                int resourceId = getResourceId(soundType);
                player = new QueueData.PlayerData(resourceId, false).setVolume(0.3f);
            }
            queue.mPlayerDataList.add(player);
        }
        return queue;
    }

    @Override
    boolean isPlayable(SoundType soundType) {
        switch (soundType) {
        case ONLINE_SOUND:
        case OFFLINE_SOUND:
        case ONLINE_USER_READOUT:
            return true;
        default:
            return false;
        }
    }
}
