/*
 * Touch and wear events for the left and right units, plus Nfmi link events, each tied to a
 * numeric code so a raw code can be mapped back to its action.
 */
package com.velnenor.device;

public enum TouchAction {

    LeftSingleTap(0x00),
    LeftDoubleTap(0x01),
    LeftTripleTap(0x02),
    LeftLongTap(0x03),
    LeftRelease(0x04),
    LeftWear(0x05),
    LeftRemove(0x06),

    RightSingleTap(0x07),
    RightDoubleTap(0x08),
    RightTripleTap(0x09),
    RightLongTap(0x0A),
    RightRelease(0x0B),
    RightWear(0x0C),
    RightRemove(0x0D),

    LeftSwipeUp(0x0E),
    LeftSwipeDown(0x0F),

    RightSwipeUp(0x10),
    RightSwipeDown(0x11),

    NfmiConnected(0x12),
    NfmiDisconnected(0x13),

    Unknown(0x14);

    private final int number;

    TouchAction(final int pNumber) {
        number = pNumber;
    }

    /**
     * Scans values() in order; any code with no match, such as 0x20, falls back to Unknown, and
     * Unknown's own code 0x14 maps to it as well.
     */
    public static TouchAction fromNumber(final int pNumber) {
        for (TouchAction action : values()) {
            if (action.getNumber() == pNumber) {
                return action;
            }
        }

        return TouchAction.Unknown;
    }

    public int getNumber() {
        return number;
    }
}
