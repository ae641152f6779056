package com.velnenor.eg.xea20.module.geofence;

import static org.junit.Assert.assertEquals;

import com.velnenor.eg.xea20.client.service.geofence.GeofenceServiceImpl;
import com.velnenor.eg.xea20.module.ModuleHarness;
import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Confirmed geofence enter and exit become location context events of the engine; unconfirmed
 * ones only update the state.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceModuleTest {

    private static final String CHANGE = "System.GeofenceModule.Fence.ChangeLocationContext";

    @Test
    public void enterAndExitBecomeContextEvents() throws Exception {
        GeofenceService service = new GeofenceServiceImpl();
        ModuleHarness engine = new ModuleHarness().with(GeofenceService.class, service);
        GeofenceModule module = new GeofenceModule();
        module.initialize(engine);

        service.sendGeofencing("HOME", "ENTER", "NOT_MOVING", true);
        service.sendGeofencing("HOME", "DWELL", "NOT_MOVING", false);
        service.sendGeofencing("HOME", "EXIT", "HOME_TO_WORKPLACE", true);

        assertEquals(2, engine.mEventNames.size());
        assertEquals(CHANGE, engine.mEventNames.get(0));
        Map<String, Object> enter = engine.mEventParams.get(0);
        assertEquals("HOME", enter.get("LocationType"));
        assertEquals("ENTER", enter.get("TransitionType"));
        assertEquals(CHANGE, engine.mEventNames.get(1));
        Map<String, Object> exit = engine.mEventParams.get(1);
        assertEquals("EXIT", exit.get("TransitionType"));
        assertEquals("HOME_TO_WORKPLACE", exit.get("MovingType"));
        assertEquals("UNKNOWN", service.getCurrentLocationType());

        module.terminate(engine);
    }
}
