package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.cymevan.spritzer.commandframework.CmdFWPacketHeader;
import com.cymevan.spritzer.commandframework.CommandFramework;
import com.cymevan.spritzer.commandframework.CommandIds;
import com.cymevan.spritzer.commandframework.SpritzerCommandApi;
import com.cymevan.spritzer.commandframework.systemeventhandler.UnregisterEventHandler;
import com.velnenor.device.Language;
import com.velnenor.device.ResultCode;
import com.velnenor.device.SocketError;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetBatteryLevelRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetLastCrashLogRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetLanguageRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicBatteryLevelsRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicConnectionStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGetLastCrashLogRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.stub.earphone.EarphoneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SDIC commands go through the protocol and the link to the earphone and come back decoded; a
 * packet header with a broken checksum is rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class SdicCommandTest {

    private static final UUID SPP_UUID = UUID.fromString("C69878BD-CB52-4F63-8DEA-1C0A7728CD88");

    @Test
    public void batteryAndLanguageRequestsAreEncodedAndAnswersDecoded() throws Exception {
        BluetoothDevice device = earphoneDevice();
        EarphoneStandIn earphone = EarphoneStandIn.attachToShadowSocket(device, SPP_UUID);
        earphone.setBatteryLevels(64, 58);

        SdicLinkWrapper link = connect(device);

        SdicProtocol protocol = new SdicProtocol();
        final CountDownLatch battery = new CountDownLatch(1);
        final int[] levels = new int[2];
        final AtomicReference<ResultCode> batteryResult = new AtomicReference<>();
        protocol.request(new GetBatteryLevelRequest(new SdicBatteryLevelsRequestCallback() {
            @Override
            public void onGetBatteryLevels(ResultCode result, int left, int right) {
                batteryResult.set(result);
                levels[0] = left;
                levels[1] = right;
                battery.countDown();
            }
        }), link);
        assertTrue(battery.await(5, TimeUnit.SECONDS));
        assertEquals(ResultCode.Success, batteryResult.get());
        assertEquals(64, levels[0]);
        assertEquals(58, levels[1]);

        final CountDownLatch language = new CountDownLatch(1);
        final AtomicReference<ResultCode> languageResult = new AtomicReference<>();
        protocol.request(new SetLanguageRequest(Language.fr_FR, new SdicGenericRequestCallback() {
            @Override
            public void onResult(ResultCode result) {
                languageResult.set(result);
                language.countDown();
            }
        }), link);
        assertTrue(language.await(5, TimeUnit.SECONDS));
        assertEquals(ResultCode.Success, languageResult.get());
        assertEquals(String.valueOf(Language.fr_FR.ordinal()), earphone.getSetting("VGLN"));

        link.disconnect();
        earphone.stop();
    }

    @Test
    public void crashLogOfSeveralLinesIsDecoded() throws Exception {
        BluetoothDevice device = earphoneDevice();
        EarphoneStandIn earphone = EarphoneStandIn.attachToShadowSocket(device, SPP_UUID);
        earphone.setLastCrashLog("E12 watchdog\nat 0x1f00");
        SdicLinkWrapper link = connect(device);

        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<ResultCode> result = new AtomicReference<>();
        final AtomicReference<String> log = new AtomicReference<>();
        SdicProtocol protocol = new SdicProtocol();
        protocol.request(new GetLastCrashLogRequest(new SdicGetLastCrashLogRequestCallback() {
            @Override
            public void onGetLastCrashLog(ResultCode resultCode, String crashLog) {
                result.set(resultCode);
                log.set(crashLog);
                answered.countDown();
            }
        }), link);
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals(ResultCode.Success, result.get());
        assertEquals("E12 watchdog\nat 0x1f00", log.get());

        link.disconnect();
        earphone.stop();
    }

    @Test
    public void unregisteringAnEventSendsTheUnregisterCommand() throws Exception {
        BluetoothDevice device = earphoneDevice();
        EarphoneStandIn earphone = EarphoneStandIn.attachToShadowSocket(device, SPP_UUID);
        SdicLinkWrapper link = connect(device);
        CommandFramework framework = CommandFramework.getManager();
        final CountDownLatch answered = new CountDownLatch(1);
        UnregisterEventHandler handler = new UnregisterEventHandler(
                new UnregisterEventHandler.NotifyUnregisterEvents() {
                    @Override
                    public void notifyUnregisterEvents(boolean success) {
                        answered.countDown();
                    }
                });
        framework.registerEventHandler(handler);

        new SpritzerCommandApi(framework).UnresisterEvent(CommandIds.BATTERY_ALERT_BIT);

        // The earphone answers a command under the command's own id.
        assertTrue(answered.await(5, TimeUnit.SECONDS));

        framework.unregisterEventHandler(handler);
        link.disconnect();
        earphone.stop();
    }

    @Test
    public void malformedPacketHeaderIsRejected() {
        CmdFWPacketHeader header = CmdFWPacketHeader.createHeader((short) 0x0014, true, 48);
        byte[] bytes = header.getHeaderStream();

        CmdFWPacketHeader parsed = CmdFWPacketHeader.parseHeader(bytes);
        assertTrue(parsed.isValidPacket());
        assertEquals(0x0014, parsed.getCommandID());
        assertEquals(48, parsed.getBodySize());
        assertTrue(parsed.isNeedReply());

        bytes[6] ^= 0x01; // body size changed, checksum no longer matches
        assertFalse(CmdFWPacketHeader.parseHeader(bytes).isValidPacket());
    }

    /** The earphone's device, with the Bluetooth permissions the link needs granted. */
    private static BluetoothDevice earphoneDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    /** Connects the link to the device and waits until it is connected. */
    private static SdicLinkWrapper connect(BluetoothDevice device) throws InterruptedException {
        SdicLinkWrapper link = SdicLinkWrapper.getInstance();
        final CountDownLatch connected = new CountDownLatch(1);
        link.registerSdicConnectionStateListener(new SdicConnectionStateListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onConnectionFailed(SocketError error) {
            }

            @Override
            public void onDisconnected() {
            }
        });
        link.connect(device);
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        return link;
    }
}
