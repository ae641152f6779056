/*
 * Passed to buffer synthesis; receives a processed count, buffer and size.
 */
package com.velnenor.agent.tts.toshiba_gx2;

import java.nio.ByteBuffer;

public interface ToshibaGX2SynthesizeCallback {
    void onSynthesizeProgress(int processed, ByteBuffer wavfile, long filesize);
}
