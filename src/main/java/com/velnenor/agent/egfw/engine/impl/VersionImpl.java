package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Version;

/**
 * A component's own version, as written under its "Version" key.
 */
public class VersionImpl implements Version, ESerializable {

    private static final long serialVersionUID = 6510948276140173021L;

    private final String mText;

    public VersionImpl(String text) {
        mText = text;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VersionImpl && mText.equals(((VersionImpl) obj).mText);
    }

    @Override
    public int hashCode() {
        return mText.hashCode();
    }

    @Override
    public String toString() {
        return mText;
    }
}
