package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.UserListInfoManager;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;

/**
 * Shows the group's users. Each update method first updates UserListInfoManager, then rebuilds the
 * rows from AnytimeTalkGroupItem.getList(), so the manager has to be updated before the list is
 * read again.
 */
public class UserListAdapter extends ArrayAdapter<AnytimeTalkUserItem> {

    private static final Class<UserListAdapter> LOG_TAG = UserListAdapter.class;

    /**
     * Holder for {@link android.widget.ListView}.
     */
    protected class UserListViewHolder {
        /**
         * Holds the id of the user last bound to this row; getView replaces it whenever the row is
         * recycled for another user.
         */
        protected Object mUserId = null;
        protected ImageView mTalkingIcon;

        protected UserListViewHolder(View view) {
            int animStringId;
            // Reads mIconType from the outer adapter, so holders must only be created after the
            // constructor has set it.
            if (mIconType == IconType.OOBE) {
                animStringId = R.string.anytime_talk_oobe_status_anim;
            } else {
                animStringId = R.string.anytime_talk_card_status_anim;
            }

            // Get a Talking View
            mTalkingIcon = (ImageView) view.findViewById(R.id.talking_icon);
            mTalkingIcon.setImageDrawable(mAnytimeTalkVoiceController
                    .getDrawable(getContext().getString(animStringId)));
        }

        protected Object getUserId() {
            return mUserId;
        }

        protected void setUserId(Object userId) {
            mUserId = userId;
        }
    }
    public enum IconType {
        CARD,
        OOBE,
        SETTINGS
    }

    private LayoutInflater mLayoutInflater;
    private UserListInfoManager mUserListInfoManager;

    private final IconType mIconType;
    protected Context mContext;

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    public UserListAdapter(Context context, IconType type) {
        super(context, android.R.layout.simple_list_item_1);
        mIconType = type;
        mLayoutInflater = LayoutInflater.from(context);
        mUserListInfoManager = new UserListInfoManager(context);
        mContext = context;
        // Runs before mAnytimeTalkVoiceController is assigned, so whatever the manager does here
        // cannot rely on the controller of this adapter.
        stopAllTalkStatusAnimation();
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", context);
    }

    /**
     * Clear talk error status.
     */
    public void clearTalkError() {
        mUserListInfoManager.clearTalkError();
        clear();
        // Rebuilds from the group list after the errors are cleared, so the self row picks up the
        // empty error map on the next bind.
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    /**
     * Get the view of each row.
     * <p>
     * Set the information of each user according to {@code userId} of each
     * {@link AnytimeTalkUserItem}.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HostAppLog.d(LOG_TAG, "getView() position : " + position);

        // Get user info.
        AnytimeTalkUserItem item = getItem(position);
        String userId = item.getUserId();

        // Holder, for the first, create a holder and tie it to an element.
        UserListViewHolder holder = null;
        if (convertView == null) {
            HostAppLog.d(LOG_TAG, "convertView is null");
            convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_user, parent,
                    false);

            holder = new UserListViewHolder(convertView);
            holder.setUserId(userId);
            convertView.setTag(holder);
        } else {
            holder = (UserListViewHolder) convertView.getTag();
            // Assumes a recycled row always carries a holder with a non-null id; that holds
            // because every view this adapter inflates gets both in the branch above.
            if (userId.equals(holder.getUserId().toString()) == false) {
                holder.setUserId(userId);
                convertView.setTag(holder);
            }
        }

        TextView userNameText = (TextView) convertView.findViewById(R.id.user_name);
        ImageView errorIcon = (ImageView) convertView.findViewById(R.id.talk_error_icon);
        int errorStringId = R.string.icon_talk_card_status_error;
        View itemView = convertView.findViewById(R.id.item_margin);
        // Reset on every bind because rows are recycled; only OOBE rows after the first show the
        // margin again.
        itemView.setVisibility(View.GONE);

        if (mIconType == IconType.OOBE) {
            errorStringId = R.string.icon_talk_oobe_status_error;
            if (position > 0) {
                itemView.setVisibility(View.VISIBLE);
            }
        }

        userNameText.setText(item.getUserName());
        errorIcon.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(getContext().getString(
                errorStringId)));

        HostAppLog.d(LOG_TAG, " holder : " + holder.getUserId().toString() + ", userId : " + userId);

        // The talk error icon visibility is only set on the own user's row.
        if (item.isSelf()) {
            // Any entry in the talk error map, for any user, turns the icon on for this user's own
            // row.
            if (mUserListInfoManager.getTalkErrorMap().size() > 0) {
                errorIcon.setVisibility(View.VISIBLE);
            } else {
                errorIcon.setVisibility(View.INVISIBLE);
            }
        }

        switchUserNameTypeface(userNameText, item.isSelf());
        switchUserNameColor(userNameText, item.isOnline());
        switchTalkingIcon(holder, item.isTalking());

        // Bound on every call so that a recycled talking icon follows the animation of the user
        // now in the row, not the previous one.
        mUserListInfoManager.setTalkingStatusAnimation(item, holder.mTalkingIcon);

        return convertView;
    }

    /**
     * Process the animation of one's own Talk.
     *
     * @param animation Animation.
     * @param state Talk state.
     */
    public void handleMyTalkTimeAnimation(TalkingTimerAnimation animation,
            AnytimeTalkVoiceController.TalkState state) {
        mUserListInfoManager.handleMyTalkTimeAnimation(animation, state);
    }

    /**
     * Process another's talk animation.
     *
     * @param animation Animation.
     * @param state Talk state.
     * @param userInfo Changes user.
     */
    public void handleOtherTalkTimeAnimation(TalkingTimerAnimation animation,
            AnytimeTalkVoiceController.TalkState state, UserInfo userInfo) {
        mUserListInfoManager.handleOtherTalkTimeAnimation(animation, state, userInfo);
    }

    /**
     * Update the list.
     */
    public void refreshUserInfo() {
        HostAppLog.d(LOG_TAG, "refreshUserInfo()");
        mUserListInfoManager.setUserInfo();
        // Unlike the other update methods, this does not call notifyDataSetChanged itself;
        // ArrayAdapter still notifies on clear and addAll unless notifyOnChange was turned off.
        clear();
        addAll(AnytimeTalkGroupItem.getList());
    }

    /**
     * Stop Talk related animation.
     */
    public void stopAllTalkStatusAnimation() {
        mUserListInfoManager.stopAllTalkStatusAnimation();
    }

    /**
     * Show or hide the Talking icon.
     *
     * @param holder {@link UserListAdapter.UserListViewHolder}.
     * @param isTalking Talking status.
     */
    protected void switchTalkingIcon(UserListViewHolder holder, boolean isTalking) {
        HostAppLog.d(LOG_TAG, "switchTalkingIcon() isTalking : " + String.valueOf(isTalking));

        if (isTalking) {
            holder.mTalkingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mTalkingIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Change user name's color.
     *
     * @param userNameText User name.
     * @param isOnline Online status.
     */
    void switchUserNameColor(TextView userNameText, boolean isOnline) {
        HostAppLog.d(LOG_TAG, "switchUserNameColor() isOnline : " + String.valueOf(isOnline));

        int id = (isOnline) ? R.color.anytime_talk_online_user_color
                : R.color.anytime_talk_offline_user_color;

        userNameText.setTextColor(ContextCompat.getColor(mContext, id));
    }

    /**
     * Switch user name's typeface.
     *
     * @param userNameText User name.
     * @param isMySelf Yours user name.
     */
    protected void switchUserNameTypeface(TextView userNameText, boolean isMySelf) {
        HostAppLog.d(LOG_TAG, "switchUserNameTypeface() isMySelf : " + String.valueOf(isMySelf));

        int style = (isMySelf) ? Typeface.BOLD : Typeface.NORMAL;
        userNameText.setTypeface(Typeface.DEFAULT, style);
    }

    /**
     * Update the own online status.
     *
     * @param state Online status.
     */
    public void updateMyOnlineStatus(OnlineState state) {
        mUserListInfoManager.updateMyOnlineStatus(state);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    /**
     * Update the own talking status.
     *
     * @param state Talk state.
     */
    public void updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState state) {
        mUserListInfoManager.updateMyTalkingStatus(state);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    /**
     * Update online status of other users.
     *
     * @param state Online status.
     * @param userInfo Changes user.
     */
    public void updateOtherOnlineStatus(OnlineState state, UserInfo userInfo) {
        mUserListInfoManager.updateOtherOnlineStatus(state, userInfo);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }

    /**
     * Update Talk error status.
     *
     * @param type Error type.
     * @param userInfo User.
     */
    public void updateTalkError(ConnectionEventListener.TalkErrorType type, UserInfo userInfo) {
        mUserListInfoManager.updateTalkError(type, userInfo);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }
    
    public void updateTalkErrorAll(ConnectionEventListener.TalkErrorType type) {
        mUserListInfoManager.updateTalkErrorAll(type);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }    

    /**
     * Update talking status of other users.
     *
     * @param state Talk state.
     * @param userInfo User.
     */
    public void updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState state,
            UserInfo userInfo) {
        mUserListInfoManager.updateUserTalkingStatus(state, userInfo);
        clear();
        addAll(AnytimeTalkGroupItem.getList());
        notifyDataSetChanged();
    }
}
