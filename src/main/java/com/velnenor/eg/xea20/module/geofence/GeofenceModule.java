/*
 * Connects a geofence platform service to the module event framework. initializeModule looks up
 * GeofenceService and registers a listener. From then on, each enabled geofence callback is turned
 * into a ChangeLocationContext event. The one function, GetCurrentLocationContext, asks the
 * service for its current values and fires a CurrentLocationContext event tied to the calling
 * execution context. terminateModule unregisters the same listener, so it relies on
 * initializeModule having set mGeofenceService first.
 */
package com.velnenor.eg.xea20.module.geofence;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;

import java.util.HashMap;
import java.util.Map;

/**
 * Geofence module which consists of functionality via GeofenceService.
 */
public class GeofenceModule extends BaseModule {

    private static final String KEY_MOVING_TYPE = "MovingType";

    private static final String KEY_LOCATION_TYPE = "LocationType";

    private static final String KEY_RESIDENCE_TIME = "ResidenceTime";

    private static final String KEY_TRANSITION_TYPE = "TransitionType";

    private static final Class<?> CLASS_TAG = GeofenceModule.class;

    private GeofenceService mGeofenceService;

    /**
     * Callbacks with enable set to false are only logged. Each other callback becomes a Change
     * event that has no execution context and carries four string values.
     */
    private GeofenceService.GeofenceListener mGeofenceListener = new GeofenceService.GeofenceListener() {

        @Override
        public void onGeofencing(final String locationType,
                String transitionType, String movingType, long residenceTime, boolean enable) {
            EgfwLog.d(CLASS_TAG,"onGeofencing: " + locationType + " " + transitionType + " " + movingType + " " + residenceTime + " " + enable);
            if (!enable) {
                return;
            }

            final Map<String, Object> paramMap = new HashMap<>();
            paramMap.put(KEY_LOCATION_TYPE, locationType);
            paramMap.put(KEY_TRANSITION_TYPE, transitionType);
            paramMap.put(KEY_MOVING_TYPE, movingType);
            // The residence time is sent as a decimal string, for example 1500 becomes "1500", so
            // every value in the event map is a string.
            paramMap.put(KEY_RESIDENCE_TIME, Long.toString(residenceTime));
            fireNonFunctionEvent(EventGeofence.Change.getFullPath(), paramMap);
        }
    };

    /**
     * Reads location type, moving type and residence time straight from the service at call time.
     * Unlike the Change event, this map has no TransitionType entry.
     */
    private void fireGeofenceEvent(ExecutionContext ec) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "fireGeofenceEvent");
        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(KEY_LOCATION_TYPE, mGeofenceService.getCurrentLocationType());
        paramMap.put(KEY_MOVING_TYPE, mGeofenceService.getMovingType());
        paramMap.put(KEY_RESIDENCE_TIME, Long.toString(mGeofenceService.getResidenceTime()));
        fireFunctionEvent(ec, EventGeofence.Current.getFullPath(), paramMap);
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext ec, String functionName,
            Map<String, Object> args) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "executeFunction(functionName=%s)", functionName);
        // valueOf throws IllegalArgumentException for any name that is not exactly a FuncType
        // constant, with matching case. An unknown function therefore fails before the switch is
        // reached.
        FuncType function = FuncType.valueOf(functionName);

        switch (function) {
        case GetCurrentLocationContext:
            fireGeofenceEvent(ec);
            break;

        default:
            // Should not reach here.
            throw new IllegalArgumentException("Should not reach here.");
        }

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext mc) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "initializeModule");
        try {
            // The service found here is kept for fireGeofenceEvent and terminateModule. A
            // PlatformException from the lookup is wrapped in a ModuleException, so the module
            // fails to initialize.
            mGeofenceService = mc.getPlatform().findService(GeofenceService.class);
            mGeofenceService.registerListener(mGeofenceListener);
        } catch (PlatformException e) {
            throw new ModuleException(e);
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext ec, String functionName,
            Map<String, Object> args) {
        EgfwLog.i(CLASS_TAG, "prepareFunction(functionName=%s)", functionName);
        // No preparation is needed, so every function is reported COMPLETE at once.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext mc) {
        EgfwLog.i(CLASS_TAG, "terminateModule");
        // Removes the same listener instance that initializeModule registered, which stops further
        // Change events.
        mGeofenceService.unregisterListener(mGeofenceListener);
    }

    enum FuncType {
        GetCurrentLocationContext
    }

    /**
     * Maps each event kind to the full path string passed to the fire methods.
     */
    enum EventGeofence {
        Current("System.GeofenceModule.Fence.CurrentLocationContext"),
        Change("System.GeofenceModule.Fence.ChangeLocationContext");

        private final String mFullPath;

        private EventGeofence(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }

    }
}
