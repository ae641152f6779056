/*
 * Route for the AMURO device type over a Bluetooth headset SCO link. IN uses SCO with the
 * voice-call stream and exclusive focus, unless the phone mic/speaker is chosen. Output modes use
 * SCO only for OUT_DEFAULT when the link is already connected and the phone is not chosen.
 * Otherwise output drops SCO, switches to the music stream and, for a headset, waits for A2DP to
 * match the headset. The a2dpAcquired flag records each acquire's outcome and drives the base
 * class's release delay.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AmuroBtAudioRoute extends AbstractBtAudioRoute {
    private final Logger mLogger = LoggerFactory.getLogger(AmuroBtAudioRoute.class.getSimpleName());
    private final BtAudioContext deviceContext;
    /**
     * Set to the outcome of every completed internalAcquireAudio and cleared on release; it is
     * volatile because releaseAudio reads it on the caller's thread.
     */
    private volatile boolean a2dpAcquired;

    public AmuroBtAudioRoute(final Context context, final BtAudioContext deviceContext, final HeadsetStateListener headsetStateListener) {
        super(context, deviceContext, ScoControlType.BLUETOOTH_HEADSET, headsetStateListener);
        mLogger.debug("ctor() enter");
        this.deviceContext = deviceContext;
        mLogger.debug("ctor() leave");
    }

    @Override
    public boolean isSingleRoute() {
        // Reports that this route is not a single route.
        return false;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.AMURO;
    }

    @Override
    protected boolean isA2dpAudioEnabled() {
        return this.a2dpAcquired;
    }

    @Override
    protected boolean internalAcquireAudio(final AudioAcquireMode audioAcquireMode) throws InterruptedException {
        mLogger.debug("internalAcquireAudio({}) enter", audioAcquireMode);

        boolean isSucceeded = false;
        try {
            boolean isAllowedMode = (null != audioAcquireMode);
            com.google.common.base.Preconditions.checkArgument(isAllowedMode);

            // The local names follow the context getters rather than the returned types: the
            // AudioModeController sets the stream mode and the AudioFocusRequester requests focus.
            final jp.co.draratro.agent.client.audio.AudioRouteManager mMicRouting = deviceContext.getMicRouting();
            final jp.co.draratro.agent.client.audio.AudioModeController audioRouteState = deviceContext.getAudioRouteState();
            final jp.co.draratro.agent.client.audio.AudioFocusRequester audioFocusRequester = deviceContext.getAudioModeController();

            switch (audioAcquireMode) {
                case IN:
                    // Phone input: drops SCO, sets mic routing true and takes exclusive transient
                    // focus on the music stream, succeeding without waiting.
                    if (isPhoneMicSpeakerSelected()) {
                        disconnectHeadsetAudio();
                        mMicRouting.set(true);
                        audioRouteState.setMode(android.media.AudioManager.STREAM_MUSIC);
                        audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = true;
                    } else {
                        // Headset input: mic routing false, voice-call stream and exclusive focus,
                        // then an SCO connect with a 500 ms timeout whose outcome is the result.
                        mMicRouting.set(false);
                        audioRouteState.setMode(android.media.AudioManager.STREAM_VOICE_CALL);
                        audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_VOICE_CALL, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = connectHeadsetAudio(500L);
                    }
                    break;
                case OUT_DEFAULT:
                case OUT_MUSIC:
                case OUT_MUSIC_DUCK:
                    // Example: OUT_MUSIC with the link connected still takes the else branch and
                    // disconnects SCO, because only OUT_DEFAULT can stay on SCO.
                    if (audioAcquireMode == AudioAcquireMode.OUT_DEFAULT && isConnected() && !isPhoneMicSpeakerSelected()) {
                        mMicRouting.set(false);
                        audioRouteState.setMode(android.media.AudioManager.STREAM_VOICE_CALL);
                        audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_VOICE_CALL, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        isSucceeded = connectHeadsetAudio(500L);
                    } else {
                        disconnectHeadsetAudio();
                        mMicRouting.set(true);
                        audioRouteState.setMode(android.media.AudioManager.STREAM_MUSIC);
                        // OUT_MUSIC takes plain transient focus; OUT_DEFAULT and OUT_MUSIC_DUCK
                        // let other audio duck.
                        if (audioAcquireMode == AudioAcquireMode.OUT_MUSIC) {
                            audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        } else {
                            audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                        }
                        // Phone output succeeds at once; headset output succeeds only if A2DP
                        // reaches CONNECTED for the headset within about 3 s.
                        if (isPhoneMicSpeakerSelected()) {
                            isSucceeded = true;
                        } else {
                            isSucceeded = waitForA2dpConnected();
                        }
                    }
                    break;
            }

            // True after any successful acquire, SCO paths included, so a later release may be
            // delayed; a failure leaves it false, and the release is then posted with no delay.
            this.a2dpAcquired = isSucceeded;
        } catch (final InterruptedException e) {
            mLogger.debug("internalAcquireAudio() interrupted");
            throw e;
        } finally {
            mLogger.debug("internalAcquireAudio() leave isSucceeded:{}", isSucceeded);
        }
        return isSucceeded;
    }

    @Override
    protected void internalReleaseAudio(final boolean shouldKeepConnection) {
        try {
            mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio(keepHeadsetAudioConnection:{}) enter", shouldKeepConnection);
            // Cleared first so a release that follows sees no A2DP use.
            this.a2dpAcquired = false;
            // Keeping the connection skips both the SCO disconnect and the mode reset.
            if (!shouldKeepConnection) {
                try {
                    disconnectHeadsetAudio();
                } catch (final InterruptedException e) {
                    mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
                }
                deviceContext.getAudioRouteState().reset();
            }
            // Mic routing is set to the current phone choice and focus is abandoned whether or not
            // the connection is kept.
            deviceContext.getMicRouting().set(isPhoneMicSpeakerSelected());
            deviceContext.getAudioModeController().abandonFocus();
        } finally {
            mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() leave");
        }
    }
}
