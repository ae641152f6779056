package com.draratro.csx.sagent.client.connection;

/**
 * ProfileConnectionState
 */
public enum ProfileConnectionState {
	/** Connection state constants */
    DISCONNECTED(10),
    /** Connection state constants */
    CONNECTING(11),
    /** Connection state constants */
    CONNECTED(12),
    ;

    /**
     * Fixed code kept apart from ordinal(); codes start at 10, so they never equal the ordinal.
     */
    private final int mValue;

    private ProfileConnectionState(final int value) {
        mValue = value;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return mValue;
    }
}
