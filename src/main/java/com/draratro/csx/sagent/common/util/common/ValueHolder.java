package com.draratro.csx.sagent.common.util.common;

/**
 * Mutable holder of one value, for handing a result out of a callback or an inner class. The
 * value is volatile, so a value set on one thread is seen by another.
 *
 * @param <T> type of the value
 */
public final class ValueHolder<T> {

    private volatile T mValue;

    /**
     * @param value the initial value
     */
    public ValueHolder(final T value) {
        mValue = value;
    }

    /**
     * @return the value
     */
    public T getValue() {
        return mValue;
    }

    /**
     * @param value the new value
     */
    public void setValue(final T value) {
        mValue = value;
    }
}
