package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same as the AMURO route except for mic routing on non-SCO output.
 */
public final class GenericBtAudioRoute extends AbstractBtAudioRoute {
    private final Logger mLogger = LoggerFactory.getLogger(GenericBtAudioRoute.class.getSimpleName());
    private final BtAudioContext deviceContext;
    /**
     * Set to each completed acquire's outcome and cleared on release; the base class reads it from
     * releaseAudio to choose the delay.
     */
    private volatile boolean a2dpAcquired;

    public GenericBtAudioRoute(final Context context, final BtAudioContext deviceContext, final HeadsetStateListener headsetStateListener) {
        super(context, deviceContext, ScoControlType.BLUETOOTH_HEADSET, headsetStateListener);
        mLogger.debug("ctor() enter");
        this.deviceContext = deviceContext;
        mLogger.debug("ctor() leave");
    }

    @Override
    public boolean isSingleRoute() {
        return false;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.GENERIC;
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
            com.google.common.base.Preconditions.checkArgument(null != audioAcquireMode);

            // Local names follow the context getters: the AudioModeController sets the mode and
            // the AudioFocusRequester requests focus.
            final jp.co.draratro.agent.client.audio.AudioRouteManager mMicRouting = deviceContext.getMicRouting();
            final jp.co.draratro.agent.client.audio.AudioModeController audioRouteState = deviceContext.getAudioRouteState();
            final jp.co.draratro.agent.client.audio.AudioFocusRequester audioFocusRequester = deviceContext.getAudioModeController();

            switch (audioAcquireMode) {
                case IN:
                    // Phone input: drop SCO, route to the phone, take exclusive music focus, and
                    // succeed at once.
                    if (isPhoneMicSpeakerSelected()) {
                        disconnectHeadsetAudio();
                        mMicRouting.set(true);
                        audioRouteState.setMode(android.media.AudioManager.STREAM_MUSIC);
                        audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = true;
                    } else {
                        // Headset input: voice-call stream and exclusive focus, then a 500 ms SCO
                        // connect decides the result.
                        mMicRouting.set(false);
                        audioRouteState.setMode(android.media.AudioManager.STREAM_VOICE_CALL);
                        audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_VOICE_CALL, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        isSucceeded = connectHeadsetAudio(500L);
                    }
                    break;
                case OUT_DEFAULT:
                case OUT_MUSIC:
                case OUT_MUSIC_DUCK:
                    // Only OUT_DEFAULT stays on SCO, and only if the link is already connected and
                    // the phone is not chosen.
                    if (audioAcquireMode == AudioAcquireMode.OUT_DEFAULT && isConnected() && !isPhoneMicSpeakerSelected()) {
                        mMicRouting.set(false);
                        audioRouteState.setMode(android.media.AudioManager.STREAM_VOICE_CALL);
                        audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_VOICE_CALL, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        isSucceeded = connectHeadsetAudio(500L);
                    } else {
                        disconnectHeadsetAudio();
                        // OUT_DEFAULT routes by the phone choice, while the music modes route by
                        // isConnected. That call runs after disconnectHeadsetAudio returns, so it
                        // reflects the link state at that point.
                        mMicRouting.set(audioAcquireMode == AudioAcquireMode.OUT_DEFAULT ? isPhoneMicSpeakerSelected() : isConnected());
                        audioRouteState.setMode(android.media.AudioManager.STREAM_MUSIC);
                        // OUT_MUSIC takes plain transient focus; the other two modes allow
                        // ducking.
                        if (audioAcquireMode == AudioAcquireMode.OUT_MUSIC) {
                            audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        } else {
                            audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                        }
                        // Headset output waits up to about 3 s for A2DP on the headset address.
                        if (isPhoneMicSpeakerSelected()) {
                            isSucceeded = true;
                        } else {
                            isSucceeded = waitForA2dpConnected();
                        }
                    }
                    break;
            }

            // A successful acquire, SCO or A2DP, enables the 2000 ms release delay when the caller
            // allows it.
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
            this.a2dpAcquired = false;
            // Without keep, SCO is dropped and the mode reset; an interruption during disconnect
            // is logged and the rest still runs.
            if (!shouldKeepConnection) {
                try {
                    disconnectHeadsetAudio();
                } catch (final InterruptedException e) {
                    mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
                }
                deviceContext.getAudioRouteState().reset();
            }
            // Routing is restored to the current phone choice, and focus is abandoned in either
            // case.
            deviceContext.getMicRouting().set(isPhoneMicSpeakerSelected());
            deviceContext.getAudioModeController().abandonFocus();
        } finally {
            mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() leave");
        }
    }
}
