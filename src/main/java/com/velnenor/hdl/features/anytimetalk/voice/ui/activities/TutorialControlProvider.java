package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

/**
 * Controls of a setup stepper screen that its steps drive: the back and next buttons, the step
 * indicator, and a programmatic press of next.
 */
public interface TutorialControlProvider {

    /**
     * @param visibility true shows the back button, false hides it.
     * @param enable true enables the back button.
     */
    void setBackButtonState(boolean visibility, boolean enable);

    /**
     * @param visibility true shows the next button, false hides it.
     * @param enable true enables the next button.
     */
    void setNextButtonState(boolean visibility, boolean enable);

    /**
     * @param visible true shows the step indicator.
     */
    void setStepIndicatorState(boolean visible);

    /**
     * Acts as if the user pressed next.
     */
    void performNextButtonClick();
}
