/*
 * Maps each media app status constant to a fixed integer returned by toValue; for example,
 * NO_APPLICATION gives -1.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util;

public enum MediaAppStatus {
    UNKNOWN(0),
    ONE_APPLICATION(1),
    MORE_THAN_TWO_APPLICATIONS(2),
    NO_APPLICATION(-1),
    OLD_WALKMAN(-2);

    private int mType;

    private MediaAppStatus(int type) {
        this.mType = type;
    }

    public int toValue() {
        return this.mType;
    }
}
