/*
 * Adapts the manager's touch action events to a subclass. SdicLinkWrapper registers the
 * package-private sdicListener, which logs each action and then calls this object's abstract
 * onAction.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.TouchAction;
import com.velnenor.device.TouchActionListener;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A class that encapsulates the Host Device Link SDIC TouchActionListener interface.
 */
public abstract class SdicUserActionListener implements TouchActionListener {

    private static final Class<SdicUserActionListener> LOG_TAG = SdicUserActionListener.class;

    final TouchActionListener sdicListener = new TouchActionListener() {
        /**
         * @see TouchActionListener#onAction(TouchAction)
         */
        @Override
        public void onAction(TouchAction action) {
            HostAppLog.d(LOG_TAG, "onAction: type=" + action);

            // The qualified this is needed because a bare onAction call would resolve to the
            // anonymous class's own method and recurse forever.
            SdicUserActionListener.this.onAction(action);
        }
    };

}
