package com.velnenor.agent.egfw.engine.log;

import java.util.EventListener;

/**
 * This class represents an extension point for the logging facility.
 */
public interface LogListener extends EventListener {

    /**
     * Notifies a new log message.
     *
     * @param event The log event.
     */
    void onLog(LogEvent event);
}
