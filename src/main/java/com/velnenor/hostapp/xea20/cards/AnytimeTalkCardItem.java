/*
 * Drives a first-page card for group voice talk. bindViewHolder shows either a large first-run
 * card or a small card with a single-line member list, a push-to-talk button, a talking timer and
 * an enable switch. onStarted must supply the voice controller and register the connection
 * listener before the small card is bound, because binding and its helpers read that controller
 * without null checks; onFinished unregisters it again. Connection callbacks edit the shared
 * static group list held by AnytimeTalkGroupItem and post view work to a main-looper Handler,
 * which also carries the delayed group refreshes and the switch re-enable. Accessory events that
 * arrive before any view holder is bound set a flag that bindViewHolder later consumes to sync the
 * switch.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.UserListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.ui.StretchListView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Class defines the Anytime Talk card shown in the HostApp first page.
 */
public class AnytimeTalkCardItem extends FirstPageItem implements CompoundButton.OnCheckedChangeListener {

    private static final Class<AnytimeTalkCardItem> LOG_TAG = AnytimeTalkCardItem.class;

    /**
     * Group sizes matched in updateSmallImage: 0 and 1 share the plain talk image, and 2 to 5 each
     * pick their own image height.
     */
    private static final int ANYTIME_TALK_GROUP_MEMBERS_0 = 0;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_1 = 1;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_2 = 2;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_3 = 3;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_4 = 4;
    private static final int ANYTIME_TALK_GROUP_MEMBERS_5 = 5;

    //Delay time to update user info.
    private static final int DELAY_TIME_MS = 1000;
    //Delay time to enable the card switch.
    private static final int TOGGLE_SWITCH_DELAY = 4000;

    /**
     * Handed to FirstRunCardPreferenceManager in bindViewHolder, which decides whether the large
     * first-run card or the small card is shown.
     */
    private final FirstRunCardPreferenceManager.FirstRunCardType mCardType;

    private final int mTitleResId;
    private final int mBigSubTextResId;
    private final int mSmallDisabledSubTextResId;
    private final int mBigImageResId;
    private final int mSmallImageResId;
    /**
     * Run first when either card is clicked, before the first-run card is marked as no longer
     * shown and the connection listener is unregistered.
     */
    private final Runnable mRunnable;
    /**
     * Bound to the main looper, so every runnable posted here touches views on the main thread
     * whatever thread the connection callbacks come from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;

    /**
     * Stays null until bindViewHolder runs, and most view helpers return early while it is null.
     */
    private AnytimeTalkCardViewHolder mViewHolder;

    private final UserListSingleLineAdapter mAdapter;

    /**
     * Created in bindViewHolder, so code that reads it runs after the first bind.
     */
    private AnytimeTalkSettings mAnytimeTalkSettings;
    /**
     * Set only by onStarted; bindViewHolder, isOnLine, isTalking and the mask logic all
     * dereference it without a check.
     */
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * Looked up once in the constructor; the talk button sends its start and stop requests through
     * it.
     */
    private AnytimeTalkRequestController mAnytimeTalkRequestController;

    private TalkingTimerAnimation mTalkingTimerAnimation;
    /**
     * Starts true so the first small-card bind syncs the switch with the device connection;
     * accessory events set it again when no view holder is bound yet.
     */
    private boolean mNeedCardStateChange = true;

    /**
     * Non-null only while a one-shot layout listener is registered, which stops
     * addOnGlobalLayoutListener from registering a second one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mSmallCardOnGlobalLayoutListener = null;

    public static class AnytimeTalkCardViewHolderFactory implements ViewHolderFactory {

        @Override
        public AnytimeTalkCardViewHolder createViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false because the RecyclerView attaches the item view
            // itself.
            return new AnytimeTalkCardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.anytime_talk_card, parent, false));
        }
    }

    /**
     * Holds the views of both card layouts from one item view; bindViewHolder makes exactly one of
     * mBigView and mSmallView visible.
     */
    private static class AnytimeTalkCardViewHolder extends RecyclerView.ViewHolder {
        private final View mBigView;
        private final ImageView mBigImage;
        private final TextView mBigTitle;
        private final TextView mBigSubText;
        private final View mSmallView;
        private final ImageView mSmallImage;
        private final View mSmallCardMainContent;
        private final TextView mSmallTitle;
        private final TextView mTalkingTime;
        private final CompoundButton mCardEnable;
        private final TextView mSmallSubText;
        private final StretchListView mUserList;
        private final ImageButton mTalkButton;
        private final View mSmallViewMask;

        private AnytimeTalkCardViewHolder(final View itemView) {
            super(itemView);
            mBigView = itemView.findViewById(R.id.big_card_view);
            mBigImage = (ImageView) itemView.findViewById(R.id.big_card_image);
            mBigTitle = (TextView) itemView.findViewById(R.id.big_card_title);
            mBigSubText = (TextView) itemView.findViewById(R.id.big_card_sub_text);
            mSmallView = itemView.findViewById(R.id.small_card_view);
            mSmallImage = (ImageView) itemView.findViewById(R.id.small_card_icon);
            mSmallCardMainContent = itemView.findViewById(R.id.small_card_main_content);
            mSmallTitle = (TextView) itemView.findViewById(R.id.small_card_title);
            mTalkingTime = (TextView) itemView.findViewById(R.id.talking_time_text);
            mCardEnable = (CompoundButton) itemView.findViewById(R.id.anytime_talk_card_enable);
            mSmallSubText = (TextView) itemView.findViewById(R.id.small_card_sub_text);
            mTalkButton = (ImageButton) itemView.findViewById(R.id.talk_button);

            mSmallViewMask = itemView.findViewById(R.id.small_card_disable_view);
            mUserList = (StretchListView) itemView.findViewById(R.id.user_list);
            // The member list only displays rows, so it takes no taps and cannot become clickable.
            mUserList.setEnabled(false);
            mUserList.setClickable(false);
        }
    }

    /**
     * Forces each user name row onto one line, ending with an ellipsis when the name is too long.
     */
    private static class UserListSingleLineAdapter extends UserListAdapter {

        private static int SINGLE_LINE = 1;
        UserListSingleLineAdapter(Context context, IconType iconType) {
            super(context, iconType);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            TextView userNameView = (TextView) view.findViewById(R.id.user_name);

            if (userNameView != null) {
                // Recycled rows already set to one line are skipped, so the text view is only
                // reconfigured once.
                if (userNameView.getMaxLines() != SINGLE_LINE) {
                    userNameView.setMaxLines(SINGLE_LINE);
                    userNameView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }

            return view;
        }
    }

    //Refresh small image UI after TextView's measurement is completed.
    private void addOnGlobalLayoutListener() {
        if (mSmallCardOnGlobalLayoutListener == null) {
            mSmallCardOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (mViewHolder != null) {
                        // Removed before anything else, so the height check runs for one layout
                        // pass only.
                        mViewHolder.mSmallView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                mSmallCardOnGlobalLayoutListener);
                        // Example: content measured at 300 px against an image at 200 px, so the
                        // image is switched to fill the parent height.
                        if (mViewHolder.mSmallCardMainContent.getHeight() > mViewHolder.mSmallImage.getHeight()) {

                            ViewGroup.LayoutParams layoutParams = mViewHolder.mSmallImage.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            mViewHolder.mSmallImage.setLayoutParams(layoutParams);
                        }
                    }
                    // Cleared so that the next updateSmallImage call can register a fresh
                    // listener.
                    mSmallCardOnGlobalLayoutListener = null;
                }
            };

            mViewHolder.mSmallView.getViewTreeObserver().addOnGlobalLayoutListener(
                    mSmallCardOnGlobalLayoutListener);
        }
    }

    /**
     * Keeps the text and image resource ids, the click action and the first-run card type, and
     * builds the single-line adapter used by the small card.
     */
    AnytimeTalkCardItem(final Context context, final int itemId, final int titleResId,
                        final int bigSubTextResId, final int smallDisabledSubTextResId,
                        final int bigImageResId, final int smallImageResId,
                        final Runnable runnable, final FirstRunCardPreferenceManager.FirstRunCardType cardType) {
        super(itemId);

        mAdapter = new UserListSingleLineAdapter(context,
                UserListAdapter.IconType.CARD);

        mTitleResId = titleResId;
        mBigSubTextResId = bigSubTextResId;
        mSmallDisabledSubTextResId = smallDisabledSubTextResId;
        mBigImageResId = bigImageResId;
        mSmallImageResId = smallImageResId;
        mRunnable = runnable;
        mCardType = cardType;

        // The feature is looked up by its string key and cast, so the registered feature has to be
        // an AnytimeTalkRequestController.
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature.get(
                "hostapp_feature_anytime_talk_voice", context);

        mContext = context;
    }

    /**
     * Syncs the switch with the accessory connection. Checked means connected and the feature is
     * enabled; enabled means connected and setup is complete. Example: connected, setup done but
     * feature off gives an unchecked switch the user can still turn on. When ignoreListener is
     * false, the listener is detached around setChecked so this programmatic change is not written
     * back to the settings; when true, whatever listener is attached stays in place.
     */
    private void changeCardStateOnConnection(boolean enable, boolean ignoreListener) {

        if (mViewHolder.mCardEnable != null && mAnytimeTalkSettings != null) {
            if (ignoreListener) {
                mViewHolder.mCardEnable.setChecked(enable && mAnytimeTalkSettings.isAnytimeTalkEnabled());
            } else {
                mViewHolder.mCardEnable.setOnCheckedChangeListener(null);
                mViewHolder.mCardEnable.setChecked(enable && mAnytimeTalkSettings.isAnytimeTalkEnabled());
                mViewHolder.mCardEnable.setOnCheckedChangeListener(this);
            }

            mViewHolder.mCardEnable.setEnabled(enable && mAnytimeTalkSettings.isAnytimeTalkSetupCompleted());
        }
    }

    /**
     * Shows the member list and talk button only when setup is complete, the controller is
     * initialized and the user is online in the target group; otherwise the placeholder sub-text
     * is shown. The mask is refreshed in both cases.
     */
    private void controlViewVisibility() {
        if (mViewHolder == null) {
            return;
        }
        if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()
                && mAnytimeTalkVoiceController.isInitialized()
                && isOnLine(mAnytimeTalkVoiceController)) {
            mViewHolder.mSmallSubText.setVisibility(View.GONE);
            mViewHolder.mUserList.setVisibility(View.VISIBLE);
            // When not talking and the last talk was auto-disconnected, the timer view keeps its
            // current visibility so the last value stays on screen.
            if (isTalking(mAnytimeTalkVoiceController)) {
                mViewHolder.mTalkingTime.setVisibility(View.VISIBLE);
            } else if (!mAnytimeTalkVoiceController.isLastTalkAutoDisconnected()) {
                mViewHolder.mTalkingTime.setVisibility(View.INVISIBLE);
            }
            mViewHolder.mTalkButton.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mSmallSubText.setVisibility(View.VISIBLE);
            mViewHolder.mTalkingTime.setVisibility(View.INVISIBLE);
            mViewHolder.mUserList.setVisibility(View.GONE);
            mViewHolder.mTalkButton.setVisibility(View.GONE);
        }

        updateSmallViewMask(isSmallViewMask());
    }

    /**
     * The switch listener is attached only after setup is complete, so before that toggling the
     * switch writes nothing to the settings.
     */
    private void initAnytimeTalkSwitch() {
        if (mViewHolder == null) {
            return;
        }
        if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
            mViewHolder.mCardEnable.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Returns false when there is no target group, and otherwise true only when the user's own
     * state in that group is ONLINE.
     */
    private boolean isOnLine(AnytimeTalkVoiceController controller) {
        boolean isOnline = false;

        String targetGroupId = controller.getTargetGroupId();
        if (targetGroupId == null) {
            return isOnline;
        }

        OnlineState onlineState = controller.getMyOnlineState(targetGroupId);

        if (OnlineState.ONLINE == onlineState) {
            isOnline = true;
        } else {
            isOnline = false;
        }

        return isOnline;
    }

    /**
     * The mask is shown only when the device is connected but the network is down. Example:
     * network down and device disconnected gives no mask.
     */
    private boolean isSmallViewMask() {
        return !mAnytimeTalkVoiceController.isNetworkAvailable()
                        && mAnytimeTalkVoiceController.isDeviceConnected();
    }

    /**
     * True only for the TALKING state; any other state, null included, counts as not talking.
     */
    private boolean isTalking(AnytimeTalkVoiceController controller) {
        boolean isTalking = false;
        AnytimeTalkVoiceController.TalkState talkState = controller.getMyTalkState();

        if (AnytimeTalkVoiceController.TalkState.TALKING == talkState) {
            isTalking = true;
        } else {
            isTalking = false;
        }
        return isTalking;
    }

    /**
     * Each callback first changes the shared group list where it needs to, right away, then posts
     * the view and adapter updates to mHandler.
     */
    private final ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        @Override
        public void onMyOnlineStateChanged(final String groupId, final OnlineState onlineState) {
            HostAppLog.d(LOG_TAG, "onMyOnlineStateChanged = " + onlineState.name());

            // Any change of the user's own state empties the shared list before the posted refresh
            // rebuilds it through refreshUserInfoWithRetry.
            AnytimeTalkGroupItem.clearList();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    controlViewVisibility();
                    // Only the ONLINE state is passed to the adapter; other states leave the
                    // adapter's own status as it is.
                    if (OnlineState.ONLINE == onlineState) {
                        mAdapter.updateMyOnlineStatus(onlineState);
                    }
                    refreshUserInfoWithRetry();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onUserFound(String groupId, UserInfo info) {
            HostAppLog.d(LOG_TAG, "onUserFound");

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshUserInfo();
                    updateSmallImage();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onUserLeft(String groupId, String userId) {
            // When the own user left, the whole list is cleared; otherwise only the leaving user is removed.
            AnytimeTalkUserItem userItem = AnytimeTalkGroupItem.getUserInfo(userId);
            // A user id missing from the list is passed to removeUser as well.
            if (userItem != null && userItem.isSelf()) {
                AnytimeTalkGroupItem.clearList();
            } else {
                AnytimeTalkGroupItem.removeUser(userId);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshUserInfo();
                    updateSmallImage();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onExpiredAccessIdRemoved(final String groupId, String accessId ,int expiredUserId) {
            // The expired user id is an int, so it is turned into a String to match the ids kept
            // in the group list.
            AnytimeTalkGroupItem.removeUser(String.valueOf(expiredUserId));

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshUserInfo();
                    updateSmallImage();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onTalkError(String groupId, TalkErrorType errorType, UserInfo userInfo) {
            // Errors are dropped while the user is not talking, and nothing is posted.
            if (mAnytimeTalkVoiceController.getMyTalkState() ==
                    AnytimeTalkVoiceController.TalkState.NOT_TALKING) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A lost single target needs its UserInfo, so a null one is ignored; any other
                    // error type is ignored too.
                    if (errorType == TalkErrorType.TARGET_USER_LOST) {
                        if (userInfo != null) {
                            mAdapter.updateTalkError(errorType, userInfo);
                        }
                    } else if (errorType == TalkErrorType.ALL_TARGET_USER_LOST) {
                        mAdapter.updateTalkErrorAll(errorType);
                    }
                }
            });
        }

        @Override
        public void onNetworkStateChanged(boolean isNetworkAvailable) {
            HostAppLog.d(LOG_TAG, "onNetworkStateChanged() isNetworkAvailable : " + isNetworkAvailable);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Recomputed when the runnable runs, not when the event arrives, so it uses
                    // the controller state at that moment.
                    updateSmallViewMask(isSmallViewMask());
                }
            });
        }

        @Override
        public void onMyTalkStarted(String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStarted");

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any earlier talk error is cleared each time the user's own talk starts or
                    // stops, before the talking state and timer animation are switched.
                    mAdapter.clearTalkError();
                    mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING);
                    mAdapter.handleMyTalkTimeAnimation(mTalkingTimerAnimation,
                            AnytimeTalkVoiceController.TalkState.TALKING);
                }
            });
        }

        @Override
        public void onMyTalkStopped(String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStopped");

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.clearTalkError();
                    mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    mAdapter.handleMyTalkTimeAnimation(mTalkingTimerAnimation,
                            AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                }
            });
        }

        @Override
        public void onOnlineStateChanged(final String groupId, final UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onOnlineStateChanged() userId : " + userInfo.getId());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each other user's own UserInfo carries the state applied to their row.
                    mAdapter.updateOtherOnlineStatus(userInfo.getOnlineState(), userInfo);
                }
            });
        }

        @Override
        public void onTalkStarted(String groupId, final UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStarted() userId : " + userInfo.getId());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Passes a null error type for the user whose talk just started, before
                    // marking that user as talking.
                    mAdapter.updateTalkError(null, userInfo);
                    mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING, userInfo);
                    mAdapter.handleOtherTalkTimeAnimation(mTalkingTimerAnimation,
                            AnytimeTalkVoiceController.TalkState.TALKING, userInfo);
                }
            });
        }

        @Override
        public void onTalkStopped(String groupId, final UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStopped() userId : " + userInfo.getId());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING, userInfo);
                    mAdapter.handleOtherTalkTimeAnimation(mTalkingTimerAnimation,
                            AnytimeTalkVoiceController.TalkState.NOT_TALKING, userInfo);
                }
            });
        }
    };

    /**
     * Once bound, enables the switch state for a connected device and refreshes users. When the
     * list is still empty while a target group exists and the feature is on, a single group
     * refresh is queued 1000 ms later.
     */
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder == null) {
                    mNeedCardStateChange = true;
                    return;
                }
                changeCardStateOnConnection(true, false);
                mAdapter.refreshUserInfo();
                if (AnytimeTalkGroupItem.getList().size() == 0
                        && mAnytimeTalkVoiceController.getTargetGroupId() != null
                        && mAnytimeTalkSettings.isAnytimeTalkEnabled()) {
                    // Removes every pending runnable and message on mHandler, not only an earlier
                    // group refresh, before the new delayed refresh is queued.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(mUpdateGroupListRunnable, DELAY_TIME_MS);
                }
            }
        });
    }

    /**
     * If no view holder is bound yet, only the flag is set, so the next bind reads the live
     * connection state instead.
     */
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG,"onAccessoryDisconnected");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder == null) {
                    mNeedCardStateChange = true;
                    return;
                }
                changeCardStateOnConnection(false, false);
            }
        });
    }

    /**
     * The delayed retry refreshes users once and does not reschedule itself. The image is resized
     * only if the refresh left members in the list.
     */
    private final Runnable mUpdateGroupListRunnable = new Runnable() {
        @Override
        public void run() {
            mAdapter.refreshUserInfo();
            // Drops any further queued copies of this runnable so that a refresh queued twice runs
            // only once.
            mHandler.removeCallbacks(this);
            if (AnytimeTalkGroupItem.getList().size() > 0) {
                updateSmallImage();
            }
        }
    };

    /**
     * Picks the large first-run card or the small card. Once setup is complete the first-run card
     * is turned off for good, so the small card is shown. The small path needs onStarted to have
     * run, since it reads the voice controller directly.
     */
    @Override
    public void bindViewHolder(final Context context, RecyclerView.ViewHolder viewHolder) {
        mViewHolder = (AnytimeTalkCardViewHolder) viewHolder;
        final FirstRunCardPreferenceManager firstRunCardManager = new FirstRunCardPreferenceManager(context, mCardType);

        mAnytimeTalkSettings = new AnytimeTalkSettings(context);

        // A click on either card runs the action, hides the first-run card from then on, and
        // detaches from the controller through onFinished.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRunnable.run();
                firstRunCardManager.setDisplayFirstRunCard(false);
                onFinished(mAnytimeTalkVoiceController);
            }
        };

        if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
            firstRunCardManager.setDisplayFirstRunCard(false);
        }

        if (firstRunCardManager.isDisplayFirstRunCard()) {
            mViewHolder.mSmallView.setVisibility(View.GONE);
            mViewHolder.mBigView.setVisibility(View.VISIBLE);
            mViewHolder.mBigView.setOnClickListener(clickListener);

            mViewHolder.mBigTitle.setText(mTitleResId);
            mViewHolder.mBigSubText.setText(mBigSubTextResId);
            mViewHolder.mBigImage.setImageResource(mBigImageResId);
        } else {
            mViewHolder.mBigView.setVisibility(View.GONE);
            mViewHolder.mSmallView.setVisibility(View.VISIBLE);
            mViewHolder.mSmallView.setOnClickListener(clickListener);

            mViewHolder.mSmallTitle.setText(mTitleResId);
            mViewHolder.mSmallImage.setImageResource(mSmallImageResId);
            mViewHolder.mSmallSubText.setText(mSmallDisabledSubTextResId);
            mViewHolder.mUserList.setAdapter(mAdapter);

            mViewHolder.mTalkButton.setOnTouchListener(mTalkButtonTouchListener);

            // The animation is fetched again here so it drives the timer view of this view holder.
            mTalkingTimerAnimation = TalkingTimerAnimation.getInstance(mContext);
            mTalkingTimerAnimation.setTalkingTimeView(mViewHolder.mTalkingTime);
            // Shows a reset timer by formatting the value 0 with the resource pattern. Skipped
            // while talking or after an auto-disconnect, so a running or last value is not
            // overwritten.
            if (!isTalking(mAnytimeTalkVoiceController) && !mAnytimeTalkVoiceController.isLastTalkAutoDisconnected()) {
                mViewHolder.mTalkingTime.setText(new SimpleDateFormat(context.getString(R.string.anytime_talk_talk_timer_format), Locale.ENGLISH).format(0));
            }
            controlViewVisibility();
            // Must come after controlViewVisibility and before the switch sync below, so that
            // setChecked in that sync runs with the listener attached.
            initAnytimeTalkSwitch();

            if (mNeedCardStateChange) {
                // Consumes the pending flag once, using the controller's current connection state
                // and keeping the listener just attached.
                changeCardStateOnConnection(mAnytimeTalkVoiceController.isDeviceConnected(), true);
                mNeedCardStateChange = false;
            }
            if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
                mAdapter.refreshUserInfo();
            }
            // Always called on a small-card bind, so the image height matches the current member
            // count.
            updateSmallImage();
        }
    }

    /**
     * Push-to-talk: touch down requests a start, and release or cancel requests a stop. These
     * three actions return false so the button's own touch handling still runs; every other
     * action, such as a move, returns true and is consumed here.
     */
    private final View.OnTouchListener mTalkButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mAnytimeTalkRequestController.requestStartTalk();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mAnytimeTalkRequestController.requestStopTalk();
                    break;
                default:
                    return true;
            }
            return false;
        }
    };

    /**
     * Writes the new enabled state to the settings, then keeps the switch disabled for 4000 ms so
     * it cannot be toggled again until the delayed runnable turns it back on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mAnytimeTalkSettings.setAnytimeTalkEnabled(isChecked);
        mViewHolder.mCardEnable.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewHolder.mCardEnable.setEnabled(true);
            }
        }, (long) TOGGLE_SWITCH_DELAY);
    }

    /**
     * Stores the controller, initializes it with null if needed, and registers the connection
     * listener. The shared timer animation is stopped unless the user is already talking.
     */
    void onStarted(AnytimeTalkVoiceController controller) {
        mAnytimeTalkVoiceController = controller;
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            mAnytimeTalkVoiceController.init(null);
        }
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);

        mTalkingTimerAnimation = TalkingTimerAnimation.getInstance(mContext);
        if (mTalkingTimerAnimation != null && !isTalking(controller)) {
            mTalkingTimerAnimation.stop();
        }
    }

    /**
     * Undoes onStarted's registration and stops every talking animation in the adapter.
     */
    void onFinished(AnytimeTalkVoiceController controller) {
        controller.unregisterConnectionEventListener(mConnectionEventListener);
        mAdapter.stopAllTalkStatusAnimation();
    }

    private void updateSmallViewMask(boolean enabled) {
        if (mViewHolder == null) {
            return;
        }

        if (enabled) {
            mViewHolder.mSmallViewMask.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mSmallViewMask.setVisibility(View.GONE);
        }
    }

    /**
     * Update the small image according group members
     */
    private void updateSmallImage() {
        if (mViewHolder == null) {
            return;
        }

        addOnGlobalLayoutListener();
        ViewGroup.LayoutParams layoutParams = mViewHolder.mSmallImage.getLayoutParams();
        int heightDimenId = R.dimen.anytime_talk_card_min_height;
        int imageResId = R.drawable.card_talk_on_crop_center;
        int members = 0;
        if (isOnLine(mAnytimeTalkVoiceController)) {
            members = AnytimeTalkGroupItem.getList().size();
        }
        switch (members) {
            case ANYTIME_TALK_GROUP_MEMBERS_0:
            case ANYTIME_TALK_GROUP_MEMBERS_1:
                imageResId = R.drawable.card_sss_talk;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_2:
                heightDimenId = R.dimen.anytime_talk_card_two_member_height;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_3:
                heightDimenId = R.dimen.anytime_talk_card_three_member_height;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_4:
                heightDimenId = R.dimen.anytime_talk_card_four_member_height;
                break;
            case ANYTIME_TALK_GROUP_MEMBERS_5:
                heightDimenId = R.dimen.anytime_talk_card_five_member_height;
                break;
            default:
                break;
        }
        layoutParams.height = mContext.getResources().getDimensionPixelSize(heightDimenId);
        mViewHolder.mSmallImage.setLayoutParams(layoutParams);
        mViewHolder.mSmallImage.setImageResource(imageResId);
    }

    /**
     * Refreshes users and resizes the image right away. When the list is still empty while a
     * target group exists and the feature is on, one more refresh is queued 1000 ms later.
     */
    private void refreshUserInfoWithRetry () {
        mAdapter.refreshUserInfo();
        if (AnytimeTalkGroupItem.getList().size() == 0 &&
                mAnytimeTalkVoiceController.getTargetGroupId() != null
                && mAnytimeTalkSettings.isAnytimeTalkEnabled()) {
            // Any pending group refresh on mHandler is dropped, so only one delayed group refresh
            // stays queued.
            mHandler.removeCallbacks(mUpdateGroupListRunnable);
            mHandler.postDelayed(mUpdateGroupListRunnable, DELAY_TIME_MS);
        }
        updateSmallImage();
    }
}
