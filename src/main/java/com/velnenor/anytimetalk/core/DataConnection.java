/*
 * Carries application data between two peers over a WebRTC data channel. Values (byte arrays,
 * ByteBuffers or Strings) are Java-serialized, queued, split into chunks of at most 64512 payload
 * bytes and sent one chunk per executor task. Incoming chunks are joined back and deserialized
 * before being passed to the DataConnectionListener. The WebRTC observer callbacks do no work
 * themselves; they submit tasks to the executor, where the send queue is filled and drained and a
 * half-received message is kept. The offering side builds its own channel in createDataChannel,
 * and the answering side adopts the remote one in onDataChannel. ICE state changes are mapped to
 * open, disconnect, error and close callbacks.
 */
package com.velnenor.anytimetalk.core;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.DataChannel;
import org.webrtc.DataChannel.Buffer;
import org.webrtc.DataChannel.Observer;
import org.webrtc.DataChannel.State;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.SessionDescription;

public class DataConnection extends PeerConnectionSession {
    private static final String LOG_TAG = "l";

    /**
     * Null until the channel is created locally or adopted from the remote peer, and null again
     * after close; handlers check for null so that events arriving after close are ignored.
     */
    private DataChannel dataChannel;
    /**
     * Serialized payloads waiting to be sent, oldest first. The head may be partly sent, with its
     * position moved past the chunks already handed to the channel.
     */
    private final ArrayDeque<ByteBuffer> sendQueue = new ArrayDeque<ByteBuffer>();
    /**
     * Volatile because setListener may run on any thread while executor tasks read it; each reader
     * copies it to a local variable before the null check.
     */
    private volatile DataConnectionListener listener;
    /**
     * Last state read from the channel. It is volatile so that sendData can reject sends on the
     * caller's thread once the state is CLOSING or CLOSED. It starts at CONNECTING, so data queued
     * before the channel opens waits.
     */
    private volatile State channelState = State.CONNECTING;
    /**
     * Bytes of an incoming message that was split over several chunks; null when no split message
     * is in progress.
     */
    private ByteArrayOutputStream pendingBytes;

    /**
     * Shared by both channel set-up paths; each callback only submits the real handling to the
     * executor.
     */
    private final Observer dataChannelObserver = new Observer() {
        @Override
        public void onBufferedAmountChange(final long previousAmount) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    DataConnection.this.onBufferedAmountChange(previousAmount);
                }
            });
        }

        @Override
        public void onStateChange() {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    DataConnection.this.onStateChange();
                }
            });
        }

        @Override
        public void onMessage(final Buffer buffer) {
            // The bytes are copied here, on the WebRTC callback thread, so the queued task does
            // not depend on the channel's buffer after onMessage returns.
            final byte[] data = new byte[buffer.data.remaining()];
            buffer.data.get(data);
            final boolean binary = buffer.binary;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    handleMessage(data, binary);
                }
            });
        }
    };

    public DataConnection(String connectionType, PeerObserver observer,
                          ScheduledExecutorService executor) {
        super(connectionType, observer, executor);
    }

    /**
     * Builds the optional constraints used for both the offer and the answer, asking for DTLS-SRTP
     * key agreement and RTP data channels.
     */
    private static MediaConstraints createMediaConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        MediaConstraints.KeyValuePair dtlsSrtpKeyAgreement = new MediaConstraints.KeyValuePair(
                "DtlsSrtpKeyAgreement", String.valueOf(true));
        MediaConstraints.KeyValuePair rtpDataChannels = new MediaConstraints.KeyValuePair(
                "RtpDataChannels", String.valueOf(true));

        constraints.optional.add(dtlsSrtpKeyAgreement);
        constraints.optional.add(rtpDataChannels);

        return constraints;
    }

    /**
     * Sends at most one chunk per call and, if data remains, submits itself again, so other
     * executor tasks such as incoming messages or state changes can run between chunks. While the
     * state is CONNECTING the queue is kept, and onStateChange drains it once the channel opens;
     * CLOSING or CLOSED discards it.
     */
    private void drainSendQueue() {
        if (sendQueue.isEmpty()) {
            return;
        }

        switch (channelState) {
            case CONNECTING:
                Logger.d(LOG_TAG, "Wait DataChannel open");
                return;
            case CLOSING:
            case CLOSED:
                Logger.w(LOG_TAG, "DataChannel closed but send data queue remains");
                sendQueue.clear();
                return;
            default:
                break;
        }

        if (dataChannel == null) {
            Logger.e(LOG_TAG, "DataChannel logic error");
            return;
        }

        ByteBuffer byteBuffer = pollChunk();
        if (byteBuffer == null) {
            return;
        }

        Buffer data = new Buffer(byteBuffer, true);
        // A refused send reports DATA_CHANNEL_FAILED and stops draining; whatever remains stays
        // queued until the next drain or close.
        if (!dataChannel.send(data)) {
            Logger.e(LOG_TAG, "DataChannel.send failed");
            reportError(new ServiceError(ServiceError.ErrorCode.DATA_CHANNEL_FAILED,
                    "DataConnection send failed"));
            return;
        }

        if (!sendQueue.isEmpty()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    drainSendQueue();
                }
            });
        }
    }

    /**
     * Removes and returns the queue head if its remaining bytes fit in one chunk. Otherwise it
     * copies the next 64512 bytes into a 64513-byte array, which moves the head's position forward
     * but leaves it queued. Example: a 130000-byte payload goes out as 64513, then 64513, then the
     * last 976 bytes.
     */
    private ByteBuffer pollChunk() {
        ByteBuffer head = sendQueue.peek();
        if (head == null) {
            return null;
        }

        // A partial chunk carries one extra trailing byte so the receiver knows more data follows.
        if (head.remaining() <= 64512) {
            sendQueue.poll();
            return head;
        }

        byte[] dst = new byte[64513];
        head.get(dst, 0, 64512);
        return ByteBuffer.wrap(dst);
    }

    /**
     * Any message longer than 64512 bytes is taken as a partial chunk: only its first 64512 bytes
     * are kept, dropping the marker byte, and nothing is delivered yet. The next message of 64512
     * bytes or less ends the sequence, and the joined bytes are deserialized. In the 130000-byte
     * example, 64512 + 64512 + 976 = 130000 bytes are rebuilt.
     */
    private void handleMessage(byte[] data, boolean binary) {
        Logger.d(LOG_TAG, "onMessage: data.length=" + data.length + " binary=" + binary);

        if (data.length > 64512) {
            if (pendingBytes == null) {
                pendingBytes = new ByteArrayOutputStream();
            }
            pendingBytes.write(data, 0, 64512);
            return;
        }

        if (pendingBytes != null) {
            pendingBytes.write(data, 0, data.length);
            try {
                pendingBytes.close();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "ByteArrayOutputStream close failed", e);
            }
            data = pendingBytes.toByteArray();
            pendingBytes = null;
        }

        DataConnectionListener target = listener;
        // Without a listener the message is dropped, including one that was just reassembled.
        if (target == null) {
            Logger.w(LOG_TAG, "Events was null");
            return;
        }

        // deserialize returns null when the bytes are not a serialized byte[] or String; null
        // fails the check below, so the message ends in onError.
        Object obj = deserialize(data);
        if (isSupportedData(obj)) {
            target.onDataReceived(this, obj);
            return;
        }

        target.onError(this,
                new ServiceError(ServiceError.ErrorCode.UNKNOWN, "Unsupported data received"));
    }

    private static boolean isSupportedData(Object obj) {
        return obj instanceof byte[] || obj instanceof ByteBuffer || obj instanceof String;
    }

    /**
     * Java-serializes a supported value for sending, or returns null for an unsupported type or an
     * I/O failure.
     */
    private static ByteBuffer toByteBuffer(Object obj) {
        if (!isSupportedData(obj)) {
            Logger.w(LOG_TAG, "DataConnection does not support: " + obj.getClass().getName());
            return null;
        }

        // ByteBuffer is not Serializable, so its remaining bytes are copied out first. This
        // consumes the caller's buffer, and the peer receives a byte[].
        if (obj instanceof ByteBuffer) {
            ByteBuffer byteBuffer = (ByteBuffer)obj;
            byte[] array = new byte[byteBuffer.remaining()];
            byteBuffer.get(array);
            obj = array;
        }

        ByteArrayOutputStream stream = null;
        ObjectOutputStream oos = null;
        try {
            stream = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(stream);
            oos.writeObject(obj);
            oos.close();
            stream.close();
            return ByteBuffer.wrap(stream.toByteArray());
        } catch (IOException e) {
            Logger.w(LOG_TAG, "convertToByteBuffer failed", e);
            return null;
        } finally {
            closeQuietly(oos);
            closeQuietly(stream);
        }
    }

    /**
     * Closes the stream and logs any IOException instead of throwing; the finally blocks use it
     * where a stream may already be closed or was never opened (null).
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            Logger.e(LOG_TAG, closeable.getClass().getName() + " close failed", e);
        }
    }

    /**
     * Only logs the previous amount next to the channel's current buffered amount.
     */
    private void onBufferedAmountChange(long previousAmount) {
        if (dataChannel == null) {
            Logger.d(LOG_TAG, "Already closed");
            return;
        }
        Logger.d(LOG_TAG, "onBufferedAmountChange: current=" + dataChannel.bufferedAmount()
                + " previous=" + previousAmount);
    }

    /**
     * Refreshes channelState from the channel, then drains the queue, so data queued while
     * CONNECTING goes out on OPEN or is dropped on CLOSING or CLOSED. A CLOSED channel also closes
     * the whole connection.
     */
    private void onStateChange() {
        if (dataChannel == null) {
            Logger.d(LOG_TAG, "Already closed");
            return;
        }

        channelState = dataChannel.state();
        Logger.d(LOG_TAG, "onStateChange: " + channelState);

        drainSendQueue();

        if (channelState == State.CLOSED) {
            close();
        }
    }

    /**
     * Returns the single object read from the bytes, or null after logging if reading fails.
     */
    private static Object deserialize(byte[] data) {
        Object obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(data);
            // Rejects every class except byte[] and String before it is loaded. The rejection is
            // an InvalidClassException, an IOException, so deserialize logs it and returns null.
            ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!byte[].class.getName().equals(name)
                            && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unsupported class");
                    }
                    return super.resolveClass(desc);
                }
            };
            obj = ois.readObject();
            ois.close();
            bis.close();
        } catch (IOException e) {
            Logger.w(LOG_TAG, "convertFromByteArray failed", e);
        } catch (ClassNotFoundException e) {
            Logger.w(LOG_TAG, "convertFromByteArray failed", e);
        } finally {
            closeQuietly(ois);
            closeQuietly(bis);
        }
        return obj;
    }

    @Override
    protected PeerStatsListener getSessionObserver() {
        return getListener();
    }

    /**
     * No media streams are used, so stream events are ignored.
     */
    @Override
    protected void onAddStream(MediaStream mediaStream) {
    }

    @Override
    protected void onRemoveStream(MediaStream mediaStream) {
    }

    /**
     * Answering-side path that adopts the channel the remote peer opened. It is ignored after
     * close, on the initiator (which builds its own channel in createDataChannel), or when a
     * channel is already set, so the observer is registered only once.
     */
    @Override
    protected void onDataChannel(final DataChannel dc) {
        if (peerConnection == null) {
            Logger.w(LOG_TAG, "Already closed");
            return;
        }

        if (isInitiator()) {
            Logger.e(LOG_TAG, "DataConnection is Initiator!");
            return;
        }

        if (dataChannel != null) {
            Logger.e(LOG_TAG, "DataChannel already exists");
            return;
        }

        dataChannel = dc;
        dataChannel.registerObserver(dataChannelObserver);

        String label = dataChannel.label();
        // If the labels differ, the remote label wins, with null stored as an empty string, so
        // mLabel matches the channel in use.
        if (!TextUtils.equals(mLabel, label)) {
            Logger.e(LOG_TAG, "label is not equal: mLabel=" + mLabel
                    + " DataChannel.label=" + label);
            mLabel = (label != null) ? label : "";
        } else {
            mLabel = label;
        }
        Logger.d(LOG_TAG, "DataChannel is opened by remote peer: label=" + mLabel);

        // call to check state explicitly.
        onStateChange();

        // The signaling listener is told only after the channel and its state are set up.
        signalingListener.onPeerStateChanged(this);
    }

    @Override
    protected void onIceConnectionChange(final IceConnectionState iceConnectionState) {
        // The signaling listener hears every ICE change, even without a DataConnectionListener or
        // after close; the mapping below runs only for an open connection that has a listener, and
        // states it does not test are ignored.
        signalingListener.onIceConnectionChange(this, iceConnectionState);

        DataConnectionListener target = listener;
        if (target == null) {
            Logger.w(LOG_TAG, "Events was null");
            return;
        }

        if (isClosed()) {
            // A CLOSED report after close is expected, so only other states are logged.
            if (iceConnectionState != IceConnectionState.CLOSED) {
                Logger.w(LOG_TAG, "IceConnectionState " + iceConnectionState
                        + " is notified after close");
            }
            return;
        }

        if (iceConnectionState == IceConnectionState.CONNECTED) {
            target.onOpened(this);
            return;
        }

        if (iceConnectionState == IceConnectionState.DISCONNECTED) {
            target.onDisconnected(this);
            return;
        }

        if (iceConnectionState == IceConnectionState.CLOSED) {
            close();
            return;
        }

        if (iceConnectionState == IceConnectionState.FAILED) {
            target.onError(this,
                    new ServiceError(ServiceError.ErrorCode.DISCONNECTED, "ICE connection failed"));
        }
    }

    @Override
    protected void onClosed() {
        // The listener's onClosed runs on the executor, not on the thread that reported the close.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                DataConnectionListener target = listener;
                if (target != null) {
                    target.onClosed(DataConnection.this);
                }
            }
        });
    }

    protected DataConnectionListener getListener() {
        return listener;
    }

    /**
     * Offering-side path. The channel is created inside an executor task, while createOffer is
     * called right away on the caller's thread after that task is submitted. The label comes from
     * connectionInfo or, if absent, from generateUuid, and is stored in mLabel.
     */
    void createDataChannel(final ConnectionInfo connectionInfo) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    Logger.w(LOG_TAG, "Already closed");
                    return;
                }

                if (dataChannel != null) {
                    Logger.w(LOG_TAG, "DataChannel already exists");
                    return;
                }

                String label = (connectionInfo != null) ? connectionInfo.label : null;
                if (label == null) {
                    label = generateUuid();
                }

                mLabel = label;

                DataChannel.Init init = new DataChannel.Init();
                // Ordered delivery matters because handleMessage joins chunks in arrival order.
                init.ordered = true;
                init.maxRetransmitTimeMs = -1; // no settings
                init.maxRetransmits = -1; // no settings

                dataChannel = peerConnection.createDataChannel(label, init);
                dataChannel.registerObserver(dataChannelObserver);
                Logger.d(LOG_TAG, "Create DataChannel: label=" + mLabel);
            }
        });

        createOffer(createMediaConstraints());
    }

    public void setListener(DataConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Answering counterpart of the offer in createDataChannel, with the same constraints; the
     * channel itself is adopted in onDataChannel.
     */
    void answer() {
        createAnswer(createMediaConstraints());
    }

    @Override
    protected SessionDescription preprocessSdp(SessionDescription modifiedSdp) {
        return modifiedSdp;
    }

    /**
     * Cleanup runs as an executor task, but super.close() is called at once on the caller's
     * thread, so it may run before that task. The task tries to flush queued data, then discards
     * any half-received message and releases the channel.
     */
    @Override
    public void close() {
        Logger.d(LOG_TAG, "close");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (sendQueue != null && !sendQueue.isEmpty()) {
                    Logger.w(LOG_TAG, "DataConnection close but send data still remains");
                    boolean sendSucceeded = false;
                    // Flushing is tried only when the state is OPEN; in any other state
                    // sendSucceeded stays false and DATA_CHANNEL_FAILED is reported for the data
                    // left behind. Unlike drainSendQueue, the loop sends every remaining chunk
                    // back to back.
                    if (channelState == State.OPEN) {
                        if (dataChannel != null) {
                            ByteBuffer byteBuffer;
                            while ((byteBuffer = pollChunk()) != null) {
                                Buffer data = new Buffer(byteBuffer, true);
                                if (!dataChannel.send(data)) {
                                    Logger.e(LOG_TAG, "DataChannel.send failed");
                                    sendSucceeded = false;
                                    break;
                                }
                                sendSucceeded = true;
                            }
                        } else {
                            Logger.e(LOG_TAG, "DataChannel logic error");
                            sendSucceeded = false;
                        }
                    }

                    if (!sendSucceeded) {
                        reportError(new ServiceError(ServiceError.ErrorCode.DATA_CHANNEL_FAILED,
                                "DataConnection send failed"));
                    }

                    // Anything not sent by this point is dropped.
                    sendQueue.clear();
                }

                if (pendingBytes != null) {
                    try {
                        pendingBytes.close();
                    } catch (IOException e) {
                        Logger.e(LOG_TAG, "ByteArrayOutputStream close failed", e);
                    }
                    pendingBytes = null;
                }

                // The observer is unregistered first so this object gets no further callbacks;
                // dataChannel becomes null so later events treat the connection as closed.
                if (dataChannel != null) {
                    dataChannel.unregisterObserver();
                    dataChannel.close();
                    dataChannel.dispose();
                    dataChannel = null;
                    channelState = State.CLOSED;
                }
            }
        });
        super.close();
    }

    @Override
    public String getType() {
        return "data";
    }

    /**
     * Returns true once the value is serialized and queued, not when it is delivered, and false if
     * the channel is CLOSING or CLOSED or the value cannot be serialized. Serialization runs on
     * the caller's thread; queuing and sending run on the executor. Data sent while CONNECTING
     * waits in the queue.
     */
    public boolean sendData(Object obj) {
        State state = channelState;
        if (state == State.CLOSING || state == State.CLOSED) {
            Logger.w(LOG_TAG, "DataChannel closed already");
            return false;
        }

        final ByteBuffer buffer = toByteBuffer(obj);
        if (buffer == null) {
            return false;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                sendQueue.add(buffer);
                drainSendQueue();
            }
        });
        return true;
    }
}
