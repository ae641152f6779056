/*
 * Contract for a Bluetooth audio route: acquire audio for a mode, release it with optional delay
 * and keep-open, report stream type, device type and link state, and close.
 */
package jp.co.draratro.agent.client.audio.bt;

import java.io.Closeable;

public interface BtAudioRoute extends Closeable {
    boolean acquireAudio(final AudioAcquireMode audioAcquireMode) throws InterruptedException;

    long releaseAudio(final boolean useDelay, final boolean requestKeepOpen);

    int getActualAudioStreamType();

    void setPhoneMicSpeakerSelectedDeviceState(final boolean isMicSpeakerSelected);

    DeviceType getDeviceType();

    boolean isConnected();

    boolean isSingleRoute();
}
