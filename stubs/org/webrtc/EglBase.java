package org.webrtc;

/**
 * Stands in for WebRTC's EglBase: the shared rendering context (no rendering here).
 */
public class EglBase {

    /** An EGL context handle. */
    public interface Context {
    }

    private final Context mContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return mContext;
    }

    public void release() {
    }
}
