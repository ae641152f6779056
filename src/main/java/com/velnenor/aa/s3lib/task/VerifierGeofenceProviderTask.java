package com.velnenor.aa.s3lib.task;

import android.content.Context;

import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.IGeofence;

/**
 * This {@link FilteredGeofenceProviderTaskBase} supports
 * {@link VerifierGeofenceProviderController}, has an empty geofence filter version and runs on the
 * "Verify" {@link IGeofence.AccuracyClass} level, using the verifier {@link GeofenceFilter}.
 */
public class VerifierGeofenceProviderTask extends FilteredGeofenceProviderTaskBase<VerifierGeofenceProviderController> {

    public static class Factory extends S3Task.Factory {

        @Override
        protected S3Task createTask(Context context) {
            return new VerifierGeofenceProviderTask();
        }
    }

    private VerifierGeofenceProviderTask() {
        // Runs on the Verify accuracy class. The false flag is passed through to the base class
        // unchanged.
        super(IGeofence.AccuracyClass.Verify, false);
    }

    @Override
    protected VerifierGeofenceProviderController newControllerInstance() {
        return new VerifierGeofenceProviderController();
    }

    @Override
    protected String geofenceFilterVersion() {
        return "";
    }

    @Override
    protected GeofenceFilter newGeofenceFilterInstance(GeofenceFilter.OnEventListener listener, GeofenceFilter.LogWriter logger) {
        // The verifier filter receives null as its third argument, with the listener and logger
        // passed through unchanged.
        return GeofenceFilter.newVerifierInstance(listener, logger, null);
    }
}
