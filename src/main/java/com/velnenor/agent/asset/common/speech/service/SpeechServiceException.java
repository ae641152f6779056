/*
 * Checked exception that carries only a cause, for failed speech service operations.
 */
package com.velnenor.agent.asset.common.speech.service;

public class SpeechServiceException extends Exception {
    public SpeechServiceException(final Throwable cause) {
        super(cause);
    }
}
