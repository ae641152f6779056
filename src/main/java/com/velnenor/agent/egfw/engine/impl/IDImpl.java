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
