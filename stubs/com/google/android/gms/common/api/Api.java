package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' {@code Api}: names a service a client can use, with its
 * options type.
 *
 * @param <O> the options type
 */
public final class Api<O> {

    private final String mName;

    /**
     * Creates an API name.
     *
     * @param name the name
     */
    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
