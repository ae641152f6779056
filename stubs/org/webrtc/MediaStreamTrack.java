package org.webrtc;

/**
 * Stands in for WebRTC's MediaStreamTrack: an id, a kind and an enabled flag.
 */
public class MediaStreamTrack {
    private final String mId;
    private final String mKind;
    private volatile boolean mEnabled = true;

    MediaStreamTrack(String id, String kind) {
        mId = id;
        mKind = kind;
    }

    public String id() {
        return mId;
    }

    public String kind() {
        return mKind;
    }

    public boolean enabled() {
        return mEnabled;
    }

    public boolean setEnabled(boolean enable) {
        mEnabled = enable;
        return true;
    }
}
