package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.engine.h.EgfwLooper;
import com.velnenor.agent.egfw.engine.h.LooperHandler;

/**
 * This class is used by {@link ActionRunner} for posting {@link Runnable}s.
 */
class ActionPoster {

    private LooperHandler handler;

    /**
     * Creates the ActionPoster with the specified looper.
     *
     * @param looper the looper to post runnables to.
     */
    ActionPoster(EgfwLooper looper) {
        handler = new LooperHandler(looper);
    }

    /**
     * Returns the handler's post result; ActionRunner discards it.
     */
    boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
