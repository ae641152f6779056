package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

/**
 * Rows of the group member list: one row per member, invited guest or empty placeholder. In an
 * editable list, edit mode shows a check box on every selectable row other than the own one; the
 * check box carries the row index as its tag.
 */
public class AnytimeTalkMemberListAdapter extends ArrayAdapter<AnytimeTalkMemberListAdapter.ListItem> {

    private static final int VIEW_TYPE_MEMBER = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * SIMPLE lists only show members; EDITABLE lists can enter edit mode to select members.
     */
    public enum ListType {
        SIMPLE,
        EDITABLE
    }

    /**
     * One row. A row built with a null user is an empty placeholder and is not valid.
     */
    public static class ListItem {
        public final UserInfo mUserInfo;
        public final boolean mIsValid;
        public boolean mIsSelectable;
        public boolean mIsSelected;
        public boolean mIsMyself;
        public boolean mIsTalking;
        /**
         * Set on rows of invited guests who have not joined yet.
         */
        public String mInvitedId;

        public ListItem(UserInfo userInfo) {
            mUserInfo = userInfo;
            mIsValid = userInfo != null;
            mIsSelectable = mIsValid;
        }
    }

    private final LayoutInflater mInflater;
    private final ListType mListType;
    private boolean mIsEditMode;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public AnytimeTalkMemberListAdapter(Context context, ListType listType) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
        mListType = listType;
    }

    /**
     * Replaces the row of the same member (same user id, or same invited id) or adds a new row.
     */
    public void setItem(ListItem item) {
        for (int i = 0; i < getCount(); i++) {
            ListItem current = getItem(i);
            if (current != null && isSameMember(current, item)) {
                setNotifyOnChange(false);
                remove(current);
                insert(item, i);
                notifyDataSetChanged();
                return;
            }
        }
        add(item);
    }

    private static boolean isSameMember(ListItem a, ListItem b) {
        if (!a.mIsValid || !b.mIsValid) {
            return false;
        }
        if (a.mInvitedId != null || b.mInvitedId != null) {
            return a.mInvitedId != null && a.mInvitedId.equals(b.mInvitedId);
        }
        String id = a.mUserInfo.getId();
        return id != null && !id.isEmpty() && id.equals(b.mUserInfo.getId());
    }

    /**
     * Edit mode shows the selection check boxes; it applies to EDITABLE lists only.
     */
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode && mListType == ListType.EDITABLE;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Marks the own row as talking or not.
     */
    public void updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState state) {
        for (int i = 0; i < getCount(); i++) {
            ListItem item = getItem(i);
            if (item != null && item.mIsMyself) {
                item.mIsTalking = state == AnytimeTalkVoiceController.TalkState.TALKING;
            }
        }
    }

    /**
     * Marks the row of the given member as talking or not.
     */
    public void updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState state,
            UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        for (int i = 0; i < getCount(); i++) {
            ListItem item = getItem(i);
            if (item != null && item.mIsValid && !item.mIsMyself
                    && userInfo.getId() != null && userInfo.getId().equals(item.mUserInfo.getId())) {
                item.mIsTalking = state == AnytimeTalkVoiceController.TalkState.TALKING;
            }
        }
    }

    /**
     * Height that shows the given number of rows without scrolling.
     *
     * @param listView the list the rows are shown in.
     * @param rowCount the number of rows.
     * @return the height in pixels.
     */
    public int getWrapHeight(ListView listView, int rowCount) {
        View row = mInflater.inflate(R.layout.anytime_talk_member_list_item, listView, false);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        row.measure(widthSpec, heightSpec);
        return row.getMeasuredHeight() * rowCount
                + listView.getDividerHeight() * Math.max(0, rowCount - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        return item != null && item.mIsValid ? VIEW_TYPE_MEMBER : VIEW_TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.anytime_talk_member_list_item, parent, false);
        }
        TextView nameView = (TextView) view.findViewById(R.id.member_name);
        ImageView talkingIcon = (ImageView) view.findViewById(R.id.talking_icon);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_user);

        ListItem item = getItem(position);
        checkBox.setOnCheckedChangeListener(null);
        if (item == null || !item.mIsValid) {
            nameView.setText("");
            talkingIcon.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.GONE);
            return view;
        }

        nameView.setText(item.mUserInfo.getDisplayName());
        boolean isOnline = item.mUserInfo.getOnlineState() == OnlineState.ONLINE;
        nameView.setTextColor(ContextCompat.getColor(getContext(), isOnline
                ? R.color.anytime_talk_online_user_color
                : R.color.anytime_talk_offline_user_color));
        nameView.setTypeface(Typeface.DEFAULT, item.mIsMyself ? Typeface.BOLD : Typeface.NORMAL);
        talkingIcon.setVisibility(item.mIsTalking ? View.VISIBLE : View.INVISIBLE);

        if (mIsEditMode && item.mIsSelectable && !item.mIsMyself) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setTag(position);
            checkBox.setChecked(item.mIsSelected);
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        return view;
    }
}
