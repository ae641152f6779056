package com.google.android.gms.common.images;

/**
 * Stand-in for Google Play services' {@code Size}: a width and height in pixels.
 */
public class Size {

    private final int mWidth;

    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
