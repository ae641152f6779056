package jp.co.draratro.agent.client.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;

import jp.co.draratro.agent.client.activities.FindPhoneAlarm;
import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;
import jp.co.draratro.agent.client.model.recipe.findphone.FindphoneAlert;
import jp.co.draratro.agent.service.FindphoneAlertService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Find my phone: the presenter's alert opens the alert screen, whose dialog starts the ringing
 * service, which rings the ringtone, and stops it from its button; the alarm's stop closes the
 * screen.
 */
public class FindphoneAlertTest extends AgentAppTestBase {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void alertScreenStartsAndStopsTheRingingService() {
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());
        new FindphoneAlert(mApp).startFindphone();
        Intent screen = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FindphoneAlertActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(FindphoneAlertActivity.getAlertVisible());

        ActivityController<FindphoneAlertActivity> controller =
                Robolectric.buildActivity(FindphoneAlertActivity.class, screen).setup();
        FindphoneAlertActivity activity = controller.get();
        Intent ring = AgentTestConfig.startedService(mApp, FindphoneAlertService.class);
        assertEquals("findphone.start", ring.getAction());
        // The service rings the ringtone on a looping player.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildService(FindphoneAlertService.class, ring).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.stream().anyMatch(player -> player.isPlaying() && player.isLooping()));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FindphoneAlertActivity.getAlertVisible());
        // The lock screen the dialog put aside is back.
        KeyguardManager keyguard = (KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(
                keyguard.newKeyguardLock("test"))).isEnabled());
        assertEquals(FindphoneAlertService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());

        new FindPhoneAlarm(activity).stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
