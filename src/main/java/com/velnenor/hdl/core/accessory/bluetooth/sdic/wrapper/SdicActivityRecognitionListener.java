/*
 * Subclasses implement the activity callbacks, and the package-private inner listener is the
 * object meant for the device layer. It logs each event at debug level and then forwards it
 * unchanged to the subclass's own method.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.ActivityListener;
import com.velnenor.device.ActivityType;
import com.velnenor.device.RecognitionState;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A callback that is invoked when an activity is detected on the accessory or the recognition
 * state changes.
 */
public abstract class SdicActivityRecognitionListener implements ActivityListener {

    private static final Class<SdicActivityRecognitionListener> LOG_TAG = SdicActivityRecognitionListener.class;

    final ActivityListener sducListener = new ActivityListener() {

        @Override
        public void onActivityDetected(ActivityType activityType) {
            HostAppLog.d(LOG_TAG, "onActivityDetected: type=" + activityType);

            // The outer-class qualification makes the call dispatch to the subclass override
            // instead of recursing into this anonymous object's method of the same name.
            SdicActivityRecognitionListener.this.onActivityDetected(activityType);
        }

        @Override
        public void onRecognitionStateChanged(RecognitionState recognitionState) {
            HostAppLog.d(LOG_TAG, "onRecognitionStateChanged: state=" + recognitionState);

            SdicActivityRecognitionListener.this.onRecognitionStateChanged(recognitionState);
        }
    };
}
