/*
 * Callbacks for detected activities and for changes in the recognition state.
 */
package com.velnenor.device;

public interface ActivityListener {

    void onActivityDetected(ActivityType pActivityType);

    void onRecognitionStateChanged(RecognitionState pRecognitionState);
}
