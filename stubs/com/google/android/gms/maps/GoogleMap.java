package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' {@code GoogleMap}: a map without tiles whose camera is moved by the
 * app; each move is reported to the camera listeners as started, moving and idle, as a finished
 * animation is.
 */
public final class GoogleMap {

    /**
     * Told when the camera starts to move.
     */
    public interface OnCameraMoveStartedListener {

        /** The move was started by the app. */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    /**
     * Told while the camera moves.
     */
    public interface OnCameraMoveListener {

        void onCameraMove();
    }

    /**
     * Told when the camera has stopped.
     */
    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    private final UiSettings mUiSettings = new UiSettings();

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);

    private boolean mIndoorEnabled = true;

    private OnCameraMoveStartedListener mMoveStartedListener;

    private OnCameraMoveListener mMoveListener;

    private OnCameraIdleListener mIdleListener;

    GoogleMap() {
    }

    /**
     * Moves the camera and reports the move to the listeners.
     */
    public void animateCamera(CameraUpdate update) {
        if (mMoveStartedListener != null) {
            mMoveStartedListener.onCameraMoveStarted(
                    OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        mCameraPosition = update.mPosition;
        if (mMoveListener != null) {
            mMoveListener.onCameraMove();
        }
        if (mIdleListener != null) {
            mIdleListener.onCameraIdle();
        }
    }

    /**
     * Returns where the camera is.
     */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * Returns the settings of the map's controls.
     */
    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Sets whether indoor floor plans are shown.
     */
    public void setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mIdleListener = listener;
    }
}
