/*
 * Builds a new MediaSpeechPlayer, with its own MediaPlayer, from the context stored at
 * construction.
 */
package com.velnenor.agent.asset.common.speech.player;

import android.content.Context;

public class SpeechPlayerFactory {
    private final Context mContext;

    public SpeechPlayerFactory(Context context) {
        mContext = context;
    }

    public SpeechPlayer createPlayer() {
        return new MediaSpeechPlayer(mContext);
    }
}
