/*
 * Runs the voice-recording step of the setup flow as one screen. onCreate sets the layout and the
 * step indicator, then wraps the layout's widgets in an AnytimeTalkVoiceStampView and hands it to
 * an AnytimeTalkVoiceStampUIBehavior together with the callback below. The callback decides what
 * happens next: the positive button enables the feature and moves to the long-press tutorial, a
 * switch change redraws the stepper buttons, and a new ONLINE recording is sent as an update
 * request. The behavior object is closed on every way out: back press, onDestroy, and the early
 * exit taken when the voice controller is not initialized.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampUIBehavior;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampView;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

/**
 * {@link AnytimeTalkOoBeVoiceStampActivity} shows voice stamp record page as
 * a single activity.
 *
 * Layout resource of this activity will be defined at start. After that,
 * UI behavior and localization events binding have been done right there.
 */
public class AnytimeTalkOoBeVoiceStampActivity extends AnytimeTalkSetupStepperBaseActivity {
    /**
     * Holds this activity so the anonymous callback can pass it to gotoLongPressTutorialActivity.
     */
    private Activity mActivity;
    /**
     * Created in createUiBehavior during onCreate; it stays null until then, which is why
     * onDestroy checks it.
     */
    AnytimeTalkVoiceStampUIBehavior mAnytimeTalkVoiceStampUIBehavior;
    /**
     * Step indicator position used only when the intent asks for the page number to be shown.
     */
    private static final int PAGE_NUMBER = 2;

    private final AnytimeTalkVoiceStampUIBehavior.Callback callback = new AnytimeTalkVoiceStampUIBehavior.Callback() {
        @Override
        public void onPositiveBtnClicked() {
            enableAnytimeTalk();
            // finish() follows the navigation so this step is not left on the back stack behind
            // the tutorial.
            gotoLongPressTutorialActivity(mActivity, true);
            finish();
        }

        @Override
        public void onSwitchStateChanged() {
            setupStepperButtonLayout();
        }

        @Override
        public void onRecordedSoundUpdated(AvatarSound.Type type) {
            // Only recordings of type ONLINE trigger a request; any other type is ignored here.
            if (type.equals(AvatarSound.Type.ONLINE)) {
                mAnytimeTalkRequestController.requestOnlineSoundUpdate(type);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The behavior is closed before leaving for the landing view, and the feature is enabled
        // even though the user backed out.
        mAnytimeTalkVoiceStampUIBehavior.close();
        enableAnytimeTalk();
        gotoLandingView(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setFullscreenContentView(R.layout.activity_anytime_talk_oobe_voice_stamp);
        // Defaults to true, so the step indicator is shown unless the caller passes false.
        boolean isShowPageNumber = getIntent().getBooleanExtra("key_show_page_number", true);

        if (isShowPageNumber) {
            setStepIndicatorPosition(PAGE_NUMBER);
            setStepIndicatorState(true);
        } else {
            setStepIndicatorState(false);
        }
        // Must run after the content view is set, because it looks up the layout's widgets by id.
        createUiBehavior();

        // The behavior is built first so it can be closed here; an uninitialized voice controller
        // sends the user straight to the landing view.
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            mAnytimeTalkVoiceStampUIBehavior.close();
            enableAnytimeTalk();
            gotoLandingView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against destruction before createUiBehavior has assigned the field.
        if (mAnytimeTalkVoiceStampUIBehavior != null) {
            mAnytimeTalkVoiceStampUIBehavior.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only request code 0 is handled. A denial shows the record-audio usage dialog,
                // while an empty result array (an interrupted request) shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.showRecordAudioUsageDescriptionDialog(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateAllText() {
        // Each view is looked up and skipped when the current layout does not contain it.
        TextView pageTitle = (TextView) findViewById(R.id.header_text);
        if (pageTitle != null) {
            pageTitle.setText(getAppString(R.string.strings_att_settings_voice_stamp_recording_record_voice_txt));
        }

        TextView description = (TextView) findViewById(R.id.voice_stamp_description);
        if (description != null) {
            description.setText(getAppString(R.string.strings_att_settings_record_your_own_voice_description_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        // Drawables are chosen by string resource ids passed to the base-class helpers; both
        // progress bars get the same progress drawable.
        setImageDrawable((ImageView) findViewById(R.id.record_your_voice_img), R.string.figure_talk_c_rec);
        setProgressDrawable((ProgressBar) findViewById(R.id.horizontal_recording_progress_bar), R.string.anytime_talk_progress_oobe);
        setProgressDrawable((ProgressBar) findViewById(R.id.horizontal_play_progress_bar), R.string.anytime_talk_progress_oobe);
        setImageDrawable((ImageView) findViewById(R.id.recording_button), R.string.icon_talk_rec_oobe);
        setImageDrawable((ImageView) findViewById(R.id.play_button), R.string.icon_talk_oobe_play);
    }

    private void createUiBehavior() {
        // UI component
        TextView voiceStampDialogTitle    = (TextView)    findViewById(R.id.voice_stamp_dialog_title);
        // Drawables are applied before the widgets are wrapped, so the view starts with the right
        // images.
        updateDrawables();
        ProgressBar recordProgressBar     = (ProgressBar) findViewById(R.id.horizontal_recording_progress_bar);
        ProgressBar playProgressBar       = (ProgressBar) findViewById(R.id.horizontal_play_progress_bar);
        Button nextBtn                    = getNextButton();
        // Sets the next button's initial state before the button is handed to the view object.
        setNextButtonState(true, false);

        ImageView recordImage             = (ImageView)   findViewById(R.id.recording_button);
        ImageView playImage               = (ImageView)   findViewById(R.id.play_button);

        // create view
        AnytimeTalkVoiceStampView anytimeTalkVoiceStampView = new AnytimeTalkVoiceStampView(voiceStampDialogTitle,
                recordProgressBar, playProgressBar, nextBtn, recordImage, playImage);

        // create ui behavior
        mAnytimeTalkVoiceStampUIBehavior = new AnytimeTalkVoiceStampUIBehavior(
                this,
                anytimeTalkVoiceStampView,
                callback,
                AvatarSound.Type.ONLINE,
                true
        );
    }

}
