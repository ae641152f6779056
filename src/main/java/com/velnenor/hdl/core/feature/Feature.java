/*
 * Looks features up by name through the application context's getSystemService and casts the
 * result, unchecked, to whatever type the caller expects.
 */
package com.velnenor.hdl.core.feature;

import android.content.Context;

/**
 * Maps feature names to feature instances.
 */
public class Feature {

    @SuppressWarnings("unchecked")
    public static <T> T get(String featureName, Context context) {
        return (T) context.getApplicationContext().getSystemService(featureName);
    }
}
