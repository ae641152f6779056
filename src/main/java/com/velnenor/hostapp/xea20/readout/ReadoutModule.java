package com.velnenor.hostapp.xea20.readout;

/**
 * Readout Framework module.
 */
public interface ReadoutModule {

    /**
     * Called when the module is initialized.
     */
    void initialize();

    /**
     * Called when the module is disposed.
     */
    void dispose();

    /**
     * Called when this module is paused.
     */
    void pause();

    /**
     * Called when this module is resumed.
     */
    void resume();
}
