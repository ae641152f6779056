/*
 * Base for the behaviour of one wizard step. The navigation hooks do nothing by default, and
 * subclasses override the ones their step supports. The controller is held through a
 * WeakReference, so startNextStep silently does nothing once the controller has been collected.
 */
package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;

import java.lang.ref.WeakReference;

public class StepperState {

    private final WeakReference<StepperStateController> mController;

    public StepperState(StepperStateController controller) {
        mController = new WeakReference<StepperStateController>(controller);
    }

    protected StepperStateController getController() {
        return mController.get();
    }

    public void performBack() {
    }

    public void performDone() {
    }

    public void performNext() {
    }

    public void performQuit() {
    }

    public void performSkip() {
    }

    protected void startNextStep(Fragment fragment, String backStackName) {
        StepperStateController bridge = getController();
        if (bridge != null) {
            bridge.startStep(fragment, backStackName);
        }
    }
}
