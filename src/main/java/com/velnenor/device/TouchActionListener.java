/*
 * Callback invoked with each TouchAction.
 */
package com.velnenor.device;

public interface TouchActionListener {

    void onAction(final TouchAction pAction);
}
