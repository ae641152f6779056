/*
 * Shows the user list in the long-press tutorial. It passes the OOBE icon type to UserListAdapter
 * and replaces only the user name colors.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

public class LongPressTutorialUserListAdapter extends UserListAdapter {
    private static final Class<LongPressTutorialUserListAdapter> LOG_TAG =
            LongPressTutorialUserListAdapter.class;

    public LongPressTutorialUserListAdapter(Context context) {
        super(context, IconType.OOBE);
    }

    /**
     * Called by the parent's getView for each row; online names use the dark primary text color
     * and offline names the disabled color.
     */
    @Override
    void switchUserNameColor(TextView userNameView, boolean isOnline) {
        HostAppLog.d(LOG_TAG, "switchUserNameColor() isOnline : " + String.valueOf(isOnline));

        int id = (isOnline) ? R.color.text_w1_dark_primary_color
                : R.color.text_w3_dark_disabled_color;

        userNameView.setTextColor(ContextCompat.getColor(mContext, id));
    }
}
