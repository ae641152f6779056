package com.velnenor.hostapp.xea20.dailyjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;
import com.velnenor.hostapp.xea20.features.bridge.DailyJobFeatureBridge;
import com.velnenor.hostapp.xea20.util.HostAppStateUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The daily job: when the date changes, the job is scheduled to repeat daily at 3 a.m.; when it
 * runs, a first-launch time lying in the future (the clock was set back) is stored anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class DailyJobTest {

    @Test
    public void dateChangeSchedulesTheDailyJobWhichRepairsTheFirstLaunchTime() {
        Application app = RuntimeEnvironment.getApplication();
        DailyJobController controller = Feature.get(DailyJobController.FEATURE_NAME, app);
        new DailyJobFeatureBridge(controller, app).enable();

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull("no daily job scheduled", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(3, trigger.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // The clock was set back past the stored first launch.
        String firstLaunch = app.getString(R.string.landing_view_first_launch_time_preference_key);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(firstLaunch, System.currentTimeMillis() + 86400000L).commit();
        Intent job = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ActionIntent.DAILY_JOB.getAction(), job.getAction());
        app.sendBroadcast(job);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HostAppStateUtil.getHostAppFirstLaunchTime(app) <= System.currentTimeMillis());
    }
}
