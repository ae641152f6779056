package com.velnenor.agent.tts.a;

/**
 * Represents each result code of tasks invoked by TtsEngine.
 */
public enum ResultCode {
    /**
     * ToshibaSynthesizer.toResultCode maps native codes here; any code it doesn't list becomes
     * UNKNOWN_ERROR.
     */
    SUCCESS,
    CANCELED,
    NO_SUCH_FILE,
    OUT_OF_MEMORY,
    ALREADY_INITIALIZED,
    ALREADY_RUNNING,
    RESOURCE_MISSING,
    UNKNOWN_ERROR,
}
