/*
 * Holds one timestamped sample of six float values. Each getAxisN returns element N, so the array
 * needs at least six elements.
 */
package com.velnenor.gesture;

/**
 * One sample of six sensor values with its timestamp.
 */
public class GestureSample {

    /**
     * Indexed 0 to 5 by the getAxis methods.
     */
    private float[] values;
    private long mTimeStamp;

    public float getAxis4() {
        return values[4];
    }

    public float getAxis5() {
        return values[5];
    }

    public float getAxis0() {
        return values[0];
    }

    public float getAxis1() {
        return values[1];
    }

    public float getAxis2() {
        return values[2];
    }

    public float getAxis3() {
        return values[3];
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }
}
