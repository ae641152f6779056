package com.velnenor.anytimetalk.voice.media.player;

/**
 * Callbacks from SoundPlayer, each carrying the player's id so one listener can serve several
 * players.
 */
public interface SoundPlayListener {

    /**
     * Called when the player has finished playing
     *
     * @param playerId the sound player id
     */
    void onCompletion(int playerId);

    /**
     * Called when the player encounter an error
     *
     * @param playerId  the sound player id
     * @param what      the type of error that has occurred
     * @param extra     an extra code
     */
    void onError(int playerId, int what, int extra);

    /**
     * Called when the player is ready
     *
     * @param playerId the sound player id
     */
    void onPrepared(int playerId);

    /**
     * Called when the player start playing
     *
     * @param playerId the sound player id
     */
    void onStarted(int playerId);

    /**
     * Called when the player has been stopped
     *
     * @param playerId the sound player id
     */
    void onStopped(int playerId);
}
