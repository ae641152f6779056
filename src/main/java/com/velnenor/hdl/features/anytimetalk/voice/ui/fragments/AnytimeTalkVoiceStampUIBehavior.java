/*
 * Runs a voice-stamp panel for one AvatarSound type: a hold-to-record button, a play button, a
 * positive (confirm) button and two progress bars that share one 5000-unit scale. Recording and
 * playback state is kept in the voice controller's handling state (WAITING, RECORDING, PLAYING).
 * Every handler reads and sets that state, then refreshes buttons and bars from it. A recording
 * ends when the button is released, when the recorder reports an error, or when the recording
 * bar's animation ends. Playback asks for audio focus and starts on the UI thread in the focus
 * callback. close() stops any active work, sets mIsClosed so later callbacks return early, and
 * drops the view references.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.SoundRecordErrorCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.SoundInfo;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

/**
 * UI Behavior of voice stamps
 */

public class AnytimeTalkVoiceStampUIBehavior {
    private static final Class<AnytimeTalkVoiceStampUIBehavior> LOG_TAG
            = AnytimeTalkVoiceStampUIBehavior.class;
    /**
     * A recording shorter than this, measured from start to stop, shows the recording instruction
     * toast. For example, a start at 10000 and a stop at 10400 give 400, which is below 700.
     */
    private static final long KEY_HOLDING_MIN_DURATION_MS = 700;

    /**
     * Request code passed with the audio-record permission request, made through either the
     * fragment or the activity.
     */
    public static final int REQ_RECORD_AUDIO_PERM = 0;

    /**
     * Milliseconds. It is used as the max of both bars and as the animation duration, so if the
     * button is still held when the recording animation ends, recording stops there.
     */
    private static final int MAX_DURATION_OF_RECORDING = 5 * 1000;

    /**
     * Receives confirm clicks and recording updates; close() sets it to null.
     */
    private Callback mCallback;
    private final AvatarSound.Type mType;
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private final AnytimeTalkRequestController mAnytimeTalkRequestController;
    /**
     * Not final because close() clears it; the audio-focus callback reads it into a local and does
     * nothing if it is null.
     */
    private Activity mActivity;
    /**
     * Null when one of the activity-only constructors is used; the permission check then goes
     * through mActivity.
     */
    private final Fragment mFragment;
    private Button mPositiveBtn;
    private ImageView mRecordingBtn;
    private ImageView mPlayBtn;
    private ProgressBar mRecordingProgressBar;
    private ProgressBar mPlayingProgressBar;
    private AnytimeTalkProgressBarAnimation mRecordingAnytimeTalkProgressBarAnimation;
    private AnytimeTalkProgressBarAnimation mPlayingAnytimeTalkProgressBarAnimation;
    /**
     * Elapsed-realtime timestamp taken after recording starts; handleStopRecording subtracts it to
     * get the hold time.
     */
    private long mDurationTime;
    /**
     * Once true, the handlers and refresh methods return at once, so animation, playback or focus
     * callbacks that arrive after close() touch none of the cleared views.
     */
    private boolean mIsClosed = false;
    /**
     * At most one toast is kept; showing another one, or starting a recording, cancels it first.
     */
    private Toast mToast = null;
    /**
     * Chooses between the OOBE and dialog variants of the record icon.
     */
    private boolean mIsOobe = false;
    /**
     * Passed to handleStopRecording. RECORDED enables play and positive only if a custom sound now
     * exists; NOT_RECORDED, used on a recorder error, disables both.
     */
    private enum RecordingState {
        RECORDED,
        NOT_RECORDED
    }

    /**
     * onRecordedSoundUpdated fires only when stopping the recorder succeeds; onSwitchStateChanged
     * fires after every stop that runs while not closed.
     */
    public interface Callback {
        void onPositiveBtnClicked();
        void onSwitchStateChanged();
        void onRecordedSoundUpdated(AvatarSound.Type type);
    }

    public AnytimeTalkVoiceStampUIBehavior(final Activity activity,
                                           final AnytimeTalkVoiceStampView uiControlArray,
                                           final Callback callback,
                                           final AvatarSound.Type type) {
        // No fragment is given, so permission is requested through the activity, and mIsOobe stays
        // false.
        this(activity, null, uiControlArray, callback, type);
    }

    public AnytimeTalkVoiceStampUIBehavior(final Activity activity,
                                           final AnytimeTalkVoiceStampView uiControlArray,
                                           final Callback callback,
                                           final AvatarSound.Type type,
                                           final boolean isOobe) {
        // mIsOobe is assigned after the delegated constructor has already bound the buttons, so it
        // takes effect on icons chosen from later state changes.
        this(activity, null, uiControlArray, callback, type);
        this.mIsOobe = isOobe;
    }

    public AnytimeTalkVoiceStampUIBehavior(final Activity activity,
                                           final Fragment fragment,
                                           final AnytimeTalkVoiceStampView uiControlArray,
                                           final Callback callback,
                                           final AvatarSound.Type type) {
        mActivity = activity;
        mFragment = fragment;
        // Both controllers are looked up by key and cast. The voice controller holds the shared
        // handling state and does the recording and playback work.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature
                .get("hdl_feature_anytime_talk_voice", mActivity);
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature
                .get("hostapp_feature_anytime_talk_voice", mActivity);
        mType = type;
        mCallback = callback;
        // Views are bound and listeners installed only if the voice controller is initialised;
        // otherwise the view and animation fields stay null.
        if (mAnytimeTalkVoiceController.isInitialized()) {
            initButton(uiControlArray);
            setSubTitleText(uiControlArray);
            initProgressBar(uiControlArray);
        }
    }

    private void initButton(final AnytimeTalkVoiceStampView uiControlArray) {
        mPositiveBtn = uiControlArray.getPositiveBtn();
        mRecordingBtn = uiControlArray.getRecordingBtn();
        mPlayBtn = uiControlArray.getPlayBtn();

        // Sets the starting enabled state from whether a custom sound for mType already exists.
        switchButtonStateByCustomSoundExistence();
        setOnClickListener();
    }

    private void initProgressBar(final AnytimeTalkVoiceStampView uiControlArray) {
        mRecordingProgressBar = uiControlArray.getRecordingProgressBar();
        mPlayingProgressBar = uiControlArray.getPlayingProgressBar();
        // Both bars use the same 5000 scale that the animations run over, so primary and secondary
        // progress are measured in the same units.
        mRecordingProgressBar.setMax(MAX_DURATION_OF_RECORDING);
        mPlayingProgressBar.setMax(MAX_DURATION_OF_RECORDING);
        mPlayingProgressBar.setProgress(0);
        mRecordingProgressBar.setProgress(0);
        // Shows the length of any existing custom sound as secondary progress on both bars.
        setRecordedProgressBar();
        mRecordingProgressBar.setVisibility(View.VISIBLE);
        mPlayingProgressBar.setVisibility(View.GONE);
        mRecordingAnytimeTalkProgressBarAnimation = new AnytimeTalkProgressBarAnimation(
                mRecordingProgressBar, 0, MAX_DURATION_OF_RECORDING);
        mPlayingAnytimeTalkProgressBarAnimation = new AnytimeTalkProgressBarAnimation(
                mPlayingProgressBar, 0, MAX_DURATION_OF_RECORDING);
        mRecordingAnytimeTalkProgressBarAnimation.setDuration(MAX_DURATION_OF_RECORDING);
        mPlayingAnytimeTalkProgressBarAnimation.setDuration(MAX_DURATION_OF_RECORDING);
        // Both animations share one listener, and its end handler acts only while RECORDING, so
        // the end of the playing animation is ignored there.
        mRecordingAnytimeTalkProgressBarAnimation.setAnimationListener(mAnimationListener);
        mPlayingAnytimeTalkProgressBarAnimation.setAnimationListener(mAnimationListener);
    }

    private void setSubTitleText(final AnytimeTalkVoiceStampView uiControlArray) {
        final TextView titleView = uiControlArray.getTitleView();
        if (titleView == null) {
            return;
        }
        int stringResId = -1;
        switch (mType) {
            case ONLINE:
                stringResId = R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt;
                break;
            case GOOD:
                stringResId = R.string.strings_att_settings_voice_stamp_recording_nod_txt;
                break;
            case BAD:
                stringResId = R.string.strings_att_settings_voice_stamp_recording_shake_txt;
                break;
            default:
                break;
        }
        // The resource string is passed through the voice controller's getString before it is
        // shown.
        final String subTitleText = mActivity.getString(stringResId);
        titleView.setText(mAnytimeTalkVoiceController.getString(subTitleText));
    }

    private void setOnClickListener() {
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback and releases audio focus before notifying; this also sets WAITING
                // when nothing was playing.
                handleStopPlaying();
                if (mCallback != null) {
                    mCallback.onPositiveBtnClicked();
                }
            }
        });
        // Hold-to-record: down starts and up or cancel stops. It returns true for every event so
        // the view keeps getting the rest of the gesture after ACTION_DOWN.
        mRecordingBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mFragment != null) {
                            // Recording starts only when the permission check returns true.
                            if (PermissionUtil.checkAndRequestAudioRecPermission(
                                    mFragment, REQ_RECORD_AUDIO_PERM)) {
                                handleStartRecording();
                            }
                        } else {
                            if (PermissionUtil.checkAndRequestAudioRecPermission(
                                    mActivity, REQ_RECORD_AUDIO_PERM)) {
                                handleStartRecording();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A release is ignored if recording never started (permission not granted,
                        // or the start failed) or has already been stopped, for example by the end
                        // of the animation.
                        if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                                != AnytimeTalkVoiceController.VoiceHandlingState.RECORDING) {
                            break;
                        }
                        handleStopRecording(RecordingState.RECORDED);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStartPlaying();
            }
        });
    }

    private void handleStartPlaying() {
        HostAppLog.d(LOG_TAG, "handleStartPlaying()");
        if (mIsClosed) {
            return;
        }
        // Setting PLAYING before the asynchronous focus request makes repeated clicks return here
        // until playback stops.
        if (mAnytimeTalkVoiceController.getVoiceHandlingState() ==
                AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
            return;
        }
        mAnytimeTalkVoiceController
                .setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.PLAYING);
        // The state must already be PLAYING, because both refresh methods read it.
        switchProgressBar();
        switchButtonStateByHandlingState();
        mPlayingProgressBar.setProgress(0);
        // request audio focus
        mAnytimeTalkRequestController.requestAudioFocus(new AnytimeTalkRequestController.AudioFocusListener() {
            @Override
            public void onRequestAudioFocusDone(final boolean granted) {
                // Read once into a local, because close() may null the field before this callback
                // runs.
                final Activity activity = mActivity;
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsClosed) {
                            return;
                        }
                        // Playback goes ahead even if focus is denied; the denial is only logged.
                        if (!granted) {
                            HostAppLog.d(LOG_TAG, "failed to requestAudioFocus");
                        }
                        // The state may have changed while waiting for focus, for example to
                        // WAITING after a positive click, so play only if it is still PLAYING.
                        if (mAnytimeTalkVoiceController.getVoiceHandlingState() !=
                                AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
                            return;
                        }
                        // Plays the custom recording; completion reaches handleStopPlaying through
                        // mSoundPlayListener.
                        if (mAnytimeTalkVoiceController.playAvatarSound(
                                mType, AvatarSound.SettingEx.custom(), null, mSoundPlayListener)) {
                            mPlayingProgressBar.startAnimation(mPlayingAnytimeTalkProgressBarAnimation);
                        } else {
                            HostAppLog.d(LOG_TAG, "failed to playAvatarSound");
                            // If play fails, the state goes back to WAITING and the bars and
                            // buttons are refreshed to match.
                            mAnytimeTalkVoiceController.setVoiceHandlingState(
                                    AnytimeTalkVoiceController.VoiceHandlingState.WAITING);
                            switchProgressBar();
                            switchButtonStateByHandlingState();
                        }
                    }
                });
            }
            @Override
            public void onAbandonAudioFocusDone() {
                // ignored
            }
        });
    }

    private final SoundRecordErrorCallback mSoundRecordErrorCallback
            = new SoundRecordErrorCallback() {
        @Override
        public void onError(ErrorType errorType) {
            HostAppLog.d(LOG_TAG, "SoundRecordError ErrorType : " + errorType.name());
            // NOT_RECORDED leaves play and positive disabled after the stop.
            handleStopRecording(RecordingState.NOT_RECORDED);
        }
    };

    private void handleStartRecording() {
        HostAppLog.d(LOG_TAG, "handleStartRecording()");
        if (mIsClosed) {
            return;
        }
        // Guards against a second ACTION_DOWN while a recording is already running.
        if (mAnytimeTalkVoiceController.getVoiceHandlingState() ==
                AnytimeTalkVoiceController.VoiceHandlingState.RECORDING) {
            return;
        }
        mAnytimeTalkVoiceController
                .setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.RECORDING);
        // delete the sound if recorded sound exists
        if (mAnytimeTalkVoiceController.customAvatarSoundExist(mType)) {
            // The old custom sound is deleted before recording. If deletion fails, recording still
            // goes ahead, and the setting is left unchanged.
            final boolean isSuccess = mAnytimeTalkVoiceController.deleteCustomAvatarSound(mType);
            // if success, set off custom sound setting
            if (isSuccess) {
                mAnytimeTalkVoiceController.setAvatarSoundSetting(
                        mType,
                        AvatarSound.SettingEx.none());
            } else {
                HostAppLog.d(LOG_TAG, "failed to deleteCustomAvatarSound");
            }
        }

        final boolean isRecording = mAnytimeTalkVoiceController.startAvatarSoundRecord(
                mType, null, mSoundRecordErrorCallback);
        // On failure only the buttons are refreshed; the bars and the animation are not touched.
        if (!isRecording) {
            HostAppLog.d(LOG_TAG, "failed to startAvatarSoundRecord");
            mAnytimeTalkVoiceController
                    .setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING);
            switchButtonStateByHandlingState();
            return;
        }
        switchProgressBar();
        switchButtonStateByHandlingState();
        // Clears primary and secondary progress on both bars, which hides the old sound's length
        // before the new animation runs.
        mRecordingProgressBar.setProgress(0);
        mPlayingProgressBar.setProgress(0);
        mRecordingProgressBar.setSecondaryProgress(0);
        mPlayingProgressBar.setSecondaryProgress(0);
        // If the button is still held when this animation ends, mAnimationListener stops the
        // recording.
        mRecordingProgressBar.startAnimation(mRecordingAnytimeTalkProgressBarAnimation);
        cancelToast();
        // Taken after the recorder has started, so the setup work above is not counted in the hold
        // time.
        mDurationTime = SystemClock.elapsedRealtime();
    }

    private void handleStopPlaying() {
        HostAppLog.d(LOG_TAG, "handleStopPlaying()");
        if (mIsClosed) {
            return;
        }
        // WAITING is set without checking the current state; this runs on positive clicks, on
        // completion and from close().
        mAnytimeTalkVoiceController
                .setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING);
        mPlayingAnytimeTalkProgressBarAnimation.cancel();
        final boolean isStop = mAnytimeTalkVoiceController.stopAvatarSound();
        if (!isStop) {
            HostAppLog.d(LOG_TAG, "failed to stopAvatarSoundRecord");
        }
        // abandon audio focus that was granted when starting the playing.
        mAnytimeTalkRequestController.abandonAudioFocus(null);
        // The handling-state refresh enables all three buttons for WAITING; the existence check
        // then disables play and positive if no custom sound exists.
        switchButtonStateByHandlingState();
        switchButtonStateByCustomSoundExistence();
    }

    private void handleStopRecording(RecordingState state) {
        HostAppLog.d(LOG_TAG, "handleStopRecording()");
        if (mIsClosed) {
            return;
        }
        // The recording animation is cancelled before the recorder is stopped.
        mRecordingAnytimeTalkProgressBarAnimation.cancel();
        final boolean isStop = mAnytimeTalkVoiceController.stopAvatarSoundRecord();
        // Only a successful stop notifies the callback and switches the setting to custom.
        if (isStop) {
            mCallback.onRecordedSoundUpdated(mType);
            // if success, set on custom sound setting
            mAnytimeTalkVoiceController.setAvatarSoundSetting(
                    mType, AvatarSound.SettingEx.custom());
        } else {
            HostAppLog.d(LOG_TAG, "failed to stopAvatarSoundRecord");
        }
        mAnytimeTalkVoiceController
                .setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING);
        switchButtonStateByHandlingState();
        mRecordingProgressBar.setProgress(0);
        // After the stop, this shows the new sound's length as secondary progress.
        setRecordedProgressBar();
        // Must run after the handling-state refresh, which enables every button for WAITING; this
        // call then narrows play and positive according to the recording state.
        switchButtonStateByRecordingState(state);
        mCallback.onSwitchStateChanged();

        // A recording ended by the animation lasts about 5000, well above 700, so no toast is
        // shown.
        long duration = SystemClock.elapsedRealtime() -  mDurationTime;
        HostAppLog.d(LOG_TAG, "mDurationTime stop: " + duration);

        if (duration < KEY_HOLDING_MIN_DURATION_MS) {
            String toast_string =
                    mActivity.getString(R.string.strings_att_recording_instruction_txt);
            showToast(mAnytimeTalkVoiceController.getString(toast_string), Toast.LENGTH_SHORT);
        }
    }

    private void setRecordedProgressBar() {
        if (mIsClosed) {
            return;
        }
        final SoundInfo soundInfo = mAnytimeTalkVoiceController.getCustomAvatarSoundInfo(mType);
        // With no sound info, the secondary progress stays as it was, which is zero right after a
        // recording has started.
        if (soundInfo == null) {
            HostAppLog.d(LOG_TAG, "could not get soundInfo.");
            return;
        }
        HostAppLog.d(LOG_TAG, "setRecordedProgressBar() soundInfo.duration :"
                + soundInfo.duration);
        setRecordedProgressBar(soundInfo.duration);
    }

    private void setRecordedProgressBar(int recordTime) {
        if (mIsClosed) {
            return;
        }
        HostAppLog.d(LOG_TAG, "setRecordedProgressBar() recordTime : " + recordTime);
        mPlayingProgressBar.setSecondaryProgress(recordTime);
        mRecordingProgressBar.setSecondaryProgress(recordTime);
    }

    private void switchButtonStateByCustomSoundExistence() {
        if (mIsClosed) {
            return;
        }
        // With a custom sound, the handling state is applied after the recording state; with none,
        // only play and positive are disabled.
        if (mAnytimeTalkVoiceController.customAvatarSoundExist(mType)) {
            switchButtonStateByRecordingState(RecordingState.RECORDED);
            switchButtonStateByHandlingState();
        } else {
            switchButtonStateByRecordingState(RecordingState.NOT_RECORDED);
        }
    }

    private void switchButtonStateByRecordingState(RecordingState state) {
        if (mIsClosed) {
            return;
        }
        // The RECORDED branch leaves the record button as it is.
        if (RecordingState.RECORDED == state) {
            final boolean isExisting = mAnytimeTalkVoiceController.customAvatarSoundExist(mType);
            setButtonEnable(mPlayBtn, isExisting);
            setButtonEnable(mPositiveBtn, isExisting);
        } else {
            setButtonEnable(mPlayBtn, false);
            setButtonEnable(mRecordingBtn, true);
            setButtonEnable(mPositiveBtn, false);
        }
    }

    /**
     * control button
     *
     */
    private void switchButtonStateByHandlingState() {
        if (mIsClosed) {
            return;
        }
        String iconName;
        // Enables or disables the buttons for the current handling state and swaps the record
        // icon, pressed while recording.
        switch (mAnytimeTalkVoiceController.getVoiceHandlingState()) {
            case WAITING:
                setButtonEnable(mPlayBtn, true);
                setButtonEnable(mRecordingBtn, true);
                setButtonEnable(mPositiveBtn, true);
                if (mIsOobe) {
                    iconName = mActivity.getString(R.string.icon_talk_rec_oobe);
                } else {
                    iconName = mActivity.getString(R.string.icon_talk_rec_dialog);
                }
                break;
            case PLAYING:
                // PLAYING leaves the positive button as it was and keeps the current icon.
                setButtonEnable(mPlayBtn, false);
                setButtonEnable(mRecordingBtn, false);
                return;
            case RECORDING:
                setButtonEnable(mPlayBtn, false);
                setButtonEnable(mPositiveBtn, false);
                if (mIsOobe) {
                    iconName = mActivity.getString(R.string.icon_talk_rec_oobe_pressed);
                } else {
                    iconName = mActivity.getString(R.string.icon_talk_rec_dialog_pressed);
                }
                break;
            default:
                return;
        }
        // The icon is looked up by name through the voice controller.
        final Drawable dr = mAnytimeTalkVoiceController.getDrawable(iconName);
        mRecordingBtn.setImageDrawable(dr);
    }

    private float getAlphaValue(int resId) {
        final TypedValue typedValue = new TypedValue();
        // Passes true for resolveRefs, so a value that is a reference to another resource is
        // resolved before getFloat reads it.
        mActivity.getResources().getValue(resId, typedValue, true);
        return typedValue.getFloat();
    }

    private void setButtonEnable(View button, boolean isEnable) {
        button.setEnabled(isEnable);
        // Each button shows its state both as the enabled flag and as an alpha read from
        // resources.
        button.setAlpha(getAlphaValue(isEnable ? R.dimen.button_enabled_alpha
                : R.dimen.button_disabled_alpha));
    }

    /**
     * ProgressBar
     *
     */
    private void switchProgressBar() {
        if (mIsClosed) {
            return;
        }
        switch (mAnytimeTalkVoiceController.getVoiceHandlingState()) {
            // WAITING keeps the current visibility, so after playback the playing bar stays shown
            // until the next recording starts.
            case WAITING:
                break;
            case PLAYING:
                mRecordingProgressBar.setVisibility(View.GONE);
                mPlayingProgressBar.setVisibility(View.VISIBLE);
                break;
            case RECORDING:
                mRecordingProgressBar.setVisibility(View.VISIBLE);
                mPlayingProgressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            HostAppLog.d(LOG_TAG, "onAnimationEnd()");
            if (mAnytimeTalkVoiceController.getVoiceHandlingState() ==
                    AnytimeTalkVoiceController.VoiceHandlingState.RECORDING) {
                handleStopRecording(RecordingState.RECORDED);
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    private final SoundPlayListener mSoundPlayListener = new SoundPlayListener() {
        @Override
        public void onCompletion(int resId) {
            HostAppLog.d(LOG_TAG, "onCompletion()");
            // Only completion is handled; the other playback events do nothing here.
            handleStopPlaying();
        }
        @Override
        public void onError(int i, int i1, int i2) { }
        @Override
        public void onPrepared(int i) { }
        @Override
        public void onStarted(int i) { }
        @Override
        public void onStopped(int i) { }
    };

    private void showToast(String text, int duration) {
        // Cancels any toast already showing, so a new one replaces it.
        cancelToast();
        mToast = Toast.makeText(mActivity, text, duration);
        mToast.show();
    }

    private void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * close case
     */
    public void close() {
        HostAppLog.d(LOG_TAG, "close() Closed:" + mIsClosed);
        if (mIsClosed) {
            return;
        }
        // Active work is stopped before mIsClosed is set, because both stop handlers return early
        // once closed.
        if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                == AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
            handleStopPlaying();
        } else if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                == AnytimeTalkVoiceController.VoiceHandlingState.RECORDING) {
            handleStopRecording(RecordingState.RECORDED);
        }
        // After this, the callback and all view references are null, and every handler returns at
        // its mIsClosed check.
        mCallback = null;
        mIsClosed = true;
        mPositiveBtn = null;
        mRecordingBtn = null;
        mPlayBtn = null;
        mRecordingProgressBar = null;
        mPlayingProgressBar = null;
        mActivity = null;
    }

}
