package org.webrtc;

/**
 * Stands in for WebRTC's CameraVideoCapturer: its camera events callback.
 */
public interface CameraVideoCapturer {

    /** Camera events. */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }
}
