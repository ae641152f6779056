package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google Play services Vision's {@code Detector}: takes camera frames, finds items
 * in them and hands each frame's results to the processor. Only the members the app calls, plus
 * the frame entry its {@link CameraSource} stand-in uses.
 *
 * @param <T> the kind of detected item.
 */
public abstract class Detector<T> {

    /**
     * Receives the items found in each frame.
     */
    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }

    /**
     * The items found in one frame, keyed by item id.
     */
    public static class Detections<T> {

        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }

    private Processor<T> mProcessor;

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    /**
     * Finds the items in one NV21 luminance frame.
     */
    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    /**
     * Runs detection on one frame and passes the result to the processor.
     */
    public void receiveFrame(byte[] nv21, int width, int height) {
        SparseArray<T> items = detect(nv21, width, height);
        Processor<T> processor = mProcessor;
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    /**
     * Releases the processor.
     */
    public void release() {
        if (mProcessor != null) {
            mProcessor.release();
        }
    }
}
