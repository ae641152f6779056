/*
 * Receives headset connection state changes reported by the base route's connect and disconnect
 * helpers.
 */
package jp.co.draratro.agent.client.audio.bt;

public interface HeadsetStateListener {
    void onStateChanged(final HeadsetConnectionState state);
}
