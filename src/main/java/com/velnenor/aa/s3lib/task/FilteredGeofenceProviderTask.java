/*
 * Supplies the Filtered accuracy class to the shared provider base and reads its filter version,
 * low-latency flag and filter settings from GeofenceFilterConfig, which the constructor installs.
 * newGeofenceFilterInstance chooses between three filters. Bypass mode gives a bypass filter,
 * missing parameters give a default filter, and otherwise the filter is built from the configured
 * parameters clamped to the range zero to one. Filter logging is always turned on.
 */
package com.velnenor.aa.s3lib.task;

import android.content.Context;

import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.GeofenceFilterConfig;
import com.velnenor.aa.s3lib.i.IGeofence;

import org.json.JSONObject;

/**
 * Provides geofence events of the {@link IGeofence.AccuracyClass#Filtered} accuracy class,
 * passing them through a {@link GeofenceFilter} configured by {@link GeofenceFilterConfig}.
 *
 * @see IGeofence for details
 */
public class FilteredGeofenceProviderTask
extends FilteredGeofenceProviderTaskBase<FilteredGeofenceProviderController> {

    /**
     * The constructor is private, so the factory is how instances are made.
     */
    public static class Factory extends S3Task.Factory {
        @Override
        protected S3Task createTask(Context context) {
            return new FilteredGeofenceProviderTask(context);
        }
    }

    private FilteredGeofenceProviderTask(Context context) {
        super(IGeofence.AccuracyClass.Filtered, true);
        // Installs the configuration that every GeofenceFilterConfig.i() call below reads.
        GeofenceFilterConfig.install(context);
    }

    public static JSONObject clearInternalState(Context context, String clientTask,
            JSONObject internalState) {
        // Fixes the accuracy class to Filtered, so callers pass only the context, the client task
        // and the state.
        return FilteredGeofenceProviderTaskBase.clearInternalState(
                IGeofence.AccuracyClass.Filtered, context, clientTask, internalState);
    }

    @Override
    protected String geofenceFilterVersion() {
        return GeofenceFilterConfig.i().geofenceFilterVersion();
    }

    @Override
    protected boolean lowLatencyMode() {
        return GeofenceFilterConfig.i().lowLatencyMode();
    }

    @Override
    protected FilteredGeofenceProviderController newControllerInstance() {
        return new FilteredGeofenceProviderController();
    }

    @Override
    protected boolean outputFilterLog() {
        return true;
    }

    @Override
    protected GeofenceFilter newGeofenceFilterInstance(
            GeofenceFilter.OnEventListener listener, GeofenceFilter.LogWriter logger) {
        // Bypass mode takes priority over any configured parameters.
        if(GeofenceFilterConfig.i().bypassMode()) {
            return BypassedGeofenceFilter.newInstance(listener, logger);
        }
        double[] _in = GeofenceFilterConfig.i().geofenceFilterParameters();
        // With no configured parameters, the default filter is built with a null third argument.
        if(_in == null) {
            return GeofenceFilter.newInstance(listener, logger, null);
        }
        else {
            // Each double is narrowed to float.
            float[] in = new float[_in.length];
            for(int i = 0; i < in.length; i++) {
                // Each value is clamped to the range zero to one: 1.7 becomes 1.0, -0.2 becomes
                // 0.0, and 0.4 stays 0.4.
                in[i] = Math.max(0f, Math.min(1f, (float)_in[i]));
            }
            // The low-latency flag is read again from the config each time a filter is created.
            if(GeofenceFilterConfig.i().lowLatencyMode()) {
                // parameter 68 is cleared in low latency mode
                in[68] = 0f;
            }
            return GeofenceFilter.newInstance(listener, logger, null, in);
        }
    }
}
