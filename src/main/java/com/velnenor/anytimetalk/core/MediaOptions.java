/*
 * Mutable media settings: audio and video on, front camera, and a 640 by 640 frame at 10 fps by
 * default.
 */
package com.velnenor.anytimetalk.core;

/**
 * オンライン会話に使うメディアの設定を定義します。
 */
public class MediaOptions {

    public enum CameraFacing {
        UNSPECIFIED,
        BACK,
        FRONT
    }

    public boolean audioEnabled = true;
    public boolean videoEnabled = true;
    public CameraFacing cameraFacing = CameraFacing.FRONT;


    /**
     * Deprecated legacy size and frame-rate fields with their own defaults; a minimum of 0 is the
     * default for each of them.
     */
    @Deprecated
    public int legacyWidth = 640;
    @Deprecated
    public int legacyMinWidth = 0;

    @Deprecated
    public int legacyHeight = 640;
    @Deprecated
    public int legacyMinHeight = 0;

    @Deprecated
    public int legacyFrameRate = 10;
    @Deprecated
    public int legacyMinFrameRate = 0;

    /**
     * The current video settings, with defaults that match the legacy maximum values.
     */
    public int videoWidth = 640;
    public int videoHeight = 640;
    public int videoFrameRate = 10;
}
