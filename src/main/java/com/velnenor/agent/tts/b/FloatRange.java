package com.velnenor.agent.tts.b;

import com.velnenor.agent.tts.a.Setting;

/**
 * Closed range [min, max] with a default inside it. The constructor enforces both, so every
 * instance satisfies min <= default <= max.
 */
public class FloatRange implements Setting<Float> {

    /**
     * Maximum value in this range.
     */
    private final Float max;

    /**
     * Minimum value in this range.
     */
    private final Float min;

    /**
     * Default value in this range.
     */
    private final Float defaultValue;

    /**
     * Constructor of this class
     *
     * @param max          Maximum value in this range.
     * @param min          Minimum value in this range.
     * @param defaultValue Default value in this range.
     * @throws IllegalArgumentException If max is less than min or defaultValue is out of [min, max] range.
     */
    public FloatRange(float max, float min, float defaultValue) {
        // Arguments are ordered max first, then min. Equal max and min is accepted and gives a
        // one-value range.
        if (max < min) {
            throw new IllegalArgumentException("Maximum value should be greater than minimum value!!");
        }
        if (defaultValue < min || max < defaultValue) {
            throw new IllegalArgumentException("Default value is out of given range!!");
        }
        this.max = max;
        this.min = min;
        this.defaultValue = defaultValue;
    }

    @Override
    public Float getDefault() {
        return getDefaultValue();
    }

    /**
     * Retrieves maximum value as a float number.
     */
    public Float getMax() {
        return max;
    }

    /**
     * Retrieves minimum value as a float number.
     */
    public Float getMin() {
        return min;
    }

    /**
     * Retrieves default value as a float number.
     */
    public Float getDefaultValue() {
        return defaultValue;
    }

    /**
     * Judges whether the given value is valid or not.
     *
     * @param val The value to judge.
     * @return If given value is within the range, true. Otherwise false.
     */
    public boolean isInRange(Float val) {
        // Both bounds are inclusive: with min 1/3 and max 3.0, both ends pass. A NaN fails both
        // comparisons and is rejected. A null val throws NullPointerException on unboxing.
        return getMin() <= val && val <= getMax();
    }

    @Override
    public boolean isValid(Float val) {
        return isInRange(val);
    }
}
