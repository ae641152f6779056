/*
 * Builds playback queues for the two gesture sound types. Each listed user gets one avatar-sound
 * entry, or a single entry with no user is queued when the list is null. Volume drops to 0.1
 * wherever the controller reports a preset sound.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;

import java.io.File;
import java.util.List;

class GestureSound extends SoundPlay {

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    GestureSound(Context context, AnytimeTalkVoiceController controller, Looper looper) {
        super(context, controller, looper);
        mAnytimeTalkVoiceController = controller;
    }

    @Override
    QueueData createQueueData(SoundType soundType, List<String> userId, File directory, SoundListener listener) {
        // Null tells the caller the type is not a gesture. If the type has no AvatarSound mapping,
        // an empty queue is returned instead.
        if (!isPlayable(soundType)) {
            return null;
        }
        QueueData queue = new QueueData(soundType, listener);
        AvatarSound.Type type = SoundTypeUtil.toAvatarSoundType(soundType);
        if (type != null) {
            if (userId != null) {
                for (String id : userId) {
                    QueueData.PlayerData player = new QueueData.PlayerData(id, type);
                    // The check is made per user. With three users, only those with a preset
                    // received sound for this type play at 0.1; the others keep the volume their
                    // PlayOption starts with.
                    if (mAnytimeTalkVoiceController.isPresetReceivedAvatarSound(id, type)) {
                        player.setVolume(0.1f);
                    }
                    queue.mPlayerDataList.add(player);
                }
            } else {
                // With no user ids, exactly one entry without a user is queued, checked against
                // the preset sound for the type alone.
                QueueData.PlayerData player = new QueueData.PlayerData(type);
                if (mAnytimeTalkVoiceController.isPresetAvatarSound(type)) {
                    player.setVolume(0.1f);
                }
                queue.mPlayerDataList.add(player);
            }
        }
        return queue;
    }

    @Override
    boolean isPlayable(SoundType soundType) {
        switch (soundType) {
        case GESTURE_SWING_SOUND:
        case GESTURE_NOD_SOUND:
            return true;
        default:
            return false;
        }
    }
}
