package com.velnenor.hostapp.xea20.accessory.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hostapp.xea20.AgentBindingHost;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.activities.WelcomeActivity;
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

/**
 * J4: forgetting the connected earphone unpairs it, drops the stored address and setup progress,
 * and starts over at the welcome screen, while the app's bridges listen to the preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class)
public class ForgetDeviceTest {

    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();

    @Test
    public void forgetDeviceUnpairsClearsAndStartsOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgentBindingHost.passAgentBinding();
        new TutorialSettingsManager(app).setTutorialProgress(true);
        EarphoneStandIn earphone = EarphoneTestSupport.bondEarphone();
        BluetoothDevice device =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(EarphoneTestSupport.ADDRESS);
        shadowOf(device).setCreatedBond(true);
        ServiceController<Xea20AccessoryService> service =
                EarphoneTestSupport.startAccessoryService();
        // The connected earphone's bridges are enabled and listen to the preferences.
        UserActionController userActions = Feature.get(UserActionController.FEATURE_NAME, app);
        assertTrue(EarphoneTestSupport.await(userActions::isRightWearing, 30));

        // Called from a screen of the app.
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        Xea20AccessoryService.forgetDevice(screen);

        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertNull(new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(app))
                .getAddress());
        assertFalse(new TutorialSettingsManager(app).isTutorialProgressCompleted());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        earphone.stop();
        EarphoneTestSupport.awaitLinkClosed();
        service.destroy();
    }
}
