/*
 * Wraps a TvssTtsJni engine so that each native int return code becomes either a normal return or
 * a TvssTtsException. Callers prepare the engine, set text, pitch and volume, then call
 * generateWave repeatedly to pull audio in chunks, and finally dispose it.
 */
package com.velnenor.agent.asset.common.tts.toshiba.tvss;

public final class TvssTtsSession {

    private final TvssTtsJni jni;

    public TvssTtsSession() {
        // Creating the JNI object triggers the TvssJni static initializer, which loads the native
        // Tvss library on first use of the class.
        jni = new TvssTtsJni();
    }

    public void prepare(String[] keys, String[] values, int[] dicindex, String[] tvsuserdictionaries, String[] tvsusertags, String reservedstring) throws TvssTtsException {
        int errorCode = jni.Prepare(keys, values, dicindex, tvsuserdictionaries, tvsusertags, reservedstring);
        if (errorCode != TvssTtsJni.TVSS_SUCCESS) {
            throw new TvssTtsException(errorCode);
        }
    }

    public void dispose() {
        jni.Dispose();
    }

    public SpeechWave generateWave(int maximumSamples) throws TvssTtsException {
        short[] samples = new short[maximumSamples];
        // In/out length: it holds the buffer capacity on entry and the count of samples copied on
        // return, for example 1024 in and 300 out.
        int[] lengthArray = new int[] {samples.length};
        int errorCode = jni.GenerateSpeechWave(samples, lengthArray);
        switch (errorCode) {
            case TvssTtsJni.TVSS_DONE:
                return new SpeechWave(samples, lengthArray[0], false);
            case TvssTtsJni.TVSS_CONTINUE:
                return new SpeechWave(samples, lengthArray[0], true);
            // A code not listed in TvssTtsError makes the exception constructor throw
            // IllegalArgumentException instead.
            default:
                throw new TvssTtsException(errorCode);
        }
    }

    public void setPitch(int pitch) throws TvssTtsException {
        int errorCode = jni.SetPitch(pitch);
        if (errorCode != TvssTtsJni.TVSS_SUCCESS) {
            throw new TvssTtsException(errorCode);
        }
    }

    public void setText(String text) throws TvssTtsException {
        int errorCode = jni.SetText(text);
        if (errorCode != TvssTtsJni.TVSS_SUCCESS) {
            throw new TvssTtsException(errorCode);
        }
    }

    public void setVolume(int volume) throws TvssTtsException {
        int errorCode = jni.SetVolume(volume);
        if (errorCode != TvssTtsJni.TVSS_SUCCESS) {
            throw new TvssTtsException(errorCode);
        }
    }
}
