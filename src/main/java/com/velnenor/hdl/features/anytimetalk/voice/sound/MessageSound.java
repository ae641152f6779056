/*
 * Builds a one-entry queue for the four message sound types. A synthesized file in the given
 * directory plays at 0.5 when it exists; otherwise a bundled raw clip plays once at 0.3.
 * isPlayable, however, accepts only MESSAGE_NO_ONLINE_USER.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.io.File;
import java.util.List;

class MessageSound extends SoundPlay {

    private final Context mContext;

    MessageSound(Context context, AnytimeTalkVoiceController controller, Looper looper) {
        super(context, controller, looper);
        mContext = context;
    }

    /**
     * The file name comes from a string resource per type, so it can differ by locale. Null marks
     * a type this class cannot build.
     */
    private String getFileName(SoundType soundType) {
        int resourceId;
        switch (soundType) {
        case MESSAGE_NO_ONLINE_USER:
            resourceId = R.string.message_sound_no_online_user;
            break;
        case MESSAGE_TARGET_USER_LOST:
            resourceId = R.string.message_sound_target_user_lost;
            break;
        case MESSAGE_ABNORMAL_WEARING_STATE:
            resourceId = R.string.message_sound_abnormal_wearing_state;
            break;
        case MESSAGE_NETWORK_UNSTABLE:
            resourceId = R.string.message_sound_network_unstable;
            break;
        default:
            return null;
        }
        return mContext.getResources().getString(resourceId);
    }

    /**
     * Covers the same four types as getFileName, so createQueueData never reaches the 0 default.
     */
    private int getResourceId(SoundType soundType) {
        switch (soundType) {
        case MESSAGE_NO_ONLINE_USER:
            return R.raw.tts_no_online_user;
        case MESSAGE_TARGET_USER_LOST:
            return R.raw.tts_target_user_lost;
        case MESSAGE_ABNORMAL_WEARING_STATE:
            return R.raw.tts_abnormal_wearing_state;
        case MESSAGE_NETWORK_UNSTABLE:
            return R.raw.tts_network_unstable;
        default:
            return 0;
        }
    }

    @Override
    QueueData createQueueData(SoundType soundType, List<String> userId, File directory, SoundListener listener) {
        // isPlayable is not consulted here, so any of the four message types yields a queue.
        String fileName = getFileName(soundType);
        if (fileName == null) {
            return null;
        }

        QueueData queue = new QueueData(soundType, listener);

        QueueData.PlayerData player;
        File file = new File(directory, fileName);
        // For example, if directory sound_files/12/google-en-US holds the named file, that path
        // plays at 0.5. If it is absent, for instance because synthesis has not finished, the raw
        // clip plays at 0.3 and is exclusive through its constructor.
        if (file.exists()) {
            String path = file.getPath();
            player = new QueueData.PlayerData(path).setVolume(0.5f);
        } else {
            int resourceId = getResourceId(soundType);
            player = new QueueData.PlayerData(resourceId, false).setVolume(0.3f);
        }
        queue.mPlayerDataList.add(player);
        return queue;
    }

    @Override
    boolean isPlayable(SoundType soundType) {
        switch (soundType) {
        case MESSAGE_NO_ONLINE_USER:
            return true;
        default:
            return false;
        }
    }
}
