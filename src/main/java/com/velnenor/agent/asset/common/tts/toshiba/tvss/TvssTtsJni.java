package com.velnenor.agent.asset.common.tts.toshiba.tvss;

/**
 * The TvssTts contains JNI methods to interact with tvss text-to-speech synthesis.
 * Use with extreme caution, and use TvssTtsSession to interact with this class.
 *
 */
public final class TvssTtsJni extends TvssJni {

    /**
     * Prepare the text-to-speech synthesis.
     *
     * @param keys Parameter keys.
     * @param values The respective values for the keys.
     * @param dicindex
     * @param tvsuserdictionaries
     * @param tvsusertags
     * @param reservedstring place holder.
     * @return Error code.
     */
    public native int Prepare(String[] keys, String[] values, int[] dicindex, String[] tvsuserdictionaries, String[] tvsusertags, String reservedstring);

    /**
     * Dispose all resources used in the class.
     */
    public native void Dispose();

    /**
     * Copy the sound wave into the provided buffer.
     * This function should be called until it returns TVSS_DONE.
     *
     * @param address Short array to copy the sound wave to.
     * @param outentry Length of the output. The output can't be longer than this value.
     * Also contains the actual amount of samples copied to address.
     * @return Error code.
     */
    public native int GenerateSpeechWave(short[] address, int[] outentry);

    /**
     * Set the pitch for the text.
     *
     * @param pitch Pitch value to use.
     * @return Error code.
     */
    public native int SetPitch(int pitch);

    /**
     * Set the message to convert to speech.
     *
     * @param inputaddress
     * @return Error code.
     */
    public native int SetText(String inputaddress);

    /**
     * Set the volume for the text.
     *
     * @param volume Volume to use.
     * @return Error code.
     */
    public native int SetVolume(int volume);
}
