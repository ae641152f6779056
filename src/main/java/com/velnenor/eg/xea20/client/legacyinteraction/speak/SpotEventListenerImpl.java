/*
 * Receives agent event bundles and releases the InteractionFinishedLatch a speaking task waits on,
 * either once the voice interaction has turned active and then inactive, or as soon as a dialog
 * error arrives. setLatch runs on the speaking thread before presentation starts; it resets the
 * activation flag and installs the latch. Events arrive from the relay on another thread, so the
 * latch is guarded by mLatchLock and the flag is volatile. Each installed latch is counted down at
 * most once and then cleared.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.speak;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.eg.xea20.module.util.EgfwLog;

/**
 * Implementation class to receive a broadcast from Agent.
 */
public class SpotEventListenerImpl implements EventRelay.ClientListener {

    /**
     * Value of is_active that means inactive; any other value counts as active.
     */
    private static final int DIALOG_NOT_ACTIVE = 0;
    private static final Class CLASS_TAG = SpotEventListenerImpl.class;

    private final Object mLatchLock = new Object();

    private InteractionFinishedLatch mInteractionLatch;
    /**
     * Set by an active state event that arrives after the latest setLatch; without it, an inactive
     * event sent before the new interaction starts would release the latch early.
     */
    private volatile boolean mInteractionStateActivated;

    @Override
    public Bundle getClientEvent(int i) {
        return null;
    }

    @Override
    public void onSAgentEvent(final Bundle receivedEvent) {
        EgfwLog.d(CLASS_TAG, "onSAgentEvent() : receivedEvent=" + receivedEvent);

        // A bundle without command_type yields 0, which falls to the default branch and is
        // ignored.
        final int commandType = receivedEvent.getInt("command_type");
        int isActive;
        switch (commandType) {
            // Example: after setLatch, is_active=1 sets the flag and a later is_active=0 releases
            // the latch; an is_active=0 that arrives first is only logged.
            case 2: // TYPE_VOICE_INTERACTION_STATE_CHANGED
                isActive = receivedEvent.getInt("is_active");
                if (isActive != DIALOG_NOT_ACTIVE) {
                    mInteractionStateActivated = true;
                } else {
                    EgfwLog.d(CLASS_TAG, "releaseLatch() TYPE_VOICE_INTERACTION_STATE_CHANGED"
                            + " (not active) : receivedEvent=" + receivedEvent
                            + " mInteractionStateActivated="+ mInteractionStateActivated);
                    if (mInteractionStateActivated) {
                        releaseLatch();
                    }
                }
                break;
            // An error releases the latch whether or not the interaction was ever seen active.
            case 6: // TYPE_DIALOG_ERROR
                EgfwLog.d(CLASS_TAG, "releaseLatch() TYPE_DIALOG_ERROR : receivedEvent="
                        + receivedEvent);
                releaseLatch();
                break;
            default:
                //don't need handle event
                break;
        }
    }

    /**
     * Counts the latch down and drops it, so later events find no latch and do nothing until
     * setLatch installs a new one.
     */
    private void releaseLatch() {
        synchronized (mLatchLock) {
            if (mInteractionLatch != null) {
                EgfwLog.d(CLASS_TAG, "releaseLatch() : mInteractionLatch=" + mInteractionLatch);
                mInteractionLatch.releaseWaiting();
                mInteractionLatch = null;
            }
        }
    }

    void setLatch(final InteractionFinishedLatch interactionLatch) {
        // The flag is reset before the new latch is installed, so activity reported for an earlier
        // interaction cannot count toward this one.
        mInteractionStateActivated = false;
        synchronized (mLatchLock) {
            EgfwLog.d(CLASS_TAG, "setLatch() : interactionLatch=" + interactionLatch);
            // A previous latch that was never released (for example, its wait timed out) is
            // released and cleared here, so only one latch is pending at a time.
            if (mInteractionLatch != null) {
                mInteractionLatch.releaseWaiting();
                mInteractionLatch = null;
            }
            Preconditions.checkState(mInteractionLatch == null || mInteractionLatch.isInterrupted());
            mInteractionLatch = interactionLatch;
        }
    }
}
