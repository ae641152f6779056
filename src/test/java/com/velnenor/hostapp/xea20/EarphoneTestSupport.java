package com.velnenor.hostapp.xea20;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Test support for the earphone jobs: a bonded earphone stand-in whose address the app has
 * stored, and a wait that keeps the main looper running.
 */
public final class EarphoneTestSupport {

    public static final String ADDRESS = "00:11:22:33:44:55";

    private static BluetoothHeadset sHeadset;

    private static final UUID SPP_UUID = UUID.fromString("C69878BD-CB52-4F63-8DEA-1C0A7728CD88");

    private EarphoneTestSupport() {
    }

    /**
     * The host's part: the app holds the permissions its manifest declares, as a phone grants
     * them at the user's consent; one it doesn't declare stays refused.
     */
    public static void grantDeclaredPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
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
     * The phone's part from before the app starts, for a test whose Application starts lazily:
     * Bluetooth is on with the earphone's headset and A2DP profiles up.
     */
    public static void hostBeforeAppStart() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        sHeadset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(sHeadset).addConnectedDevice(device);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, sHeadset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /**
     * Turns Bluetooth on, bonds the earphone under its name, brings up its headset and A2DP
     * profiles, stores its address as the app's accessory and attaches a stand-in to its RFCOMM
     * socket; the plugin service is hosted too.
     */
    public static EarphoneStandIn bondEarphone() throws Exception {
        // The link is a process singleton: one a previous test left closing is closed first.
        awaitLinkClosed();
        Application app = RuntimeEnvironment.getApplication();
        hostPluginService();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            hostBeforeAppStart();
        }
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setName(app.getResources().getStringArray(R.array.device_names)[0]);
        // The headset profile holds the earphone as it is now, with its name.
        shadowOf(sHeadset).removeDevice(device);
        shadowOf(sHeadset).addConnectedDevice(device);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(app))
                .putAddress(new AccessoryAddress(ADDRESS));
        return EarphoneStandIn.attachToShadowSocket(device, SPP_UUID);
    }

    /**
     * Plays the rest of a phone's part for a talk: the active network is Wi-Fi, SCO audio
     * switches {@code AudioManager.isBluetoothScoOn} as the headset's audio connects and
     * disconnects (as AudioService does), and every sound has its media info.
     */
    public static void hostTalk() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        final AudioManager audio = app.getSystemService(AudioManager.class);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                audio.setBluetoothScoOn(intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                        == BluetoothHeadset.STATE_AUDIO_CONNECTED);
            }
        }, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * A phone's SystemClock.sleep, for a test's {@code @Config(shadows)}: off the main thread it
     * blocks for the time given, so that a thread polling for a state the host changes (SCO
     * audio) gives the host that time, as on a phone; Robolectric's clock moves on as well.
     */
    @Implements(SystemClock.class)
    public static class SleepingSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    /**
     * A phone's MediaRecorder, for a test's {@code @Config(shadows)}: what it recorded is in its
     * output file once it stops, and the file's media info tells its length.
     */
    @Implements(MediaRecorder.class)
    public static class PhoneMediaRecorder extends ShadowMediaRecorder {
        /** How long each recording is, in milliseconds. */
        public static final int DURATION_MILLIS = 1500;

        @Implementation
        protected void stop() {
            super.stop();
            byte[] recording = new byte[DURATION_MILLIS];
            Arrays.fill(recording, (byte) 0x7f);
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(recording);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION_MILLIS));
        }
    }

    /**
     * Starts the accessory service with the app's connection intent for the bonded earphone.
     */
    public static ServiceController<Xea20AccessoryService> startAccessoryService() {
        return startAccessoryService(new Intent(Xea20AccessoryService.CONNECTION_INTENT)
                .putExtra(Xea20AccessoryService.EXTRA_DEVICE_ADDRESS, ADDRESS));
    }

    /** As above, with the given intent. */
    public static ServiceController<Xea20AccessoryService> startAccessoryService(Intent connect) {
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
