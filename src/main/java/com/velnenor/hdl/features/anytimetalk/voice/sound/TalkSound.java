/*
 * Supplies talk sound effects to the SoundPlay base. isPlayable accepts six SoundType values, and
 * createQueueData turns each of those same six into a QueueData that lists raw audio resources,
 * all at volume 0.3 and tied to the caller's listener.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.io.File;
import java.util.List;

class TalkSound extends SoundPlay {

    TalkSound(Context context,
                     AnytimeTalkVoiceController controller,
                     Looper mainLooper) {
        super(context, controller, mainLooper);
    }

    /**
     * Returns true for exactly the six types that createQueueData builds data for; every other
     * type is rejected.
     */
    @Override
    boolean isPlayable(SoundType soundType) {
        switch (soundType) {
            case TALK_PREPARE_SOUND:
            case TALK_STARTED_SOUND:
            case TALK_STOPPED_SOUND:
            case TALK_SOME_USERS_NOT_HEAR_SOUND:
            case TALK_ERROR_STOPPED_SOUND:
            case OPERATION_REFUSED_SOUND:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds a new QueueData on each call; a type outside the six handled cases leaves qd null,
     * and that null is returned as is.
     */
    @Override
    QueueData createQueueData(SoundType soundType, List<String> uidList, File file, SoundListener
            listener) {
        QueueData qd = null;
        switch (soundType) {
            case TALK_PREPARE_SOUND:
                qd = new QueueData(soundType, listener);
                // The prepare sound is the only one queued as two resources, and only the second
                // is created with its boolean argument true.
                qd.mPlayerDataList.add(new QueueData.PlayerData(R.raw.sf_anytime_talk_se_03_1,
                        false).setVolume(0.3f));
                qd.mPlayerDataList.add(new QueueData.PlayerData(R.raw.sf_anytime_talk_se_03_2,
                        true).setVolume(0.3f));
                break;
            // Each remaining case queues a single resource with the boolean false.
            case TALK_STARTED_SOUND:
                qd = new QueueData(soundType, listener);
                qd.mPlayerDataList.add(new QueueData.PlayerData(R.raw.sf_anytime_talk_se_03_3,
                        false).setVolume(0.3f));
                break;
            case TALK_STOPPED_SOUND:
                qd = new QueueData(soundType, listener);
                qd.mPlayerDataList.add(new QueueData.PlayerData(R.raw.sf_anytime_talk_se_04,
                        false).setVolume(0.3f));
                break;
            case TALK_SOME_USERS_NOT_HEAR_SOUND:
                qd = new QueueData(soundType, listener);
                qd.mPlayerDataList.add(new QueueData.PlayerData(R.raw.sf_anytime_talk_se_01,
                        false).setVolume(0.3f));
                break;
            case TALK_ERROR_STOPPED_SOUND:
                qd = new QueueData(soundType, listener);
                qd.mPlayerDataList.add(new QueueData.PlayerData(R.raw.sf_anytime_talk_se_08,
                        false).setVolume(0.3f));
                break;
            case OPERATION_REFUSED_SOUND:
                qd = new QueueData(soundType, listener);
                qd.mPlayerDataList.add(new QueueData.PlayerData(R.raw.sf_anytime_talk_se_05,
                        false).setVolume(0.3f));
                break;
        }
        return qd;
    }
}
