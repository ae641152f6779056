/*
 * Shows the voice-talk settings screen as one list: a heading, the current group's members (or a
 * placeholder when there are none), and then a block of settings and guide rows.
 * SettingsWrapAdapter merges a member adapter and a settings adapter into one position space. The
 * fragment refills the member adapter from AnytimeTalkMemberListManager callbacks between onStart
 * and onStop, posting each refresh to the UI thread. A long press on a member row while online
 * toggles edit mode; checkbox changes then collect user ids and invited ids, which
 * removeSelectedUsers later removes. Creating or joining a group first leaves every current group
 * through a callback that calls itself again until none remain, then opens the next setup screen
 * and finishes the activity.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGestureSoundActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkOnlineOfflineSoundActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSetupBaseActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkSettingsAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkSettingsAdapter.SettingsType;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.GuestIdComparator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.OfflineMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AnytimeTalkListFragmentBase, which supplies mAnytimeTalkVoiceController and the
 * getAppString and getAppText helpers used throughout.
 */
public class AnytimeTalkSettingsFragment
        extends AnytimeTalkListFragmentBase {

    /**
     * The class object serves as the log tag for every HostAppLog call in this fragment.
     */
    public static final Class<AnytimeTalkSettingsFragment> TAG = AnytimeTalkSettingsFragment.class;

    /**
     * Implemented by the host activity, which is told the current mode once in onActivityCreated
     * and again on each toggle in performLongClick.
     */
    public interface OnEditModeChangedListener {
        /**
         * Called when edit mode of list is changed.
         *
         * @param isEditMode Edit mode if True, otherwise normal mode.
         */
        void onEditModeChanged(boolean isEditMode);
    }

    /**
     * Presents one flat list from two adapters. Position 0 is the member heading. Next comes
     * either one no-group row, when the member adapter is empty, or one row per member. Every
     * settings row follows. For example, with 3 members and 11 settings rows the count is 1 + 3 +
     * 11 = 15; position 6 gives member index 5, which is past the 3 members, so it becomes
     * settings index 2. getItem, getItemViewType and getView repeat this same mapping and must
     * stay in step.
     */
    private class SettingsWrapAdapter
            extends BaseAdapter {

        private static final int GROUP_MEMBER_HEADER_ITEM_SIZE = 1;

        private static final int GROUP_MEMBER_NO_GROUP_ITEM_SIZE = 1;

        private final AnytimeTalkSettingsItem mCurrentChatGroup;

        private final AnytimeTalkMemberListAdapter mMemberListAdapter;

        private OnlineState mOnlineState = OnlineState.OFFLINE;

        private final AnytimeTalkSettingsItem mNoGroupInfo;

        private final AnytimeTalkSettingsAdapter mSettingsAdapter;

        /**
         * Both inner adapters report their changes here, and the wrapper passes them on, because
         * the ListView observes only the wrapper.
         */
        private final DataSetObserver mDataSetObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }

        };

        /**
         * The fragment must create mAnytimeTalkMemberListManager before this constructor runs,
         * since setSettingsItem and the online-state seeding below both read it.
         */
        SettingsWrapAdapter(final Context context) {
            super();
            mMemberListAdapter = new AnytimeTalkMemberListAdapter(context,
                    AnytimeTalkMemberListAdapter.ListType.EDITABLE);
            mMemberListAdapter.registerDataSetObserver(mDataSetObserver);

            mSettingsAdapter = new AnytimeTalkSettingsAdapter(context);
            mSettingsAdapter.registerDataSetObserver(mDataSetObserver);
            setSettingsItem();

            mCurrentChatGroup = new AnytimeTalkSettingsItem(SettingsType.SECTION,
                    getAppString(R.string.strings_att_joined_group_member_txt));
            mNoGroupInfo = new AnytimeTalkSettingsItem(SettingsType.NO_GROUP_INFO,
                    getAppString(R.string.strings_att_no_group_txt));

            // Seeds the online state from the manager. With no own user yet, the state stays at
            // its OFFLINE default, which keeps the offline-notify row disabled.
            UserInfo myUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
            if (myUserInfo != null) {
                setOnlineStateChanged(myUserInfo.getOnlineState());
            }
        }

        /**
         * Rebuilds the settings rows. In edit mode the block is emptied, so only the heading and
         * member rows remain. Otherwise 11 rows are built, or 12 when the own user is the group
         * owner, who also gets the invite row; SECTION rows act as non-clickable headings.
         */
        private void setSettingsItem() {
            if (mIsEditMode) {
                mSettingsAdapter.clear();
                return;
            }

            List<AnytimeTalkSettingsItem> settingsItemList = new ArrayList<AnytimeTalkSettingsItem>();

            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.NOTIFY_OFFLINE_MEMBER,
                    getAppString(R.string.strings_att_invite_offline_member_txt)));

            UserInfo myUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
            if ((myUserInfo != null) && myUserInfo.isOwner())  {
                settingsItemList.add(new AnytimeTalkSettingsItem(
                        SettingsType.INVITE_NEW_MEMBER,
                        getAppString(R.string.strings_att_initial_setup_creating_group_txt)));
            }

            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.SECTION,
                    getAppString(R.string.strings_att_sound_settings_txt)));
            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.ONLINE_OFFLINE,
                    getAppString(R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt)));
            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.VOICE_STAMP,
                    getAppString(R.string.strings_att_settings_main_voice_stamp_txt)));

            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.SECTION,
                    getAppString(R.string.strings_att_group_settings_txt)));
            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.CREATE_NEW_GROUP,
                    getAppString(R.string.strings_att_settings_main_create_new_group_txt)));
            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.JOIN_NEW_GROUP,
                    getAppString(R.string.strings_att_settings_main_join_group_txt)));

            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.SECTION,
                    getAppString(R.string.strings_att_settings_guide_txt)));
            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.WHAT_IS_ANYTIME_TALK,
                    getAppString(R.string.strings_att_guide_what_is_anytime_talk_txt)));
            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.HOW_TO_START_TALK,
                    getAppString(R.string.strings_att_settings_main_how_to_start_talk_txt)));
            settingsItemList.add(new AnytimeTalkSettingsItem(
                    SettingsType.HOW_TO_USE_GESTURE_SOUND,
                    getAppString(R.string.strings_att_send_sounds_head_gesture_txt)));

            // Change notification is off only around the clear, so observers are not told about
            // the empty in-between list; turning it back on before addAll lets the refill notify.
            mSettingsAdapter.setNotifyOnChange(false);
            mSettingsAdapter.clear();
            mSettingsAdapter.setNotifyOnChange(true);
            mSettingsAdapter.addAll(settingsItemList);
        }

        /**
         * Returning false makes the ListView ask isEnabled for each row, which is how headings and
         * the conditional offline-notify row become non-clickable.
         */
        @SuppressWarnings("unused")
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Resets only the per-item flags and sends no notification; setEditMode, its caller,
         * notifies afterwards.
         */
        void clearMemberListSelected() {
            int size = mMemberListAdapter.getCount();
            for (int i = 0; i < size; i++) {
                AnytimeTalkMemberListAdapter.ListItem listItem = mMemberListAdapter.getItem(i);
                if (listItem != null) {
                    listItem.mIsSelected = false;
                }
            }
        }

        AnytimeTalkMemberListAdapter getAnytimeTalkMemberListAdapter() {
            return mMemberListAdapter;
        }

        /**
         * The no-group placeholder stands in for the member rows only when there are none, so the
         * middle block is never shorter than one row; for example, 0 members and 11 settings rows
         * give 1 + 1 + 11 = 13.
         */
        @Override
        public int getCount() {
            final int memberListItemSize = mMemberListAdapter.getCount();

            int noGroupItemSize = 0;
            if (memberListItemSize == 0) {
                noGroupItemSize = GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            }

            return GROUP_MEMBER_HEADER_ITEM_SIZE
                    + Math.max(memberListItemSize, noGroupItemSize)
                    + mSettingsAdapter.getCount();
        }

        @Override
        public Object getItem(final int position) {
            if (position < GROUP_MEMBER_HEADER_ITEM_SIZE) {
                return mCurrentChatGroup;
            }
            int index = position - GROUP_MEMBER_HEADER_ITEM_SIZE;

            int memberListItemSize = mMemberListAdapter.getCount();
            if (memberListItemSize == 0) {
                if (index < GROUP_MEMBER_NO_GROUP_ITEM_SIZE) {
                    return mNoGroupInfo;
                }
                index -= GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            } else {
                if (index < memberListItemSize) {
                    return mMemberListAdapter.getItem(index);
                }
                index -= memberListItemSize;
            }

            return mSettingsAdapter.getItem(index);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Member view types are shifted past the settings types so the two adapters' type numbers
         * never collide; if the settings adapter had 4 types, member type 1 would become 5.
         * getViewTypeCount adds both counts to cover that whole range.
         */
        @Override
        public int getItemViewType(final int position) {
            if (position < GROUP_MEMBER_HEADER_ITEM_SIZE) {
                return mSettingsAdapter.getItemViewType(mCurrentChatGroup);
            }
            int index = position - GROUP_MEMBER_HEADER_ITEM_SIZE;

            int memberListItemSize = mMemberListAdapter.getCount();
            if (memberListItemSize == 0) {
                if (index < GROUP_MEMBER_NO_GROUP_ITEM_SIZE) {
                    return mSettingsAdapter.getItemViewType(mNoGroupInfo);
                }
                index -= GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            } else {
                if (index < memberListItemSize) {
                    return mSettingsAdapter.getViewTypeCount()
                            + mMemberListAdapter.getItemViewType(index);
                }
                index -= memberListItemSize;
            }

            return mSettingsAdapter.getItemViewType(index);
        }

        /**
         * Holds the last state passed to setOnlineStateChanged; the long-click handler and
         * isEnabled read it.
         */
        OnlineState getMyOnlineState() {
            return mOnlineState;
        }

        /**
         * convertView goes straight to whichever adapter owns the position; the separate view
         * types from getItemViewType keep the ListView from recycling one adapter's row into the
         * other's.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (position < GROUP_MEMBER_HEADER_ITEM_SIZE) {
                return mSettingsAdapter.getView(mCurrentChatGroup, convertView, parent);
            }
            int index = position - GROUP_MEMBER_HEADER_ITEM_SIZE;

            int memberListItemSize = mMemberListAdapter.getCount();
            if (memberListItemSize == 0) {
                if (index < GROUP_MEMBER_NO_GROUP_ITEM_SIZE) {
                    return mSettingsAdapter.getView(mNoGroupInfo, convertView, parent);
                }
                index -= GROUP_MEMBER_NO_GROUP_ITEM_SIZE;
            } else {
                if (index < memberListItemSize) {
                    return mMemberListAdapter.getView(index, convertView, parent);
                }
                index -= memberListItemSize;
            }

            return mSettingsAdapter.getView(index, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return mSettingsAdapter.getViewTypeCount()
                    + mMemberListAdapter.getViewTypeCount();
        }

        /**
         * The offline-notify row is enabled only when the own state is not OFFLINE, the user list
         * has at least two entries and at least one user is OFFLINE. Three users with one offline
         * enable it; two users who are both online do not. SECTION rows are disabled, and every
         * other row, including member rows and the no-group row, is enabled.
         */
        @Override
        public boolean isEnabled(final int position) {
            Object item = getItem(position);

            OnlineState onlineState = getMyOnlineState();
            if (item instanceof AnytimeTalkSettingsItem) {
                AnytimeTalkSettingsItem settings = (AnytimeTalkSettingsItem) item;
                switch (settings.getType()) {

                // NOTIFY OFFLINE MEMBER
                case NOTIFY_OFFLINE_MEMBER:
                    // disabled when ourself is offline mode
                    if (onlineState == OnlineState.OFFLINE) {
                        return false;
                    }

                    List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
                    // or there are no members
                    if (userList == null
                        || userList.size() <= 1) {
                        return false;
                    }

                    // enable when there are target members.
                    for (UserInfo userInfo : userList) {
                        if (userInfo.getOnlineState() == OnlineState.OFFLINE) {
                            return true;
                        }
                    }
                    return false;

                default:
                    break;
                }
            }

            if (item instanceof AnytimeTalkSettingsItem
                    && ((AnytimeTalkSettingsItem) item).getType() == SettingsType.SECTION) {
                return false;
            }

            return true;
        }

        /**
         * Forwards the flag to the member adapter only; the settings block is rebuilt separately
         * through setSettingsItem.
         */
        void setEditMode(final boolean isEditMode) {
            mMemberListAdapter.setEditMode(isEditMode);
        }

        void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
            mMemberListAdapter.setOnCheckedChangeListener(listener);
        }

        /**
         * Keeps the state for isEnabled and the long-click check and also hands it to the settings
         * adapter; callers notify afterwards.
         */
        void setOnlineStateChanged(final OnlineState onlineState) {
            mOnlineState = onlineState;
            mSettingsAdapter.setOnlineState(onlineState);
        }

    };

    /**
     * Adds an offline placeholder for each guest id from 1 to 4 that no existing item already
     * uses. With items holding guest ids 2 and 3, entries for 1 and 4 are appended. Placeholders
     * have an empty user id. updateMemberList sorts the list by GuestIdComparator afterwards, so
     * the append order here does not matter.
     */
    private void appendOpenGuests(final AnytimeTalkMemberListAdapter adapter) {
        int count = adapter.getCount();
        for (int i = 1; i < 5; i++) {
            boolean used = false;

            for (int j = 0; j < count; j++) {
                AnytimeTalkMemberListAdapter.ListItem item = adapter.getItem(j);
                if (item == null) {
                    continue;
                }
                if (item.mUserInfo.getGuestId() == i) {
                    used = true;
                    break;
                }
            }

            HostAppLog.d(TAG, "guestId:" + i + " used:" + used);
            if (!used) {
                UserInfo userInfo = new UserInfo("",
                        getAppString(R.string.strings_att_guest_txt, Integer.valueOf(i)),
                        OnlineState.OFFLINE,
                        false,
                        i);
                AnytimeTalkMemberListAdapter.ListItem item = new AnytimeTalkMemberListAdapter.ListItem(userInfo);

                adapter.add(item);
            }
        }
    }

    /**
     * A long press switches edit mode only on member rows and only while the own state is ONLINE.
     * Returning true consumes the gesture, so no ordinary click follows; other rows return false.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getItemAtPosition(position);
            if (obj instanceof AnytimeTalkMemberListAdapter.ListItem) {
                OnlineState state = mAdapter.getMyOnlineState();
                if (state != null && state == OnlineState.ONLINE) {
                    performLongClick();
                    return true;
                }
            }

            return false;
        }

    };

    private SettingsWrapAdapter mAdapter;

    private OnEditModeChangedListener mOnEditModeChangedListener;

    private AnytimeTalkSettings mAnytimeTalkSettings;

    private Context mApplicationContext;

    private Activity mActivity;

    private AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;

    private AccessoryController mAccessoryController;

    /**
     * Caches the own user; updateMemberList refreshes it and reads it to decide on the owner-only
     * guest placeholders.
     */
    private UserInfo mMyUserInfo;

    /**
     * Ids of checked regular members, gathered in edit mode and consumed by removeSelectedUsers.
     */
    private final List<String> mSelectedUserList = new ArrayList<String>();

    /**
     * Invited ids of checked invitation rows, kept apart from user ids because those rows carry an
     * empty user id.
     */
    private final List<String> mSelectedInvitedList = new ArrayList<String>();

    private boolean mIsEditMode;

    /**
     * Set when the create or join row is clicked and read only after all groups have been left, to
     * choose the next setup screen.
     */
    private boolean mIsCreateNewGroup;

    /**
     * Created lazily on first use from the application context, so it needs onActivityCreated to
     * have set mApplicationContext first.
     */
    private AnytimeTalkSettings getAnytimeTalkSettings() {
        if (mAnytimeTalkSettings == null) {
            mAnytimeTalkSettings = new AnytimeTalkSettings(mApplicationContext);
        }
        return mAnytimeTalkSettings;
    }

    /**
     * Uses the own user in the target group as the sender. When there is no target group, or no
     * own user in it, the sender id and name stay empty strings. The confirmation toast is shown
     * right after the call, whatever its outcome.
     */
    public void callOfflineMember() {
        String targetGroupId = mAnytimeTalkVoiceController.getTargetGroupId();

        String from = "";
        String fromName = "";
        if (targetGroupId != null) {
            UserInfo userInfo = mAnytimeTalkVoiceController.getMyUserInfo(targetGroupId);
            if (userInfo != null) {
                from = userInfo.getId();
                fromName = userInfo.getDisplayName();
            }
        }
        HostAppLog.d(TAG, "callOfflineMember from " + from + "/" + fromName);

        String offlineMessage = OfflineMessageUtil.createOfflineMessage(mApplicationContext, from);
        mAnytimeTalkVoiceController.callOfflineMember(targetGroupId, offlineMessage);
        showToast(getAppText(R.string.strings_att_message_sent_txt), Toast.LENGTH_LONG);
    }

    /**
     * True while any member row or invitation row is checked.
     */
    public boolean hasSelectedUser() {
        return (mSelectedUserList.size() > 0) || (mSelectedInvitedList.size() > 0);
    }

    /**
     * Ignored outside edit mode. The checkbox tag must be an Integer index into the member
     * adapter. Items that are missing, invalid or not selectable are left unchanged. Rows with a
     * user and no invited id are tracked by user id, the rest by invited id, and the contains
     * checks keep duplicates out of each list.
     */
    private final OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (!mIsEditMode) {
                return;
            }

            Object objIndex = buttonView.getTag();
            if (!(objIndex instanceof Integer)) {
                return;
            }

            int index = (Integer) objIndex;
            HostAppLog.d(TAG, "onCheckedChanged: pos: " + index + ", "
                    + "isChecked: " + isChecked);

            AnytimeTalkMemberListAdapter.ListItem item = mAdapter.getAnytimeTalkMemberListAdapter().getItem(index);
            if ((item == null) || !item.mIsValid || !item.mIsSelectable) {
                return;
            }
            item.mIsSelected = isChecked;

            if (item.mIsSelected) {
                if ((item.mUserInfo != null)
                        && !mSelectedUserList.contains(item.mUserInfo.getId())
                        && (item.mInvitedId == null)) {
                    mSelectedUserList.add(item.mUserInfo.getId());
                } else if (!mSelectedInvitedList.contains(item.mInvitedId)) {
                    mSelectedInvitedList.add(item.mInvitedId);
                }
            } else {
                if ((item.mUserInfo != null)
                        && mSelectedUserList.contains(item.mUserInfo.getId())
                        && (item.mInvitedId == null)) {
                    mSelectedUserList.remove(item.mUserInfo.getId());
                } else if (mSelectedInvitedList.contains(item.mInvitedId)) {
                    mSelectedInvitedList.remove(item.mInvitedId);
                }
            }
        }

    };

    private void gotoHowToUseGestureSound() {
        mAnytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.HOW_TO_USE_GESTURE_SOUND);
    }

    private void gotoWhatIsAnytimeTalk() {
        mAnytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.WHAT_IS_ANYTIME_TALK);
    }

    public void gotoHowToStartTalk() {
        mAnytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.HOW_TO_START_TALK_FROM_SETTINGS);
    }

    /**
     * With no group left, the callback is invoked directly with SUCCEEDED, so the create or join
     * flow continues as it would after a real leave. Otherwise the first group is left and the
     * callback works through any others.
     */
    public void leaveCurrentGroup() {
        Group targetGroup = getTargetGroup();
        if (targetGroup == null) {
            HostAppLog.d(TAG, "Left all groups already");
            mLeaveAllGroupCallback.onResult(LeaveGroupCallback.ResultType.SUCCEEDED, null);
            return;
        }
        String groupId = targetGroup.getId();
        if (groupId != null) {
            mAnytimeTalkVoiceController.leaveGroup(groupId, mLeaveAllGroupCallback);
        }
    }

    /**
     * Order matters: the member manager must exist before SettingsWrapAdapter, whose constructor
     * reads it, and mAdapter must exist before setEditMode. The accessory listener registered here
     * is removed in onDestroyView.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        mApplicationContext = mActivity.getApplicationContext();

        ListView listView = getListView();
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        listView.setDivider(null);

        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(mActivity);

        mAdapter = new SettingsWrapAdapter(mActivity);
        setListAdapter(mAdapter);
        mAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Applies the current mIsEditMode so that the new adapter and its settings rows match the
        // field.
        setEditMode(mIsEditMode);

        mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();

        mAccessoryController = (AccessoryController) Feature.get(
                "hdl_feature_accessory", mActivity);
        mAccessoryController.getLastAccessory().registerConnectionStateListener(mAccessoryStateListener);

        // Only a host activity that implements the interface is informed, and it receives the
        // current mode at once.
        if (mActivity instanceof OnEditModeChangedListener) {
            mOnEditModeChangedListener = (OnEditModeChangedListener) mActivity;
            mOnEditModeChangedListener.onEditModeChanged(mIsEditMode);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mOnEditModeChangedListener = null;
        // Mirrors the registration in onActivityCreated so the listener does not outlive the view.
        mAccessoryController.getLastAccessory().unregisterConnectionStateListener(mAccessoryStateListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The posting helpers copy mActivity to a local and return when it is null, so updates
        // that arrive after detach are dropped.
        mActivity = null;
    }

    /**
     * Settings rows are dispatched by type: ONLINE_OFFLINE and VOICE_STAMP break out to launch an
     * activity, and every other case returns inside the switch. The no-group row falls to default
     * and is only logged. Any other row is treated as a member row, and its checkbox is toggled
     * only in edit mode and only when enabled.
     */
    @Override
    public void onListItemClick(final ListView listView,
            final View view,
            final int position,
            final long id) {
        HostAppLog.d(TAG, "onListItemClick: position=" + position
                + ", view=" + view);

        Object object = listView.getItemAtPosition(position);

        // open sub-activities
        if (object instanceof AnytimeTalkSettingsItem) {
            AnytimeTalkSettingsItem item = (AnytimeTalkSettingsItem) object;

            Intent intent = null;

            switch (item.getType()) {

            // INVITE NEW MEMBER
            case INVITE_NEW_MEMBER:
                inviteNewMember(mActivity);
                return;

            // NOTIFY OFFLINE MEMBER
            case NOTIFY_OFFLINE_MEMBER:
                showNotifyOfflineMemberDialog();
                return;

            // HOW TO START TALK
            case HOW_TO_START_TALK:
                startHowToStartTalk();
                return;

            // ONLINE / OFFLINE
            case ONLINE_OFFLINE:
                intent = new Intent(mActivity, AnytimeTalkOnlineOfflineSoundActivity.class);
                break;

            // VOICE STAMP
            case VOICE_STAMP:
                intent = new Intent(mActivity, AnytimeTalkGestureSoundActivity.class);
                break;

            // CREATE NEW GROUP
            case CREATE_NEW_GROUP:
                // Remembered so that, once all groups are gone, the leave callback opens the
                // create screen instead of the QR scan screen.
                mIsCreateNewGroup = true;
                showDeleteCurrentGroupConfirmDialog();
                return;

            // JOIN GROUP
            case JOIN_NEW_GROUP:
                mIsCreateNewGroup = false;
                showDeleteCurrentGroupConfirmDialog();
                return;

            // WHAT IS ANYTIME TALK
            case WHAT_IS_ANYTIME_TALK:
                startWhatIsAnytimeTalk();
                return;

            // HOW TO USE GESTURE
            case HOW_TO_USE_GESTURE_SOUND:
                startHowToUseGestureSound();
                return;

            default:
                HostAppLog.d(TAG, "Unknown list item: " + item.getType() + " " + item.getTitle());
                return;
            }

            startActivity(intent);
            return;
        }

        // checkbox operation
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_user);
        if (checkBox == null) {
            return;
        }

        if (checkBox.isEnabled() && mIsEditMode) {
            checkBox.toggle();
        }
    }

    /**
     * Member updates are listened for only while the fragment is started; startMemberListUpdating
     * also refreshes right away, so changes made while stopped appear.
     */
    @Override
    public void onStart() {
        super.onStart();

        startMemberListUpdating();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopMemberListUpdating();
    }

    /**
     * Flips edit mode and informs the host listener. It then rebuilds the settings rows, which
     * empty on entering edit mode and come back on leaving it.
     */
    public void performLongClick() {
        boolean isEditMode = !mIsEditMode;
        setEditMode(isEditMode);

        if (mOnEditModeChangedListener != null) {
            mOnEditModeChangedListener.onEditModeChanged(mIsEditMode);
        }

        mAdapter.setSettingsItem();
    }

    /**
     * Both selection lists are copied and then cleared before anything is removed. If the own id
     * is among the selected ids, the feature is switched off in settings and the own id is moved
     * to the end, so [me, a, b] becomes [a, b, me] and the other members are removed before the
     * own user.
     */
    public void removeSelectedUsers() {
        HostAppLog.d(TAG, "removeSelectedUsers");

        List<String> idList = new ArrayList<String>(mSelectedUserList);
        mSelectedUserList.clear();

        UserInfo myUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
        if (myUserInfo != null
                && idList.contains(myUserInfo.getId())) {
            AnytimeTalkSettings settings = getAnytimeTalkSettings();
            settings.setAnytimeTalkEnabled(false);

            // Remove yourself from the list at last
            idList.remove(myUserInfo.getId());
            idList.add(myUserInfo.getId());
        }

        for (String id : idList) {
            HostAppLog.d(TAG, "Remove user: " + id);
            mAnytimeTalkMemberListManager.removeUser(id);
        }

        // INVITED_ID
        List<String> invitedIdList = new ArrayList<String>(mSelectedInvitedList);
        mSelectedInvitedList.clear();

        for (String id: invitedIdList) {
            // The guest id is read before the invited id is removed. Ids below 1 skip the
            // AnytimeTalkGroupItem cleanup, matching how updateMemberList skips them.
            int guestId = mAnytimeTalkMemberListManager.getGuestIdFromInvitedId(id);
            HostAppLog.d(TAG, "Remove invited id: " + id + ", guest id: " + guestId);
            mAnytimeTalkMemberListManager.removeInvitedId(id);

            if (guestId < 1) {
                continue;
            }

            // Remove guest user from AnytimeTalkGroupItem
            AnytimeTalkGroupItem.removeUser(String.valueOf(guestId));
        }
    }

    /**
     * Leaving edit mode drops every selection, both the id lists and the per-item flags, so the
     * next edit session starts empty; the final notify redraws the rows for the new mode.
     */
    private void setEditMode(final boolean isEditMode) {
        HostAppLog.d(TAG, "setEditMode: isEditMode=" + isEditMode);

        mIsEditMode = isEditMode;
        if (!mIsEditMode) {
            mSelectedUserList.clear();
            mSelectedInvitedList.clear();
            mAdapter.clearMemberListSelected();
        }
        mAdapter.setEditMode(isEditMode);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With no group there is nothing to confirm, so leaveCurrentGroup runs at once and its
     * callback goes straight on to the next setup screen.
     */
    private void showDeleteCurrentGroupConfirmDialog() {
        Group group = getTargetGroup();
        if (group == null) {
            HostAppLog.d(TAG, "Skip dialog since no target group to be deleted");
            leaveCurrentGroup();
            return;
        }

        DeleteCurrentGroupDialog dialog = new DeleteCurrentGroupDialog();
        DialogUtil.show(dialog, getFragmentManager(), "delete_current_group_dialog");
    }

    private void showNotifyOfflineMemberDialog() {
        DialogUtil.show(new NotifyOfflineMemberDialog(),
                        getFragmentManager(),
                        "notify_offline_members_dialog");
    }

    /**
     * Posted to the UI thread because callers may run on other threads. The activity is copied to
     * a local so that an onDetach cannot null it between the check and its use.
     */
    private void showToast(final CharSequence text, final int duration) {
        final Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(activity, text, duration).show();
                }

            });
        }
    }

    private void startHowToStartTalk() {
        gotoHowToStartTalk();
    }

    private void startHowToUseGestureSound() {
        gotoHowToUseGestureSound();
    }

    /**
     * Refreshes once right away, then again on each manager callback. Member changes also rebuild
     * the settings rows, because the invite row depends on owner status. Own-state changes also
     * pass the new state to the adapter.
     */
    private void startMemberListUpdating() {
        updateMemberList();

        mAnytimeTalkMemberListManager.startListen(
                new AnytimeTalkMemberListManager.Callback() {

                    @Override
                    public void onGroupProtected(final String groupId) {
                        updateMemberList();
                    }

                    @Override
                    public void onMemberStateChanged(final String userId) {
                        updateMemberList();
                        updateSettingsList();
                    }

                    @Override
                    public void onMyOnlineStateChanged(final String userId, final OnlineState onlineState) {
                        updateMemberList();
                        updateSettingsList();
                        updateOnlineState(onlineState);
                    }

                });
    }

    private void startWhatIsAnytimeTalk() {
        gotoWhatIsAnytimeTalk();
    }

    private void stopMemberListUpdating() {
        mAnytimeTalkMemberListManager.stopListen();
    }

    /**
     * Rebuilds the member rows from scratch on the UI thread with notification off, then notifies
     * once. The own user comes first, marked as myself. Other users follow, skipping nulls and the
     * own id. Next comes one entry per invited id with a valid guest id, named with the guest
     * label plus an invite-status suffix. For an owner, free guest slots from appendOpenGuests are
     * added and the list is then sorted with GuestIdComparator.
     */
    private void updateMemberList() {
        HostAppLog.d(TAG, "updateMemberList");

        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AnytimeTalkMemberListAdapter memberListAdapter = mAdapter.getAnytimeTalkMemberListAdapter();

                memberListAdapter.setNotifyOnChange(false);
                memberListAdapter.clear();

                String myId = null;
                mMyUserInfo = mAnytimeTalkMemberListManager.getMyUserInfo();
                if (mMyUserInfo != null) {
                    AnytimeTalkMemberListAdapter.ListItem item
                            = new AnytimeTalkMemberListAdapter.ListItem(mMyUserInfo);
                    item.mIsMyself = true;
                    memberListAdapter.setItem(item);

                    myId = mMyUserInfo.getId();
                }

                List<UserInfo> userList = mAnytimeTalkMemberListManager.getUserList();
                if (userList != null) {
                    for (UserInfo userInfo : userList) {
                        if ((userInfo == null) || ((myId != null) && myId.equals(userInfo.getId()))) {
                            continue;
                        }
                        memberListAdapter.setItem(new AnytimeTalkMemberListAdapter.ListItem(userInfo));
                    }
                }

                // Retrieve invited id list
                List<String> invitedIdList = mAnytimeTalkMemberListManager.getInvitedIdList();
                if (invitedIdList != null) {
                    for (String id : invitedIdList) {
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }

                        // Empty ids and guest ids below 1 are skipped, so an invited id without a
                        // guest mapping adds no row.
                        int guestId = mAnytimeTalkMemberListManager.getGuestIdFromInvitedId(id);
                        if (guestId < 1) {
                            continue;
                        }

                        String guestName = getAppString(R.string.strings_att_guest_txt, Integer.valueOf(guestId));

                        // Add "(Invite status)" text
                        guestName += " ("  + getAppString(R.string.strings_att_invite_status_txt) + ")";

                        UserInfo userInfo = new UserInfo("", guestName, OnlineState.OFFLINE, false, guestId);
                        AnytimeTalkMemberListAdapter.ListItem item = new AnytimeTalkMemberListAdapter.ListItem(userInfo);
                        // Setting mInvitedId is what makes onCheckedChanged track this row in
                        // mSelectedInvitedList rather than by its empty user id.
                        item.mInvitedId = id;
                        memberListAdapter.add(item);
                    }
                }

                // Add open guest list if I'm owner
                if (mMyUserInfo != null
                    && mMyUserInfo.isOwner()) {
                    appendOpenGuests(memberListAdapter);
                    memberListAdapter.sort(new GuestIdComparator());
                }

                memberListAdapter.setNotifyOnChange(true);
                memberListAdapter.notifyDataSetChanged();

            }

        });
    }

    /**
     * Applied on the UI thread; the notify makes the list redraw with the new state, which
     * isEnabled uses for the offline-notify row.
     */
    private void updateOnlineState(final OnlineState onlineState) {
        HostAppLog.d(TAG, "updateOnlineState");

        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.setOnlineStateChanged(onlineState);
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Rebuilds the settings rows on the UI thread, for example adding or dropping the owner-only
     * invite row after a member change.
     */
    private void updateSettingsList() {
        HostAppLog.d(TAG, "updateSettingsList");

        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.setSettingsItem();
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Without a stored account name, an error toast is shown and nothing opens. Otherwise the
     * create-group setup opens with false and the current target group id.
     */
    private void inviteNewMember(final Activity activity) {
        HostAppLog.d(TAG, "inviteNewMember");

        String googleAccount = getAnytimeTalkSettings().getGoogleAccount();
        if (googleAccount == null) {
            HostAppLog.e(TAG, "Google account name is null");
            showToast(getAppString(R.string.strings_att_initial_setup_login_failed_toast_txt),
                    Toast.LENGTH_LONG);
            return;
        }

        AnytimeTalkSetupBaseActivity.gotoCreateGroup(
                activity,
                false,
                googleAccount,
                mAnytimeTalkVoiceController.getTargetGroupId());
    }

    /**
     * Connecting and disconnecting only redraw the list; a failed connection is ignored.
     */
    private final AccessoryConnectionStateListener mAccessoryStateListener
            = new AccessoryConnectionStateListener() {

        @Override
        public void onAccessoryConnected() {
            notifyDataSetChangedOnUiThread();
        }

        @Override
        public void onAccessoryConnectionFailed(ConnectionFailedType failedType) {
        }

        @Override
        public void onAccessoryDisconnected() {
            notifyDataSetChangedOnUiThread();
        }

    };

    /**
     * Redraws on the UI thread and does nothing once mActivity is null.
     */
    private void notifyDataSetChangedOnUiThread() {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Leaves every group one at a time. Each success clears AnytimeTalkGroupItem and, while
     * getGroups still lists a group, leaves the first one with this same callback; with two groups
     * that means two leaves before the final branch. When none remain, it opens create-group or QR
     * scan depending on mIsCreateNewGroup and finishes the activity. Any other result type stops
     * the chain without navigating.
     */
    private final LeaveGroupCallback mLeaveAllGroupCallback = new LeaveGroupCallback() {

        @Override
        public void onResult(final ResultType resultType, final String errorDescription) {
            final Activity activity = mActivity;
            if (activity == null) {
                return;
            }

            switch (resultType) {
                case SUCCEEDED:
                    AnytimeTalkGroupItem.clearList();

                    // "Delete All" action
                    List<Group> group = mAnytimeTalkVoiceController.getGroups();
                    if ((group != null) && (group.size() > 0)) {
                        Group targetGroup = group.get(0);
                        mAnytimeTalkVoiceController.leaveGroup(targetGroup.getId(), this);
                        return;
                    }

                    // All groups have been left, go to next stage
                    String googleAccount = getAnytimeTalkSettings().getGoogleAccount();
                    if (googleAccount != null) {
                        if (mIsCreateNewGroup) {
                            AnytimeTalkSetupBaseActivity.gotoCreateGroup(activity, true, googleAccount, null);
                        } else {
                            AnytimeTalkSetupBaseActivity.gotoQrCodeScanActivity(activity, false, googleAccount);
                        }
                    } else {
                        // No next screen opens without an account name, but the activity is still
                        // finished below.
                        HostAppLog.e(TAG, "Google account name is null");
                    }

                    activity.finish();
                    return;

                default:
                    break;
            }
        }

    };

    /**
     * Returns the first group, or null when the list is null or empty; leaveCurrentGroup and the
     * confirm dialog both rely on this choice.
     */
    private Group getTargetGroup() {
        List<Group> groups = mAnytimeTalkVoiceController.getGroups();
        if ((groups == null) || (groups.size() < 1)) {
            return null;
        }
        return groups.get(0);
    }

}
