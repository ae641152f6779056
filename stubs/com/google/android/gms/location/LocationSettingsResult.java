package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stands in for Google Play services' {@code LocationSettingsResult}: whether the phone's location
 * settings satisfy a settings request.
 */
public final class LocationSettingsResult implements Result {

    private final Status mStatus;

    /**
     * Creates a result.
     *
     * @param status the outcome of the check
     */
    public LocationSettingsResult(Status status) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
