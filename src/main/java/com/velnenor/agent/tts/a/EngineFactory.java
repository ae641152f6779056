package com.velnenor.agent.tts.a;

/**
 * EngineFactory creates TtsEngine instances.
 */
public interface EngineFactory {
    /**
     * An interface for instance creation parameters.
     */
    public interface EngineParams {
    }
}
