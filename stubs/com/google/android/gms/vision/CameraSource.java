package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Google Play services Vision's {@code CameraSource}: shows the preview of the back
 * (or the chosen) camera on a surface, at the supported size closest to the requested one, and
 * feeds each preview frame to the detector on a background thread.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    /** The camera on the back of the phone. */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    /** The camera on the screen's side. */
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final Detector<?> mDetector;
    private final boolean mAutoFocus;
    private final int mFacing;
    private final int mRequestedWidth;
    private final int mRequestedHeight;
    private Camera mCamera;
    private HandlerThread mFrameThread;
    private Size mPreviewSize;

    private CameraSource(Detector<?> detector, boolean autoFocus, int facing, int requestedWidth,
            int requestedHeight) {
        mDetector = detector;
        mAutoFocus = autoFocus;
        mFacing = facing;
        mRequestedWidth = requestedWidth;
        mRequestedHeight = requestedHeight;
    }

    /**
     * Returns the size of the running preview, or null before the camera has started.
     */
    public synchronized Size getPreviewSize() {
        return mPreviewSize;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the supported preview size closest in area to the requested one.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty() || mRequestedWidth <= 0 || mRequestedHeight <= 0) {
            return null;
        }
        long wanted = (long) mRequestedWidth * mRequestedHeight;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs((long) size.width * size.height - wanted)
                    < Math.abs((long) best.width * best.height - wanted)) {
                best = size;
            }
        }
        return best;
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
        int cameraId = findCameraId(mFacing);
        Camera camera = (cameraId >= 0) ? Camera.open(cameraId) : null;
        if (camera == null) {
            throw new IOException("No camera");
        }
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        Camera.Size chosen = choosePreviewSize(params.getSupportedPreviewSizes());
        if (chosen != null) {
            params.setPreviewSize(chosen.width, chosen.height);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (mAutoFocus && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mPreviewSize = (size != null) ? new Size(size.width, size.height) : null;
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
        private int mFacing = CAMERA_FACING_BACK;
        private int mRequestedWidth;
        private int mRequestedHeight;

        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            mAutoFocus = enabled;
            return this;
        }

        public Builder setFacing(int facing) {
            mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mRequestedWidth = width;
            mRequestedHeight = height;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(mDetector, mAutoFocus, mFacing, mRequestedWidth,
                    mRequestedHeight);
        }
    }
}
