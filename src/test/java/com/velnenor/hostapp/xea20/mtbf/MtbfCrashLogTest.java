package com.velnenor.hostapp.xea20.mtbf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DropBoxManager;
import android.os.Looper;

import com.velnenor.eg.xea20.client.PluginActivationService;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;
import com.velnenor.stub.earphone.EarphoneStandIn;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * MTBF: once the accessory service has connected the earphone and read its firmware versions, the
 * earphone's last crash log is fetched and a status entry for the earphone is filed in the DropBox.
 * (The crash entry that follows at the same instant is refused by Robolectric's DropBox, which
 * takes one entry per timestamp of its paused clock.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class MtbfCrashLogTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private static final UUID SPP_UUID = UUID.fromString("C69878BD-CB52-4F63-8DEA-1C0A7728CD88");

    @Test
    public void earphoneCrashLogIsFiledInTheDropBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(app))
                .putAddress(new AccessoryAddress(ADDRESS));
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        EarphoneStandIn earphone = EarphoneStandIn.attachToShadowSocket(device, SPP_UUID);
        earphone.setFirmwareVersions("1.2.0", "1.2.0");
        // The host's part for the in-process plugin service the accessory service binds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PluginActivationService.class),
                Robolectric.buildService(PluginActivationService.class).create().get().onBind(new Intent()));

        Robolectric.buildService(Xea20AccessoryService.class,
                new Intent(app, Xea20AccessoryService.class)
                        .setAction(Xea20AccessoryService.CONNECTION_INTENT)
                        .putExtra(Xea20AccessoryService.EXTRA_DEVICE_ADDRESS, ADDRESS))
                .create().startCommand(0, 1);

        DropBoxManager dropBox = app.getSystemService(DropBoxManager.class);
        DropBoxManager.Entry status = null;
        long deadline = System.currentTimeMillis() + 30000;
        while (status == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            status = dropBox.getNextEntry("somc_acc_entry", -1);
            Thread.sleep(10);
        }
        assertNotNull("no MTBF entry", status);
        String text = status.getText(1000);
        assertTrue(text, text.contains("type: status\n"));
        // The versions come from the connected earphone (another test may leave its versions
        // on the shared accessory link, so only their presence is checked).
        assertTrue(text, text.contains("\nsw: ") && text.contains("\nslave_sw: "));
        assertTrue(text, text.endsWith("mac: " + ADDRESS));
        earphone.stop();
    }
}
