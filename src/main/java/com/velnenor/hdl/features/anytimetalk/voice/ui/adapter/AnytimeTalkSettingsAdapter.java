/*
 * Builds the rows of the voice-talk settings list from typed items, choosing one of four row
 * layouts for each item kind. getView inflates a layout only when it is given no view to reuse. It
 * then fills in the title, an icon for the invite and notify rows, and a text color that shows
 * whether the row is enabled. Whether the notify row is enabled depends on the state last passed
 * to setOnlineState and on the member list read at draw time, so setOnlineState should be called
 * before the list redraws.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.List;

public class AnytimeTalkSettingsAdapter extends ArrayAdapter<AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem> {
    /**
     * View types run from 0 to 3, with NORMAL as 0 and the others chained from CATEGORY. That
     * makes VIEW_TYPE_COUNT equal to 4, which keeps every getItemViewType result inside the 0 to
     * count-1 range that ListView requires.
     */
    private static final int VIEW_TYPE_CATEGORY = 1;
    private static final int VIEW_TYPE_ICON = VIEW_TYPE_CATEGORY + 1;
    private static final int VIEW_TYPE_NO_GROUP = VIEW_TYPE_ICON + 1;
    private static final int VIEW_TYPE_NORMAL = 0;
    // Total item type
    private static final int VIEW_TYPE_COUNT = VIEW_TYPE_NO_GROUP + 1;

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private final AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;

    /**
     * Starts as OFFLINE, so the notify row is drawn disabled until setOnlineState gives another
     * state.
     */
    private OnlineState mMyOnlineState = OnlineState.OFFLINE;

    /**
     * getItemViewType gives SECTION, the invite and notify pair, and NO_GROUP_INFO their own
     * layouts; every other kind uses the normal layout.
     */
    public enum SettingsType {
        SECTION,
        INVITE_NEW_MEMBER,
        NOTIFY_OFFLINE_MEMBER,
        HOW_TO_START_TALK,
        WHAT_IS_ANYTIME_TALK,
        HOW_TO_USE_GESTURE_SOUND,
        ONLINE_OFFLINE,
        VOICE_STAMP,
        CREATE_NEW_GROUP,
        JOIN_NEW_GROUP,
        NO_GROUP_INFO,
    }

    /**
     * Holds an unchanging pair of row kind and display text; a null title leaves the row's text
     * empty.
     */
    public static class AnytimeTalkSettingsItem {
        private final String mTitle;
        private final SettingsType mType;

        public AnytimeTalkSettingsItem(SettingsType type, String title) {
            mType = type;
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public SettingsType getType() {
            return mType;
        }
    }

    public AnytimeTalkSettingsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        // The controller is looked up by its feature key and supplies the invite and notify icon
        // drawables by resource name.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", context);
        // Source of the member list that isEnabled reads each time the notify row is drawn.
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(context);
    }

    /**
     * Runs only when a normal row is first inflated in getView, so the divider stays hidden on
     * that view for as long as it is reused.
     */
    private void hideDividerIfNeeds(AnytimeTalkSettingsItem item, View view) {
        SettingsType type = item.getType();
        switch (type) {
            case HOW_TO_USE_GESTURE_SOUND:
            case VOICE_STAMP:
            case JOIN_NEW_GROUP:
                if (view != null) {
                    View divider = view.findViewById(R.id.divider);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * NO_GROUP_INFO is never enabled, and all kinds other than the notify row are always enabled.
     * The notify row is enabled only when we are not OFFLINE, the list has two or more members and
     * at least one member is OFFLINE. For example, three members with one offline gives true,
     * while a single member or a null list gives false.
     */
    private boolean isEnabled(AnytimeTalkSettingsItem item) {
        boolean isEnable = true;
        List<UserInfo> userList;
        switch (item.getType()) {
            case NO_GROUP_INFO:
                isEnable = false;
                break;
            case NOTIFY_OFFLINE_MEMBER:
                if (mMyOnlineState == OnlineState.OFFLINE) {
                    isEnable = false;
                    break;
                }
                userList = mAnytimeTalkMemberListManager.getUserList();
                // Starts as disabled, so a null list, or a list where nobody is offline, leaves
                // the row disabled.
                isEnable = false;
                if (userList != null) {
                    // A list of zero or one member never enables the row, even if that member is
                    // offline.
                    if (userList.size() <= 1) {
                        isEnable = false;
                        break;
                    }

                    for (UserInfo user : userList) {
                        if (user.getOnlineState() == OnlineState.OFFLINE) {
                            isEnable = true;
                            // This break leaves only the for loop; the break below then ends the
                            // switch case.
                            break;
                        }
                    }
                }
                break;

            default:
                isEnable = true;
                break;
        }

        return isEnable;
    }

    /**
     * Hands off to the item overload, where a null item gives VIEW_TYPE_NORMAL.
     */
    @Override
    public int getItemViewType(int position) {
        return getItemViewType(getItem(position));
    }

    public int getItemViewType(AnytimeTalkSettingsItem item) {
        int type = VIEW_TYPE_NORMAL;
        if (item != null) {
            SettingsType settingsType = item.getType();

            switch (settingsType) {
                case SECTION:
                    type = VIEW_TYPE_CATEGORY;
                    break;
                case INVITE_NEW_MEMBER:
                case NOTIFY_OFFLINE_MEMBER:
                    type = VIEW_TYPE_ICON;
                    break;
                case NO_GROUP_INFO:
                    type = VIEW_TYPE_NO_GROUP;
                    break;
                default:
                    type = VIEW_TYPE_NORMAL;
                    break;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnytimeTalkSettingsItem item = getItem(position);
        return getView(item, convertView, parent);
    }

    /**
     * The text view is looked up by a per-type id: the category title, the icon row's title and
     * icon, the normal title, or user_name for the no-group row. A null item leaves the title
     * null, which clears the text.
     */
    public View getView(AnytimeTalkSettingsItem item, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(item);
        // Through ListView, a reused view always has the same view type, because getItemViewType
        // and getViewTypeCount are both overridden. That is why a non-null view is used as it is.
        if (convertView == null) {
            switch (viewType) {
                case VIEW_TYPE_CATEGORY:
                    convertView = mLayoutInflater.inflate(
                            R.layout.list_item_anytime_talk_settings_category, parent, false);
                    break;
                case VIEW_TYPE_ICON:
                    convertView = mLayoutInflater.inflate(
                            R.layout.list_item_anytime_talk_settings_icon, parent, false);
                    break;
                case VIEW_TYPE_NO_GROUP:
                    convertView = mLayoutInflater.inflate(
                            R.layout.list_item_anytime_talk_settings_member, parent, false);
                    break;
                default:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_settings,
                            parent, false);
                    hideDividerIfNeeds(item, convertView);
                    break;
            }
        }

        String title = null;
        TextView titleText = null;
        Drawable icon = null;
        ImageView mainIcon = null;

        if (viewType == VIEW_TYPE_CATEGORY) {
            titleText = (TextView) convertView.findViewById(R.id.anytime_talk_category_title);
        } else if (viewType == VIEW_TYPE_ICON) {
            titleText = (TextView) convertView.findViewById(R.id.category_title);
            mainIcon = (ImageView) convertView.findViewById(R.id.category_icon);
        } else {
            // Normal rows and no-group rows differ only in the id of their text view.
            int id = R.id.title;
            if (viewType == VIEW_TYPE_NO_GROUP) {
                id = R.id.user_name;
            }

            titleText = (TextView) convertView.findViewById(id);
        }

        // If the layout has no matching text view, nothing on the row is updated, the icon
        // included.
        if (titleText != null) {
            if (item != null) {
                SettingsType type = item.getType();
                // Only invite and notify items get an icon, fetched by the resource string's name
                // through the controller.
                if (type == SettingsType.INVITE_NEW_MEMBER) {
                    icon = mAnytimeTalkVoiceController.getDrawable(getContext().getString(
                            R.string.icon_talk_invite));
                } else if (type == SettingsType.NOTIFY_OFFLINE_MEMBER) {
                    icon = mAnytimeTalkVoiceController.getDrawable(getContext().getString(
                            R.string.icon_talk_notify));
                }

                // Category headers keep the color from their layout. Other rows get the enabled or
                // disabled color, and for the notify row this reads the member list again.
                if (viewType != VIEW_TYPE_CATEGORY) {
                    int identifier = isEnabled(item) ? R.color.anytime_talk_settings_enabled_color
                            : R.color.anytime_talk_settings_disabled_color;
                    titleText.setTextColor(ContextCompat.getColor(mContext, identifier));
                }

                title = item.getTitle();
            }

            // Main Icon
            if (icon != null && mainIcon != null) {
                // mainIcon is found only for icon rows, so this runs only for invite and notify
                // items.
                mainIcon.setImageDrawable(icon);
            }

            // title is still null when item is null, which clears any text left over from reuse.
            titleText.setText(title);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Only stores the state and does not call notifyDataSetChanged, so colors change at the next
     * redraw.
     */
    public void setOnlineState(OnlineState state) {
        mMyOnlineState = state;
    }
}
