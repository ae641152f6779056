/*
 * Closeable audio mode holder whose constructor, reset, setMode and close all have empty bodies,
 * so calling them changes no state.
 */
package jp.co.draratro.agent.client.audio;

import android.content.Context;

import java.io.Closeable;

public final class AudioModeController implements Closeable {

    /**
     * Constructor
     * @param context {@link android.content.Context}
     */
    public AudioModeController(Context context) {
    }

    public synchronized void reset(){
    }

    @Override
    public void close() {
    }

    public void setMode(int mode) {
    }
}
