package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * Stands in for Google Play services' vision {@code Frame}: one camera image in NV21, whose first
 * width * height bytes are the grey levels.
 */
public class Frame {

    /**
     * Size of the image.
     */
    public static class Metadata {

        private final int mWidth;

        private final int mHeight;

        Metadata(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Returns the width in pixels.
         *
         * @return the width
         */
        public int getWidth() {
            return mWidth;
        }

        /**
         * Returns the height in pixels.
         *
         * @return the height
         */
        public int getHeight() {
            return mHeight;
        }
    }

    private final ByteBuffer mData;

    private final Metadata mMetadata;

    Frame(byte[] nv21, int width, int height) {
        mData = ByteBuffer.wrap(nv21);
        mMetadata = new Metadata(width, height);
    }

    /**
     * Returns the image, its grey levels first.
     *
     * @return the data
     */
    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    /**
     * Returns the size of the image.
     *
     * @return the metadata
     */
    public Metadata getMetadata() {
        return mMetadata;
    }
}
