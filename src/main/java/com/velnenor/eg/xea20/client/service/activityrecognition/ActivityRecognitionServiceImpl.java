/*
 * Tracks activity-recognition state and passes enable and disable requests to a handler given
 * through setRequestHandler. Listeners sit in a set guarded by mActivityLock. Each one gets the
 * current recognition state when it registers, then every later state or activity-type update. The
 * duration of an activity is measured from the previous sendActivityType call.
 */
package com.velnenor.eg.xea20.client.service.activityrecognition;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionService;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionState;

import java.util.HashSet;
import java.util.Set;

/**
 * Framework internal interface for ActivityRecognition.
 */
public class ActivityRecognitionServiceImpl implements ActivityRecognitionService {

    private static final Class<?> CLASS_TAG = ActivityRecognitionServiceImpl.class;

    private final Object mActivityLock = new Object();

    /**
     * Stays null until setRequestHandler is called, and until then enable and disable requests are
     * dropped without effect.
     */
    private RequestHandler mRequestHandler = null;

    private final Set<OnActivityChangeEventListener> mOnActivityChangeEventListener =
            new HashSet<OnActivityChangeEventListener>();

    /**
     * Starts at 0, so before the first sendActivityType the reported duration is the full current
     * epoch time in milliseconds.
     */
    private long mActivityTime;

    /**
     * Initial value that a listener receives if it registers before any state has been sent.
     */
    private ActivityRecognitionState mActivityRecognitionState = ActivityRecognitionState
            .Stopped;

    @Override
    public void disableActivityRecognition() {
        EgfwLog.d(CLASS_TAG, "disableActivityRecognition");
        if (mRequestHandler == null) {
            return;
        }
        mRequestHandler.disableActivityRecognition();
    }

    @Override
    public void enableActivityRecognition(String activityType) {
        EgfwLog.d(CLASS_TAG, "enableActivityRecognition: " + activityType);
        if (mRequestHandler == null) {
            return;
        }
        mRequestHandler.enableActivityRecognition(activityType);
    }

    @Override
    public long getCurrentActivityDurationTime() {
        long duration = System.currentTimeMillis() - mActivityTime;
        return duration;
    }

    @Override
    public void registerListener(OnActivityChangeEventListener listener) {
        synchronized (mActivityLock) {
            if (listener != null) {
                mOnActivityChangeEventListener.add(listener);
                // Sent while still holding the lock, so no state change can come between adding
                // the listener and giving it the current state.
                listener.onRecognitionStateChanged(mActivityRecognitionState);
            }
        }
    }

    @Override
    public void sendActivityRecognitionState(ActivityRecognitionState state) {
        EgfwLog.d(CLASS_TAG, "sendActivityRecognitionState: " + state);
        synchronized (mActivityLock) {
            mActivityRecognitionState = state;
            for (OnActivityChangeEventListener listener
                : mOnActivityChangeEventListener) {
                    // Listeners run on the caller's thread while the lock is held.
                    listener.onRecognitionStateChanged(state);
                }
        }
    }

    @Override
    public void sendActivityType(String activityType) {
        synchronized (mActivityLock) {
            for (OnActivityChangeEventListener listener : mOnActivityChangeEventListener) {
                // Each listener gets the new type together with the time elapsed since the
                // previous type change.
                listener.onActivityChanged(activityType, getCurrentActivityDurationTime());
            }
        }
        // Reset only after notifying, so the reported duration covers the activity that just
        // ended.
        mActivityTime = System.currentTimeMillis();
    }

    @Override
    public void setRequestHandler(RequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler");
        mRequestHandler = requestHandler;
    }

    @Override
    public void unregisterListener(OnActivityChangeEventListener listener) {
        synchronized (mActivityLock) {
            if (listener != null && mOnActivityChangeEventListener.contains(listener)) {
                mOnActivityChangeEventListener.remove(listener);
            }
        }
    }
}
