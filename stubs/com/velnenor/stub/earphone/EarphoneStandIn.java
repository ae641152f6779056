package com.velnenor.stub.earphone;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the XEA20 earphone, the Bluetooth device on the other end of the SPP link. It is
 * not part of the app: it reads the command framework's packets from the host's output stream and
 * answers on the host's input stream the way the earphone does, so that connect, battery, device
 * information, settings and FOTA sessions run through the app's own code.
 *
 * <p>Text (Suzaku) requests are lines {@code "@ KND NAME[ payload]\r\n"}; each is answered with
 * {@code "@ KND NAME <result>\r\n"}. Binary (Spritzer) packets start with the little-endian
 * delimiter 0xAA55 and a ten-byte header (command id with flag bits, sequence number, body size,
 * header checksum), followed by the body and a two-byte CRC; packets that ask for a reply get one
 * with the reply bit set.
 *
 * <p>Under Robolectric, {@link #attachToShadowSocket(BluetoothDevice, UUID)} connects a stand-in
 * to the socket that Robolectric's Bluetooth shadows hand out for the device, whose host end then
 * reads as an Android Bluetooth socket does.
 */
public class EarphoneStandIn {

    private static final short SPRITZER_DELIMITER = (short) 0xAA55;
    private static final int SPRITZER_HEADER_SIZE = 10;
    private static final short BIT_IS_REPLY = (short) 0x8000;
    private static final short BIT_IS_NEED_REPLY = (short) 0x4000;
    private static final short BIT_MASK_ID = (short) 0x03FF;

    private static final short CID_RESET_DEVICE = 0x0001;
    private static final short CID_UPDATE_FIRMWARE = 0x0011;
    private static final short CID_CREATE_FILE = 0x0014;
    private static final short CID_USER_ACTION = 0x0201;

    private static final int FILE_INFO_SIZE = 32;
    /** Milliseconds an answer takes over the Bluetooth link. */
    private static final int LINK_LATENCY_MS = 10;
    /** How many milliseconds a read polls for data before it blocks. */
    private static final int POLL_LIMIT = 1000;
    /** Length of "KND NAME", the shortest text command. */
    private static final int COMMAND_LENGTH = 8;

    private final InputStream mFromHost;
    private final OutputStream mToHost;
    private Thread mThread;
    private volatile boolean mRunning;

    private int mBatteryLeft = 80;
    private int mBatteryRight = 75;
    private boolean mWearingLeft = true;
    private boolean mWearingRight = true;
    private boolean mInCase = true;
    private String mMainFirmware = "1.0.0";
    private String mDspFirmware = "1.0.0";
    /** Empty while the earphone has recorded no crash. */
    private String mLastCrashLog = "";
    private final Map<String, String> mSettings = new HashMap<>();

    private final ByteArrayOutputStream mReceivedFile = new ByteArrayOutputStream();
    private String mReceivedFileName;
    private byte[] mInstalledPackage;
    private boolean mFotaMode;

    /**
     * @param fromHost the stream the host writes its requests to.
     * @param toHost the stream the host reads the earphone's answers from.
     */
    public EarphoneStandIn(InputStream fromHost, OutputStream toHost) {
        mFromHost = fromHost;
        mToHost = toHost;
    }

    /**
     * Under Robolectric, creates a stand-in on the RFCOMM socket that the shadowed device hands
     * out for the given service UUID and starts it.
     *
     * @return the running stand-in.
     * @throws IOException if the socket cannot be created or is not a shadowed one.
     */
    public static EarphoneStandIn attachToShadowSocket(BluetoothDevice device, UUID serviceUuid)
            throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(serviceUuid);
        try {
            Class<?> shadowApi = Class.forName("org.robolectric.shadow.api.Shadow");
            Object shadow = shadowApi.getMethod("extract", Object.class).invoke(null, socket);
            Method sink = shadow.getClass().getMethod("getOutputStreamSink");
            Method feeder = shadow.getClass().getMethod("getInputStreamFeeder");
            // The host reads from the socket as Android's does: a read throws once the link is
            // lost, where the shadow's pipe ends with -1.
            Field hostEnd = shadow.getClass().getDeclaredField("inputStream");
            hostEnd.setAccessible(true);
            hostEnd.set(shadow, new LinkInputStream((InputStream) hostEnd.get(shadow)));
            EarphoneStandIn earphone = new EarphoneStandIn((InputStream) sink.invoke(shadow),
                    (OutputStream) feeder.invoke(shadow));
            earphone.start();
            return earphone;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Not a Robolectric Bluetooth socket", e);
        }
    }

    /**
     * Starts answering on a thread of its own.
     */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "EarphoneStandIn");
        mThread.setDaemon(true);
        mThread.start();
    }

    /**
     * Stops answering and closes the link, as when the earphone is switched off: the host's next
     * read throws, as a Bluetooth socket's read does on link loss.
     */
    public synchronized void stop() {
        mRunning = false;
        closeQuietly();
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    public synchronized void setBatteryLevels(int left, int right) {
        mBatteryLeft = left;
        mBatteryRight = right;
    }

    public synchronized void setWearing(boolean left, boolean right) {
        mWearingLeft = left;
        mWearingRight = right;
    }

    /**
     * A firmware update can only start while the earphone sits in its case.
     */
    public synchronized void setInCase(boolean inCase) {
        mInCase = inCase;
    }

    public synchronized void setFirmwareVersions(String main, String dsp) {
        mMainFirmware = main;
        mDspFirmware = dsp;
    }

    public synchronized void setLastCrashLog(String log) {
        mLastCrashLog = log;
    }

    /**
     * @return the last value the host set with the given text command name (e.g. "VGLN"), or
     *         null.
     */
    public synchronized String getSetting(String name) {
        return mSettings.get(name);
    }

    /**
     * @return the firmware package installed by the last update, or null.
     */
    public synchronized byte[] getInstalledPackage() {
        return mInstalledPackage;
    }

    /**
     * @return what the host has written so far of the file of that name, if it is the last one it
     *         wrote, or null.
     */
    public synchronized byte[] getReceivedFile(String fileName) {
        return fileName.equals(mReceivedFileName) ? mReceivedFile.toByteArray() : null;
    }

    /**
     * Sends a touch or wear event, as the earphone does when the user acts on it: a Spritzer
     * user-action event whose body is the action number as decimal text.
     */
    public void sendUserAction(int actionNumber) throws IOException {
        writePacket(CID_USER_ACTION, (short) 0,
                String.valueOf(actionNumber).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Sends a head gesture the earphone detected: "HGD MODE" with the gesture's number.
     */
    public void sendHeadGesture(int gestureNumber) throws IOException {
        writeText("HGD MODE", String.valueOf(gestureNumber));
    }

    private void serve() {
        try {
            while (mRunning) {
                int first = readFromHost();
                if (first < 0) {
                    break;
                }
                if (first == '@' || first == '$') {
                    handleText(readLine());
                } else if (first == (SPRITZER_DELIMITER & 0xFF)) {
                    int second = readFromHost();
                    if (second == ((SPRITZER_DELIMITER >> 8) & 0xFF)) {
                        handleBinary();
                    }
                }
                // Anything else is noise before the next delimiter and is skipped.
            }
        } catch (IOException e) {
            // The host closed the link.
        } finally {
            mRunning = false;
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int previous = -1;
        while (true) {
            int b = readFromHost();
            if (b < 0) {
                throw new IOException("Link closed");
            }
            if (previous == '\r' && b == '\n') {
                byte[] bytes = line.toByteArray();
                return new String(bytes, 0, bytes.length - 1, StandardCharsets.US_ASCII).trim();
            }
            line.write(b);
            previous = b;
        }
    }

    /**
     * Answers one text command: "KND NAME[ payload]".
     */
    private void handleText(String request) throws IOException {
        if (request.length() < COMMAND_LENGTH) {
            return;
        }
        String[] parts = request.split(" ", 3);
        if (parts.length < 2) {
            return;
        }
        String kind = parts[0];
        String name = parts[1];
        String payload = parts.length > 2 ? parts[2].trim() : null;
        String command = kind + " " + name;
        String result;
        synchronized (this) {
            switch (command) {
                case "NOM FUGA":
                    result = "OK " + mBatteryLeft + " " + mBatteryRight;
                    break;
                case "NOM WSTS":
                    result = "OK " + flag(mWearingLeft) + " " + flag(mWearingRight);
                    break;
                case "DCD GFMV":
                    result = "OK " + flag(mWearingLeft || mInCase) + " " + flag(mWearingRight || mInCase)
                            + " 2 " + mMainFirmware + " " + mDspFirmware;
                    break;
                case "NOM GLCR":
                    result = "OK " + mLastCrashLog;
                    break;
                case "MDG FOTA":
                    handleFotaMode(payload, command);
                    return;
                default:
                    if (payload != null) {
                        mSettings.put(name, payload);
                    }
                    result = "OK";
                    break;
            }
        }
        writeText(command, result);
    }

    private void handleFotaMode(String payload, String command) throws IOException {
        if ("CANCEL".equals(payload)) {
            mFotaMode = false;
            writeText(command, "OK");
        } else if (!mInCase) {
            writeText(command, "NG CASEUNATTACH");
        } else if (mFotaMode) {
            writeText(command, "NG ONFOTA");
        } else {
            mFotaMode = true;
            mReceivedFile.reset();
            writeText(command, "OK READY");
            writeText(command, "OK");
        }
    }

    private void writeText(String command, String result) throws IOException {
        byte[] bytes = ("@ " + command + " " + result + "\r\n").getBytes(StandardCharsets.US_ASCII);
        awaitLinkLatency();
        synchronized (mToHost) {
            mToHost.write(bytes);
            mToHost.flush();
        }
    }

    private void handleBinary() throws IOException {
        byte[] rest = readFully(SPRITZER_HEADER_SIZE - 2);
        ByteBuffer header = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
        short cidWord = header.getShort();
        short seq = header.getShort();
        int bodySize = header.getShort() & 0xFFFF;
        short checkSum = header.getShort();
        int sum = (SPRITZER_DELIMITER & 0xFF) + ((SPRITZER_DELIMITER >> 8) & 0xFF);
        for (int i = 0; i < 6; i++) {
            sum += rest[i] & 0xFF;
        }
        if ((short) (sum & 0xFFFF) != checkSum) {
            // A broken header: drop it and look for the next delimiter.
            return;
        }
        byte[] body = readFully(bodySize);
        readFully(2); // CRC of the body
        short cid = (short) (cidWord & BIT_MASK_ID);
        boolean needReply = (cidWord & BIT_IS_NEED_REPLY) != 0;

        switch (cid) {
            case CID_CREATE_FILE:
                receiveFileChunk(body);
                break;
            case CID_UPDATE_FIRMWARE:
                installPackage();
                // The finished update is announced with the update command's id.
                writeBinary(CID_UPDATE_FIRMWARE, seq, new byte[0]);
                break;
            case CID_RESET_DEVICE:
                stop();
                return;
            default:
                break;
        }
        if (needReply) {
            writeBinary(cid, seq, new byte[0]);
        }
    }

    private synchronized void receiveFileChunk(byte[] body) {
        if (body.length < FILE_INFO_SIZE) {
            return;
        }
        boolean appending = body[0] != 0;
        int nameEnd = 1;
        while (nameEnd < FILE_INFO_SIZE && body[nameEnd] != 0) {
            nameEnd++;
        }
        String fileName = new String(body, 1, nameEnd - 1, StandardCharsets.US_ASCII);
        if (!appending || !fileName.equals(mReceivedFileName)) {
            mReceivedFile.reset();
            mReceivedFileName = fileName;
        }
        mReceivedFile.write(body, FILE_INFO_SIZE, body.length - FILE_INFO_SIZE);
    }

    private synchronized void installPackage() {
        mInstalledPackage = mReceivedFile.toByteArray();
        mReceivedFile.reset();
        mFotaMode = false;
    }

    private void writeBinary(short cid, short seq, byte[] body) throws IOException {
        writePacket((short) (cid | BIT_IS_REPLY), seq, body);
    }

    private void writePacket(short cidWord, short seq, byte[] body) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(SPRITZER_HEADER_SIZE + body.length + 2)
                .order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(SPRITZER_DELIMITER);
        bb.putShort(cidWord);
        bb.putShort(seq);
        bb.putShort((short) body.length);
        byte[] head = bb.array();
        int sum = 0;
        for (int i = 0; i < SPRITZER_HEADER_SIZE - 2; i++) {
            sum += head[i] & 0xFF;
        }
        bb.putShort((short) (sum & 0xFFFF));
        bb.put(body);
        bb.putShort(crc16(body));
        awaitLinkLatency();
        synchronized (mToHost) {
            mToHost.write(bb.array());
            mToHost.flush();
        }
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) over the body.
     */
    private static short crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) (crc & 0xFFFF);
    }

    private byte[] readFully(int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int b = readFromHost();
            if (b < 0) {
                throw new IOException("Link closed");
            }
            data[read++] = (byte) b;
        }
        return data;
    }

    /**
     * Waits the few milliseconds an answer takes over the Bluetooth link.
     */
    private static void awaitLinkLatency() throws InterruptedIOException {
        try {
            Thread.sleep(LINK_LATENCY_MS);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /**
     * Reads one byte from the host. The host writes without flushing, and a pipe only wakes its
     * reader on a flush or after a second, so the stand-in first polls for the data, which a radio
     * link would hand over at once.
     */
    private int readFromHost() throws IOException {
        for (int i = 0; i < POLL_LIMIT && mRunning && mFromHost.available() == 0; i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        return mFromHost.read();
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * The host's end of the link, read as android.bluetooth.BluetoothSocket reads: the end of the
     * stream, the link lost, throws "bt socket closed" instead of returning -1.
     */
    private static final class LinkInputStream extends FilterInputStream {

        LinkInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            return checkLink(super.read());
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return checkLink(super.read(b, off, len));
        }

        private static int checkLink(int read) throws IOException {
            if (read < 0) {
                throw new IOException("bt socket closed, read return: " + read);
            }
            return read;
        }
    }

    private void closeQuietly() {
        try {
            mToHost.close();
        } catch (IOException e) {
            // Already closed.
        }
        try {
            mFromHost.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
