/*
 * Runs a named background looper thread whose Handler, bound to that looper, exists only after
 * start(); getHandler() returns null before that.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Internal handler thread class.
 */
public class TextToSpeechExHandlerThread extends HandlerThread {
    private Handler mHandler;

    public TextToSpeechExHandlerThread(String name) {
        super(name);
    }

    /**
     * Gets handler.
     *
     * @return handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper() waits until the new thread has prepared its looper.
        mHandler = new Handler(getLooper());
    }
}
