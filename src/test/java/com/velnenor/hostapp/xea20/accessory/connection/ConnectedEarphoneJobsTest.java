package com.velnenor.hostapp.xea20.accessory.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.velnenor.device.Language;
import com.velnenor.device.ResultCode;
import com.velnenor.device.TouchAction;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlService;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;
import com.velnenor.hostapp.xea20.api.IAccessoryRemoteControlService;
import com.velnenor.hostapp.xea20.api.IAccessoryStatusListener;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.features.bridge.FotaFeatureBridge;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;
import com.velnenor.hostapp.xea20.settings.SettingsController;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.hostapp.xea20.useraction.UserActionController.UserAction;
import com.velnenor.stub.earphone.EarphoneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The earphone jobs that run once the accessory service has connected the earphone stand-in: J2
 * background connection, J6 battery, J8 FOTA, J10 sound settings, J11 key
 * events, J12 head-gesture switches, J13 voice-prompt language, J14 remote-control API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class ConnectedEarphoneJobsTest {

    private static final int WAIT_SECONDS = 30;

    private Application mApp;
    private EarphoneStandIn mEarphone;
    private ServiceController<Xea20AccessoryService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        new TutorialSettingsManager(mApp).setTutorialProgress(true);
        mEarphone = EarphoneTestSupport.bondEarphone();
        mEarphone.setBatteryLevels(64, 58);
        mEarphone.setFirmwareVersions("0.9.0", "0.9.1");
        mService = EarphoneTestSupport.startAccessoryService();
    }

    @After
    public void tearDown() throws Exception {
        // The earphone is switched off first, so the app sees the link drop and drops what it
        // still waits for from the earphone.
        mEarphone.stop();
        EarphoneTestSupport.awaitLinkClosed();
        mService.destroy();
    }

    private <T> T feature(String name) {
        return Feature.get(name, mApp);
    }

    private static boolean await(Callable<Boolean> condition) throws Exception {
        return EarphoneTestSupport.await(condition, WAIT_SECONDS);
    }

    private List<UserAction> recordUserActions() {
        UserActionController userActions = feature(UserActionController.FEATURE_NAME);
        List<UserAction> actions = new CopyOnWriteArrayList<>();
        userActions.registerUserActionListener(actions::add);
        return actions;
    }

    /** Waits until the service's bridges are enabled: the worn state is read from the earphone. */
    private void awaitBridgesEnabled() throws Exception {
        UserActionController userActions = feature(UserActionController.FEATURE_NAME);
        assertTrue(await(userActions::isRightWearing));
    }

    @Test
    public void serviceConnectsTheEarphoneWhoseProfilesAreUp() throws Exception {
        ConnectionController connection = feature(ConnectionController.FEATURE_NAME);
        AccessoryController<?> accessories = feature(AccessoryController.FEATURE_NAME);

        assertTrue(await(() -> connection.getConnectionState()
                == ConnectionController.ConnectionState.CONNECTED));
        assertTrue(accessories.getLastAccessory().isConnected());
    }

    @Test
    public void batteryFeatureReportsTheEarphoneLevels() throws Exception {
        BatteryController battery = feature(BatteryController.FEATURE_NAME);

        // The right earpiece is the master.
        assertTrue(await(() -> new BatteryLevel(58, 64).equals(battery.getBatteryLevel())));
    }

    @Test
    public void bundledFirmwareIsInstalledOnTheEarphone() throws Exception {
        Xea20FotaController fota = feature(Xea20FotaController.FEATURE_NAME);
        BatteryController battery = feature(BatteryController.FEATURE_NAME);
        // The update needs a known, high enough earphone battery.
        assertTrue(await(() -> fota.getFotaState().getType()
                == FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE
                && battery.getBatteryLevel().slave != BatteryController.BATTERY_LEVEL_UNKNOWN));

        assertTrue(fota.startFota(R.raw.firmware));

        assertTrue(await(() -> mEarphone.getInstalledPackage() != null));
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (InputStream in = mApp.getResources().openRawResource(R.raw.firmware)) {
            in.transferTo(image);
        }
        assertArrayEquals(image.toByteArray(), mEarphone.getInstalledPackage());
    }

    @Test
    public void disabledFotaBridgeNoLongerActsOnNfmiChanges() throws Exception {
        Xea20FotaController fota = feature(Xea20FotaController.FEATURE_NAME);
        ConnectionController connection = feature(ConnectionController.FEATURE_NAME);
        // The enabled bridge has read the earphone's older firmware.
        assertTrue(await(() -> fota.getFotaState().getType()
                == FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE));
        FotaFeatureBridge bridge = ReflectionHelpers.getField(mService.get(), "mFotaBridge");
        bridge.disable();
        fota.setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);

        connection.updateNfmiConnected(false);
        connection.updateNfmiConnected(true);

        assertEquals(FotaStateType.FOTA_NOT_RUNNING, fota.getFotaState().getType());
    }

    @Test
    public void clearPhaseSettingIsSentToTheEarphone() throws Exception {
        SettingsController settings = feature(SettingsController.FEATURE_NAME);
        // The stored setting, on by default, is sent once the earphone connects.
        assertTrue(await(() -> "1".equals(mEarphone.getSetting("CPEN"))));
        AtomicReference<ResultCode> result = new AtomicReference<>();
        settings.registerClearPhaseChangeListener(result::set);

        assertTrue(settings.setClearPhase(false));

        assertTrue(await(() -> "0".equals(mEarphone.getSetting("CPEN"))
                && result.get() == ResultCode.Success));
    }

    @Test
    public void rightTapReachesTheUserActions() throws Exception {
        List<UserAction> actions = recordUserActions();
        awaitBridgesEnabled();

        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());

        assertTrue(await(() -> actions.contains(UserAction.RIGHT_SINGLE_TAP)));
    }

    @Test
    public void incomingCallGestureSwitchReachesTheEarphone() throws Exception {
        awaitBridgesEnabled();
        // Off by default; once on, the earphone itself answers a call on a nod.
        assertTrue(await(() -> "0".equals(mEarphone.getSetting("CGEN"))));

        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(
                mApp.getString(R.string.preference_key_head_gesture_incoming_call), true).commit();

        assertTrue(await(() -> "1".equals(mEarphone.getSetting("CGEN"))));
    }

    @Test
    public void voicePromptLanguageIsSentToTheEarphone() throws Exception {
        // No voice data is installed, so the assistant speaks US English.
        assertTrue(await(() -> String.valueOf(Language.en_US.ordinal())
                .equals(mEarphone.getSetting("VGLN"))));
    }

    @Test
    public void remoteControlClientHearsTheEarphoneWornAgain() throws Exception {
        awaitBridgesEnabled();
        ServiceController<AccessoryRemoteControlService> remote =
                Robolectric.buildService(AccessoryRemoteControlService.class).create();
        IAccessoryRemoteControlService api = IAccessoryRemoteControlService.Stub.asInterface(
                remote.get().onBind(new Intent()));
        List<String> heard = new CopyOnWriteArrayList<>();
        api.registerAccessoryStatusListener(new IAccessoryStatusListener.Stub() {
            @Override
            public void onWear() {
                heard.add("wear");
            }

            @Override
            public void onUnWear() {
                heard.add("unwear");
            }

            @Override
            public void onSwing() {
            }

            @Override
            public void onNodding() {
            }

            @Override
            public void onShortPress() {
            }
        });

        mEarphone.sendUserAction(TouchAction.RightRemove.getNumber());
        mEarphone.sendUserAction(TouchAction.RightWear.getNumber());

        assertTrue(await(() -> heard.equals(Arrays.asList("unwear", "wear"))));
        assertTrue(api.isAccessoryWearing());
        remote.destroy();
    }
}
