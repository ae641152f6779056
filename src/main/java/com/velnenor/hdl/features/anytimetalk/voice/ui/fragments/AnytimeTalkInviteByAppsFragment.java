/*
 * Shows the invite-guests screen for one group, taken from the "key_group_id" extra. The list has
 * a header, a caption row, GUEST_SIZE_MAX guest slots numbered 1 to 4, and a footer with member
 * counts. updateGuestItemsAndSummary derives each slot's state from the controller's invited ids
 * and group users, matched by guest id. It runs when the activity is created, on resume, and on
 * user-found, user-left and expired-invite events between onStart and onStop. Tapping an OPEN slot
 * asks the hosting activity to offer share apps for that guest id. The screen closes when the
 * group id is missing or the controller no longer has the group.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;

import java.util.List;

/**
 * Implement Anytime Talk Invite Friend screen
 */
public class AnytimeTalkInviteByAppsFragment extends AnytimeTalkListFragmentBase {
    private static final Class<AnytimeTalkInviteByAppsFragment> LOG_TAG =
            AnytimeTalkInviteByAppsFragment.class;
    private static final int GUEST_SIZE_MAX = 4;
    /**
     * Link lifetime passed to the app chooser: 72 hours, that is 72 × 3,600,000 = 259,200,000 ms.
     */
    public static final long URL_VALIDITY_TERM_MS = 72L * 60 * 60 * 1000;

    private String mGroupId;
    private TextView mHeaderTextView;
    private ImageView mHeaderImageView;
    private TextView mFooterTextView;
    private InviteGuestsAdapter mAdapter;

    /**
     * OPEN slots can be invited; INVITED and JOINED slots are drawn in the disabled color and
     * ignore taps.
     */
    private enum GuestState {
        OPEN,
        INVITED,
        JOINED
    }

    /**
     * Mutable per-slot state, kept in the adapter's fixed array and overwritten on each refresh.
     */
    private static class GuestItem {
        private GuestState mState;

        private GuestItem(GuestState state) {
            mState = state;
        }

        GuestState getState() {
            return mState;
        }

        void setState(GuestState state) {
            mState = state;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        mGroupId = activity.getIntent().
                getStringExtra("key_group_id");

        // Without a group id nothing can be shown, so the activity is closed before any controller
        // call.
        if (mGroupId == null) {
            HostAppLog.e(LOG_TAG, "Invalid Intent parameter");
            activity.finish();
            return;
        }

        // If the controller is not initialized, nothing is loaded here, and onResume also skips
        // loading in that state, so the slots stay OPEN until a later refresh.
        if (mAnytimeTalkVoiceController.isInitialized()) {
            if (isGroupIdValid(mGroupId)) {
                updateGuestItemsAndSummary();
            } else {
                activity.finish();
            }
        } else {
            HostAppLog.w(LOG_TAG, "Activity and Service seem to restart");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // position counts the header view. Because the list wraps the adapter for its header and
        // footer, getItemAtPosition returns null for the caption row, and id is the inner
        // adapter's id, which is the guest number 1 to 4.
        GuestItem item = (GuestItem)l.getItemAtPosition(position);
        if (item == null || item.getState() != GuestState.OPEN) {
            return;
        }

        Activity activity = getActivity();
        // The chooser is shown only when the host is AnytimeTalkInviteByAppsActivity; under any
        // other host the tap does nothing.
        if (activity instanceof AnytimeTalkInviteByAppsActivity) {
            ((AnytimeTalkInviteByAppsActivity) activity).showAppChooserDialog(
                    mGroupId, (int) id, URL_VALIDITY_TERM_MS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks the group on each resume, so a group that the controller no longer returns
        // closes the screen.
        if (mAnytimeTalkVoiceController.isInitialized()) {
            if (mGroupId == null || !isGroupIdValid(mGroupId)) {
                getActivity().finish();
            } else {
                updateGuestItemsAndSummary();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so connection events arrive only between onStart and
        // onStop.
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        Context context = view.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Header and footer are added as non-selectable rows, which keeps them out of click
        // handling. They are added before setListAdapter so the list wraps the adapter around
        // them.
        View headerView = inflater.inflate(
                R.layout.header_anytime_talk_invite_by_apps, listView, false);
        mHeaderImageView = (ImageView) headerView.findViewById(R.id.settings_header_image);
        mHeaderTextView = (TextView) headerView.findViewById(R.id.settings_header_text);
        listView.addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(
                R.layout.footer_anytime_talk_invite_by_apps, listView, false);
        mFooterTextView = (TextView) footerView.findViewById(R.id.current_member);
        listView.addFooterView(footerView, null, false);

        mAdapter = new InviteGuestsAdapter(context);
        setListAdapter(mAdapter);
    }

    /**
     * Called by the base class on each resume, after updateDrawables.
     */
    @Override
    protected void updateAllText() {
        super.updateAllText();
        mHeaderTextView.setText(getAppString(R.string.strings_att_invite_mail_sms_txt));
    }

    @Override
    protected void updateDrawables() {
        super.updateDrawables();
        // figure_talk_share is a string resource whose text names the drawable that the controller
        // resolves.
        setImageDrawable(mHeaderImageView, R.string.figure_talk_share);
    }

    /**
     * Each callback ignores its arguments and posts a full refresh to the UI thread; once the
     * fragment is detached, the event is dropped.
     */
    private final ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        @Override
        public void onUserFound(final String groupId, final UserInfo user) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGuestItemsAndSummary();
                }
            });
        }

        @Override
        public void onUserLeft(final String groupId, final String userId) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGuestItemsAndSummary();
                }
            });
        }

        @Override
        public void onExpiredAccessIdRemoved(final String groupId, final String inviteId, final int expiredGuestId) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGuestItemsAndSummary();
                }
            });
        }
    };

    /**
     * A group counts as valid only while the controller can still return it.
     */
    private boolean isGroupIdValid(String groupId) {
        if (mAnytimeTalkVoiceController.getGroup(groupId) != null) {
            return true;
        }
        HostAppLog.w(LOG_TAG, "Group seems to be deleted by outside");
        return false;
    }

    /**
     * drawableId is a string resource id whose text is the drawable name passed to the controller;
     * a null view is skipped.
     */
    private void setImageDrawable(ImageView view, int drawableId) {
        if (view == null) {
            return;
        }
        String drawableName = getString(drawableId);
        Drawable drawable = mAnytimeTalkVoiceController.getDrawable(drawableName);
        view.setImageDrawable(drawable);
    }

    /**
     * Rebuilds every slot's state from scratch, so repeated calls from any trigger leave no stale
     * state behind.
     */
    public void updateGuestItemsAndSummary() {
        if (mGroupId == null) {
            return;
        }

        final List<String> invitedIdList = mAnytimeTalkVoiceController.getInvitedIdList(mGroupId);
        final List<UserInfo> users = mAnytimeTalkVoiceController.getGroupUsers(mGroupId);

        // Guest ids below 1 are skipped in both maps. Ids above GUEST_SIZE_MAX are stored but
        // never looked up, since slots cover only 1 to 4. A repeated guest id keeps the last
        // entry.
        final SparseArray<String> inviterIdByGuestId = new SparseArray<>();
        for (final String id : invitedIdList) {
            int guestId = mAnytimeTalkVoiceController.getGuestIdFromInvitedId(mGroupId, id);
            if (guestId >= 1) {
                inviterIdByGuestId.put(guestId, id);
            }
        }

        final SparseArray<UserInfo> userByGuestId = new SparseArray<>();
        if (users != null) {
            for (final UserInfo user : users) {
                int guestId = user.getGuestId();
                if (guestId >= 1) {
                    userByGuestId.put(guestId, user);
                }
            }
        }

        // Example: invited guest id 2 and a user with guest id 3 give slots 1 OPEN, 2 INVITED, 3
        // JOINED, 4 OPEN. An id that is both invited and joined shows as INVITED because that
        // check comes first. The caption row has no item and is skipped.
        final int count = mAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            final GuestItem item = mAdapter.getItem(i);
            if (item != null) {
                final int id = (int) mAdapter.getItemId(i);
                GuestState state;
                if (inviterIdByGuestId.get(id) != null) {
                    state = GuestState.INVITED;
                } else if (userByGuestId.get(id) != null) {
                    state = GuestState.JOINED;
                } else {
                    state = GuestState.OPEN;
                }
                item.setState(state);
            }
        }
        mAdapter.notifyDataSetChanged();

        // The footer keeps its previous text when users is null; otherwise it shows the joined
        // user count and the invited id count.
        if (users != null) {
            mFooterTextView.setText(
                    getAppString(R.string.strings_att_member_status_txt, users.size(), invitedIdList.size()));
        }
    }

    /**
     * Row 0 is the caption and rows 1 to 4 are guest slots; the slot array is fixed at
     * GUEST_SIZE_MAX, so the row count is always 5.
     */
    private class InviteGuestsAdapter extends BaseAdapter {
        private static final int CAPTION_SIZE = 1;
        private static final int VIEW_TYPE_CAPTION = 0;
        private static final int VIEW_TYPE_GUEST_ITEM = 1;
        private static final int VIEW_TYPE_SIZE = 2;

        private final LayoutInflater mLayoutInflater;
        private final GuestItem[] mGuestItems;

        InviteGuestsAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);

            mGuestItems = new GuestItem[GUEST_SIZE_MAX];
            for (int i = 0; i < mGuestItems.length; ++i) {
                mGuestItems[i] = new GuestItem(GuestState.OPEN);
            }
        }

        /**
         * Returning false makes the list consult isEnabled, which disables only the caption row.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) != null;
        }

        @Override
        public int getCount() {
            return CAPTION_SIZE + mGuestItems.length;
        }

        @Override
        public GuestItem getItem(int position) {
            // Callers pass 0 to getCount() - 1; position 1 maps to slot index 0.
            return position < CAPTION_SIZE ? null : mGuestItems[position - CAPTION_SIZE];
        }

        /**
         * With CAPTION_SIZE 1, a guest row's id equals its position, for example position 3 gives
         * id 3.
         */
        @Override
        public long getItemId(int position) {
            // The caption row has no guest; guest IDs start at 1 for the first guest row
            return position < CAPTION_SIZE ? -1 : position - CAPTION_SIZE + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);

            // The list hands back a convertView only of the same view type, as declared by
            // getViewTypeCount and getItemViewType, so a caption layout is never rebound as a
            // guest row.
            View view = convertView;
            if (view == null) {
                final LayoutInflater inflater = mLayoutInflater;
                final int layoutId =
                        viewType == VIEW_TYPE_CAPTION
                        ? R.layout.list_item_anytime_talk_invite_caption
                        : R.layout.list_item_anytime_talk_invite_guests;
                view = inflater.inflate(layoutId, parent, false);
            }

            if (viewType == VIEW_TYPE_CAPTION) {
                TextView textView = (TextView)view.findViewById(R.id.invite_caption);
                textView.setText(getAppText(R.string.strings_att_send_invitation_txt));
                return view;
            }

            GuestItem item = getItem(position);
            if (item != null) {
                // Only INVITED sets a status text. For other states status stays null, which
                // clears any old text on a recycled row. OPEN uses the enabled color and every
                // other state the disabled color.
                CharSequence status = null;
                // Guests' status
                final int textColor;
                final Context context = parent.getContext();
                switch (item.getState()) {
                    case OPEN:
                        textColor = ContextCompat.getColor(context,
                                R.color.anytime_talk_settings_enabled_color);
                        view.setEnabled(true);
                        break;
                    case INVITED:
                        status = getAppText(R.string.strings_att_invite_status_txt);
                        textColor = ContextCompat.getColor(context,
                                R.color.anytime_talk_settings_disabled_color);
                        view.setEnabled(false);
                        break;
                    case JOINED:
                        textColor = ContextCompat.getColor(context,
                                R.color.anytime_talk_settings_disabled_color);
                        view.setEnabled(false);
                        break;
                    default:
                        textColor = ContextCompat.getColor(context,
                                R.color.anytime_talk_settings_disabled_color);
                        view.setEnabled(true);
                        break;
                }

                TextView nameView = (TextView)view.findViewById(R.id.guests_name);
                TextView statusView = (TextView)view.findViewById(R.id.issue_status);

                // The row label is the formatted guest string with the guest number from
                // getItemId.
                nameView.setText(getAppString(R.string.strings_att_guest_txt, (int) getItemId(position)));
                statusView.setText(status);
                nameView.setTextColor(textColor);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_SIZE;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? VIEW_TYPE_CAPTION : VIEW_TYPE_GUEST_ITEM;
        }
    }
}
