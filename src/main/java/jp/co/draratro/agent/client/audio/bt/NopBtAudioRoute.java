package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Route used when no device type is given; always uses the phone mic and speaker.
 */
public final class NopBtAudioRoute extends AbstractBtAudioRoute {
    /**
     * Builds its link with the NOP SCO control type and reports a null device type, matching the
     * factory's null case. Because the phone check is overridden to true, every mode drops headset
     * audio, sets mic routing true, switches to the music stream and succeeds without waiting for
     * A2DP. The modes differ only in focus type: exclusive for IN, may-duck for OUT_DEFAULT and
     * OUT_MUSIC_DUCK, and plain transient for OUT_MUSIC.
     */
    private final Logger mLogger = LoggerFactory.getLogger(NopBtAudioRoute.class.getSimpleName());
    private final BtAudioContext deviceContext;
    /**
     * True after any acquire that completes, since every mode succeeds, so releases get the 2000
     * ms delay when the caller allows it.
     */
    private volatile boolean a2dpAcquired;

    public NopBtAudioRoute(final Context context, final BtAudioContext deviceContext, final HeadsetStateListener headsetStateListener) {
        super(context, deviceContext, ScoControlType.NOP, headsetStateListener);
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
        return null;
    }

    @Override
    public boolean isPhoneMicSpeakerSelected() {
        // Ignores both the in-memory flag and the stored preference. As a result, the base
        // acquireAudio's re-acquire condition is never met here, and the locked path runs only
        // when the acquired flag flips.
        return true;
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
            boolean isAllowedMode = null != audioAcquireMode;
            com.google.common.base.Preconditions.checkArgument(isAllowedMode);

            final jp.co.draratro.agent.client.audio.AudioRouteManager mMicRouting = deviceContext.getMicRouting();
            final jp.co.draratro.agent.client.audio.AudioModeController audioRouteState = deviceContext.getAudioRouteState();
            final jp.co.draratro.agent.client.audio.AudioFocusRequester audioFocusRequester = deviceContext.getAudioModeController();

            switch (audioAcquireMode) {
                case IN:
                    disconnectHeadsetAudio();
                    mMicRouting.set(true);
                    audioRouteState.setMode(android.media.AudioManager.STREAM_MUSIC);
                    audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                    isSucceeded = true;
                    break;
                case OUT_DEFAULT:
                // OUT_DEFAULT shares the may-duck focus of OUT_MUSIC_DUCK.
                case OUT_MUSIC_DUCK:
                    disconnectHeadsetAudio();
                    mMicRouting.set(true);
                    audioRouteState.setMode(android.media.AudioManager.STREAM_MUSIC);
                    audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    isSucceeded = true;
                    break;
                // OUT_MUSIC alone takes non-ducking transient focus.
                case OUT_MUSIC:
                    disconnectHeadsetAudio();
                    mMicRouting.set(true);
                    audioRouteState.setMode(android.media.AudioManager.STREAM_MUSIC);
                    audioFocusRequester.requestFocus(android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    isSucceeded = true;
                    break;
            }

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
            // Without keep, the link is disconnected and the mode reset; an interruption is only
            // logged.
            if (!shouldKeepConnection) {
                try {
                    disconnectHeadsetAudio();
                } catch (final InterruptedException e) {
                    mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
                }
                deviceContext.getAudioRouteState().reset();
            }
            // Mic routing goes back to the phone whatever the keep flag, matching the overridden
            // phone check.
            deviceContext.getMicRouting().set(true);
            deviceContext.getAudioModeController().abandonFocus();
        } finally {
            mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() leave");
        }
    }
}
