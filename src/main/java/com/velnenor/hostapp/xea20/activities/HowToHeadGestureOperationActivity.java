/*
 * Teaches three head gestures on three tabbed pages: nod, shake, and turning the head left and
 * right. Each page loops its own guide video. When a matching gesture arrives as a user action and
 * that page is the current one, the page plays a confirmation sound and briefly shows a success
 * image. Listeners for gestures, accessories and the current accessory's connection state are
 * registered in onResume and removed in onPause. Training is started on resume and on each
 * accessory connect: the SettingsService is fetched once the platform is created, this activity's
 * request handler is installed on it, and registered training-state listeners are told true.
 * Stopping tells them false and clears the handler.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.gesture.GestureListener;
import com.velnenor.hostapp.xea20.gesture.ui.HeadGestureSettingsActivity;
import com.velnenor.hostapp.xea20.sound.SoundPlayer;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.hostapp.xea20.util.ViewUtil;
import com.velnenor.hostapp.xea20.view.MuteVideoView;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class shows how to set gesture control via head gesture.
 */
public class HowToHeadGestureOperationActivity extends AppCompatActivity {

    /**
     * Tag passed to HostAppLog for every log line, including those from the nested fragment.
     */
    private static final Class<?> LOG_TAG = HowToHeadGestureOperationActivity.class;

    /**
     * There are three pages, so a limit of 2 keeps every fragment alive whichever page is
     * selected. This lets notifyPreviewModeChanged reach all of them.
     */
    private static final int OFFSCREEN_PAGES = 2;

    /**
     * The page indices are shared by the adapter, by the fragment arguments and by the sound and
     * video choice. They must stay in step with POSITION_COUNT.
     */
    private static final int POSITION_NOD = 0;

    private static final int POSITION_SHAKE = 1;

    private static final int POSITION_TURN_HEAD_LEFT_AND_RIGHT = 2;

    /**
     * Number of pages returned by getCount and walked in notifyPreviewModeChanged.
     */
    private static final int POSITION_COUNT = 3;

    /**
     * Read by the page-change listener, so it must be set before that listener is added in
     * onResume.
     */
    protected CustomPagerAdapter mAdapter;

    private ViewPager mViewPager;

    /**
     * The accessory whose connection-state listener is currently registered. It is replaced in
     * onNewAccessory and is null when the controller has no last accessory.
     */
    private Accessory<Command> mAccessory;

    private EgfwClientController mEgfwClientController;

    /**
     * Stays null until the platform callback delivers it, which is why stopTraining checks it
     * before clearing the handler.
     */
    private SettingsService mSettingsService;

    /**
     * Accessory connection state  listener {@link com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener}
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener = new AccessoryConnectionStateListener() {

                /**
                 * @see AccessoryConnectionStateListener#onAccessoryConnected()
                 */
                @Override
                public void onAccessoryConnected() {
                    // A connection starts the whole training flow again: the service is fetched
                    // anew and current listeners are told true.
                    startTraining();
                }

                /**
                 * @see AccessoryConnectionStateListener#onAccessoryDisconnected()
                 */
                @Override
                public void onAccessoryDisconnected() {
                    // A disconnect tells the listeners false and detaches the request handler from
                    // the service.
                    stopTraining();
                }

                /**
                 * @see AccessoryConnectionStateListener#onAccessoryConnectionFailed(ConnectionFailedType)
                 */
                @Override
                public void onAccessoryConnectionFailed(ConnectionFailedType connectionFailedType) {
                    //Do nothing.
                }
            };

    /**
     * Filled and emptied by SettingsService through the request handler. The copy-on-write set
     * lets the notify loops iterate while listeners are added or removed, and it ignores duplicate
     * registrations.
     */
    private final CopyOnWriteArraySet<SettingsService.GestureTrainingStateListener> mGestureTrainingStateListeners
            = new CopyOnWriteArraySet<>();

    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

                /**
                 * @see ViewPager.SimpleOnPageChangeListener#onPageSelected(int)
                 */
                @Override
                public void onPageSelected(int position) {
                    // Each page change starts the selected page's video and stops the others.
                    mAdapter.notifyPreviewModeChanged(position);
                }
            };

    private final GestureListener mGestureListener = new GestureListener() {

                /**
                 * @see GestureListener#onGestureDetected(GestureController.OperationType,
                 *                                        GestureController.GestureType,
                 *                                        GestureController.GestureType)
                 */
                @Override
                public void onGestureDetected(GestureController.OperationType operationType, GestureController.GestureType gestureType, GestureController.GestureType rawGestureType) {
                    // Only logs the gesture; sounds and the success image come from the fragments'
                    // user-action listener.
                    HostAppLog.d(LOG_TAG, "onGestureDetected(): operationType = " + operationType
                            + " gestureType = " + gestureType
                            + " rawGestureType = " + rawGestureType);
                }

                /**
                 * @see GestureListener#onGestureDetectionStateChanged(GestureController.OperationType)
                 */
                @Override
                public void onGestureDetectionStateChanged(GestureController.OperationType operationType) {
                    // Unused.
                }
            };

    private final AccessoryListener<Command> mAccessoryListener
            = new AccessoryListener<Command>() {

        /**
         * @see AccessoryListener#onNewAccessory(Accessory)
         */
        @Override
        public void onNewAccessory(Accessory<Command> newAccessory) {
            // Moves the connection-state listener from the old accessory to the new one, so that
            // only the latest accessory reports to this activity.
            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            mAccessory = newAccessory;
            newAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        }
    };

    /**
     * Handler handed to SettingsService so that it can ask about, and subscribe to, the training
     * state.
     */
    private final SettingsService.GestureTrainingRequestHandler mSettingsRequestHandler
            = new SettingsService.GestureTrainingRequestHandler() {

        /**
         * @see SettingsService.GestureTrainingRequestHandler#isStartedGestureTraining()
         */
        @Override
        public boolean isStartedGestureTraining() {
            // Returns true unconditionally. The handler is set in startTraining and set to null in
            // stopTraining, so having it installed is what signals that training is active.
            return true;
        }

        /**
         * @see SettingsService.GestureTrainingRequestHandler#registerGestureTrainingStateListener(SettingsService.GestureTrainingStateListener)
         */
        @Override
        public void registerGestureTrainingStateListener(SettingsService.GestureTrainingStateListener listener) {
            mGestureTrainingStateListeners.add(listener);
        }


        /**
         * @see SettingsService.GestureTrainingRequestHandler#unregisterGestureTrainingStateListener(SettingsService.GestureTrainingStateListener)
         */
        @Override
        public void unregisterGestureTrainingStateListener(SettingsService.GestureTrainingStateListener listener) {
            mGestureTrainingStateListeners.remove(listener);
        }
    };

    private GestureController mGestureController;

    private AccessoryController<Command> mAccessoryController;

    /**
     * Lets a fragment compare its own position with the pager's current item.
     */
    private ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * The platform wait is asynchronous. The loop below does not wait for the callback; it
     * notifies whichever listeners are already in the set.
     */
    private void startTraining() {
        mEgfwClientController = Feature.get("egfw_client", this);
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                // Kept in a field so that stopTraining can later clear the handler on the same
                // service.
                mSettingsService = mEgfwClientController.<SettingsService>findRegisteredPlatformService(SettingsService.class);
                mSettingsService.setGestureTrainingRequestHandler(mSettingsRequestHandler);
            }
        });

        for (SettingsService.GestureTrainingStateListener listener : mGestureTrainingStateListeners) {
            //Start head gesture training
            listener.onStateChange(true);
        }
    }

    /**
     * Listeners hear false before the handler is removed, while they are still registered through
     * it.
     */
    private void stopTraining() {
        for (SettingsService.GestureTrainingStateListener listener : mGestureTrainingStateListeners) {
            //Stop head gesture training
            listener.onStateChange(false);
        }
        // Null if the platform callback has not run yet, for example when the activity pauses
        // right after resuming.
        if (mSettingsService != null) {
            mSettingsService.setGestureTrainingRequestHandler(null);
        }
    }

    /**
     * The controllers are fetched once here. All listener registration waits for onResume so that
     * it pairs with the removal in onPause.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_head_gesture_operation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.host_strings_head_gesture_operation_txt));
        }

        mGestureController = Feature.get("hostapp_feature_gesture", this);
        mAccessoryController = Feature.get("hdl_feature_accessory", this);

        mAdapter = new CustomPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        // See OFFSCREEN_PAGES: this keeps all three fragments instantiated.
        mViewPager.setOffscreenPageLimit(OFFSCREEN_PAGES);
        mViewPager.setAdapter(mAdapter);
        // Opens on the nod page at index 0.
        mViewPager.setCurrentItem(POSITION_NOD);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Listener to move to "Settings" activity from "Instructions" activity.
     */
    public void onGoToSettingButtonClick(View v) {
        // Opens the head-gesture settings screen from the page button. The flag starts it as a new
        // task, since the view's context is used.
        Intent intent = new Intent(v.getContext(), HeadGestureSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.getContext().startActivity(intent);
    }

    /**
     * @see AppCompatActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar up arrow simply closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Training is stopped first, then every listener registered in onResume is removed, in
        // mirror order.
        stopTraining();
        mGestureController.unregisterGestureListener(mGestureListener);
        mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
        }
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Training starts on resume whether or not an accessory is connected. A later connect
        // event runs startTraining again.
        startTraining();
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mGestureController.registerGestureListener(mGestureListener);
        mAccessoryController.registerAccessoryListener(mAccessoryListener);
        // Picks up an accessory that already existed before the listener was registered. It may be
        // null.
        mAccessory = mAccessoryController.getLastAccessory();
        if (mAccessory != null) {
            mAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        }
    }

    /**
     * One tutorial page. Its gesture position comes only from the arguments Bundle set in
     * newInstance.
     */
    public static class CustomFragment extends Fragment {

        private static final String ARG_POSITION = "position";

        /**
         * Confirmation sounds play on the music stream.
         */
        private static final int GESTURE_SOUND_STREAM = AudioManager.STREAM_MUSIC;

        /**
         * The success image stays visible for 1000 ms after each matching gesture.
         */
        private static final long DISPLAY_PERIOD_OF_SUCCESS = 1000;

        /**
         * A 1000 ms pause separates the end of the guide video from its restart.
         */
        private static final long REPEAT_DELAY_MILLIS = 1000;

        /**
         * Created in onAttach and used to post and cancel the hide of the success image.
         */
        private Handler mHandler;

        private TextView mTitleTextView;

        private TextView mDescriptionTextView;

        private ImageView mSuccessImage;

        private MuteVideoView mVideoView;

        /**
         * Hides the success image once its display period ends. The visibility check skips work if
         * it is already hidden.
         */
        private final Runnable mHideSuccessRunnable = new Runnable() {

                    /**
                     * @see Runnable#run()
                     */
                    @Override
                    public void run() {
                        if (mSuccessImage.getVisibility() == View.VISIBLE) {
                            HostAppLog.d(LOG_TAG, "Hide success button");
                            mSuccessImage.setVisibility(View.GONE);
                        }
                    }
                };

        /**
         * Every page registers this listener, including the offscreen ones, so each page filters
         * for the gesture meant for itself.
         */
        private final UserActionController.UserActionListener mGestureUserActionListener
                = new UserActionController.UserActionListener() {

            /**
             * @see UserActionController.UserActionListener#onUserAction(UserActionController.UserAction userAction)
             */
            @Override
            public void onUserAction(UserActionController.UserAction userAction) {
                HostAppLog.d(LOG_TAG, "userAction:" + userAction);
                HowToHeadGestureOperationActivity activity = (HowToHeadGestureOperationActivity) getActivity();
                if (activity == null) {
                    HostAppLog.w(LOG_TAG,"Activity is null");
                    return;
                }
                ViewPager viewPager = activity.getViewPager();
                int currentItem = viewPager.getCurrentItem();
                // Only the page currently shown reacts; the other live pages return here.
                int position = getArguments().getInt(ARG_POSITION);
                if (position != currentItem) {
                    // This page is not the one currently shown
                    return;
                }
                // A new SoundPlayer is created for each action.
                SoundPlayer player = new SoundPlayer(getContext());

                // -1 means no match, so nothing is played or shown. For example, GESTURE_NOD on
                // the shake page (position 1) matches none of the branches. The left/right page
                // accepts two actions, each with its own sound.
                int soundId = -1;
                if (position == POSITION_NOD && userAction == UserActionController.UserAction.GESTURE_NOD) {
                    // Play nod confirmation sound
                    soundId = R.raw.sf_agent_06_agent_response;
                } else if (position == POSITION_SHAKE && userAction == UserActionController.UserAction.GESTURE_SWING) {
                    // Play shake confirmation sound
                    soundId = R.raw.sf_agent_07_agent_no_cancel;
                } else if (position == POSITION_TURN_HEAD_LEFT_AND_RIGHT && userAction == UserActionController.UserAction.GESTURE_LEFT) {
                    // Play turn head left confirmation sound
                    soundId = R.raw.ams_minus;
                } else if (position == POSITION_TURN_HEAD_LEFT_AND_RIGHT && userAction == UserActionController.UserAction.GESTURE_RIGHT) {
                    // Play turn head right confirmation sound
                    soundId = R.raw.ams_plus;
                }
                // Sound and success image go together, only for a gesture that matches.
                if (soundId != -1) {
                    player.startPlay(soundId, GESTURE_SOUND_STREAM);
                    updateSuccessButton();
                }
            }
        };

        /**
         * Keeping the position in arguments lets it survive when the pager's state adapter
         * recreates the fragment.
         */
        static CustomFragment newInstance(int position) {
            CustomFragment fragment = new CustomFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Set in onAttach, before onCreateView registers the listener with it.
         */
        UserActionController mUserActionController;

        private final MediaPlayer.OnCompletionListener mCompletionListener
                = new MediaPlayer.OnCompletionListener() {

                    /**
                     * @see MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)
                     */
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The player is reset after each playback. No restart is scheduled when
                        // the fragment is not visible, so hidden pages stop looping.
                        mediaPlayer.reset();
                        if (!isVisible()) {
                            HostAppLog.d(LOG_TAG, "onCompletion gesture movie during fragment hidden");
                            return;
                        }
                        // Restart the movie after a short delay.
                        new Handler().postDelayed(new Runnable() {

                            /**
                             * @see Runnable#run()
                             */
                            @Override
                            public void run() {
                                // Restarts after REPEAT_DELAY_MILLIS. startGestureGuideMovie
                                // returns early if the fragment has been detached by then.
                                startGestureGuideMovie();
                            }
                        }, REPEAT_DELAY_MILLIS);
                    }
                };

        /**
         * Removing the pending hide before posting a new one restarts the 1000 ms window on each
         * gesture. For example, gestures at 0 ms and 600 ms leave the image visible until 1600 ms.
         */
        private void updateSuccessButton() {
            getActivity().runOnUiThread(new Runnable() {

                /**
                 * @see Runnable#run()
                 */
                @Override
                public void run() {
                    // Cancel a pending hide before showing again.
                    mHandler.removeCallbacks(mHideSuccessRunnable);

                    HostAppLog.d(LOG_TAG, "Show success button");
                    mSuccessImage.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(mHideSuccessRunnable, DISPLAY_PERIOD_OF_SUCCESS);
                }
            });
        }

        /**
         * @see Fragment#onAttach(Context)
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // A new Handler on each attach, bound to the thread running onAttach.
            mHandler = new Handler();
            // Must be fetched here, because onCreateView uses it at once.
            mUserActionController = Feature.get("hostapp_feature_user_action", getActivity());
        }

        /**
         * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.frag_how_to_head_gesture_operation, container, false);
            mVideoView = (MuteVideoView) rootView.findViewById(R.id.head_gesture_guide_mov);
            mTitleTextView = (TextView) rootView.findViewById(R.id.title);
            mDescriptionTextView = (TextView) rootView.findViewById(R.id.description);
            mSuccessImage = (ImageView) rootView.findViewById(R.id.success_img);

            // Pairs with the unregister call in onDestroyView, so the listener lives as long as
            // the view.
            mUserActionController.registerUserActionListener(mGestureUserActionListener);

            // Empty text stays for any position outside the three known pages.
            String title = "";
            String description = "";

            switch (getArguments().getInt(ARG_POSITION)) {
                case POSITION_NOD:
                    title = getString(R.string.host_strings_head_gesture_nodding_txt);
                    description = getString(R.string.host_strings_head_gesture_nodding_description_txt);
                    break;
                case POSITION_SHAKE:
                    title = getString(R.string.host_strings_head_gesture_shake_txt);
                    description = getString(R.string.host_strings_head_gesture_shake_description_txt);
                    break;
                case POSITION_TURN_HEAD_LEFT_AND_RIGHT:
                    title = getString(R.string.host_strings_head_gesture_left_txt);
                    description
                            = getString(R.string.host_strings_head_gesture_shake_right_and_left_description_txt);
                    break;
                default:
                    break;
            }

            // Title and description are fixed by position; they are not updated later.
            mTitleTextView.setText(title);

            mDescriptionTextView.setText(description);

            return rootView;
        }

        /**
         * @see Fragment#onDestroyView()
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stops gesture callbacks, which would otherwise touch views this fragment no longer
            // shows.
            mUserActionController.unregisterUserActionListener(mGestureUserActionListener);
        }

        @Override
        public void onPause () {
            super.onPause();
            // The video stops whenever the fragment pauses. onResume restarts it.
            stopGestureGuideMovie();
        }

        @Override
        public void onResume () {
            super.onResume();
            // mVideoView is null before onCreateView runs. A video already playing is not
            // restarted.
            if (null != mVideoView && !mVideoView.isPlaying()) {
                startGestureGuideMovie();
            }
        }

        /**
         * Activate the video view
         */
        void startGestureGuideMovie() {
            // Returns when detached, because the package name for the video is taken from the
            // activity.
            HowToHeadGestureOperationActivity activity = (HowToHeadGestureOperationActivity) getActivity();
            if (activity == null) {
                HostAppLog.w(LOG_TAG, "Activity is null");
                return;
            }
            // Register listener
            mVideoView.setPlaybackListener(new MuteVideoView.PlaybackListener() {

                /**
                 * @see MuteVideoView.PlaybackListener#onStarted()
                 */
                @Override
                public void onStarted() {
                    HostAppLog.d(LOG_TAG, "MuteVideoView onStarted");
                }
            });
            // Select the corresponding video
            int resId = R.raw.duo_nod_front;
            // Chooses the guide clip for this page. The nod clip is the fallback for unknown
            // positions.
            switch (getArguments().getInt(ARG_POSITION)) {
                case POSITION_NOD:
                    resId = R.raw.duo_nod_front;
                    break;
                case POSITION_SHAKE:
                    resId = R.raw.duo_shake;
                    break;
                case POSITION_TURN_HEAD_LEFT_AND_RIGHT:
                    resId = R.raw.duo_swing;
                    break;
                default:
                    break;
            }
            // mCompletionListener receives the end of playback and drives the delayed loop.
            ViewUtil.playOnVideoView(mVideoView, activity.getPackageName(), resId, mCompletionListener);
        }

        /**
         * Deactivate the video view
         */
        void stopGestureGuideMovie() {
            // Safe to call before the view exists or when nothing is playing; in both cases it
            // does nothing.
            if (null != mVideoView && mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
        }
    }

    /**
     * A state-saving pager adapter: getItem builds a fresh fragment only when the pager has none
     * for that position.
     */
    private class CustomPagerAdapter extends FragmentStatePagerAdapter {

        CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at the three gesture pages.
            return POSITION_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return CustomFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab titles match the fragment titles, except the third tab, which uses its own
            // string.
            switch (position) {
                case POSITION_NOD:
                    return getString(R.string.host_strings_head_gesture_nodding_txt);
                case POSITION_SHAKE:
                    return getString(R.string.host_strings_head_gesture_shake_txt);
                case POSITION_TURN_HEAD_LEFT_AND_RIGHT:
                    return getString(R.string.host_strings_head_gesture_shake_right_and_left_txt);
                default:
                    break;
            }
            // Positions outside 0..2 get no title.
            return null;
        }

        /**
         * instantiateItem returns the fragment the pager already holds for a position. This starts
         * the selected page's video and stops every other page's, so only one video plays at a
         * time.
         */
        void notifyPreviewModeChanged(int selectedPage) {
            HostAppLog.d(LOG_TAG, "notifyPreviewModeChanged() position:" + selectedPage);
            CustomFragment selectFragment = (CustomFragment) this.instantiateItem(mViewPager, selectedPage);
            selectFragment.startGestureGuideMovie();
            for (int position = 0; position < POSITION_COUNT; position++) {
                CustomFragment fragment = (CustomFragment) this.instantiateItem(mViewPager, position);
                if (position != selectedPage) {
                    fragment.stopGestureGuideMovie();
                }
            }
        }
    }
}
