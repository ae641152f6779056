package com.velnenor.hostapp.xea20;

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
import android.os.Looper;

import com.cymevan.spritzer.commandframework.CommandFramework;
import com.velnenor.eg.xea20.client.PluginActivationService;

import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.stub.earphone.EarphoneStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Test support for the earphone jobs: a bonded earphone stand-in whose address the app has
 * stored, and a wait that keeps the main looper running.
 */
public final class EarphoneTestSupport {

    public static final String ADDRESS = "00:11:22:33:44:55";

    private static final UUID SPP_UUID = UUID.fromString("C69878BD-CB52-4F63-8DEA-1C0A7728CD88");

    private EarphoneTestSupport() {
    }

    /**
     * Hosts the app's in-process plugin service for bindService, as Android does.
     */
    public static void hostPluginService() {
        Application app = RuntimeEnvironment.getApplication();
        PluginActivationService service =
                Robolectric.buildService(PluginActivationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PluginActivationService.class), service.onBind(new Intent()));
    }

    /**
     * Turns Bluetooth on, bonds the earphone, stores its address as the app's accessory and
     * attaches a stand-in to its RFCOMM socket; the plugin service is hosted too.
     */
    public static EarphoneStandIn bondEarphone() throws Exception {
        // The link is a process singleton: one a previous test left closing is closed first.
        awaitLinkClosed();
        Application app = RuntimeEnvironment.getApplication();
        hostPluginService();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(app))
                .putAddress(new AccessoryAddress(ADDRESS));
        return EarphoneStandIn.attachToShadowSocket(device, SPP_UUID);
    }

    /**
     * Brings up the earphone's headset and A2DP profiles and starts the accessory service with
     * the app's connection intent for the bonded earphone.
     */
    public static ServiceController<Xea20AccessoryService> startAccessoryService() {
        return startAccessoryService(new Intent(Xea20AccessoryService.CONNECTION_INTENT)
                .putExtra(Xea20AccessoryService.EXTRA_DEVICE_ADDRESS, ADDRESS));
    }

    /** As above, with the given intent. */
    public static ServiceController<Xea20AccessoryService> startAccessoryService(Intent connect) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        return Robolectric.buildService(Xea20AccessoryService.class, connect).create()
                .startCommand(0, 1);
    }

    /**
     * Lets time pass, on the clock the app's loopers run by too, until the condition holds or
     * the seconds have passed.
     *
     * @return whether the condition held.
     */
    public static boolean await(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    /**
     * Waits until the command framework, a process singleton, has handled the loss of the
     * stopped earphone's link, so that the next test starts from a closed link.
     */
    public static void awaitLinkClosed() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(CommandFramework.getHandlerThread().getLooper()).idle();
    }
}
