/*
 * The view of the native engine that ToshibaSynthesizer uses: the setters return native result
 * codes, and file synthesis reports completion through a callback.
 */
package com.velnenor.agent.tts.toshiba_gx2;

import java.io.File;

/**
 * Represents Toshiba TTS engine APIs.
 */
interface ToshibaEngine {
    int setTtsPitch(float pitch);

    int setTtsDepth(float depth);

    int setTtsVolume(float volume);

    int setTtsSpeed(float speed);

    void synthesizeToFile(File filePath, String editedText, int option, ToshibaGX2ExecutionCallback callback);

    void stopSynthesizing();
}
