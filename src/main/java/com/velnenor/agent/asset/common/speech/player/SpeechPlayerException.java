/*
 * Checked exception that wraps the underlying cause of a speech playback failure.
 */
package com.velnenor.agent.asset.common.speech.player;

public class SpeechPlayerException extends Exception {
    public SpeechPlayerException(final Throwable cause) {
        super(cause);
    }
}
