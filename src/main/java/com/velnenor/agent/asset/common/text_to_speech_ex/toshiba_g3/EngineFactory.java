package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3;

import com.velnenor.agent.asset.common.tts.toshiba.tvss.UserLexJaJp;

/**
 * TTS engine factory.
 */
public interface EngineFactory {

    /**
     * An object of {@link com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3.EngineFactory}.
     */
    EngineFactory DEFAULT = new EngineFactory() {
        @Override
        public UserLexJaJp createSynthesizer() {
            try {
                // Creating UserLexJaJp can fail when the native library cannot load; those errors
                // become a null return, so callers must check for null.
                return new UserLexJaJp();
            } catch (final UnsatisfiedLinkError | NoClassDefFoundError e) {
                return null;
            }
        }
    };

    /**
     * Generates an object of {@link UserLexJaJp}.
     * @return Generated {@link UserLexJaJp} object
     * or {@code null} if failed to load native library.
     */
    UserLexJaJp createSynthesizer();
}
