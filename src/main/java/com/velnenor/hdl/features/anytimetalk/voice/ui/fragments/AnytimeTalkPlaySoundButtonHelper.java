/*
 * Turns an image button into a play control for one avatar sound type, kept in step with the voice
 * controller's shared handling state (WAITING, RECORDING, PLAYING). A tap sets the shared state to
 * PLAYING and requests audio focus. Once focus is answered, the sound plays on the button's UI
 * thread with the local SoundPlayListener. When playback completes, the state returns to WAITING,
 * the sound is stopped and focus is abandoned. After each transition,
 * switchButtonStateByHandlingState recomputes the button's enabled flag and alpha from the shared
 * state and this helper's setting.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

public class AnytimeTalkPlaySoundButtonHelper {

    private static final Class<AnytimeTalkPlaySoundButtonHelper> LOG_TAG
            = AnytimeTalkPlaySoundButtonHelper.class;

    private final AvatarSound.Type mType;

    private final AvatarSound.SettingEx mSetting;

    /**
     * Set to mSetting when this helper starts playback and never cleared afterwards. While it is
     * null, this button stays enabled in PLAYING state.
     */
    private AvatarSound.SettingEx mPlayingAvatarSound;

    private final Context mContext;

    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    private final AnytimeTalkRequestController mAnytimeTalkRequestController;

    private final ImageView mPlayBtn;

    /**
     * Only completion goes through handleStopPlaying, which resets the state to WAITING and
     * abandons focus. Errors and stops only refresh the button from whatever state the controller
     * now holds.
     */
    private final SoundPlayListener mSoundPlayListener = new SoundPlayListener() {

        @Override
        public void onCompletion(int id) {
            HostAppLog.d(LOG_TAG, "onCompletion()");
            handleStopPlaying();
        }

        @Override
        public void onError(int what, int extra, int level) {
            switchButtonStateByHandlingState();
        }

        @Override
        public void onPrepared(int id) {
        }

        @Override
        public void onStarted(int id) {
        }

        @Override
        public void onStopped(int id) {
            switchButtonStateByHandlingState();
        }
    };

    /**
     * mContext and mPlayBtn are assigned before switchButtonStateByHandlingState runs, because
     * that method reads both, through getAlphaValue and the view. A null setting falls back to the
     * controller's stored setting for the type. That stored setting can itself be null, which
     * leaves the button disabled.
     */
    private AnytimeTalkPlaySoundButtonHelper(Context context,
                                             ImageView playBtn,
                                             AvatarSound.Type type,
                                             AvatarSound.SettingEx setting) {
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)Feature.get("hdl_feature_anytime_talk_voice", context);
        mAnytimeTalkRequestController = (AnytimeTalkRequestController)Feature.get("hostapp_feature_anytime_talk_voice", context);
        mType = type;
        if (setting != null) {
            mSetting = setting;
        } else {
            mSetting = mAnytimeTalkVoiceController.getAvatarSoundSetting(mType);
        }
        mContext = context;
        mPlayBtn = playBtn;
        switchButtonStateByHandlingState();
        setOnClickListener();
    }

    /**
     * Resolves the resource (resolveRefs is true, so references are followed) and reads it as a
     * float. This only works for float-typed dimen values such as the button alpha resources.
     */
    private float getAlphaValue(int id) {
        TypedValue value = new TypedValue();
        mContext.getResources().getValue(id, value, true);
        return value.getFloat();
    }

    private void handleStartPlaying() {
        HostAppLog.d(LOG_TAG, "handleStartPlaying()");
        // The guard means a tap while anything is PLAYING does nothing, so focus is never
        // requested twice for one playback.
        if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                != AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
            mAnytimeTalkVoiceController.setVoiceHandlingState(
                    AnytimeTalkVoiceController.VoiceHandlingState.PLAYING);
            // The state is set and the button refreshed before focus is requested, so this button
            // is disabled immediately instead of after the focus answer.
            mPlayingAvatarSound = mSetting;
            switchButtonStateByHandlingState();
            AnytimeTalkRequestController.RequestAudioFocusListener listener =
                    new AnytimeTalkRequestController.RequestAudioFocusListener() {
                @Override
                public void onRequestAudioFocusDone(final boolean granted) {
                    if (mPlayBtn != null) {
                        // View.post queues the work on the button's message queue, so playback
                        // starts and view updates happen on the UI thread.
                        mPlayBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                // A focus denial is only logged, and playback is still attempted.
                                if (!granted) {
                                    HostAppLog.d(
                                            LOG_TAG, "failed to requestAudioFocus");
                                }
                                // The state is checked again because it may have left PLAYING
                                // between the request and this callback. If playAvatarSound
                                // returns false, the state goes back to WAITING so other buttons
                                // re-enable.
                                if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                                        == AnytimeTalkVoiceController
                                        .VoiceHandlingState.PLAYING
                                        && !mAnytimeTalkVoiceController
                                        .playAvatarSound(mType,
                                                mSetting, mSoundPlayListener)) {
                                    HostAppLog.d(
                                            LOG_TAG,
                                            "failed to playAvatarSound");
                                    mAnytimeTalkVoiceController
                                            .setVoiceHandlingState(
                                                    AnytimeTalkVoiceController
                                            .VoiceHandlingState.WAITING);
                                    switchButtonStateByHandlingState();
                                }
                            }
                        });
                    }
                }
            };
            mAnytimeTalkRequestController.requestAudioFocus(listener);
        }
    }

    /**
     * The state is reset first, so the refresh at the end sees WAITING even if stopAvatarSound
     * fails.
     */
    private void handleStopPlaying() {
        HostAppLog.d(LOG_TAG, "handleStopPlaying()");
        mAnytimeTalkVoiceController.setVoiceHandlingState(
                AnytimeTalkVoiceController.VoiceHandlingState.WAITING);
        if (!mAnytimeTalkVoiceController.stopAvatarSound()) {
            HostAppLog.d(LOG_TAG, "failed to stopAvatarSoundRecord");
        }
        mAnytimeTalkRequestController.abandonAudioFocus();
        switchButtonStateByHandlingState();
    }

    /**
     * Uses the controller's stored setting for the type.
     */
    public static void preparePlayButton(Context context,
                                         ImageView playBtn,
                                         AvatarSound.Type type) {
        new AnytimeTalkPlaySoundButtonHelper(context, playBtn, type, null);
    }

    public static void preparePlayButton(Context context,
                                         ImageView playBtn,
                                         AvatarSound.Type type,
                                         AvatarSound.SettingEx setting) {
        new AnytimeTalkPlaySoundButtonHelper(context, playBtn, type, setting);
    }

    /**
     * The anonymous listener holds a reference to this helper, which keeps the instance reachable
     * after preparePlayButton returns.
     */
    private void setOnClickListener() {
        if (mPlayBtn != null) {
            mPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleStartPlaying();
                }
            });
        }
    }

    private void switchButtonStateByHandlingState() {
        if (mPlayBtn != null) {
            // The button is disabled whatever the state when there is nothing to play: no setting,
            // a "none" setting, or a custom setting whose custom sound does not exist.
            if (mSetting == null ||
                    mSetting.isNone() ||
                    (mSetting.isCustom()
                            && !mAnytimeTalkVoiceController.customAvatarSoundExist(mType))) {
                mPlayBtn.setEnabled(false);
                mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_disabled_alpha));
                return;
            }

            switch (mAnytimeTalkVoiceController.getVoiceHandlingState()) {
                case WAITING:
                    mPlayBtn.setEnabled(true);
                    mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_enabled_alpha));
                    break;

                case RECORDING:
                    mPlayBtn.setEnabled(false);
                    mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_disabled_alpha));
                    break;

                // This helper's own playback disables the button. Playback started elsewhere,
                // where mPlayingAvatarSound is null or differs, leaves it enabled.
                case PLAYING:
                    if (mPlayingAvatarSound == null
                            || !mPlayingAvatarSound.equals(mSetting)) {
                        mPlayBtn.setEnabled(true);
                        mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_enabled_alpha));
                    } else {
                        mPlayBtn.setEnabled(false);
                        mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_disabled_alpha));
                    }
                    break;

                // Any other state leaves the button as it was.
                default:
                    break;
            }
        }
    }
}
