/*
 * Default logger configuration: it reports the debuggable mode, returns one fixed tag for every
 * class, and reduces a class name to its last dot-separated part.
 */
package com.velnenor.agent.asset.common.logger.android.config.impl;

import com.velnenor.agent.asset.common.logger.android.config.EgLoggerConfig;

public class EgLoggerConfigDefault implements EgLoggerConfig {
    private static final String TAG = "eg";

    public EgLoggerConfigDefault() {
    }

    /**
     * {@inheritDoc}
     */
    public int getMode() {
        return MODE_DEBUGGABLE;
    }

    /**
     * {@inheritDoc}
     */
    public String convertClassName(String name) {
        // For "a.b.Foo" the split gives three parts and "Foo" is returned; a name without dots
        // comes back whole.
        String[] split = name.split("\\.");
        return split[split.length - 1];
    }

    /**
     * {@inheritDoc}
     */
    public String getTag(String className) {
        return TAG;
    }

}
