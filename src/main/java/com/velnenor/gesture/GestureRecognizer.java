package com.velnenor.gesture;

/**
 * Recognizes gestures from a sliding window of six-value sensor samples.
 */
public class GestureRecognizer {
    /** Returned when no gesture is reported. */
    private static final int UNKNOWN = -1;
    /**
     * Result meaning "nothing recognised"; distinct from UNKNOWN, which means no result reported.
     */
    private static final int NONE = 0;

    /** The number of samples in the sliding window. */
    private static final int WINDOW_SIZE = 20;
    /** Minimum time between two reported gestures, in milliseconds. */
    private static final long GESTURE_INTERVAL = 2000L;

    /**
     * Holds WINDOW_SIZE samples of six floats each, so it must have at least 120 elements before
     * push or init.
     */
    float[] window;
    int index;
    long lastGestureTime;
    int mode;
    /** Number of consecutive repeated results in mode 1. */
    int repeatCount;
    /** Result held back while repeats are counted. */
    int pendingResult;
    int mCount;

    private void clearWindow() {
    }

    /** Skips every other sample unless mode 1 is still collecting repeats. */
    private boolean shouldSkip() {
        // In mode 1 every sample is classified until four repeats are reached; otherwise only
        // every second one is.
        if (mode == 1 && repeatCount < 4) {
            return false;
        }
        // mCount alternates 0,1: the first call skips, the second classifies and resets.
        if (++mCount == 2) {
            mCount -= 2;
            return false;
        }
        return true;
    }

    private int classify(final float[] scratch, final int n) {
        return 0;
    }

    private void applyMode(final int mode) {
    }

    public void reset() {
        clearWindow();
    }

    public int recognize(final int policyId,
                         final float x_a, final float y_a, final float z_a,
                         final float x_s, final float y_s, final float z_s) {
        int result = push(policyId, x_a, y_a, z_a, x_s, y_s, z_s);
        // Mode 1 withholds a result other than 1 or 2 until it has been seen four times in a row,
        // then releases it on the following NONE.
        if (mode == 1) {
            if (result != UNKNOWN && result != 1 && result != 2) {
                if (result == NONE) {
                    if (repeatCount == 4) {
                        repeatCount = 0;
                        result = pendingResult;
                    }
                } else if (++repeatCount != 4) {
                    pendingResult = result;
                    result = UNKNOWN;
                } else {
                    repeatCount = 0;
                }
            } else {
                // UNKNOWN, 1 or 2 break any run of repeats.
                repeatCount = 0;
            }
        }
        if (result != UNKNOWN && result != NONE) {
            // Real results within 2000 ms of the last one are dropped; NONE and UNKNOWN do not
            // move the timer.
            if (System.currentTimeMillis() - lastGestureTime < GESTURE_INTERVAL) {
                return UNKNOWN;
            }
            lastGestureTime = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Pushes one sample into the sliding window and classifies the window.
     */
    public int push(final int policyId,
                    final float x_a, final float y_a, final float z_a,
                    final float x_s, final float y_s, final float z_s) {
        // Sample i occupies window[i*6 .. i*6+5]: three a values then three s values.
        window[index * 6 + 0] = x_a;
        window[index * 6 + 1] = y_a;
        window[index * 6 + 2] = z_a;
        window[index * 6 + 3] = x_s;
        window[index * 6 + 4] = y_s;
        window[index * 6 + 5] = z_s;
        // index wraps to 0 after sample 19, so it always points at the oldest slot.
        if (++index >= WINDOW_SIZE) {
            index -= WINDOW_SIZE;
        }
        if (shouldSkip()) {
            return UNKNOWN;
        }
        // Classified after the skip check, so skipped samples still enter the window.
        return classify(window, index);
    }

    /** Initialize the algorithm with the given mode. */
    public void init(final int mode) {
        // Does not reset repeatCount or pendingResult, so a mode-1 run can survive re-init.
        int i = 0;
        index = 0;
        lastGestureTime = 0L;
        mCount = 0;
        for (; i < window.length; i++) {
            window[i] = 0f;
        }
        applyMode(mode);
        this.mode = mode;
    }
}
