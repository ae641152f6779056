package jp.co.draratro.agent.client.model.voice;

/**
 * Listener interface for voice events.
 */
public interface VoiceEventListener {

    /**
     * Notify the voice was added.
     *
     * @param addedVoice
     *          the added voice
     */
    void onVoiceAdded(OtherVoice addedVoice);

    /**
     * Notify the voice was removed.
     *
     * @param removedVoice
     *          the removed voice
     */
    void onVoiceRemoved(OtherVoice removedVoice);

    /**
     * Notify the voice was updated.
     *
     * @param updatedVoice
     *          the updated voice
     */
    void onVoiceUpdated(OtherVoice updatedVoice);
}
