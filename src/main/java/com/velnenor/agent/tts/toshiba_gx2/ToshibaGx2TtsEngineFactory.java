package com.velnenor.agent.tts.toshiba_gx2;

import com.velnenor.agent.tts.a.EngineFactory;
import com.velnenor.agent.tts.a.TtsEngine;

import java.io.File;

/**
 * Creates Toshiba GX2 TtsEngine instances.
 */
public enum ToshibaGx2TtsEngineFactory implements EngineFactory {
    /**
     * Singleton instance.
     */
    INSTANCE;

    /**
     * Returns the singleton instance.
     */
    public static ToshibaGx2TtsEngineFactory getInstance() {
        // The enum constant guarantees a single factory instance per class loader.
        return INSTANCE;
    }

    public TtsEngine create(EngineFactory.EngineParams param) {
        // Any params type other than ToshibaGx2TtsEngineConfig throws ClassCastException. A null
        // param throws NullPointerException on the next line.
        ToshibaGx2TtsEngineConfig params = (ToshibaGx2TtsEngineConfig) param;
        // Each call creates a new native engine. The caller owns it and must call dispose.
        return new ToshibaGx2TtsPackageMarker(params.tFile, params.dFile);
    }

    public static class ToshibaGx2TtsEngineConfig implements EngineFactory.EngineParams {
        private File tFile;
        private File dFile;

        /**
         * Creates parameters for a TtsEngine instance.
         *
         * @param tFile The first resource file of the engine.
         * @param dFile The dictionary file of the engine.
         */
        public ToshibaGx2TtsEngineConfig(File tFile, File dFile) {
            this.tFile = tFile;
            this.dFile = dFile;
        }
    }
}
