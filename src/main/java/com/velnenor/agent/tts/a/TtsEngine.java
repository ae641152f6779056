package com.velnenor.agent.tts.a;

import java.io.File;
import java.util.List;

/**
 * TtsEngine represents a speech-synthesis engine.
 * Instances must create with {@link EngineFactory}.
 */
public interface TtsEngine {
    /**
     * Returns a TtsSynthesizer instance.
     */
    public abstract TtsSynthesizer getSynthesizer();

    /**
     * Sets user dictionaries to TtsEngine.
     */
    public abstract void setUserDictionaries(List<File> userDictionary);

    /**
     * Disposes a TtsEngine instance.
     * A disposed instance must not be reused.
     */
    public abstract void dispose();
}
