/*
 * Shows a two-page guide, left and right, to wearing the device, where each page loops a muted
 * video with a timed caption slideshow, plus a camera preview mode entered from a button. The
 * activity holds the mode flag. setCameraPreview swaps the activity's own views, raises or
 * restores screen brightness, and passes the mode to the pager adapter, which pushes it into both
 * fragments and stops or starts their movies. Entering preview needs the camera permission: if it
 * is missing, a request is made and onRequestPermissionsResult enters preview once it is granted.
 * Back and Up leave preview before they close the screen, and onResume applies the current mode
 * again.
 */
package com.velnenor.hostapp.xea20.activities;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.PermissionUtil;
import com.velnenor.hostapp.xea20.util.ViewUtil;
import com.velnenor.hostapp.xea20.view.MuteVideoView;
import com.velnenor.hostapp.xea20.view.SlideshowTextView;

public class HowToWearDeviceActivity extends AppCompatActivity {

    private static final Class<?> LOG_TAG = HowToWearDeviceActivity.class;

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Code returned by the last permission request; onRequestPermissionsResult ignores any result
     * whose code differs from it.
     */
    private int mPermissionRequestCode = 0;
    /**
     * These values serve both as pager page indices and as the fragment position argument, and
     * POSITION_COUNT is the number of pages.
     */
    private static final int POSITION_LEFT = 0;
    private static final int POSITION_RIGHT = 1;
    private static final int POSITION_COUNT = 2;

    private ViewGroup mLowerLayout;
    private ViewGroup mCameraViewHolder;

    private Button mCheckWithCameraButton;

    private ViewPager mViewPager;
    private LeftRightPagerAdapter mLeftRightPagerAdapter;
    private View mCheckWithCameraTextView;
    private ActionBar mActionBar;
    private View mCameraView;
    /**
     * True while the camera preview is shown; Back and Up read it to decide between leaving
     * preview and closing, and onResume applies it again.
     */
    private boolean mCameraPreviewMode;
    /**
     * Brightness saved when preview raised it, written back on leaving preview; it stays -1 until
     * the first raise and only matters while mIsBrightnessChanged is true.
     */
    private float mScreenBrightness = -1;
    private boolean mIsBrightnessChanged = false;

    private class LeftRightPagerAdapter extends FragmentPagerAdapter {

        LeftRightPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return POSITION_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return LeftRightFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 give the tab titles; any other position gets null, so that tab has
            // no title.
            switch (position) {
                case 0:
                    return getString(R.string.host_strings_left_txt);

                case 1:
                    return getString(R.string.host_strings_right_txt);

                default:
                    return null;
            }
        }

        /**
         * In preview the caption and video are hidden and the reverse image is shown, and the
         * reverse applies otherwise; a fragment whose view has not been created is skipped.
         */
        private void updateViewsVisibility(Fragment fragment, boolean cameraPreviewMode) {

            View view = fragment.getView();
            if (view != null) {
                view.findViewById(R.id.how_to_wear_device_body)
                        .setVisibility(cameraPreviewMode ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.wearing_guide_mov)
                        .setVisibility(cameraPreviewMode ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.how_to_wear_device_reverse_image)
                        .setVisibility(!cameraPreviewMode ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Send the camera preview mode change to both fragments.
         *
         * @param cameraPreviewMode True if camera preview mode is enabled
         * @see LeftRightFragment#setCameraPreviewMode
         */
        void notifyPreviewModeChanged(boolean cameraPreviewMode) {
            HostAppLog.d(LOG_TAG, "notifyPreviewModeChanged: " + cameraPreviewMode);
            // instantiateItem returns the fragment the FragmentPagerAdapter already holds for that
            // position, or creates it, so both pages get the mode even when only one is on screen.
            // Only the first two pages exist because getCount is POSITION_COUNT (2).
            // startUpdate/finishUpdate commit the fragments created here at once, as the pager
            // does, so the pager finds them instead of adding a second pair.
            startUpdate(mViewPager);
            LeftRightFragment rightFragment =
                    (LeftRightFragment) instantiateItem(mViewPager, POSITION_RIGHT);
            LeftRightFragment leftFragment =
                    (LeftRightFragment) instantiateItem(mViewPager, POSITION_LEFT);
            finishUpdate(mViewPager);

            // The mode is stored first, so a fragment whose view does not exist yet picks it up in
            // its own onResume and does not start its movie during preview.
            rightFragment.setCameraPreviewMode(cameraPreviewMode);
            leftFragment.setCameraPreviewMode(cameraPreviewMode);

            // Movies are stopped before their views are hidden, and are started only after the
            // views are visible again.
            if (cameraPreviewMode) {
                rightFragment.stopWearingGuideMovie();
                leftFragment.stopWearingGuideMovie();
            }

            updateViewsVisibility(leftFragment, cameraPreviewMode);
            updateViewsVisibility(rightFragment, cameraPreviewMode);

            if (!cameraPreviewMode) {
                rightFragment.startWearingGuideMovie();
                leftFragment.startWearingGuideMovie();
            }

        }
    }

    /**
     * Check if having the required permission for this Activity
     *
     * @return True if this Activity has the permission, false otherwise.
     */
    private boolean checkPermission() {
        // When the permission is missing, this returns false after starting a request, and preview
        // then begins from onRequestPermissionsResult instead of the button.
        boolean hasPermission = PermissionUtil.hasPermissions(this, CAMERA_PERMISSIONS);
        if (!hasPermission) {
            mPermissionRequestCode =
                    PermissionUtil.requestPermissions(this, CAMERA_PERMISSIONS);
        }
        return hasPermission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_to_wear_device);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mLeftRightPagerAdapter = new LeftRightPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mLeftRightPagerAdapter);
        // Page 0 is the left page, so the guide always opens on the left side.
        mViewPager.setCurrentItem(0);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // The camera surface is prepared once here; after that, setCameraPreview only switches the
        // visibility of its views.
        ViewUtil.setupCameraView(this,
                (SurfaceView) findViewById(R.id.camera_view),
                true);

        mLowerLayout = (ViewGroup) findViewById(R.id.layout_lower);
        mCameraView = findViewById(R.id.camera_view);
        mCameraViewHolder = (ViewGroup) findViewById(R.id.camera_view_holder);
        mCheckWithCameraButton = (Button) findViewById(R.id.check_with_camera_button);
        mCheckWithCameraTextView = findViewById(R.id.check_with_camera_button_desc);

        mActionBar.setTitle(getString(R.string.host_strings_how_to_wear_txt));

        // Preview starts off, and onResume applies this, hiding the camera views and starting the
        // movies.
        mCameraPreviewMode = false;

        mCheckWithCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title changes and preview begins only when the permission is already held.
                if (checkPermission()) {
                    mActionBar.setTitle(R.string.host_strings_wear_check_with_cam_txt);
                    setCameraPreview(true);
                }
            }
        });
    }

    /**
     * Toggle camera preview mode that shows details of how to wear the device
     *
     * @param cameraPreviewMode True if camera preview mode is enabled
     * @see LeftRightPagerAdapter#notifyPreviewModeChanged
     */
    private void setCameraPreview(boolean cameraPreviewMode) {
        // The flag is set before any view changes, so Back, Up and onResume see the new mode.
        mCameraPreviewMode = cameraPreviewMode;

        // Entering preview raises the brightness and shows the camera, hiding the lower layout,
        // the button and its description; leaving preview does the reverse.
        if (cameraPreviewMode) {
            maxBrightness();
            mCameraView.setVisibility(View.VISIBLE);
            mCameraViewHolder.setVisibility(View.VISIBLE);
            mLowerLayout.setVisibility(View.GONE);
            mCheckWithCameraButton.setVisibility(View.GONE);
            mCheckWithCameraTextView.setVisibility(View.GONE);
        } else {
            restoreBrightness();
            mCameraView.setVisibility(View.GONE);
            mCameraViewHolder.setVisibility(View.GONE);
            mLowerLayout.setVisibility(View.VISIBLE);
            mCheckWithCameraButton.setVisibility(View.VISIBLE);
            mCheckWithCameraTextView.setVisibility(View.VISIBLE);
        }

        mLeftRightPagerAdapter.notifyPreviewModeChanged(mCameraPreviewMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up while in preview goes back to the guide and resets the title instead of finishing the
        // activity.
        if (id == android.R.id.home) {
            if (mCameraPreviewMode) {
                mActionBar.setTitle(getString(R.string.host_strings_how_to_wear_txt));
                setCameraPreview(false);
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results of any other request are ignored.
        if (requestCode != mPermissionRequestCode) {
            return;
        }
        // The grant is checked by asking for the current state of the requested permissions, not
        // by reading grantResults.
        if (PermissionUtil.hasPermissions(this, permissions)) {
            mActionBar.setTitle(R.string.host_strings_wear_check_with_cam_txt);
            setCameraPreview(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up: first it leaves preview, and only a second press out of preview
        // closes the screen.
        if (mCameraPreviewMode) {
            mActionBar.setTitle(getString(R.string.host_strings_how_to_wear_txt));
            setCameraPreview(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        HostAppLog.d(LOG_TAG, "onResume");
        super.onResume();
        // Out of preview this starts the movies again, and in preview the maxBrightness guard
        // keeps the brightness saved earlier.
        setCameraPreview(mCameraPreviewMode);
    }

    private void maxBrightness() {
        // Preview applied again (e.g. on resume) keeps the brightness saved before the first raise.
        if (mIsBrightnessChanged) {
            return;
        }
        // The value returned here is the one restoreBrightness later writes back.
        mScreenBrightness = ViewUtil.maxScreenBrightness(this);
        mIsBrightnessChanged = true;
    }

    private void restoreBrightness() {
        // Each exit from preview writes back the value saved when preview raised the brightness.
        if (!mIsBrightnessChanged) {
            return;
        }

        ViewUtil.setScreenBrightness(this, mScreenBrightness);
        // Clearing the flag lets the next preview save a fresh value.
        mIsBrightnessChanged = false;
    }

    /**
     * One page of the guide; its position argument picks the left or right video, captions and
     * reverse image.
     */
    public static class LeftRightFragment extends Fragment {

        private static final String ARG_POSITION = "position";
        /**
         * Index of the caption that is replaced by a side-specific string formatted with the app
         * name.
         */
        private static final int WEARING_DESC_LIST_INDEX = 1;
        /**
         * Copy of the activity's mode, set by the adapter; onResume checks it so a resumed page
         * does not start its movie during preview.
         */
        private boolean mCameraPreviewMode;

        /**
         * Returns new initialized Fragment instance.
         *
         * @param position Position of the initialized Fragment instance. In
         *                 practice, left or right Fragment instance.
         */
        public static LeftRightFragment newInstance(int position) {
            // The position is kept in the arguments bundle, so the framework restores it when it
            // re-creates the fragment.
            LeftRightFragment fragment = new LeftRightFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_POSITION, position);
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * Returns null when there is no root view or no caption view; the text factory is
         * installed only once, guarded by isInitialized.
         */
        private SlideshowTextView getSlideshowTextView() {
            View rootView = getView();
            SlideshowTextView slideshowTextView = null;
            if (rootView != null) {
                slideshowTextView = (SlideshowTextView) rootView
                        .findViewById(R.id.how_to_wear_device_body);
            }
            if (slideshowTextView != null && !slideshowTextView.isInitialized()) {
                slideshowTextView.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        // The factory builds the text views the switcher flips between, each
                        // centred with paragraph styling and margins.
                        AppCompatTextView view = new AppCompatTextView(getActivity());

                        view.setTextAppearance(getActivity(),
                                R.style.ParagraphStyle_Body1TextOnly);
                        view.setGravity(Gravity.CENTER_HORIZONTAL);
                        int marginStart = getActivity().getResources()
                                .getDimensionPixelSize(R.dimen.text_paragraph_margin_start_end);
                        int marginTop = getActivity().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.text_paragraph_body_text_only_margin_top);
                        int marginBot = getActivity().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.text_paragraph_body_text_only_margin_bottom);

                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The start margin is used for both sides, so the text stays horizontally
                        // symmetric.
                        layoutParams.setMargins(marginStart, marginTop, marginStart, marginBot);
                        view.setLayoutParams(layoutParams);

                        return view;
                    }
                });
                // Set initial text to empty string.
                slideshowTextView.setInitialText("");
            }
            return slideshowTextView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.frag_how_to_wear_device, container, false);

            // Only the right page replaces the layout's image, using the left-wear figure; the
            // left page keeps the image from the layout.
            if (isRightPosition()) {
                ((ImageView) rootView.findViewById(R.id.how_to_wear_device_reverse_image))
                        .setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), R.drawable.figure_guide_wear_left));
            }

            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pausing stops the video and clears the captions, so nothing keeps playing off
            // screen.
            stopWearingGuideMovie();
        }

        @Override
        public void onResume() {
            super.onResume();
            // The movie restarts only out of preview, so a page resumed during preview stays
            // still.
            if (!mCameraPreviewMode) {
                startWearingGuideMovie();
            }
        }

        private boolean isRightPosition() {
            // Any position other than POSITION_RIGHT counts as left.
            return getArguments().getInt(ARG_POSITION) == POSITION_RIGHT;
        }

        private void startTextSlideshow() {

            View rootView = getView();
            if (rootView == null) {
                HostAppLog.w(LOG_TAG, "Could not get root view");
                return;
            }
            final SlideshowTextView slideshowTextView = getSlideshowTextView();
            // Captions and durations pair up by index, so the two arrays must have equal length;
            // for example 4 captions with 4 durations run, but 4 with 3 only log a warning and
            // leave the slideshow unchanged.
            int[] displayDurations = getResources().getIntArray(R.array.wearing_desc_duration);
            String[] wearingDescList;
            String deviceName = getString(R.string.app_name);

            if (isRightPosition()) {
                // Replacing entry WEARING_DESC_LIST_INDEX requires the caption array to have at
                // least two entries.
                wearingDescList = getResources().getStringArray(R.array.wearing_desc_right_list);
                wearingDescList[WEARING_DESC_LIST_INDEX] =
                        getString(R.string.host_strings_wear_duo_right_ear_txt, deviceName);
            } else {
                wearingDescList = getResources().getStringArray(R.array.wearing_desc_left_list);
                wearingDescList[WEARING_DESC_LIST_INDEX] =
                        getString(R.string.host_strings_wear_duo_left_ear_txt, deviceName);
            }
            if (slideshowTextView == null) {
                HostAppLog.d(LOG_TAG, "Could not read resource");
            } else if (wearingDescList.length == displayDurations.length) {
                // Any running slideshow is stopped before its items are replaced, and it starts
                // again from the new list.
                slideshowTextView.stopSlideshow();
                slideshowTextView.setSlideshowItems(wearingDescList, displayDurations);
                slideshowTextView.startSlideshow();
            } else {
                HostAppLog.w(LOG_TAG, "Invalid wearing slideshow resource definition");
            }
        }

        void setCameraPreviewMode(boolean cameraPreviewMode) {
            mCameraPreviewMode = cameraPreviewMode;
        }

        /**
         * Plays the side's video with a cover over it until playback starts, then removes the
         * cover and starts the captions. When the video completes and the fragment is still
         * visible, it plays again after 100 ms, so the video loops while shown.
         */
        void startWearingGuideMovie() {
            final View rootView = getView();

            if (rootView == null) {
                HostAppLog.w(LOG_TAG, "Could not get root view on startWearingGuideMovie");
                return;
            }

            final MuteVideoView videoView =
                    (MuteVideoView) rootView.findViewById(R.id.wearing_guide_mov);
            final View movCoverView = getView().findViewById(R.id.wearing_guide_mov_cover);

            // The cover stays visible until onStarted reports that playback has begun.
            movCoverView.setVisibility(View.VISIBLE);
            videoView.setPlaybackListener(new MuteVideoView.PlaybackListener() {
                @Override
                public void onStarted() {
                    HostAppLog.d(LOG_TAG, "MuteVideoView onStarted");
                    movCoverView.setVisibility(View.GONE);
                    startTextSlideshow();
                }
            });

            int resId = isRightPosition()
                    ? R.raw.figure_guide_wear_right : R.raw.figure_guide_wear_left;
            ViewUtil.playOnVideoView(videoView,
                    getActivity().getPackageName(),
                    resId,
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is reset before the visibility check, whether or not it
                            // is replayed.
                            mp.reset();

                            // A hidden fragment stops looping here; its onResume starts the movie
                            // again.
                            if (!isVisible()) {
                                HostAppLog.d(LOG_TAG,
                                        "onCompletion wearing movie during fragment hidden");
                            } else {
                                final long REPEAT_DELAY_MILLIS = 100;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startWearingGuideMovie();
                                    }
                                }, REPEAT_DELAY_MILLIS);
                            }
                        }
                    });
        }

        void stopWearingGuideMovie() {
            View rootView = getView();

            if (rootView == null) {
                HostAppLog.w(LOG_TAG, "Could not get root view on stopWearingGuideMovie");
                return;
            }

            MuteVideoView videoView =
                    (MuteVideoView) rootView.findViewById(R.id.wearing_guide_mov);
            View movCoverView = rootView.findViewById(R.id.wearing_guide_mov_cover);
            // The cover is shown again, matching the state startWearingGuideMovie begins from.
            movCoverView.setVisibility(View.VISIBLE);

            // stopPlayback is called only while the video is playing.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            SlideshowTextView slideshowTextView = getSlideshowTextView();
            if (slideshowTextView != null) {
                slideshowTextView.stopSlideshow();
                // The caption is cleared to the same empty text the slideshow view is given at
                // setup.
                slideshowTextView.setCurrentText("");
            }
        }
    }
}
