/*
 * Lets a step state move the step indicator and start the next step's fragment without knowing the
 * concrete activity.
 */
package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

public interface StepperStateController {

    void setStepIndicatorPosition(int position);

    void startStep(Fragment fragment, String nextStepName);
}
