/*
 * Provides an image button that previews one avatar sound for a gesture setting and shares play
 * state with the voice controller feature. setParam must be called before use: it fixes the type
 * and setting, creates a GestureSoundControl, installs the click listener and sets visibility and
 * enabled state. A click marks the controller PLAYING with the control's own play info, gets audio
 * focus and then asks the controller to play. End, error or stop events release focus, return the
 * controller to WAITING if this control still owns playback, and refresh the button.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.sound.AudioFocus;

public class GestureSoundPlayButton extends AppCompatImageButton {
    /**
     * A Class object used as the log tag for every HostAppLog call here, including those in the
     * nested control.
     */
    private static Class<GestureSoundPlayButton> LOG_TAG = GestureSoundPlayButton.class;

    private AvatarSound.Type mSoundType;
    private AvatarSound.SettingEx mSoundSetting;
    private GestureSoundControl mGestureSoundControl;

    public GestureSoundPlayButton(Context context) {
        super(context);
        init(context);
    }

    public GestureSoundPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureSoundPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Allows cutting into running playback only when both this button's setting and the one now
     * playing are presets. A custom sound on either side, or no play info in the controller,
     * refuses the click.
     */
    private boolean canStartPlayInterrupt() {
        AnytimeTalkVoiceController voiceController = getVoiceController(getContext());
        AnytimeTalkVoiceController.VoiceStampPlayInfo info = voiceController.getVoiceStampPlayInfo();
        return mSoundSetting.isPreset() &&
                info != null && info.mSetting != null && info.mSetting.isPreset();
    }

    /**
     * Reads a float stored as a dimension resource, resolving references, so the enabled and
     * disabled alpha levels live in resources.
     */
    private static float getAlpha(Context context, int id) {
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(id, outValue, true);
        float alpha = outValue.getFloat();
        return alpha;
    }

    /**
     * Returns VISIBLE when a setting is stored and either it is not none or the caller passed
     * null. For example, passing an explicit none setting hides the button. A none setting fetched
     * from the controller leaves it visible, but isButtonDisabled disables it.
     */
    private int getButtonVisibility(AvatarSound.SettingEx soundSetting) {
        if (mSoundSetting != null && (!mSoundSetting.isNone() || soundSetting == null)) {
            return VISIBLE;
        }
        return INVISIBLE;
    }

    private static AnytimeTalkRequestController getRequestController(Context context) {
        Object feature = Feature.get("hostapp_feature_anytime_talk_voice", context);
        return (AnytimeTalkRequestController) feature;
    }

    private static AnytimeTalkVoiceController getVoiceController(Context context) {
        Object feature = Feature.get("hdl_feature_anytime_talk_voice", context);
        return (AnytimeTalkVoiceController) feature;
    }

    /**
     * Runs from every constructor, so the voice controller feature must already be available when
     * the button is inflated. The icon is looked up by a name held in a string resource.
     */
    private void init(Context context) {
        String voiceStampPlayIcon = context.getString(R.string.host_att_voice_stamp_play_icon);
        Drawable buttonIcon = getVoiceController(context).getDrawable(voiceStampPlayIcon);
        setImageDrawable(buttonIcon);
    }

    /**
     * Each call replaces the click listener. The listener reads mSoundType and mSoundSetting at
     * click time, not the values they had when it was installed.
     */
    private void initButton(int visibility) {
        setVisibility(visibility);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnytimeTalkVoiceController voiceController = getVoiceController(getContext());
                if (voiceController.getVoiceHandlingState() == AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
                    if (!canStartPlayInterrupt()) {
                        HostAppLog.d(LOG_TAG, "startPlay refused");
                        return;
                    }
                    mGestureSoundControl.stopPlay();
                }
                mGestureSoundControl.startPlay(mSoundType, mSoundSetting);
                // Refreshes at once, because startPlay has already marked the controller PLAYING
                // with this control's info, which disables the button while it plays.
                updateButton();
            }
        });
    }

    /**
     * Disabled when there is no setting, the setting is none, a custom setting has no recorded
     * sound for this type, or this control's own sound is the one playing. Another button's
     * playback alone does not disable it.
     */
    private boolean isButtonDisabled() {
        AnytimeTalkVoiceController voiceController = getVoiceController(getContext());
        if (mSoundSetting != null) {
            if (mSoundSetting.isNone()) {
                return true;
            }
            if (mSoundSetting.isCustom() && !voiceController.customAvatarSoundExist(mSoundType)) {
                return true;
            }
            if (voiceController.getVoiceHandlingState() == AnytimeTalkVoiceController.VoiceHandlingState.PLAYING &&
                mGestureSoundControl.isPlaying()) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void updateButton() {
        Context context = getContext();
        if (isButtonDisabled()) {
            setEnabled(false);
            setAlpha(getAlpha(context, R.dimen.button_disabled_alpha));

        } else {
            setEnabled(true);
            setAlpha(getAlpha(context, R.dimen.button_enabled_alpha));
        }
    }

    /**
     * A null setting falls back to the controller's stored setting for the type. Each call builds
     * a fresh control, so later clicks go through the new one only.
     */
    public void setParam(AvatarSound.Type soundType, AvatarSound.SettingEx soundSetting) {
        mSoundType = soundType;
        if (soundSetting != null) {
            mSoundSetting = soundSetting;
        } else {
            mSoundSetting = getVoiceController(getContext()).getAvatarSoundSetting(mSoundType);
        }
        mGestureSoundControl = new GestureSoundControl(getContext()) {
            @Override
            boolean isActiveSco() {
                return mSoundSetting != null && mSoundSetting.isCustom();
            }
            @Override
            void onPlayStatusChanged() {
                updateButton();
            }
        };
        initButton(getButtonVisibility(soundSetting));
        updateButton();
    }

    private static abstract class GestureSoundControl
            implements AnytimeTalkRequestController.AudioFocusListener, SoundPlayListener {
        private final Context mContext;
        private final AudioFocus mAudioFocus;

        // use for play from gesture setting
        private AnytimeTalkVoiceController.VoiceStampPlayInfo mPlayInfo =
                new AnytimeTalkVoiceController.VoiceStampPlayInfo();

        GestureSoundControl(Context context) {
            mContext = context;
            mAudioFocus = new AudioFocus(context);
        }

        abstract boolean isActiveSco();

        abstract void onPlayStatusChanged();

        /**
         * Compares by identity: true only while the controller holds this control's own mPlayInfo
         * object. That is why the object is mutated in place and never replaced.
         */
        boolean isPlaying() {
            AnytimeTalkVoiceController voiceController = getVoiceController(mContext);
            return voiceController.getVoiceStampPlayInfo() == getMyPlayInfo();
        }

        void stopPlay() {
            HostAppLog.d(LOG_TAG, "stopPlay");
            AnytimeTalkVoiceController voiceController = getVoiceController(mContext);
            voiceController.stopAvatarSound();
        }

        /**
         * Order matters here. The controller state and info are set before focus is requested,
         * because onRequestAudioFocusDone reads the info back from the controller rather than from
         * these arguments.
         */
        void startPlay(AvatarSound.Type type, AvatarSound.SettingEx soundSetting) {
            HostAppLog.d(LOG_TAG, "startPlay: " + soundSetting.toString());
            setMyPlayInfo(type, soundSetting);
            setPlayState(AnytimeTalkVoiceController.VoiceHandlingState.PLAYING, getMyPlayInfo());
            requestAudioFocus();
        }

        /**
         * On the SCO path the request controller is handed this listener to report back. Otherwise
         * focus is dropped locally and onAbandonAudioFocusDone is invoked directly.
         */
        private void abandonAudioFocus() {
            if (isActiveSco()) {
                AnytimeTalkRequestController requestController = getRequestController(mContext);
                requestController.abandonAudioFocus(this);
            } else {
                mAudioFocus.abandonAudioFocus();
                onAbandonAudioFocusDone();
            }
        }

        private AnytimeTalkVoiceController.VoiceStampPlayInfo getMyPlayInfo() {
            return mPlayInfo;
        }

        /**
         * Mirrors abandonAudioFocus. The SCO path hands this listener to the request controller;
         * the local path calls onRequestAudioFocusDone synchronously with its result.
         */
        private void requestAudioFocus() {
            if (isActiveSco()) {
                AnytimeTalkRequestController requestController = getRequestController(mContext);
                requestController.requestAudioFocus(this);
            } else {
                boolean granted = mAudioFocus.requestAudioFocus();
                onRequestAudioFocusDone(granted);
            }
        }

        private void setMyPlayInfo(AvatarSound.Type type, AvatarSound.SettingEx soundSetting) {
            mPlayInfo.mType = type;
            mPlayInfo.mSetting = soundSetting;
        }

        private void setPlayState(AnytimeTalkVoiceController.VoiceHandlingState state,
                                  AnytimeTalkVoiceController.VoiceStampPlayInfo info) {
            HostAppLog.d(LOG_TAG, "setPlayState: state = " + state);
            AnytimeTalkVoiceController voiceController = getVoiceController(mContext);
            voiceController.setVoiceHandlingState(state);
            voiceController.setVoiceStampPlayInfo(info);
        }

        @Override
        public void onAbandonAudioFocusDone() {
            // Resets the controller to WAITING only if this control still owns playback, so a late
            // finish never clears another button's sound. Own info is then cleared and the button
            // refreshed.
            HostAppLog.d(LOG_TAG, "onAbandonAudioFocusDone: " + getMyPlayInfo().mSetting);
            if (isPlaying()) {
                setPlayState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING, null);
            }
            setMyPlayInfo(null, null);
            onPlayStatusChanged();
        }

        @Override
        public void onCompletion(int id) {
            HostAppLog.d(LOG_TAG, "onCompletion");
            // Completion, error and stop all end the same way, by releasing focus, which leads on
            // to onAbandonAudioFocusDone.
            abandonAudioFocus();
        }

        @Override
        public void onError(int id, int what, int extra) {
            HostAppLog.d(LOG_TAG, "onError");
            abandonAudioFocus();
        }

        @Override
        public void onPrepared(int id) {

        }

        /**
         * The granted flag is only logged. Playback is attempted with whatever info the controller
         * holds now, and if playAvatarSound returns false the controller goes back to WAITING with
         * no info.
         */
        @Override
        public void onRequestAudioFocusDone(boolean granted) {
            HostAppLog.d(LOG_TAG, "onRequestAudioFocusDone: granted=" + granted);
            AnytimeTalkVoiceController voiceController = getVoiceController(mContext);
            AnytimeTalkVoiceController.VoiceStampPlayInfo info = voiceController.getVoiceStampPlayInfo();
            if (!voiceController.playAvatarSound(info.mType, info.mSetting, null, this)) {
                setPlayState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING, null);
            }
        }

        @Override
        public void onStarted(int id) {

        }

        @Override
        public void onStopped(int id) {
            HostAppLog.d(LOG_TAG, "onStopped");
            abandonAudioFocus();
        }
    }
}
