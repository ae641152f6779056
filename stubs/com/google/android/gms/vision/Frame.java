package com.google.android.gms.vision;

/**
 * Stand-in for Google Play services Vision's {@code Frame}: one camera preview image (NV21, whose
 * first width x height bytes are the luminance plane) handed to a {@link Detector}.
 */
public class Frame {

    private final byte[] mImageData;

    private final int mWidth;

    private final int mHeight;

    public Frame(byte[] nv21, int width, int height) {
        mImageData = nv21;
        mWidth = width;
        mHeight = height;
    }

    /** Returns the NV21 image bytes. */
    public byte[] getImageData() {
        return mImageData;
    }

    /** Returns the image width in pixels. */
    public int getWidth() {
        return mWidth;
    }

    /** Returns the image height in pixels. */
    public int getHeight() {
        return mHeight;
    }
}
