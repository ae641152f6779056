/*
 * Receives the native result code once a file synthesis finishes.
 */
package com.velnenor.agent.tts.toshiba_gx2;

public interface ToshibaGX2ExecutionCallback {
    void onExecutionFinish(int result);
}
