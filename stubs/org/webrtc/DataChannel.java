package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for WebRTC's DataChannel. There is no network transport in this stand-in: a channel
 * opens when its connection is up, and its far end is the open channel of the same label in this
 * process (the other member's, played by a test); what one end sends reaches the other's observer,
 * and what is sent before the far end opens waits for it.
 */
public class DataChannel {

    /** Settings of a new channel. */
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated = false;
        public int id = -1;
    }

    /** A message: its bytes and whether they are binary. */
    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    /** Channel events. */
    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    /** Channel state. */
    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String mLabel;
    private final int mId;
    private volatile State mState = State.CONNECTING;
    private volatile Observer mObserver;

    /** The open channels by label: the two ends of one channel. */
    private static final Map<String, List<DataChannel>> sOpen = new HashMap<>();
    private final List<Buffer> mUnsent = new ArrayList<>();
    private final List<Buffer> mUndelivered = new ArrayList<>();

    DataChannel(String label, int id) {
        mLabel = label;
        mId = id;
    }

    public void registerObserver(Observer observer) {
        synchronized (sOpen) {
            mObserver = observer;
            for (Buffer buffer : mUndelivered) {
                observer.onMessage(buffer);
            }
            mUndelivered.clear();
        }
    }

    public void unregisterObserver() {
        mObserver = null;
    }

    public String label() {
        return mLabel;
    }

    public int id() {
        return mId;
    }

    public State state() {
        return mState;
    }

    public long bufferedAmount() {
        return 0L;
    }

    /** Hands a message to the far end; false unless the channel is open. */
    public boolean send(Buffer buffer) {
        if (mState != State.OPEN) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data).flip();
        synchronized (sOpen) {
            DataChannel farEnd = farEnd();
            if (farEnd != null) {
                farEnd.deliver(new Buffer(copy, buffer.binary));
            } else {
                mUnsent.add(new Buffer(copy, buffer.binary));
            }
        }
        return true;
    }

    /** Opens the channel once its connection is up; what its far end sent so far arrives. */
    void open() {
        synchronized (sOpen) {
            if (mState != State.CONNECTING) {
                return;
            }
            mState = State.OPEN;
            List<DataChannel> ends = sOpen.get(mLabel);
            if (ends == null) {
                ends = new ArrayList<>();
                sOpen.put(mLabel, ends);
            }
            ends.add(this);
            DataChannel farEnd = farEnd();
            if (farEnd != null) {
                for (Buffer buffer : farEnd.mUnsent) {
                    deliver(buffer);
                }
                farEnd.mUnsent.clear();
            }
        }
        Observer observer = mObserver;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    private DataChannel farEnd() {
        List<DataChannel> ends = sOpen.get(mLabel);
        if (ends != null) {
            for (DataChannel end : ends) {
                if (end != this) {
                    return end;
                }
            }
        }
        return null;
    }

    private void deliver(Buffer buffer) {
        Observer observer = mObserver;
        if (observer != null) {
            observer.onMessage(buffer);
        } else {
            mUndelivered.add(buffer);
        }
    }

    public void close() {
        synchronized (sOpen) {
            List<DataChannel> ends = sOpen.get(mLabel);
            if (ends != null && ends.remove(this) && ends.isEmpty()) {
                sOpen.remove(mLabel);
            }
        }
        mState = State.CLOSED;
        Observer observer = mObserver;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    public void dispose() {
        close();
        mObserver = null;
    }
}
