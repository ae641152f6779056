/*
 * Lists headset connection states, each with an int value. DISCONNECTING is declared first but has
 * value 3, so ordinal() and getValue differ.
 */
package com.draratro.csx.sagent.client.connection;

/**
 * HeadsetConnectionState
 */
public enum HeadsetConnectionState {

	/** Disconnecting */
	DISCONNECTING(3),
    /** Disconnected */
    DISCONNECTED(0),
    /** Connecting */
    CONNECTING(1),
    /** Connected */
    CONNECTED(2),
    ;

    private final int mValue;

    private HeadsetConnectionState(final int value) {
        mValue = value;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return mValue;
    }
}
