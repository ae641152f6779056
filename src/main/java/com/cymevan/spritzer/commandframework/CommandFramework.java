package com.cymevan.spritzer.commandframework;

import android.os.HandlerThread;

import com.cymevan.spritzer.commandframework.systemeventhandler.RcvdEventHandlerBase;
import com.cymevan.spritzer.commandframework.systemeventhandler.SuzakuEventHandler;
import com.cymevan.spritzer.commandframework.util.CmdFwLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Command Framework Manager Class and provider of wide range interface of
 * command framework.
 * 
 */
public class CommandFramework {
    private static final String TAG = "CommandFramework";

    /**
     * Process-wide singleton shared by every caller of getManager.
     */
    private static CommandFramework mInstance;
    private static HandlerThread mHandlerThread;

    private EventDispatcher eventDispatcher;
    private SuzakuEventDispatcher suzakuEventDispatcher;
    /**
     * set whether it stops sending Suzaku command
     */
    private boolean mStopSuzakuCommandRunning;

    InputStream iStream;
    OutputStream oStream;

    SenderThread sndThread;
    ReceiverThread rcvThread;
    /**
     * The lock and condition are shared with the sender and receiver threads through this object.
     */
    final Lock lock = new ReentrantLock();
    final Condition sync = lock.newCondition();
    boolean isReply = false;

    /**
     * CommandFramework constructor
     */
    CommandFramework() {
        isReply = false;
        eventDispatcher = EventDispatcher.getDispatcher();
        suzakuEventDispatcher = SuzakuEventDispatcher.getInstance();
        mStopSuzakuCommandRunning = false;
    }

    /**
     * Get the shared handler thread of the command framework. The thread is
     * created and started on the first call. This method is thread safe
     * mechanism by synchronize statement.
     * 
     * @return shared handler thread
     */
    public synchronized static HandlerThread getHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("commandfw");
            mHandlerThread.start();
        }
        return mHandlerThread;
    }

    /**
     * Get command framework manager. If this command framework is not
     * constructed yet, this method construct framework and hold to private
     * variable statically. This method is thread safe mechanism by synchronize
     * statement.
     * 
     * @return instance of command framework manager
     */
    public synchronized static CommandFramework getManager() {
        if (mInstance == null) {
            mInstance = new CommandFramework();
        }
        return mInstance;
    }

    /**
     * Clean command queue for sending command
     * 
     * @param isLowQue
     *            true to clear the low queue, false to clear the normal queue
     */
    public synchronized void clearQue(boolean isLowQue) {
        // Does nothing before startThreads or after stopThreads.
        if (sndThread != null) {
            if (isLowQue) {
                sndThread.clearLowQue();
            } else {
                sndThread.clearNormalQue();
            }
        }
    }

    /**
     * Register event handler as a system event.
     * 
     * @param eventhandler
     *            the evnet handler to be registered
     */
    public void registerEventHandler(RcvdEventHandlerBase eventhandler) {
        eventDispatcher.registEvnetHandler(eventhandler);
    }

    /**
     * Register event handler as a system event by manually.
     * 
     * @param commandid
     *            command identifier
     * @param eventHandler
     *            event handler related to command identifier
     */
    public void registerEventHandler(short commandid, RcvdEventHandlerBase eventHandler) {
        eventDispatcher.registEvnetHandler(commandid, eventHandler);
    }

    /**
     * Setup input,output stream for establish communication to the hardware
     * 
     * @param iStream
     *            InputStream to read from
     * @param oStream
     *            OutputStream to write to
     */
    public void registerIOStreams(InputStream iStream, OutputStream oStream) {
        this.iStream = iStream;
        this.oStream = oStream;
    }

    /**
     * register Suzaku command event handler
     * 
     * @param eventHandler
     *            RcvdSuzakuEventHandler give action through Suzaku command
     *            received
     */
    public void registerSuzakuEventHandler(SuzakuEventHandler eventHandler) {
        suzakuEventDispatcher.registerEventHandler(eventHandler);
    }

    /**
     * Reset sequence number. Thread safe mechanism by synchronized statement.
     */
    public synchronized void resetSeqNum() {
        if (sndThread != null) {
            sndThread.resetSeqNum();
        }
    }

    /**
     * Resume Suzaku Command execution
     */
    public void resumeSuzakuCommandRunning() {
        mStopSuzakuCommandRunning = false;
    }

    /**
     * Start Command Framework receiving and sending thread.
     */
    public void startThreads() {
        // The receiver is started first because the sender takes it as a parameter; the streams
        // must be registered beforehand.
        rcvThread = new ReceiverThread(iStream);
        rcvThread.start();
        sndThread = new SenderThread(oStream, rcvThread);
        sndThread.start();
    }

    /**
     * stop sending Suzaku command
     */
    public void stopSuzakuCommandRunning() {
        mStopSuzakuCommandRunning = true;
    }

    /**
     * Stop sender & receiver command framework Threads.
     */
    public void stopThreads() {
        // After shutdown the references are cleared, so write calls return false until
        // startThreads runs again.
        if (rcvThread != null) {
            rcvThread.shutdown();
            rcvThread = null;
        }
        if (sndThread != null) {
            sndThread.shutdown();
            sndThread = null;
        }
    }

    /**
     * Unregister event handler as a system event.
     * 
     * @param eventhandler
     *            the evnet handler to be unregistered
     */
    public void unregisterEventHandler(RcvdEventHandlerBase eventhandler) {
        eventDispatcher.unregistEvnetHandler(eventhandler);
    }

    /**
     * write command to Hardware runned in command framework thread. This method
     * define the specific command id to the method
     * 
     * @param cmd_id
     *            command id for command to be sent
     * @param replyable
     *            set true if need response packet for this command
     * @param payload_size
     *            payload size for payload allocate
     * @param cmdpayload
     *            command payload.If this command has no payload, set null
     * @return true if send success, false otherwise
     */
    public synchronized boolean write(short cmd_id, boolean replyable, int payload_size,
            byte[] cmdpayload) {
        CmdFwLog.d(TAG, "write: " + cmd_id + ", " + replyable + ", " + payload_size + ", " + Arrays.toString(cmdpayload));
        return write(cmd_id, replyable, payload_size, cmdpayload, false);
    }

    /**
     * write command to Hardware runned in command framework thread. This method
     * define the specific command id to the method
     * 
     * @param cmd_id
     *            command id for command to be sent
     * @param replyable
     *            set true if need response packet for this command
     * @param payload_len
     *            payload size for payload allocate
     * @param cmd
     *            command payload. If this command has no pay load, set null
     * 
     * @param is_highpriority
     *            set true if high priority of command is required
     * @return true if send success, false otherwise
     */
    public synchronized boolean write(short cmd_id, boolean replyable, int payload_len, byte[] cmd,
            boolean is_highpriority) {
        return write(cmd_id, replyable, payload_len, cmd, is_highpriority, false);
    }

    /**
     * write command to Hardware runned in command framework thread. This method
     * define the specific command id to the method
     * 
     * @param cmd_id
     *            command id for command to be sent
     * @param replyable
     *            set true if need response packet for this command
     * @param payload_size
     *            payload size for payload allocate
     * @param cmd
     *            command payload. If this command has no pay load, set null
     * 
     * @param is_highpriority
     *            set true if high priority of command is required
     * @param no_return
     *            flag passed on to the sender thread
     * @return true if send was successful, false otherwise
     */
    public synchronized boolean write(short cmd_id, boolean replyable, int payload_size,
            byte[] cmd,
            boolean is_highpriority, boolean no_return) {
        // not normal payload, return false.
        if (!(cmd == null && payload_size == 0 || cmd != null && cmd.length >= payload_size)) {
            CmdFwLog.d(TAG, "Error Packet!");
            return false;
        }
        // The header may be null when cmd_id has flag bits set or the size is above 2048;
        // such a command is not sent.
        CmdFWPacketHeader header = CmdFWPacketHeader.createHeader(cmd_id, replyable, payload_size);
        if (header == null) {
            CmdFwLog.d(TAG, "Error Packet!");
            return false;
        }
        byte[] payload = new byte[payload_size];
        if (payload_size != 0)
            System.arraycopy(cmd, 0, payload, 0, payload_size);
        CommandPacket cmdpacket = new CommandPacket(header, payload);
        // True means the packet was queued, not that the device answered.
        if (sndThread != null) {
            sndThread.write(cmdpacket, is_highpriority, no_return);
            return true;
        } else {
            return false;
        }
    }

    /**
     * write Suzaku type of command sent to connected device
     * 
     * @param kind
     *            Kind of the command
     * @param name
     *            Name of the command
     * @param payload
     *            Payload data of the command
     * @return true if the command sending successful, false otherwise
     */
    public synchronized boolean writeSuzakuCommand(String kind, String name, String payload) {
        // While Suzaku sending is stopped, callers get an immediate "NG" reply event, so they
        // still receive a response.
        if (!mStopSuzakuCommandRunning) {
            SuzakuCommandPacket scp = new SuzakuCommandPacket(kind, name, payload);

            if (sndThread != null) {
                sndThread.writeSuzakuCommand(scp);
                return true;
            } else {
                return false;

            }
        } else {

            String data = "NG";
            suzakuEventDispatcher.dispatchEvent(
                    CmdSuzakuPacketHeader.createHeader(kind, name),
                    data.getBytes());
            return false;
        }
    }

    /**
     * Command packet sent to the hardware
     * 
     * <pre>
     * constructor calculate CRC for sending packet.
     * </pre>
     */
    public static class CommandPacket {
        CmdFWPacketHeader header;
        short crc;
        byte[] payload;

        public CommandPacket(CmdFWPacketHeader header, byte[] payload) {
            super();
            this.header = header;
            this.payload = payload;

            // The CRC covers body_size bytes of the payload, masked to 16 bits.
            crc = (short) (CalcCRC16.calc(this.payload, this.header.body_size) & 0xffff);
        }

        public byte[] getBody() {
            return payload;
        }

        public CmdFWPacketHeader getHeader() {
            return header;
        }

    }

    /**
     * Packet format for Suzaku Packet. can be constructed Header and Body
     * 
     */
    public static class SuzakuCommandPacket {
        private String kind;
        private String name;
        private String payload;

        /**
         * Constructor with Kind,Name of the command and its payload
         * 
         * @param kind
         *            Kind of the command
         * @param name
         *            Name of the command
         * @param payload
         *            Payload data of the command
         */
        public SuzakuCommandPacket(String kind, String name, String payload) {
            this.kind = kind;
            this.name = name;
            this.payload = payload;

        }

        /**
         * Get Body size of packet
         * 
         * @return Body size
         */
        public int getBodySize() {
            if (payload == null) {
                return 0;
            } else {
                return payload.length();
            }
        }

        /**
         * Get Header stream data of packet
         * 
         * @return Header stream data
         */
        public String getHeader() {
            // Outgoing Suzaku headers always start with '@' and fields are separated by single
            // spaces.
            String res = "@" + " " + kind + " " + name;
            return res;
        }

        /**
         * Get Payload stream data of packet
         * 
         * @return Payload stream data
         */
        public String getPayload() {
            // The leading space separates the payload from the header; a null payload comes out as
            // " null".
            String res = " " + payload;
            return res;
        }
    }

    /**
     * Reply packet received from the hardware
     */
    public static class ReplyPacket {
        CmdFWPacketHeader header;
        byte[] body;

        public ReplyPacket(CmdFWPacketHeader header, byte[] body) {
            super();
            this.header = header;
            this.body = body;
        }

        public byte[] getBody() {
            return body;
        }

        public CmdFWPacketHeader getHeader() {
            return header;
        }

    }

}
