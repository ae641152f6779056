/*
 * Holds one process-wide string check that can be replaced, behind a synchronized getter and
 * setter. Until setInstance is called, the default policy accepts every string.
 */
package com.draratro.csx.sagent.common.util;

import com.google.common.base.Preconditions;

public abstract class StringCheckPolicy {
    private static StringCheckPolicy instance;

    public static synchronized StringCheckPolicy getInstance() {
        if (instance == null) {
            // The lazy default is FixedStringCheck(true), whose matches returns true for any
            // input, including null.
            instance = new StringCheckPolicy.FixedStringCheck(true);
        }
        return instance;
    }

    public static synchronized void setInstance(StringCheckPolicy newPolicy) {
        // Null is rejected, so after any call to setInstance the instance stays non-null and the
        // lazy default is not created.
        instance = Preconditions.checkNotNull(newPolicy);
    }

    public abstract boolean matches(String str);

    protected StringCheckPolicy() {
    }

    public static final class FixedStringCheck extends StringCheckPolicy {
        private final boolean value;

        public FixedStringCheck(boolean value) {
            this.value = value;
        }

        @Override
        public boolean matches(String str) {
            // Ignores str; the answer depends only on the value given at construction.
            return value;
        }
    }
}
