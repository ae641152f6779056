package com.velnenor.agent.egfw.engine.util;

import com.velnenor.agent.egfw.engine.NamedObject;

import java.io.FilterReader;
import java.io.Reader;

/**
 * A named reader.
 */
public class NamedReader extends FilterReader implements NamedObject {

    private final String mName;

    /**
     * Constructs a new named reader with the specified
     * filter {@link Reader}.
     *
     * @param name The reader name.
     * @param in The filter {@link Reader}.
     */
    public NamedReader(String name, Reader in) {
        super(in);
        // The name is mandatory because it serves as both the short and the full name.
        if (name == null) {
            throw new IllegalArgumentException();
        }
        mName = name;
    }

    @Override
    public String getFullName() {
        return mName;
    }

    @Override
    public String getName() {
        return mName;
    }
}
