package jp.co.draratro.agent.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A find-phone request rings, vibrates and keeps the screen on; after a minute the alert stops
 * and the service ends itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FindphoneAlertServiceTest {

    @Test
    public void alertStartsAndStopsAfterAMinute() {
        final Context app = RuntimeEnvironment.getApplication();
        // Robolectric decodes no media: every sound the app opens is a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        final ServiceController<FindphoneAlertService> controller =
                Robolectric.buildService(FindphoneAlertService.class, new Intent("findphone.start")).create();
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertTrue(shadowOf(vibrator).isVibrating());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        assertFalse(wakeLock.isHeld());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
