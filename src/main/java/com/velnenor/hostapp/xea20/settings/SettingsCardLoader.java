/*
 * Loads one SettingsCardItem for the first page, always marked enabled, and asks for a reload
 * whenever the connection enters or leaves DISCONNECTED. The inherited mViewType is set back to
 * the fixed switch view type on reset and when loading starts. The item built in loadInBackground
 * reads mViewType rather than mSwitchViewType.
 */
package com.velnenor.hostapp.xea20.settings;

import android.content.Intent;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

/**
 * This class loads the card for the first page.
 */
public class SettingsCardLoader extends FirstPageItemLoader
        implements ConnectionController.ConnectionStateChangeListener {

    private final int mSwitchViewType;
    private final int mtxtResId;
    final private Intent mLauncherIntent;

    public SettingsCardLoader(int txtResId, Intent launcherIntent, int switchViewType) {
        super(switchViewType);
        this.mSwitchViewType = switchViewType;
        this.mtxtResId = txtResId;
        this.mLauncherIntent = launcherIntent;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // This method can be run on a background thread
        return new SettingsCardItem(mtxtResId, mLauncherIntent, mViewType, true);
    }

    @Override
    public void onConnectionStateChange(ConnectionController.ConnectionState oldState,
                                        ConnectionController.ConnectionState newState) {
        // Either side being DISCONNECTED triggers a reload, such as DISCONNECTED to any other
        // state or the reverse. A change between two states that are both not DISCONNECTED causes
        // no reload.
        if (oldState == ConnectionController.ConnectionState.DISCONNECTED
                || newState == ConnectionController.ConnectionState.DISCONNECTED) {
            onContentChanged();
        }
    }

    @Override
    protected void onReset() {
        // Puts the view type back on reset, so a later load cannot use a changed value.
        mViewType = mSwitchViewType;
    }

    @Override
    protected void onStartLoading() {
        // move away from reset state
        mViewType = mSwitchViewType;
    }
}
