package com.velnenor.hostapp.xea20.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.features.bridge.Xea20AnalyticsFeatureBridge;
import com.velnenor.hostapp.xea20.gesture.GestureController;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Analytics: with the analytics bridge enabled as the accessory service enables it, a head
 * gesture and a charge of the earphone are counted for the day, and the daily report collects the
 * day's charges and starts them again from zero.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class AnalyticsReportTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void gestureIsCountedAndTheDailyReportCollectsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String gestures = app.getString(R.string.pref_key_daily_gesture_detected_count);
        String charges = app.getString(R.string.pref_key_daily_charging_count);
        String lastReport = app.getString(R.string.pref_key_last_daily_report_date);
        Xea20AnalyticsController analytics = Feature.get(Xea20AnalyticsController.FEATURE_NAME, app);
        GestureController gesture = Feature.get("hostapp_feature_gesture", app);
        new Xea20AnalyticsFeatureBridge((AccessoryController) Feature.get("hdl_feature_accessory", app),
                analytics, (ConnectionController) Feature.get("hostapp_feature_connection", app), gesture,
                app).enable();
        // Starting the handler marks the reports up to today as done on a device still in setup.
        await(() -> prefs.getLong(lastReport, 0) > 0);

        gesture.notifyGesture(GestureController.OperationType.ANYTIME_TALK,
                GestureController.GestureType.NOD, GestureController.GestureType.NOD);
        assertEquals(1, prefs.getInt(gestures, 0));
        // The earphone's battery rises: one charge.
        BatteryController battery = Feature.get(BatteryController.FEATURE_NAME, app);
        battery.updateBatteryLevel(new BatteryLevel(40, 40));
        battery.updateBatteryLevel(new BatteryLevel(45, 40));
        assertEquals(1, prefs.getInt(charges, 0));

        long before = prefs.getLong(lastReport, 0);
        analytics.sendDailyReport();
        await(() -> prefs.getLong(lastReport, 0) > before);
        assertEquals(0, prefs.getInt(charges, -1));
    }
}
