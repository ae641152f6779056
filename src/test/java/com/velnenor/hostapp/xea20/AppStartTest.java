package com.velnenor.hostapp.xea20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velnenor.agent.egfw.plugin.EgfwEngineService;
import com.velnenor.eg.xea20.client.PluginActivationService;
import com.velnenor.eg.xea20.client.service.sco.ScoControlConfig;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.GetStartedFragment;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.stub.earphone.EarphoneStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The program's start with Robolectric as the host: the app from the manifest, its features, the
 * accessory service with the earphone stand-in connected, and the launcher activity on a first
 * start and after a finished setup. Prints the features and screens reached and writes
 * target/welcome-screen.png and target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static final String EARPHONE = "00:11:22:33:44:55";
    private static final UUID SPP_UUID = UUID.fromString("C69878BD-CB52-4F63-8DEA-1C0A7728CD88");
    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private static final List<String> FEATURES = Arrays.asList("hdl_feature_accessory",
            "hostapp_nfc", "hostapp_feature_remote_control", "hostapp_feature_battery",
            "hostapp_feature_audioLanguage", "hostapp_feature_user_action",
            "hostapp_feature_notification", "hostapp_feature_gesture", "hostapp_feature_location",
            "hostapp_feature_connection", "hostapp_feature_mtbf", "hostapp_feature_configuration",
            "hostapp_feature_host_app_analytics", "hostapp_feature_external_state",
            "hostapp_feature_anytime_talk_voice", "hostapp_feature_settings",
            "hostapp_feature_daily_job", "hostapp_feature_data_setup",
            "hostapp_feature_demo_mode_controller", "swap_feature_device_info",
            "xea20_feature_fota", "hdl_feature_profiles", "hdl_feature_anytime_talk_voice",
            "egfw_client");

    private static Thread.UncaughtExceptionHandler sHostHandler;

    /**
     * The app binds ISAgentService inside Application.onCreate, before a test method runs, and
     * Robolectric looks a binding's binder up when it is made; so, as Android does, the host
     * creates the app's own bound service itself and hands over its binder.
     */
    @BeforeClass
    public static void hostCreatesBoundServices() {
        System.setProperty(REAL_SERVICES, "true");
    }

    @AfterClass
    public static void restoreHost() {
        System.clearProperty(REAL_SERVICES);
        Thread.setDefaultUncaughtExceptionHandler(sHostHandler);
    }

    @Test
    public void appStartsToTheFirstPage() throws Exception {
        Xea20Application app = (Xea20Application) RuntimeEnvironment.getApplication();
        // An uncaught exception on any of the app's threads would end its process on a device.
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        sHostHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });

        // Xea20Application.onCreate ran to its end in the main process: SCO device names,
        // notification channels and, last, the ISAgentService binding.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.device_names)),
                Arrays.asList(ScoControlConfig.getInstance().getDeviceNames()));
        assertEquals(3, app.getSystemService(NotificationManager.class)
                .getNotificationChannels().size());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // The host's Bluetooth: the earphone stand-in bonded, its headset and A2DP profiles
        // connected, answering on its SPP socket.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(EARPHONE);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        EarphoneStandIn earphone = EarphoneStandIn.attachToShadowSocket(device, SPP_UUID);

        for (String key : FEATURES) {
            Object feature = Feature.get(key, app);
            assertNotNull(key, feature);
            System.out.println("Feature: " + key + " -> " + feature.getClass().getName());
        }

        // The host creates SAgentExternalService for the ISAgentService binding. Its onCreate
        // registers with ClientApplication, whose AppController2 reads the agent's SAGENT config:
        // an encrypted asset (key asset SAGENT_A) the tree does not ship, by rule. The binding,
        // and with it the language selector it starts, ends here.
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("SAgentExternalService started without the SAGENT config");
        } catch (Error e) {
            System.out.println("Blocked: SAgentExternalService.onCreate -> " + rootCause(e));
            assertTrue(stackNames(e, "jp.co.draratro.agent.client.apps.AppController2"));
            assertEquals("SAGENT_A", rootCause(e).getMessage());
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The host's part for the egfw services the accessory service binds.
        Intent pluginIntent = new Intent(app, PluginActivationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(pluginIntent,
                pluginIntent.getComponent(), Robolectric.buildService(PluginActivationService.class,
                        pluginIntent).create().startCommand(0, 1).get().onBind(pluginIntent));
        Intent engineIntent = new Intent("com.velnenor.agent.egfw.plugin.IEgfwEngineService")
                .setClassName(app.getPackageName(), EgfwEngineService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(engineIntent,
                engineIntent.getComponent(),
                Robolectric.setupService(EgfwEngineService.class).onBind(engineIntent));

        // The accessory service, asked to connect the earphone, enables its feature bridges.
        Intent connect = new Intent(app, Xea20AccessoryService.class)
                .setAction(Xea20AccessoryService.CONNECTION_INTENT)
                .putExtra(Xea20AccessoryService.EXTRA_DEVICE_ADDRESS, EARPHONE);
        ServiceController<Xea20AccessoryService> service =
                Robolectric.buildService(Xea20AccessoryService.class, connect).create().startCommand(0, 1);
        AccessoryController<?> accessory = Feature.get("hdl_feature_accessory", app);
        for (int i = 0; i < 200 && !accessory.getLastAccessory().isConnected(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(accessory.getLastAccessory().isConnected());
        // The connected bridges read the earphone's battery level.
        BatteryController battery = Feature.get("hostapp_feature_battery", app);
        for (int i = 0; i < 400 && battery.getBatteryLevel().master < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(battery.getBatteryLevel().master >= 0);

        // First start: the launcher shows the get-started page.
        Activity welcome = launch(app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(welcome.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof GetStartedFragment);
        screenshot(welcome, "target/welcome-screen.png");

        // Setup finished with the earphone bonded: the launcher routes to the first page.
        new TutorialSettingsManager(app).setTutorialProgress(true);
        Activity screen = launch(app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()));
        while (screen.isFinishing()) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertNotNull(screen.getClass().getName() + " finished without a next screen", next);
            screen = launch(next);
        }
        assertEquals(Xea20FirstPageActivity.class, screen.getClass());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = screen.findViewById(com.velnenor.hdl.uicomponents.R.id.activity_main_list);
        assertTrue(cards.getAdapter().getItemCount() > 0);
        TextView connection = screen.findViewById(com.velnenor.hdl.uicomponents.R.id.connected_text);
        assertEquals(app.getString(R.string.host_strings_status_connected_txt),
                connection.getText().toString());
        screenshot(screen, "target/start-screen.png");
        earphone.stop();

        // The accessory service's EgfwClientBridge started and bound PluginActivationService; its
        // handler thread dies creating the egfw platform (PlatformFactory.create reads TTS keys
        // from the same encrypted SAGENT config through eg SpotUtil), so the engine service is
        // never bound and the plugin engine never starts. No other thread may fail.
        for (int i = 0; i < 100 && crashes.isEmpty(); i++) {
            Thread.sleep(50);
        }
        for (Throwable crash : crashes) {
            if (!"SAGENT_A".equals(rootCause(crash).getMessage())) {
                crash.printStackTrace();
            }
        }
        assertEquals(1, crashes.size());
        System.out.println("Blocked: PluginActivationService -> " + rootCause(crashes.get(0)));
        assertTrue(stackNames(crashes.get(0), "com.velnenor.eg.xea20.client.PlatformFactory"));
        assertEquals("SAGENT_A", rootCause(crashes.get(0)).getMessage());
        service.destroy();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>)
                Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + type.getName());
        return activity;
    }

    private static void screenshot(Activity activity, String path) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(path))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    private static boolean stackNames(Throwable e, String className) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Throwable rootCause(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }
}
