package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ID;

import java.util.UUID;

/**
 * A unique identifier for one execution, made of a random UUID.
 */
public class IDImpl implements ID {

    private final String mValue;

    public IDImpl() {
        mValue = UUID.randomUUID().toString();
    }

    /**
     * Rebuilds the identifier of an execution from its text, as handed across processes.
     *
     * @param value the text of the identifier
     */
    public IDImpl(String value) {
        mValue = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IDImpl && mValue.equals(((IDImpl) obj).mValue);
    }

    @Override
    public int hashCode() {
        return mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue;
    }
}
