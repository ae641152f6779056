package com.velnenor.agent.egfw.engine.result;

/**
 * Receives the result of an asynchronous run once it is complete.
 */
public interface ResultCallback {

    void onResult(ExecutionResult result);
}
