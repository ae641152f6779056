package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stands in for Google Play services' vision {@code Detector}: finds items in camera frames and
 * hands each frame's results to its processor.
 *
 * @param <T> the kind of item found
 */
public abstract class Detector<T> {

    /**
     * Receives the items found in each frame.
     *
     * @param <T> the kind of item
     */
    public interface Processor<T> {

        /**
         * Called when the detector is released.
         */
        void release();

        /**
         * Called with the items found in one frame, on the camera's worker thread.
         *
         * @param detections the items
         */
        void receiveDetections(Detections<T> detections);
    }

    /**
     * The items found in one frame.
     *
     * @param <T> the kind of item
     */
    public static class Detections<T> {

        private final SparseArray<T> mItems;

        Detections(SparseArray<T> items) {
            mItems = items;
        }

        /**
         * Returns the items by ID.
         *
         * @return the items
         */
        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }

    private Processor<T> mProcessor;

    /**
     * Finds the items in a frame.
     *
     * @param frame the frame
     * @return the items by ID, or null for none
     */
    public abstract SparseArray<T> detect(Frame frame);

    /**
     * Sets the processor that receives the results.
     *
     * @param processor the processor
     */
    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    void receiveFrame(Frame frame) {
        Processor<T> processor = mProcessor;
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items != null ? items : new SparseArray<T>()));
        }
    }

    /**
     * Releases the detector and its processor.
     */
    public void release() {
        Processor<T> processor = mProcessor;
        mProcessor = null;
        if (processor != null) {
            processor.release();
        }
    }
}
