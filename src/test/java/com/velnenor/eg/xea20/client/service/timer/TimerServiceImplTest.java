package com.velnenor.eg.xea20.client.service.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.velnenor.eg.xea20.pfservice.timer.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The timer schedules its alarm on the next interval boundary, and the firing alarm reaches the
 * timer listeners and is scheduled again.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerServiceImplTest {

    @Test
    public void alarmFiresToListenersAndIsRescheduled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger alarms = new AtomicInteger();
        TimerServiceImpl timer = new TimerServiceImpl(context);
        timer.registerTimerListener(new TimerService.TimerListener() {
            @Override
            public void onAlarm() {
                alarms.incrementAndGet();
            }

            @Override
            public void onAlarm(int hour, int minute) {
            }
        });
        timer.setIntervalMinutes(30);
        timer.startReceiver();

        ShadowAlarmManager shadowAlarmManager =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarmManager.getNextScheduledAlarm();
        assertNotNull(alarm);
        long interval = 30 * 60 * 1000L;
        assertEquals(0, alarm.getTriggerAtMs() % interval);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.get());
        assertNotNull(shadowAlarmManager.peekNextScheduledAlarm());
        timer.stopReceiver();
    }
}
