/*
 * Declares the settings the voice feature reads: tap-to-talk assignment per key type and whether
 * head gestures get a response.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SettingsProvider {

    /**
     * annotate fixed integer values for the key type of a tap.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface KeyType {
        /**
         * Tens digit is the side (1 right, 2 left), units the tap kind: 21 is LEFT_DOUBLE.
         */
        int UNKNOWN = 0;
        int RIGHT_SINGLE = 10;
        int RIGHT_DOUBLE = 11;
        int RIGHT_TRIPLE = 12;
        int RIGHT_LONG = 13;
        int LEFT_SINGLE = 20;
        int LEFT_DOUBLE = 21;
        int LEFT_TRIPLE = 22;
        int LEFT_LONG = 23;
    }

    void setTalkKeyAssignment();

    boolean isTalkKeyAssignmentActive(@KeyType int keyType);

    boolean isHeadGestureResponseEnabled();
}
