/*
 * Runs a step of the Anytime Talk setup flow, or a tutorial opened from settings, that asks the
 * user to press the assigned talk key and shows a check mark once a press is detected while
 * talking is possible. onCreate registers a connection listener and a key-press listener on the
 * shared mAnytimeTalkVoiceController, picks the prompt text from the active key assignment and
 * marks the tutorial as opened in AnytimeTalkSettings. onDestroy unregisters both listeners, stops
 * listening and clears that flag. Connection events are posted to a main-looper Handler that
 * refreshes the user list adapter. Tapping the check mark or Next moves forward, and Back returns
 * to the voice stamp screen.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController.TalkState;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.KeyPressDetectionListener;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.LongPressTutorialUserListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.UserListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.view.StretchListView;

/**
 * Activity to show how to start Anytime Talk
 */
public class AnytimeTalkLongPressTutorialActivity extends AnytimeTalkSetupStepperBaseActivity {
    /**
     * Step index passed to setStepIndicatorPosition when the screen runs inside the setup flow.
     */
    private static final int PAGE_NUMBER = 3;

    private ImageView mCheckMark;
    private StretchListView mUserList;
    private UserListAdapter mAdapter;
    private AnytimeTalkUtil mAnytimeTalkUtil;

    private Handler mHandler;
    /**
     * Set by the first qualifying press so the check mark is shown only once; only onCreate clears
     * it.
     */
    private boolean mDetected = false;
    /**
     * Read from the key_show_page_number extra, and true when the extra is absent. True shows the
     * step indicator, picks the setup header string and sends Next to the setup finish screen;
     * false hides the indicator and sends Next to the settings screen.
     */
    private boolean mSetupMode = true;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetected = false;

        mSetupMode = getIntent().getBooleanExtra("key_show_page_number", true);
        setFullscreenContentView(R.layout.activity_anytime_talk_long_press_tutorial);

        if (mSetupMode) {
            setStepIndicatorPosition(PAGE_NUMBER);
            setStepIndicatorState(true);
        } else {
            setStepIndicatorState(false);
        }

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(getString(R.string.strings_att_settings_main_how_to_start_talk_txt));

        mCheckMark = (ImageView) findViewById(R.id.check_mark);

        mAnytimeTalkUtil = new AnytimeTalkUtil(this);
        // Bound to the main looper so the connection callbacks below update the adapter on the UI
        // thread.
        mHandler = new Handler(getMainLooper());
        mUserList = (StretchListView) findViewById(R.id.user_list);
        mAdapter = new LongPressTutorialUserListAdapter(this);
        mUserList.setAdapter(mAdapter);
        // Both listeners stay registered until onDestroy; the key listener is also removed earlier
        // by gotoNextActivity.
        mAnytimeTalkVoiceController
                .registerConnectionEventListener(mConnectionEventListener);
        mAnytimeTalkVoiceController
                .registerKeyPressDetectionListener(mKeyPressDetectionListener);
        // If no talk key is active yet, this assigns one and shows a toast.
        setKeySetting();
        mAdapter.refreshUserInfo();
        setBackButtonState(true, true);
        setNextButtonState(true, true);

        // Marks the tutorial as showing in AnytimeTalkSettings; onDestroy sets it back to false.
        setLongPressTutorialOpened(true);
        setCheckMarkClickEvent();
    }

    @Override
    public void onBackPressed() {
        gotoPreviousActivity();
    }

    @Override
    public void onBackButtonClick(View view) {
        gotoPreviousActivity();
    }

    @Override
    public void onNextButtonClick(View view) {
        gotoNextActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
        mAnytimeTalkVoiceController.unregisterKeyPressDetectionListener(mKeyPressDetectionListener);
        mAnytimeTalkUtil.stopListen();
        setLongPressTutorialOpened(false);
    }

    /**
     * Unregisters the key listener and stops listening first, so no late key press reaches
     * longPressDetected while the next screen opens; onDestroy repeats both calls.
     */
    private void gotoNextActivity() {
        mAnytimeTalkVoiceController.unregisterKeyPressDetectionListener(mKeyPressDetectionListener);
        mAnytimeTalkUtil.stopListen();
        final AnytimeTalkLongPressTutorialActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In setup mode the flow goes on to the finish screen; otherwise it returns to the
                // settings screen.
                if (mSetupMode){
                    gotoSetupFinishActivity(activity);
                } else {
                    gotoAnytimeTalkSettingsActivity(activity);
                }
                finish();
            }
        });
    }

    private void gotoPreviousActivity() {
        final AnytimeTalkLongPressTutorialActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mSetupMode is passed along so the voice stamp screen gets the same mode flag.
                gotoVoiceStampActivity(activity, mSetupMode);
                finish();
            }
        });
    }

    /**
     * True only if Anytime Talk is enabled in settings, the device reports being worn, this user
     * is online and at least one other user is online. The non-short-circuit & evaluates every
     * check on each call, and > binds tighter than &, so the count test is done first. Example:
     * enabled, worn and online with 0 others online gives false.
     */
    private boolean isFunctionAvailable() {
        boolean result =
                (new AnytimeTalkSettings(this).isAnytimeTalkEnabled()
                        & mAnytimeTalkVoiceController.isWearing() & mAnytimeTalkUtil
                        .isMyOnline()) & mAnytimeTalkUtil.getOtherOnlineCount() > 0;

        return result;
    }

    /**
     * Called from the key-press listener. A press is ignored while the function is unavailable, so
     * the check mark appears only for the first press made when talking is possible.
     */
    private void longPressDetected() {
        if (!isFunctionAvailable()) {
            return;
        }

        if (mDetected) {
            return;
        }

        mDetected = true;
        setCheckMarkVisibility(true);
    }

    private void setCheckMarkVisibility(boolean visible) {
        // Copied to a final local for the anonymous Runnable; runOnUiThread keeps the view change
        // on the UI thread whichever thread delivers the key event.
        final boolean finalVisible = visible;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCheckMark.setVisibility(finalVisible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void setCheckMarkClickEvent() {
        // The visible check mark also acts as a forward button and takes the same path as Next.
        mCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextActivity();
            }
        });
    }

    private void setLongPressTutorialOpened(boolean isOpened) {
        new AnytimeTalkSettings(this).setLongPressTutorialOpened(isOpened);
    }

    /**
     * Initialised when the object is constructed, so it already exists when onCreate registers it.
     */
    private KeyPressDetectionListener mKeyPressDetectionListener =
            new KeyPressDetectionListener() {
                @Override
                public void onKeyPressDetected() {
                    longPressDetected();
                }
            };

    /**
     * Picks which active talk key the prompt describes by checking codes 23, 13, 10, 11 and 12 in
     * that order and using the first active one. If none is active, it calls setTalkKeyAssignment,
     * shows a toast about the assignment and uses the prompt for code 23. It is called from
     * onCreate and again from updateAllText.
     */
    private void setKeySetting() {
        boolean isLeftKeyActive = mAnytimeTalkVoiceController
                .isTalkKeyAssignmentActive(23);
        boolean isRightKeyActive = mAnytimeTalkVoiceController
                .isTalkKeyAssignmentActive(13);
        boolean isHeadsetShortActive = mAnytimeTalkVoiceController
                .isTalkKeyAssignmentActive(10);
        boolean isHeadsetDoubleActive = mAnytimeTalkVoiceController
                .isTalkKeyAssignmentActive(11);
        boolean isHeadsetTripleActive = mAnytimeTalkVoiceController
                .isTalkKeyAssignmentActive(12);

        if (isLeftKeyActive || isRightKeyActive || isHeadsetShortActive || isHeadsetDoubleActive
                || isHeadsetTripleActive) {
            if (isLeftKeyActive) {
                setTexts(23);
            } else if (isRightKeyActive) {
                setTexts(13);
            } else if (isHeadsetShortActive) {
                setTexts(10);
            } else if (isHeadsetDoubleActive) {
                setTexts(11);
            } else {
                setTexts(12);
            }
        } else {
            mAnytimeTalkVoiceController.setTalkKeyAssignment();
            showToast(getAppString(R.string.strings_att_initial_setup_assigned_toast_txt),
                    Toast.LENGTH_LONG);
            setTexts(23);
        }
    }

    /**
     * Maps the talk key code to the prompt under try_long_press. Codes 23 and 13 have their own
     * long-press strings, while 10, 11 and 12 fill the shared key-press template with the single,
     * double or triple tap string. Any other code leaves the text empty.
     */
    private void setTexts(int talkKey) {
        TextView text = (TextView) findViewById(R.id.try_long_press);
        String longPress = "";

        switch (talkKey) {
            case 23:
                longPress =
                        getAppString(R.string.strings_att_initial_setup_try_left_long_press_txt);
                break;
            case 13:
                longPress = getAppString(R.string.strings_att_initial_setup_try_long_press_txt);
                break;
            case 10:
                longPress =
                        getAppString(R.string.strings_att_initial_setup_try_key_press_txt,
                                getAppString(R.string.strings_key_single_tap_txt));
                break;
            case 11:
                longPress =
                        getAppString(R.string.strings_att_initial_setup_try_key_press_txt,
                                getAppString(R.string.strings_key_double_tap_txt));
                break;
            case 12:
                longPress =
                        getAppString(R.string.strings_att_initial_setup_try_key_press_txt,
                                getAppString(R.string.strings_key_triple_tap_txt));
                break;
            default:
                break;
        }
        text.setText(longPress);
    }

    /**
     * Each callback returns early while mAdapter is null; otherwise it posts the adapter update to
     * mHandler, so list changes run on the main thread in the order they arrive.
     */
    private final ConnectionEventListener mConnectionEventListener =
            new BaseConnectionEventListener() {

                @Override
                public void onUserFound(String accessId, UserInfo userInfo) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshUserInfo();
                        }
                    });
                }

                @Override
                public void onUserLeft(String userId, String accessId) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshUserInfo();
                        }
                    });
                }

                @Override
                public void onMyOnlineStateChanged(String accessId, final OnlineState onlineState) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateMyOnlineStatus(onlineState);
                        }
                    });
                }

                @Override
                public void onExpiredAccessIdRemoved(String accessId, String userId,
                        int onAvailableDeleted) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshUserInfo();
                        }
                    });
                }

                @Override
                public void onOnlineStateChanged(String accessId, final UserInfo userInfo) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateOtherOnlineStatus(userInfo.getOnlineState(), userInfo);
                        }
                    });
                }

                @Override
                public void onTalkStarted(String accessId, final UserInfo userInfo) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears any earlier talk error for this user before marking them as
                            // talking.
                            mAdapter.updateTalkError(null, userInfo);
                            mAdapter.updateUserTalkingStatus(TalkState.TALKING, userInfo);
                        }
                    });
                }

                @Override
                public void onTalkStopped(String accessId, final UserInfo userInfo) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateUserTalkingStatus(TalkState.NOT_TALKING, userInfo);
                        }
                    });
                }

                @Override
                public void onMyTalkStarted(String accessId) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When this user starts or stops talking, all shown talk errors are
                            // cleared first.
                            mAdapter.clearTalkError();
                            mAdapter.updateMyTalkingStatus(TalkState.TALKING);
                        }
                    });
                }

                @Override
                public void onMyTalkStopped(String accessId) {
                    if (mAdapter == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.clearTalkError();
                            mAdapter.updateMyTalkingStatus(TalkState.NOT_TALKING);
                        }
                    });
                }

                @Override
                public void onTalkError(String accessId,
                        final TalkErrorType talkErrorType,
                        final UserInfo userInfo) {
                    if (mAdapter == null) {
                        return;
                    }
                    // Errors are shown only if this user is talking when the callback arrives; the
                    // state is read before posting, not when the Runnable runs.
                    TalkState myTalkState = mAnytimeTalkVoiceController.getMyTalkState();
                    if (myTalkState == TalkState.TALKING) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // TARGET_USER_LOST marks a single user and is dropped when
                                // userInfo is null; ALL_TARGET_USER_LOST marks every user; any
                                // other type is ignored.
                                if (talkErrorType == TalkErrorType.TARGET_USER_LOST) {
                                    if (userInfo != null) {
                                        mAdapter.updateTalkError(talkErrorType, userInfo);
                                    }
                                } else if (talkErrorType == TalkErrorType.ALL_TARGET_USER_LOST) {
                                    mAdapter.updateTalkErrorAll(talkErrorType);
                                }
                            }
                        });
                    }
                }
            };

    @Override
    protected void updateAllText() {
        TextView titleText = (TextView) findViewById(R.id.header_text);
        if (titleText != null) {
            int strings_att_settings_main_how_to_start_talk_txt =
                    mSetupMode ? R.string.strings_att_initial_setup_start_talk_txt
                            : R.string.strings_att_settings_main_how_to_start_talk_txt;
            titleText.setText(getAppString(strings_att_settings_main_how_to_start_talk_txt));
        }
        setKeySetting();
    }

    @Override
    protected void updateDrawables() {
        ImageView pressBgImg = (ImageView) findViewById(R.id.press_bg_img);
        setImageDrawable(pressBgImg, R.string.figure_talk_c_how_to);

        setImageDrawable(mCheckMark, R.string.icon_oobe_check_ripple);
    }

    enum KeyType {
        LONG_PRESS,
        SHORT_PRESS,
    }
}
