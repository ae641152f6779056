package com.velnenor.hostapp.xea20.activities;

/**
 * An interface that describe what child class need to be suggested provide for
 * visibility of content.
 */
public interface StepperVisibilityProvider {

    /** Change visibility of wizard's top-level views. (e.g. progress bar and buttons.) */
    void setContentVisibility(int visibility);
}
