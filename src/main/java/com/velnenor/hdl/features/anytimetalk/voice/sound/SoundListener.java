/*
 * Callbacks, keyed by SoundType, for completion, error or stop.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

public interface SoundListener {
    void onCompletion(SoundType soundType);

    void onError(SoundType soundType);

    void onStopped(SoundType soundType);
}
