package com.velnenor.hostapp.xea20.accessory.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.AgentBindingHost;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.stub.earphone.EarphoneStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * J2, J6: when the earphone is switched off, the app sees the link drop, disables the earphone's
 * features and shows it disconnected; reconnected from the first page, its header shows the
 * earphone's new battery level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class)
public class EarphoneLinkLossTest {

    private static final int WAIT_SECONDS = 30;

    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();

    @Test
    public void lostLinkIsShownAndReconnectShowsTheNewBatteryLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgentBindingHost.passAgentBinding();
        new TutorialSettingsManager(app).setTutorialProgress(true);
        EarphoneStandIn earphone = EarphoneTestSupport.bondEarphone();
        earphone.setBatteryLevels(90, 80);
        ServiceController<Xea20AccessoryService> service =
                EarphoneTestSupport.startAccessoryService();
        UserActionController userActions = Feature.get(UserActionController.FEATURE_NAME, app);
        Xea20FirstPageActivity screen =
                Robolectric.buildActivity(Xea20FirstPageActivity.class).setup().get();
        TextView connection = screen.findViewById(R.id.connected_text);
        TextView battery = screen.findViewById(R.id.battery_battery_status_text);
        // The right earpiece is the master.
        assertTrue(awaitHeader(connection, R.string.host_strings_status_connected_txt,
                battery, batteryText(app, 80)));

        earphone.stop();

        // The disabled features drop what the earphone reported; its audio profiles stay up.
        assertTrue(awaitHeader(connection, R.string.host_strings_status_incomplete_connected_txt,
                battery, app.getString(R.string.host_strings_unknown_battery_status_txt)));
        assertFalse(userActions.isRightWearing());

        // Switched on again with less charge, the earphone answers on a new link; a tap on the
        // header reconnects it.
        ShadowBluetoothDevice.reset();
        earphone = EarphoneTestSupport.bondEarphone();
        earphone.setBatteryLevels(40, 30);
        screen.findViewById(R.id.activity_header_bg_image).performClick();

        assertTrue(awaitHeader(connection, R.string.host_strings_status_connected_txt,
                battery, batteryText(app, 30)));
        earphone.stop();
        EarphoneTestSupport.awaitLinkClosed();
        service.destroy();
    }

    private static String batteryText(Application app, int level) {
        return app.getString(R.string.host_strings_battery_remaining_txt, level);
    }

    /** Waits until the first page's header shows the connection state and battery text. */
    private static boolean awaitHeader(TextView connection, int stateText, TextView battery,
            String batteryText) throws Exception {
        String state = connection.getContext().getString(stateText);
        return EarphoneTestSupport.await(() -> state.equals(connection.getText().toString())
                && batteryText.equals(battery.getText().toString()), WAIT_SECONDS);
    }
}
