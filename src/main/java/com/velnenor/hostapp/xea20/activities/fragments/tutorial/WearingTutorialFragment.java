/*
 * Shows one of seven steps of a wearing and operation tutorial inside a wizard activity, with the
 * step chosen by the integer argument stored under KEY_TYPE_INDEX. onCreateView must run first:
 * initializeViewVisibility caches views and animation drawables in fields and sets which views the
 * step shows. onResume then fetches a UserActionController, registers the listener and starts the
 * step's media: a looping guide video with a text slideshow for the ear steps, or a frame
 * animation for the operation steps. onPause stops that media and unregisters the listener. User
 * actions reach per-step handlers that post UI changes: a "good" text and a check image that fades
 * after a delay, and the wizard's Back, Next and Skip buttons.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.SetupState;
import com.velnenor.hostapp.xea20.activities.WearingTutorialCameraActivity;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.hostapp.xea20.util.PermissionUtil;
import com.velnenor.hostapp.xea20.util.ViewUtil;
import com.velnenor.hostapp.xea20.view.MuteVideoView;
import com.velnenor.hostapp.xea20.view.SlideshowTextView;

import jp.co.draratro.agent.client.activities.WizardControls;

/**
 * Expects its host activity to implement WizardControls, because setTutorialProvider and the
 * successful-image click both cast getActivity() to it without a type check.
 */
public class WearingTutorialFragment extends Fragment {

    /**
     * The class object, not a string, is what HostAppLog receives as the tag.
     */
    private static final Class<WearingTutorialFragment> LOG_TAG = WearingTutorialFragment.class;

    /**
     * Equals the number of step indices, 0 through 6, declared below; nothing in this class reads
     * it.
     */
    public static final int STEP_SIZE = 7;
    /**
     * Used both as the fragment argument key read in onCreateView and as the intent extra key sent
     * to the camera activity.
     */
    public static final String KEY_TYPE_INDEX = "key_type_index";

    /**
     * Each step index picks a branch in initializeViewVisibility, onResume, onPause and
     * setTutorialProvider; an index outside 0..6 falls through to the default branches there.
     */
    public static final int WEAR_RIGHT_EAR_INDEX = 0;
    public static final int WEAR_LEFT_EAR_INDEX = 1;
    public static final int WORN_PROPERLY_INDEX = 2;
    public static final int PLAY_PAUSE_MUSIC_OPERATION_INDEX = 3;
    public static final int VOICE_COMMAND_OPERATION_INDEX = 4;
    public static final int SLIDE_VOLUME_CONTROL_OPERATION_INDEX = 5;
    public static final int TUTORIAL_DONE_INDEX = 6;

    /**
     * Position in the wearing description string arrays that startTextSlideshow overwrites with
     * app-name formatted text, so those arrays need at least two entries.
     */
    private static final int WEARING_DESC_LIST_INDEX = 1;

    private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };
    /**
     * Holds the code returned by PermissionUtil.requestPermissions so onRequestPermissionsResult
     * can ignore other requests; it stays 0 until the first request.
     */
    private int mPermissionRequestCode = 0;

    /**
     * Wait between showing a check image and starting its fade-out in hideCheckDelayed.
     */
    private static final long HIDE_CHECK_DELAY_MSEC = 1000L;
    /**
     * Pause between the end of a wearing guide video and its restart.
     */
    private static final long REPEAT_DELAY_MILLIS = 100L;

    /**
     * Fetched again in every onResume and null before the first one, which is why
     * updateWornProperlyUiIfNeeds checks it for null.
     */
    private UserActionController mUserActionController;
    /**
     * The step this fragment shows, read from the arguments once per created view.
     */
    private int mTypeIndex;
    /**
     * Assigned only in startWearingGuideMovie, so it stays null for steps that never play the
     * video.
     */
    private MuteVideoView mMuteVideoView;
    /**
     * All three drawables are loaded in initializeViewVisibility whatever the step, so onPause and
     * the start methods can call stop and start on them without null checks.
     */
    private AnimationDrawable mPlayPauseMusicAnimationDrawable;
    private AnimationDrawable mVoiceCommandAnimationDrawable;
    private AnimationDrawable mSlideVolumeControlAnimationDrawable;
    /**
     * Despite its name this text view is shared by the tap, hold, swipe and done steps; its
     * current text also serves as the completion flag the isCompleted... methods read.
     */
    private TextView mVoiceCommandOperationDesc;
    private ImageView mVoiceCommandOperationImage;
    private View mWornProperlyText;
    /**
     * The right check image is shown by the hold and swipe steps, the left one by the tap step;
     * both start hidden for every step.
     */
    private ImageView mGoodRightImage;
    private ImageView mGoodLeftImage;
    /**
     * Its visibility also drives the Next and Skip buttons of the worn-properly step in
     * setTutorialProvider.
     */
    private View mSuccessfulImage;
    private TextView mVoiceCommandOperationBody;

    /**
     * One listener serves every step: each handler returns at once unless mTypeIndex is its own
     * step. Wearing and un-wearing on either side both route to the worn check, so removing one
     * side after success hides the success views again.
     */
    private final UserActionController.UserActionListener mUserActionListener =
            new UserActionController.UserActionListener() {
        @Override
        public void onUserAction(UserActionController.UserAction userAction) {
            switch (userAction) {
            case RIGHT_WEARING:
            case RIGHT_UN_WEARING:
            case LEFT_WEARING:
            case LEFT_UN_WEARING:
                updateWornProperlyUiIfNeeds();
                break;
            case TUTORIAL_VOICE_TRIGGER:
                updateVoiceCommandOperationUiIfNeeds();
                break;
            case TUTORIAL_PLAY_PAUSE_MUSIC_TRIGGER:
                updatePlayPauseMusicOperationUiIfNeeds();
                break;
            case TUTORIAL_SLIDE_VOLUME_CONTROL:
                updateSlideVolumeControlOperationUiIfNeeds();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Returns true only when the camera permission is already held; otherwise it starts a request,
     * keeps its code and returns false, and the flow continues in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        boolean hasPermissions = PermissionUtil.hasPermissions(getActivity(), CAMERA_PERMISSIONS);
        if (hasPermissions) {
            return true;
        }
        mPermissionRequestCode = PermissionUtil.requestPermissions(this, CAMERA_PERMISSIONS);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the view is created; a Bundle without this key returns 0,
        // which selects the right-ear step.
        mTypeIndex = getArguments().getInt(KEY_TYPE_INDEX);

        View view =
                inflater.inflate(R.layout.frag_wearing_tutorial,
                        container, false);

        // Must come before onResume, which reads the fields and drawables this call assigns.
        initializeViewVisibility(view, mTypeIndex);

        // This button is only visible in the two ear steps.
        view.findViewById(R.id.check_with_camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing, this click only requests it;
                // onRequestPermissionsResult starts the camera once it is granted.
                if (checkPermission()) {
                    // Set before starting the camera; onRequestPermissionsResult does the
                    // same once the permission is granted.
                    SetupState.getInstance(getActivity()).setShouldContinueSetup(true);
                    startWearingTutorialCameraActivity();
                }
            }
        });
        // The successful image is visible only in the done step and, after both sides are worn, in
        // the worn-properly step; tapping it advances the wizard the same way Next does.
        view.findViewById(R.id.successful_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast runs before the null check; a detached fragment yields null, which is
                // skipped.
                WizardControls wu = (WizardControls) getActivity();
                if(wu != null) {
                    wu.performNextButtonClick();
                }
            }
        });

        // The title is filled here rather than in initializeViewVisibility, which only sets
        // visibility and step-specific texts.
        String appName = getString(R.string.app_name);
        String manual = getString(R.string.host_strings_wear_duo_txt, appName);
        ((TextView) view.findViewById(R.id.title_text)).setText(manual);

        return view;
    }

    /**
     * Caches the views later handlers need, loads the three animation drawables, then sets each
     * view's visibility for the step. The swipe case returns instead of breaking so it skips the
     * final line that hides the tutorial slideshow, since it is the only step showing it; the
     * default case also returns, leaving every view as inflated.
     */
    private void initializeViewVisibility(View rootView, int type) {
        View wearGuideText = rootView.findViewById(R.id.description_wear_guide_text);
        View wearEndImage = rootView.findViewById(R.id.wear_end_image);
        mPlayPauseMusicAnimationDrawable =
                (AnimationDrawable) getActivity().getDrawable(R.drawable.animation_figure_oobe_c_operation_tap);
        mVoiceCommandAnimationDrawable =
                (AnimationDrawable) getActivity().getDrawable(R.drawable.animation_figure_oobe_c_operation_hold);
        mSlideVolumeControlAnimationDrawable =
                (AnimationDrawable) getActivity().getDrawable(R.drawable.animation_figure_oobe_c_operation_slide);
        mVoiceCommandOperationImage = (ImageView) rootView.findViewById(R.id.voice_command_operation_img);
        View titleText = rootView.findViewById(R.id.title_text);
        View titleVoiceCommandText = rootView.findViewById(R.id.title_voice_command_operation_text);
        mWornProperlyText = rootView.findViewById(R.id.description_worn_properly_text);
        mVoiceCommandOperationDesc =
                (TextView) rootView.findViewById(R.id.description_voice_command_operation_text);
        View cameraRecommend = rootView.findViewById(R.id.camera_recommend);
        View checkWithCameraButton = rootView.findViewById(R.id.check_with_camera_button);
        mSuccessfulImage = rootView.findViewById(R.id.successful_image);
        mVoiceCommandOperationBody = (TextView) rootView.findViewById(R.id.body_voice_command_operation_text);
        View wearingGuideFrame = rootView.findViewById(R.id.wearing_guide_frame);
        View guideCoverImage = rootView.findViewById(R.id.guide_cover_image);
        View slideSlideshow = rootView.findViewById(R.id.description_tutorial_text);
        mGoodRightImage = (ImageView) rootView.findViewById(R.id.good_right_img);
        mGoodLeftImage = (ImageView) rootView.findViewById(R.id.good_left_img);

        // Check images appear only after a successful trial, so every step starts with both
        // hidden.
        mGoodRightImage.setVisibility(View.GONE);
        mGoodLeftImage.setVisibility(View.GONE);
        switch(type) {
            // Both ear steps show the same set: guide slideshow text, video frame with its cover,
            // and the camera suggestion and button.
            case WEAR_RIGHT_EAR_INDEX:
            case WEAR_LEFT_EAR_INDEX:
                wearGuideText.setVisibility(View.VISIBLE);
                wearEndImage.setVisibility(View.GONE);
                mVoiceCommandOperationImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleVoiceCommandText.setVisibility(View.GONE);
                mWornProperlyText.setVisibility(View.GONE);
                mVoiceCommandOperationDesc.setVisibility(View.GONE);
                cameraRecommend.setVisibility(View.VISIBLE);
                checkWithCameraButton.setVisibility(View.VISIBLE);
                mSuccessfulImage.setVisibility(View.GONE);
                mVoiceCommandOperationBody.setVisibility(View.GONE);
                wearingGuideFrame.setVisibility(View.VISIBLE);
                guideCoverImage.setVisibility(View.VISIBLE);
                break;

            // The worn text and successful image start hidden and are revealed by
            // updateWornProperlyUiIfNeeds once both sides report worn.
            case WORN_PROPERLY_INDEX:
                wearGuideText.setVisibility(View.GONE);
                wearEndImage.setVisibility(View.VISIBLE);
                mVoiceCommandOperationImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleVoiceCommandText.setVisibility(View.GONE);
                mWornProperlyText.setVisibility(View.GONE);
                mVoiceCommandOperationDesc.setVisibility(View.GONE);
                cameraRecommend.setVisibility(View.GONE);
                checkWithCameraButton.setVisibility(View.GONE);
                mSuccessfulImage.setVisibility(View.GONE);
                mVoiceCommandOperationBody.setVisibility(View.GONE);
                wearingGuideFrame.setVisibility(View.GONE);
                guideCoverImage.setVisibility(View.GONE);
                break;

            // The tap step reuses the voice command image view, giving it the tap animation that
            // onResume starts.
            case PLAY_PAUSE_MUSIC_OPERATION_INDEX:
                wearGuideText.setVisibility(View.GONE);
                wearEndImage.setVisibility(View.GONE);
                mVoiceCommandOperationImage.setVisibility(View.VISIBLE);
                mVoiceCommandOperationImage.setImageDrawable(mPlayPauseMusicAnimationDrawable);
                titleText.setVisibility(View.GONE);
                titleVoiceCommandText.setVisibility(View.VISIBLE);
                mWornProperlyText.setVisibility(View.GONE);
                mVoiceCommandOperationDesc.setVisibility(View.VISIBLE);
                mVoiceCommandOperationDesc.setText(R.string.host_strings_oobe_try_tap_txt);
                cameraRecommend.setVisibility(View.GONE);
                checkWithCameraButton.setVisibility(View.GONE);
                mSuccessfulImage.setVisibility(View.GONE);
                mVoiceCommandOperationBody.setVisibility(View.VISIBLE);
                mVoiceCommandOperationBody.setText(R.string.host_strings_oobe_try_tap_desc_txt);
                // Each operation step adds the same one-shot listener, which removes itself after
                // its first layout pass.
                mVoiceCommandOperationBody.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
                wearingGuideFrame.setVisibility(View.GONE);
                guideCoverImage.setVisibility(View.GONE);
                break;

            case VOICE_COMMAND_OPERATION_INDEX:
                wearGuideText.setVisibility(View.GONE);
                wearEndImage.setVisibility(View.GONE);
                mVoiceCommandOperationImage.setVisibility(View.VISIBLE);
                mVoiceCommandOperationImage.setImageDrawable(mVoiceCommandAnimationDrawable);
                titleText.setVisibility(View.GONE);
                titleVoiceCommandText.setVisibility(View.VISIBLE);
                mWornProperlyText.setVisibility(View.GONE);
                mVoiceCommandOperationDesc.setVisibility(View.VISIBLE);
                mVoiceCommandOperationDesc.setText(R.string.host_strings_oobe_try_tap_and_hold_txt);
                cameraRecommend.setVisibility(View.GONE);
                checkWithCameraButton.setVisibility(View.GONE);
                mSuccessfulImage.setVisibility(View.GONE);
                mVoiceCommandOperationBody.setVisibility(View.VISIBLE);
                mVoiceCommandOperationBody.setText(R.string.host_strings_oobe_try_tap_and_hold_desc_txt);
                mVoiceCommandOperationBody.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
                wearingGuideFrame.setVisibility(View.GONE);
                guideCoverImage.setVisibility(View.GONE);
                break;

            case SLIDE_VOLUME_CONTROL_OPERATION_INDEX:
                wearGuideText.setVisibility(View.GONE);
                wearEndImage.setVisibility(View.GONE);
                mVoiceCommandOperationImage.setVisibility(View.VISIBLE);
                mVoiceCommandOperationImage.setImageDrawable(mSlideVolumeControlAnimationDrawable);
                titleText.setVisibility(View.GONE);
                titleVoiceCommandText.setVisibility(View.VISIBLE);
                mWornProperlyText.setVisibility(View.GONE);
                // The swipe step starts with the description hidden and empty, so
                // isCompletedSlideVolumeControlTrial stays false until the swipe handler writes
                // the good text.
                mVoiceCommandOperationDesc.setVisibility(View.GONE);
                mVoiceCommandOperationDesc.setText("");
                cameraRecommend.setVisibility(View.GONE);
                checkWithCameraButton.setVisibility(View.GONE);
                mSuccessfulImage.setVisibility(View.GONE);
                mVoiceCommandOperationBody.setVisibility(View.VISIBLE);
                mVoiceCommandOperationBody.setText(R.string.host_strings_oobe_try_swipe_desc_txt);
                mVoiceCommandOperationBody.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
                wearingGuideFrame.setVisibility(View.GONE);
                guideCoverImage.setVisibility(View.GONE);
                slideSlideshow.setVisibility(View.VISIBLE);
                return;

            // The done step shows a still image instead of an animation and makes the successful
            // image visible as the tap target for advancing.
            case TUTORIAL_DONE_INDEX:
                wearGuideText.setVisibility(View.GONE);
                wearEndImage.setVisibility(View.GONE);
                mVoiceCommandOperationImage.setVisibility(View.VISIBLE);
                mVoiceCommandOperationImage.setImageResource(R.drawable.figure_oobe_c_operation_slide_a);
                titleText.setVisibility(View.GONE);
                titleVoiceCommandText.setVisibility(View.VISIBLE);
                mWornProperlyText.setVisibility(View.GONE);
                mVoiceCommandOperationDesc.setVisibility(View.VISIBLE);
                mVoiceCommandOperationDesc.setText(R.string.host_strings_put_into_ear_guide_4_txt);
                cameraRecommend.setVisibility(View.GONE);
                checkWithCameraButton.setVisibility(View.GONE);
                mSuccessfulImage.setVisibility(View.VISIBLE);
                mVoiceCommandOperationBody.setVisibility(View.GONE);
                wearingGuideFrame.setVisibility(View.GONE);
                guideCoverImage.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        // Reached by every case except the swipe step and the default, whose returns skip it.
        slideSlideshow.setVisibility(View.GONE);
    }

    /**
     * Sets the body text's bottom margin to imageMarginBottom plus half of (imageHeight minus
     * textHeight), which lines up the centers of the text and a box of the image's height and
     * bottom margin when both are bottom-aligned. Example: image 120px, margin 40px, text 60px
     * gives 40 + 30 = 70px; a 250px text gives 40 - 65 = -25, clamped to 0.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    float textHeight = (float)mVoiceCommandOperationBody.getHeight();
                    float imageHeight = (float) ViewUtil.dimenPx(getActivity(), R.dimen.oobe_successful_image_height);
                    float imageMarginBottom =
                            (float)ViewUtil.dimenPx(getActivity(), R.dimen.oobe_successful_image_margin_bottom);
                    float layoutAdjustment = imageMarginBottom + ((imageHeight - textHeight) / 2);
                    if (layoutAdjustment > 0) {
                        // The cast drops the fractional part while the value stays a float; the
                        // margin below casts it again.
                        layoutAdjustment = (int)layoutAdjustment;
                    } else {
                        layoutAdjustment = 0;
                    }
                    int marginLeftRight =
                            ViewUtil.dimenPx(getActivity(), R.dimen.oobe_tap_touch_pad_text_margin_side);
                    // New params replace the existing ones, keeping full width and wrapped height
                    // with the side margins from resources.
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(marginLeftRight, 0,
                            marginLeftRight, (int)layoutAdjustment);
                    mVoiceCommandOperationBody.setLayoutParams(layoutParams);

                    // Removed after the first pass because setLayoutParams causes another layout,
                    // which would otherwise call this listener again.
                    mVoiceCommandOperationBody.getViewTreeObserver().
                            removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
                }
            };

    /**
     * Stops whatever onResume started for the step; the worn-properly and done steps start
     * nothing, so only the listener is removed for them. mUserActionController was set by the
     * preceding onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        switch (mTypeIndex) {
            case WEAR_RIGHT_EAR_INDEX:
            case WEAR_LEFT_EAR_INDEX:
                stopWearingGuideMovie(mTypeIndex);
                break;

            case PLAY_PAUSE_MUSIC_OPERATION_INDEX:
                mPlayPauseMusicAnimationDrawable.stop();
                break;

            case VOICE_COMMAND_OPERATION_INDEX:
                mVoiceCommandAnimationDrawable.stop();
                break;

            case SLIDE_VOLUME_CONTROL_OPERATION_INDEX:
                mSlideVolumeControlAnimationDrawable.stop();
                // The swipe step also runs a text slideshow beside its animation, so both are
                // stopped.
                stopSlideVolumeControlTextSlideshow();
                break;

            default:
                break;
        }
        mUserActionController.unregisterUserActionListener(mUserActionListener);
    }

    /**
     * Rechecks the permission with PermissionUtil instead of reading grantResults; on denial
     * nothing happens and the user can tap the camera button again to ask once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (requestCode != mPermissionRequestCode) {
            return;
        }
        boolean hasPermissions = PermissionUtil.hasPermissions(getActivity(), permissions);
        if (hasPermissions) {
            // Mirrors the click handler, which sets this flag before starting the camera when the
            // permission is already held.
            SetupState.getInstance(getActivity()).setShouldContinueSetup(true);
            startWearingTutorialCameraActivity();
        }
    }

    /**
     * The controller is looked up by its feature key on every resume and the listener is
     * registered before any step media starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", getActivity());
        mUserActionController.registerUserActionListener(mUserActionListener);
        switch (mTypeIndex) {
            case WEAR_RIGHT_EAR_INDEX:
            case WEAR_LEFT_EAR_INDEX:
                // The cover hides the video view until playback actually begins; the video's
                // onStarted callback removes it.
                showCoverView();
                startWearingGuideMovie(mTypeIndex);
                break;

            case WORN_PROPERLY_INDEX:
                // Applies the current wearing state at once, so success shows even if both sides
                // were worn before this step appeared.
                updateWornProperlyUiIfNeeds();
                break;

            case PLAY_PAUSE_MUSIC_OPERATION_INDEX:
                startPlayPauseMusicAnimationIfNeeded();
                break;

            case VOICE_COMMAND_OPERATION_INDEX:
                startVoiceCommandAnimationIfNeeded();
                break;

            case SLIDE_VOLUME_CONTROL_OPERATION_INDEX:
                startSlideVolumeControlAnimationIfNeeded();
                break;

            default:
                break;
        }
        // The worn-properly step is excluded because updateWornProperlyUiIfNeeds already calls
        // setTutorialProvider after it sets the successful image's visibility, on which that
        // step's buttons depend.
        if (mTypeIndex != WORN_PROPERLY_INDEX) {
            setTutorialProvider(mTypeIndex);
        }
    }

    /**
     * Shows the worn text and successful image only when both sides report worn, and hides them
     * otherwise. Example: right worn, left not, gives GONE, so setTutorialProvider disables Next
     * and enables Skip.
     */
    private void updateWornProperlyUiIfNeeds() {
        if (mTypeIndex != WORN_PROPERLY_INDEX) {
            return;
        }

        // Computed on the calling thread before posting; a null controller, as before the first
        // onResume, counts as not worn.
        final boolean isWorn = (mUserActionController != null)
                && mUserActionController.isRightWearing()
                && mUserActionController.isLeftWearing();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs immediately when already on the UI thread, as from onResume, and
        // posts otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int visibility =  isWorn ? View.VISIBLE : View.GONE;
                mWornProperlyText.setVisibility(visibility);
                mSuccessfulImage.setVisibility(visibility);
                setTutorialProvider(mTypeIndex);
            }
        });
    }

    /**
     * On the hold gesture, replaces the prompt with the good text, which also makes
     * isCompletedVoiceTriggerTrial true, shows the right check, and schedules the fade that
     * restores the prompt text.
     */
    private void updateVoiceCommandOperationUiIfNeeds() {
        if (mTypeIndex != VOICE_COMMAND_OPERATION_INDEX) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoiceCommandOperationDesc.setText(R.string.host_strings_att_initial_setup_good_txt);
                setTutorialProvider(mTypeIndex);
                mGoodRightImage.setVisibility(View.VISIBLE);
                hideCheckDelayed(mGoodRightImage, mVoiceCommandAnimationDrawable,
                        getString(R.string.host_strings_oobe_try_tap_and_hold_txt), VOICE_COMMAND_OPERATION_INDEX);
            }
        });
    }

    /**
     * Same flow as the hold step, but with the left check image and the tap prompt text restored
     * after the fade.
     */
    private void updatePlayPauseMusicOperationUiIfNeeds() {
        if (mTypeIndex != PLAY_PAUSE_MUSIC_OPERATION_INDEX) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoiceCommandOperationDesc.setText(R.string.host_strings_att_initial_setup_good_txt);
                setTutorialProvider(mTypeIndex);
                mGoodLeftImage.setVisibility(View.VISIBLE);
                hideCheckDelayed(mGoodLeftImage, mPlayPauseMusicAnimationDrawable,
                        getString(R.string.host_strings_oobe_try_tap_txt), PLAY_PAUSE_MUSIC_OPERATION_INDEX);
            }
        });
    }

    /**
     * The swipe step's description starts hidden, so it is made visible for the good text, and the
     * tutorial slideshow is hidden while the good text shows.
     */
    private void updateSlideVolumeControlOperationUiIfNeeds() {
        if (mTypeIndex != SLIDE_VOLUME_CONTROL_OPERATION_INDEX) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoiceCommandOperationDesc.setVisibility(View.VISIBLE);
                mVoiceCommandOperationDesc.setText(R.string.host_strings_att_initial_setup_good_txt);
                setTutorialProvider(mTypeIndex);
                SlideshowTextView slideVolumeSlidshow = getSlideshowTextView(SLIDE_VOLUME_CONTROL_OPERATION_INDEX);
                if (slideVolumeSlidshow != null) {
                    slideVolumeSlidshow.setVisibility(View.GONE);
                }
                mGoodRightImage.setVisibility(View.VISIBLE);
                // An empty text is restored because the swipe step shows its instructions through
                // the slideshow, which hideCheckDelayed restarts.
                hideCheckDelayed(mGoodRightImage, mSlideVolumeControlAnimationDrawable, "",
                        SLIDE_VOLUME_CONTROL_OPERATION_INDEX);
            }
        });
    }

    /**
     * Defaults are Back on, Next off and Skip on, and an unknown index keeps them. The right-ear
     * step drops Back; the worn-properly step offers Next only after success and Skip only before.
     * The fragment must be attached, because getActivity() is cast and used directly.
     */
    private void setTutorialProvider(int type) {
        WizardControls wu = (WizardControls) getActivity();
        boolean hasBackButton = true;
        boolean hasNextButton = false;
        boolean hasSkipButton = true;
        switch (type) {
            case WEAR_RIGHT_EAR_INDEX:
                hasBackButton = false;
                hasNextButton = true;
                hasSkipButton = false;
                break;
            case WEAR_LEFT_EAR_INDEX:
            case PLAY_PAUSE_MUSIC_OPERATION_INDEX:
            case VOICE_COMMAND_OPERATION_INDEX:
            case SLIDE_VOLUME_CONTROL_OPERATION_INDEX:
            case TUTORIAL_DONE_INDEX:
                hasNextButton = true;
                hasSkipButton = false;
                break;
            case WORN_PROPERLY_INDEX:
                hasNextButton = mSuccessfulImage.getVisibility() == View.VISIBLE;
                hasSkipButton = !hasNextButton;
                break;
            default:
                break;
        }
        // Done is turned off and the step indicator on for every step; each button call passes the
        // same flag for both of its arguments.
        wu.setDoneButtonState(false, false);
        wu.setStepIndicatorState(true);
        wu.setBackButtonState(hasBackButton, hasBackButton);
        wu.setNextButtonState(hasNextButton, hasNextButton);
        wu.setSkipButtonState(hasSkipButton, hasSkipButton);
    }

    /**
     * Called from onResume before the video starts, so the view is already created; a missing root
     * only logs.
     */
    private void showCoverView() {
        View rootView = getView();
        if (rootView == null) {
            HostAppLog.w(LOG_TAG, "Could not get root view");
            return;
        }
        rootView.findViewById(R.id.wearing_guide_mov_cover).setVisibility(View.VISIBLE);
    }

    /**
     * Plays the side's raw video muted, hides the cover and starts the text slideshow once
     * playback starts, then restarts itself after REPEAT_DELAY_MILLIS when a run ends, as long as
     * the fragment is visible. Every index other than the right ear plays the left-ear video.
     */
    private void startWearingGuideMovie(final int index) {
        final View root = getView();
        if (root == null) {
            HostAppLog.w(LOG_TAG, "Could not get root view");
            return;
        }

        mMuteVideoView = (MuteVideoView) root.findViewById(R.id.wearing_guide_mov);
        mMuteVideoView.setPlaybackListener(new MuteVideoView.PlaybackListener() {
            @Override
            public void onStarted() {
                HostAppLog.d(LOG_TAG, "MuteVideoView onStarted");
                root.findViewById(R.id.wearing_guide_mov_cover).setVisibility(View.GONE);
                startTextSlideshow(index);
            }
        });

        int resourceId;
        if (index == WEAR_RIGHT_EAR_INDEX) {
            resourceId = R.raw.figure_guide_wear_right;
        } else {
            resourceId = R.raw.figure_guide_wear_left;
        }

        String packageName = getActivity().getPackageName();
        ViewUtil.playOnVideoView(mMuteVideoView, packageName, resourceId, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is reset before the visibility check, so it is reset even when the
                // loop stops.
                mp.reset();

                if (!isVisible()) {
                    HostAppLog.d(LOG_TAG, "onCompletion wearing movie during fragment hidden");
                    return;
                }

                // Handler() binds to the looper of the thread running this callback; each restart
                // sets a new playback listener and starts the slideshow again in onStarted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startWearingGuideMovie(index);
                    }
                }, REPEAT_DELAY_MILLIS);
            }
        });
    }

    /**
     * Undoes startWearingGuideMovie: the cover returns, playback stops if running, and the side's
     * slideshow is stopped and blanked so resuming starts from an empty text.
     */
    private void stopWearingGuideMovie(int resourceIndex) {
        View root = getView();
        if (root == null) {
            HostAppLog.w(LOG_TAG, "Could not get root view");
            return;
        }

        if (mMuteVideoView != null) {
            View cover = root.findViewById(R.id.wearing_guide_mov_cover);
            cover.setVisibility(View.VISIBLE);
            if (mMuteVideoView.isPlaying()) {
                mMuteVideoView.stopPlayback();
            }
        }

        SlideshowTextView textView = getSlideshowTextView(resourceIndex);
        if (textView != null) {
            textView.stopSlideshow();
            textView.setCurrentText("");
        }
    }

    /**
     * After HIDE_CHECK_DELAY_MSEC, fades the check image out; when the fade ends, hides the image
     * and puts newText back in the shared description. The activity is checked both before and
     * after the fade because the fragment can detach during either wait. The fadeOutDrawable
     * argument is not read here.
     */
    private void hideCheckDelayed(final ImageView checkImageView, final AnimationDrawable fadeOutDrawable,
            final String newText, final int slideshowIndex) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                final Animation anim =
                        AnimationUtils.loadAnimation(getActivity(), R.anim.short_fade_out);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Only the swipe step switches back from the good text to its instruction
                        // slideshow, hiding the description and restarting the slideshow from its
                        // hint.
                        if (slideshowIndex == SLIDE_VOLUME_CONTROL_OPERATION_INDEX) {
                            if (mVoiceCommandOperationDesc != null) {
                                mVoiceCommandOperationDesc.setVisibility(View.GONE);
                            }
                            stopSlideVolumeControlTextSlideshow();
                            SlideshowTextView slideVolumeSlidshow =
                                    getSlideshowTextView(SLIDE_VOLUME_CONTROL_OPERATION_INDEX);
                            if (slideVolumeSlidshow != null) {
                                slideVolumeSlidshow.setVisibility(View.VISIBLE);
                            }
                            startSlideVolumeControlTextSlideshow();
                        }
                        if (checkImageView != null) {
                            // INVISIBLE rather than GONE keeps the image's layout space, so other
                            // views do not shift after the first success.
                            checkImageView.setVisibility(View.INVISIBLE);
                        }
                        if (mVoiceCommandOperationDesc != null) {
                            // Restoring the prompt ends the completed state, since the
                            // isCompleted... checks compare this text with the good string.
                            mVoiceCommandOperationDesc.setText(newText);
                        }
                    }
                });
                if (checkImageView != null) {
                    checkImageView.startAnimation(anim);
                }
            }
        }, HIDE_CHECK_DELAY_MSEC);
    }

    /**
     * Skips the animation when resuming while the good text is still showing.
     */
    private void startVoiceCommandAnimationIfNeeded() {
        if (mTypeIndex == VOICE_COMMAND_OPERATION_INDEX && !isCompletedVoiceTriggerTrial()) {
            mVoiceCommandAnimationDrawable.start();
        }
    }

    /**
     * True only while the description shows the good text, which lasts from the hold gesture until
     * hideCheckDelayed restores the prompt about a second later plus the fade.
     */
    private boolean isCompletedVoiceTriggerTrial() {
        return (mTypeIndex == VOICE_COMMAND_OPERATION_INDEX)
                && getString(R.string.host_strings_att_initial_setup_good_txt)
                        .contentEquals(mVoiceCommandOperationDesc.getText());
    }

    /**
     * Same check as the hold step, for the tap animation.
     */
    private void startPlayPauseMusicAnimationIfNeeded() {
        if (mTypeIndex == PLAY_PAUSE_MUSIC_OPERATION_INDEX && !isCompletedPlayPauseMusicTrial()) {
            mPlayPauseMusicAnimationDrawable.start();
        }
    }

    private boolean isCompletedPlayPauseMusicTrial() {
        return (mTypeIndex == PLAY_PAUSE_MUSIC_OPERATION_INDEX)
                && getString(R.string.host_strings_att_initial_setup_good_txt)
                        .contentEquals(mVoiceCommandOperationDesc.getText());
    }

    /**
     * The swipe step also starts its instruction slideshow, which hideCheckDelayed restarts after
     * a success.
     */
    private void startSlideVolumeControlAnimationIfNeeded() {
        if (mTypeIndex == SLIDE_VOLUME_CONTROL_OPERATION_INDEX && !isCompletedSlideVolumeControlTrial()) {
            mSlideVolumeControlAnimationDrawable.start();
            startSlideVolumeControlTextSlideshow();
        }
    }

    private boolean isCompletedSlideVolumeControlTrial() {
        return (mTypeIndex == SLIDE_VOLUME_CONTROL_OPERATION_INDEX)
                && getString(R.string.host_strings_att_initial_setup_good_txt)
                        .contentEquals(mVoiceCommandOperationDesc.getText());
    }

    /**
     * Loads the side's string list and the shared duration list, replaces entry
     * WEARING_DESC_LIST_INDEX with the app-name text, and restarts the slideshow. An index other
     * than the two ear steps leaves stringList null and only logs. A length mismatch, such as four
     * strings and three durations, logs a warning and leaves the slideshow as it was.
     */
    private void startTextSlideshow(int index) {
        View root = getView();
        if (root == null) {
            HostAppLog.w(LOG_TAG, "Could not get root view");
            return;
        }

        SlideshowTextView slideshowTextView = getSlideshowTextView(index);

        int[] durations = getResources().getIntArray(R.array.wearing_desc_duration);
        String[] stringList = null;

        String appName = getString(R.string.app_name);

        switch (index) {
            case WEAR_RIGHT_EAR_INDEX:
                stringList = getResources().getStringArray(R.array.wearing_desc_right_list);
                stringList[WEARING_DESC_LIST_INDEX] =
                        getString(R.string.host_strings_wear_duo_right_ear_txt, appName);
                break;
            case WEAR_LEFT_EAR_INDEX:
                stringList = getResources().getStringArray(R.array.wearing_desc_left_list);
                stringList[WEARING_DESC_LIST_INDEX] =
                        getString(R.string.host_strings_wear_duo_left_ear_txt, appName);
                break;
            default:
                break;
        }

        if (slideshowTextView == null || stringList == null) {
            HostAppLog.d(LOG_TAG, "Could not read resource");
            return;
        }

        if (stringList.length != durations.length) {
            HostAppLog.w(LOG_TAG, "Invalid wearing slideshow resource definition");
            return;
        }

        // Stopped before new items are set, since onStarted calls this on every loop of the video.
        slideshowTextView.stopSlideshow();
        slideshowTextView.setSlideshowItems(stringList, durations);
        slideshowTextView.startSlideshow();
    }

    /**
     * Both ear steps share description_wear_guide_text, the swipe step uses
     * description_tutorial_text, and any other index or missing root returns null. The first
     * lookup installs the text factory and a blank initial text; the isInitialized check keeps
     * later calls from setting the factory again, which a ViewSwitcher would reject after its two
     * children exist.
     */
    private SlideshowTextView getSlideshowTextView(int index) {
        SlideshowTextView slideshowTextView = null;
        View rootView = getView();
        if (rootView != null && (index == WEAR_RIGHT_EAR_INDEX || index == WEAR_LEFT_EAR_INDEX)) {
            slideshowTextView =
                    (SlideshowTextView) rootView.findViewById(R.id.description_wear_guide_text);
        } else if (rootView != null && index == SLIDE_VOLUME_CONTROL_OPERATION_INDEX) {
            slideshowTextView =
                    (SlideshowTextView) rootView.findViewById(R.id.description_tutorial_text);
        }
        if (slideshowTextView != null && !slideshowTextView.isInitialized()) {
            slideshowTextView.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    // Each text view the switcher creates gets the body style and is centered
                    // horizontally.
                    AppCompatTextView textView = new AppCompatTextView(getActivity());
                    textView.setTextAppearance(getActivity(), R.style.HostAppBody1TextAppearance);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    return textView;
                }
            });
            slideshowTextView.setInitialText("");
        }
        return slideshowTextView;
    }

    /**
     * Sets the hint as the initial text each time before loading the swipe step's string and
     * duration lists; mismatched lengths log a warning and leave the slideshow unchanged.
     */
    private void startSlideVolumeControlTextSlideshow() {
        View root = getView();
        if (root == null) {
            HostAppLog.w(LOG_TAG, "Could not get root view");
            return;
        }

        SlideshowTextView slideshowTextView = getSlideshowTextView(SLIDE_VOLUME_CONTROL_OPERATION_INDEX);
        if (slideshowTextView == null) {
            HostAppLog.d(LOG_TAG, "Could not read resource");
            return;
        }

        int[] durations = getResources().getIntArray(R.array.tutorial_desc_slide_right_duration);
        String[] stringList;
        stringList = getResources().getStringArray(R.array.tutorial_desc_slide_right_list);

        if (stringList.length != durations.length) {
            HostAppLog.w(LOG_TAG, "Invalid wearing slideshow resource definition");
            return;
        }

        slideshowTextView.setInitialText(getString(R.string.host_strings_oobe_try_swipe_hint_desc_txt));
        slideshowTextView.stopSlideshow();
        slideshowTextView.setSlideshowItems(stringList, durations);
        slideshowTextView.startSlideshow();
    }

    /**
     * Blanks the text after stopping so the view is empty until the next start.
     */
    private void stopSlideVolumeControlTextSlideshow() {
        SlideshowTextView slideshowTextView = getSlideshowTextView(SLIDE_VOLUME_CONTROL_OPERATION_INDEX);
        if (slideshowTextView != null) {
            slideshowTextView.stopSlideshow();
            slideshowTextView.setCurrentText("");
        }
    }

    /**
     * The step index goes along as an extra, so the camera activity receives the same step value
     * this fragment was created with.
     */
    private void startWearingTutorialCameraActivity() {
        Intent intent = new Intent(getActivity(), WearingTutorialCameraActivity.class);
        intent.putExtra(KEY_TYPE_INDEX, mTypeIndex);
        startActivity(intent);
    }
}
