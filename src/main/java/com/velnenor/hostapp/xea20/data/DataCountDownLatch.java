package com.velnenor.hostapp.xea20.data;

import java.util.concurrent.CountDownLatch;

/**
 * CountDownLatch class for data preparation.
 */
public class DataCountDownLatch extends CountDownLatch {

    /**
     * Construct a syncer with the input count.
     *
     * @param count
     *            the syncer counter
     */
    public DataCountDownLatch(final int count) {
        super(count);
    }

    /**
     * Forcibly reduces the counter to 0.
     */
    public void abort() {
        // Counts down until zero so every thread waiting on the latch is released, whatever count
        // remains; a latch already at zero is left unchanged.
        while (this.getCount() > 0) {
            this.countDown();
        }
    }
}
