package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

/**
 * Representation of a readout mode. Used to define various modes of operation.
 * Each mode typically represent a readout state in normal operation of
 * the readout framework.
 */
public abstract class ReadoutMode {

    protected Context mContext;
    protected ReadoutManager mReadoutManager;

    /**
     * Modes are built before initialize() runs. Lookups of other modes or modules belong in
     * initialize(), when every map entry exists.
     */
    public ReadoutMode(Context context, ReadoutManager manager) {
        mContext = context;
        mReadoutManager = manager;
    }

    /**
     * Returns the name of this mode.
     * 
     * @return the mode name.
     */
    public abstract String getModeName();

    /**
     * Invoked when the mode is initialized.
     */
    public abstract void initialize();

    /**
     * Init text to speech.
     */
    public void initTextToSpeech() {

    }

    /**
     * Invoked when the mode is disposed.
     */
    public abstract void dispose();

    /**
     * Invoked when the mode is brought into the foreground. Used to set up
     * anything that needs to be done when the mode is brought to the front
     * (i.e. receivers, listeners).
     * 
     * @param trigerEvent
     */
    public abstract void start(ReadoutEvent trigerEvent);

    /**
     * Invoked when the mode is moved out of the foreground. Used to tear down
     * anything that was created in {@link #start}.
     */
    public abstract void stop();

    /**
     * Called whenever an event occurs.
     * 
     * @param e The occurred event
     */
    public abstract void onEvent(ReadoutEvent e);
}
