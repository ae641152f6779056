package com.google.android.gms.location;

/**
 * Stands in for Google Play services' {@code LocationRequest}: the priority and intervals of a
 * location request. {@link FusedLocationProviderClient} turns the priority into a platform
 * location provider and the interval into its minimum time.
 */
public class LocationRequest {

    /** Most accurate fixes (the GPS provider). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** Block-level accuracy (the network provider). */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /** City-level accuracy (the network provider). */
    public static final int PRIORITY_LOW_POWER = 104;

    /** Only fixes other clients cause (the passive provider). */
    public static final int PRIORITY_NO_POWER = 105;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    private long mInterval = 3600000L;

    private long mFastestInterval = 600000L;

    /**
     * Creates a request with balanced priority and an interval of one hour.
     */
    public LocationRequest() {
    }

    /**
     * Creates a request with the default settings.
     *
     * @return the request
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Sets the priority, one of the {@code PRIORITY_*} constants.
     *
     * @param priority the priority
     * @return this request
     */
    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * Returns the priority.
     *
     * @return the priority
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Sets the desired interval between fixes in milliseconds.
     *
     * @param millis the interval
     * @return this request
     */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * Returns the desired interval in milliseconds.
     *
     * @return the interval
     */
    public long getInterval() {
        return mInterval;
    }

    /**
     * Sets the shortest interval between fixes in milliseconds.
     *
     * @param millis the interval
     * @return this request
     */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    /**
     * Returns the shortest interval in milliseconds.
     *
     * @return the interval
     */
    public long getFastestInterval() {
        return mFastestInterval;
    }
}
