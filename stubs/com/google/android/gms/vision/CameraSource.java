package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Stands in for Google Play services' {@code CameraSource}: runs the camera preview on a surface
 * and hands the preview frames to a detector on a worker thread, dropping frames while the
 * detector is busy.
 */
public class CameraSource {

    /** The camera on the back of the device. */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    /** The camera on the front of the device. */
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Builds a camera source.
     */
    public static class Builder {

        private final Detector<?> mDetector;

        private int mFacing = CAMERA_FACING_BACK;

        private boolean mAutoFocus;

        private int mRequestedWidth = 1024;

        private int mRequestedHeight = 768;

        /**
         * Starts a builder.
         *
         * @param context a context
         * @param detector the detector that receives the frames
         */
        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        /**
         * Sets whether the camera focuses by itself.
         *
         * @param autoFocusEnabled true to focus continuously
         * @return this builder
         */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            mAutoFocus = autoFocusEnabled;
            return this;
        }

        /**
         * Sets which camera to use.
         *
         * @param facing {@link #CAMERA_FACING_BACK} or {@link #CAMERA_FACING_FRONT}
         * @return this builder
         */
        public Builder setFacing(int facing) {
            mFacing = facing;
            return this;
        }

        /**
         * Sets the wanted preview size; the closest size the camera offers is used.
         *
         * @param width the width
         * @param height the height
         * @return this builder
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            mRequestedWidth = width;
            mRequestedHeight = height;
            return this;
        }

        /**
         * Builds the camera source.
         *
         * @return the camera source
         */
        public CameraSource build() {
            return new CameraSource(this);
        }
    }

    private final Builder mConfig;

    private Camera mCamera;

    private Size mPreviewSize;

    private HandlerThread mWorker;

    private volatile boolean mBusy;

    private CameraSource(Builder config) {
        mConfig = config;
    }

    /**
     * Opens the camera and starts the preview on the surface.
     *
     * @param surfaceHolder the surface
     * @return this source
     * @throws IOException if the preview cannot be shown on the surface
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (mCamera != null) {
            return this;
        }
        Camera camera = Camera.open(findCamera(mConfig.mFacing));
        if (camera == null) {
            throw new IOException("No camera facing " + mConfig.mFacing);
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestSize(parameters, mConfig.mRequestedWidth, mConfig.mRequestedHeight);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            mPreviewSize = new Size(size.width, size.height);
        }
        if (mConfig.mAutoFocus && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            camera.release();
            throw e;
        }
        mWorker = new HandlerThread("CameraSource");
        mWorker.start();
        final Handler handler = new Handler(mWorker.getLooper());
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera c) {
                final Size frameSize = mPreviewSize;
                if (mBusy || data == null || frameSize == null) {
                    return;
                }
                mBusy = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mConfig.mDetector.receiveFrame(new Frame(data, frameSize.getWidth(), frameSize.getHeight()));
                        } finally {
                            mBusy = false;
                        }
                    }
                });
            }
        });
        camera.startPreview();
        mCamera = camera;
        return this;
    }

    /**
     * Stops the preview and closes the camera.
     */
    public synchronized void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mWorker != null) {
            mWorker.quitSafely();
            mWorker = null;
        }
    }

    /**
     * Returns the size of the preview frames.
     *
     * @return the size, or null before the camera started
     */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private static Camera.Size closestSize(Camera.Parameters parameters, int width, int height) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (parameters.getSupportedPreviewSizes() == null) {
            return null;
        }
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            long diff = (long) Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
