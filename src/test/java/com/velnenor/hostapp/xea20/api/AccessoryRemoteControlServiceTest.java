package com.velnenor.hostapp.xea20.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20HostappServiceRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The remote-control service can only be bound: a plain start stops it at once, and a bound
 * client gets answers from its API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class AccessoryRemoteControlServiceTest {

    /**
     * Hands out the app's features, as the app's own application does in its main process.
     */
    public static class FeatureApplication extends Application {

        private Xea20HostappServiceRepository mRepository;

        @Override
        public void onCreate() {
            super.onCreate();
            mRepository = new Xea20HostappServiceRepository(this);
        }

        @Override
        public Object getSystemService(String name) {
            Object service = (mRepository != null) ? mRepository.getSystemService(name) : null;
            return (service != null) ? service : super.getSystemService(name);
        }
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void startServiceIsRefused() {
        ServiceController<AccessoryRemoteControlService> controller =
                Robolectric.buildService(AccessoryRemoteControlService.class).create();

        int result = controller.get().onStartCommand(new Intent(), 0, 1);

        assertEquals(Service.START_NOT_STICKY, result);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void boundServiceAnswersItsApi() throws RemoteException {
        ServiceController<AccessoryRemoteControlService> controller =
                Robolectric.buildService(AccessoryRemoteControlService.class).create();
        IAccessoryRemoteControlService api = IAccessoryRemoteControlService.Stub.asInterface(
                controller.get().onBind(new Intent()));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.api_version),
                api.getApiVersion());
        assertFalse(api.isAccessoryWearing());
        // This test is not the assistant assigned to the earphone's key.
        assertFalse(api.isAssistantSettingActive());
        // Control is refused before the setup is done.
        assertFalse(api.startAccessoryControl(new Binder()));
        assertFalse(api.stopGestureDetection());
        controller.destroy();
    }
}
