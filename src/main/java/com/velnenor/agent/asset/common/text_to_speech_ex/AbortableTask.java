/*
 * Contract for a blocking unit of work that another thread can stop.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import java.util.concurrent.ExecutionException;

public interface AbortableTask {
    void execute() throws InterruptedException, ExecutionException;

    void abort();
}
