package com.velnenor.agent.tts.a;

import java.io.File;

/**
 * In ToshibaSynthesizer, synthesize returns before the job ends. Each finished job is reported to
 * one Callback method, on the synthesizer's executor thread rather than the caller's.
 */
public interface TtsSynthesizer {
    /**
     * Creates speech-synthesis audio file.
     *
     * @param filename full-path of file to be created.
     * @param text     the text to synthesize into audio file.
     */
    void synthesize(File filename, String text, ParameterSet parameters, Callback callback);

    /**
     * Stops synthesizing and cancels created jobs.
     */
    void stopSynthesizing();

    /**
     * Callback to notify result of task.
     */
    public interface Callback {
        /**
         * Notifies that task is successfully finished.
         */
        void onSuccess(File output, String text);

        /**
         * Notifies that task is canceled.
         */
        void onCanceled(File output, String text);

        /**
         * Notifies that task is in error state.
         */
        void onError(File output, String text, ResultCode code);
    }
}
