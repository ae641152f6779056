package com.google.android.gms.common.images;

/**
 * Stands in for Google Play services' {@code Size}: a width and a height in pixels.
 */
public class Size {

    private final int mWidth;

    private final int mHeight;

    /**
     * Creates a size.
     *
     * @param width the width
     * @param height the height
     */
    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns the width.
     *
     * @return the width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns the height.
     *
     * @return the height
     */
    public int getHeight() {
        return mHeight;
    }
}
