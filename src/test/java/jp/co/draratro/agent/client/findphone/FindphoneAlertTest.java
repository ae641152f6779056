package jp.co.draratro.agent.client.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import jp.co.draratro.agent.client.activities.FindPhoneAlarm;
import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;
import jp.co.draratro.agent.client.model.recipe.findphone.FindphoneAlert;
import jp.co.draratro.agent.service.FindphoneAlertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Find my phone: the presenter's alert opens the alert screen, whose dialog starts the ringing
 * service and stops it from its button; the alarm's stop closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FindphoneAlertTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void alertScreenStartsAndStopsTheRingingService() {
        new FindphoneAlert(mApp).startFindphone();
        Intent screen = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FindphoneAlertActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(FindphoneAlertActivity.getAlertVisible());

        ActivityController<FindphoneAlertActivity> controller =
                Robolectric.buildActivity(FindphoneAlertActivity.class, screen).setup();
        FindphoneAlertActivity activity = controller.get();
        Intent ring = shadowOf(mApp).getNextStartedService();
        assertEquals(FindphoneAlertService.class.getName(), ring.getComponent().getClassName());
        assertEquals("findphone.start", ring.getAction());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FindphoneAlertActivity.getAlertVisible());
        assertEquals(FindphoneAlertService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());

        new FindPhoneAlarm(activity).stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
