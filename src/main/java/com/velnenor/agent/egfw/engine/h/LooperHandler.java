/*
 * Posts runnables onto a looper's queue; post returns false once that looper has been quit.
 */
package com.velnenor.agent.egfw.engine.h;

public class LooperHandler {

    private EgfwLooper looper;

    public LooperHandler(EgfwLooper looper) {
        this.looper = looper;
    }

    public EgfwLooper getLooper() {
        return looper;
    }

    public boolean post(Runnable runnable) {
        return looper.getQueue().enqueue(runnable);
    }

}
