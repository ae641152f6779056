/*
 * Lists the three states an activity recognition run can report.
 */
package com.velnenor.eg.xea20.pfservice.activityrecognition;

public enum ActivityRecognitionState {
    Started,
    Suspended,
    Stopped,
}
