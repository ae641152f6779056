/*
 * Synthesis failure with a cause and, through the two-argument constructor, a SpeechErrorType.
 * TextToSpeechSynthesizer uses IO for output errors.
 */
package com.velnenor.agent.asset.common.speech.synthesizer;

import com.velnenor.agent.asset.common.speech.SpeechErrorType;
import com.velnenor.agent.asset.common.speech.SpeechException;

public class SpeechSynthesizerException extends SpeechException {
    public SpeechSynthesizerException(SpeechErrorType type, final Throwable cause) {
        super(type, cause);
    }

    public SpeechSynthesizerException(final Throwable cause) {
        super(cause);
    }
}
