package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Google Play services Vision's {@code CameraSource}: shows the back camera's preview
 * on a surface and feeds each preview frame to the detector on a background thread.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private final Detector<?> mDetector;
    private final boolean mAutoFocus;
    private Camera mCamera;
    private HandlerThread mFrameThread;

    private CameraSource(Detector<?> detector, boolean autoFocus) {
        mDetector = detector;
        mAutoFocus = autoFocus;
    }

    /**
     * Opens the camera and starts the preview on the holder's surface.
     *
     * @throws IOException if the preview cannot use the surface.
     */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return this;
        }
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("No camera");
        }
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = params.getSupportedFocusModes();
        if (mAutoFocus && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mFrameThread = new HandlerThread("CameraSource");
        mFrameThread.start();
        final Handler frameHandler = new Handler(mFrameThread.getLooper());
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                if (data == null || size == null) {
                    return;
                }
                frameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDetector.receiveFrame(data, size.width, size.height);
                    }
                });
            }
        });
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        mCamera = camera;
        return this;
    }

    /**
     * Stops the preview and releases the camera.
     */
    public synchronized void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mFrameThread != null) {
            mFrameThread.quitSafely();
            mFrameThread = null;
        }
    }

    /**
     * Builds a camera source for one detector.
     */
    public static class Builder {

        private final Detector<?> mDetector;
        private boolean mAutoFocus;

        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            mAutoFocus = enabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(mDetector, mAutoFocus);
        }
    }
}
