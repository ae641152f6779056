/*
 * Ties mode work to one looper: it posts runnables to that looper's handler and rejects calls made
 * on any thread whose current looper is a different one.
 */
package com.velnenor.agent.egfw.engine.impl.mode;

import com.velnenor.agent.egfw.engine.h.EgfwLooper;
import com.velnenor.agent.egfw.engine.h.LooperHandler;

class ModeThreadGuard {
    // Handler bound to the looper of the mode thread
    private LooperHandler handler;

    ModeThreadGuard(EgfwLooper looper) {
        handler = new LooperHandler(looper);
    }
    
    void checkModeThread() {
        EgfwLooper current = EgfwLooper.myLooper();
        // Identity comparison between the calling thread's looper and the mode thread's looper.
        if (current != handler.getLooper()) {
            throw new IllegalStateException("Should run on mode thread!!");
        }
    }

    boolean post(Runnable r) {
        return handler.post(r);
    }
}
