/*
 * An engine that owns one native instance and prepares it with the two resource files at
 * construction. It creates one synthesizer lazily and shares it. Disposal shuts down that
 * synthesizer's callback executor and then destroys the native instance, after which native calls
 * throw IllegalStateException.
 */
package com.velnenor.agent.tts.toshiba_gx2;

import com.velnenor.agent.tts.a.TtsEngine;
import com.velnenor.agent.tts.a.TtsSynthesizer;

import java.io.File;
import java.util.List;

public class ToshibaGx2TtsPackageMarker implements TtsEngine {
    private NativeToshibaGX2Engine nativeEngine;
    private ToshibaSynthesizer synthesizer;

    ToshibaGx2TtsPackageMarker(File tFile, File dFile) {
        this.nativeEngine = new NativeToshibaGX2Engine();
        nativeEngine.prepareTts(tFile, dFile);
    }

    @Override
    public synchronized TtsSynthesizer getSynthesizer() {
        // Created once under the lock, so every caller shares one synthesizer and its callback
        // thread.
        if (synthesizer == null) {
            synthesizer = new ToshibaSynthesizer(nativeEngine);
        }
        return synthesizer;
    }

    @Override
    public void setUserDictionaries(List<File> userDictionary) {
        nativeEngine.setUserDictionaries(userDictionary);
    }

    @Override
    public synchronized void dispose() {
        if (synthesizer != null) {
            synthesizer.dispose();
            synthesizer = null;
        }

        nativeEngine.destroy();
    }
}
