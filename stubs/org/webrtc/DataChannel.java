package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Stands in for WebRTC's DataChannel. There is no network transport in this stand-in: the channel
 * takes what is sent and reports it as handed over; it stays CONNECTING until closed.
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

    DataChannel(String label, int id) {
        mLabel = label;
        mId = id;
    }

    public void registerObserver(Observer observer) {
        mObserver = observer;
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

    /** Takes a message; false once the channel is closed. */
    public boolean send(Buffer buffer) {
        return mState != State.CLOSED && mState != State.CLOSING;
    }

    public void close() {
        mState = State.CLOSED;
        Observer observer = mObserver;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    public void dispose() {
        mState = State.CLOSED;
        mObserver = null;
    }
}
