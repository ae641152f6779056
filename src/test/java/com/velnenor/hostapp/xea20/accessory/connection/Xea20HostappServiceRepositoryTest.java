package com.velnenor.hostapp.xea20.accessory.connection;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.nfc.NfcController;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteController;
import com.velnenor.hostapp.xea20.configuration.ConfigurationController;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.location.LocationController;
import com.velnenor.hostapp.xea20.mtbf.MtbfController;
import com.velnenor.hostapp.xea20.settings.SettingsController;
import com.velnenor.hostapp.xea20.useraction.UserActionController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's feature registry hands out, under each key, its controller, built once.
 */
@RunWith(RobolectricTestRunner.class)
public class Xea20HostappServiceRepositoryTest {

    @Test
    public void keysHandOutTheirControllers() {
        Xea20HostappServiceRepository registry =
                new Xea20HostappServiceRepository(RuntimeEnvironment.getApplication());
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("hdl_feature_accessory", AccessoryController.class);
        expected.put("hostapp_nfc", NfcController.class);
        expected.put("hostapp_feature_remote_control", AccessoryRemoteController.class);
        expected.put("hostapp_feature_battery", BatteryController.class);
        expected.put("hostapp_feature_user_action", UserActionController.class);
        expected.put("hostapp_feature_gesture", GestureController.class);
        expected.put("hostapp_feature_location", LocationController.class);
        expected.put("hostapp_feature_connection", ConnectionController.class);
        expected.put("hostapp_feature_mtbf", MtbfController.class);
        expected.put("hostapp_feature_configuration", ConfigurationController.class);
        expected.put("hostapp_feature_settings", SettingsController.class);

        for (Map.Entry<String, Class<?>> entry : expected.entrySet()) {
            Object controller = registry.getSystemService(entry.getKey());
            assertTrue(entry.getKey() + " -> " + controller, entry.getValue().isInstance(controller));
            assertSame(controller, registry.getSystemService(entry.getKey()));
        }
        assertNull(registry.getSystemService("hostapp_feature_unknown"));
    }
}
