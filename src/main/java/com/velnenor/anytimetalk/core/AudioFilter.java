package com.velnenor.anytimetalk.core;

/**
 * Filters recorded 16-bit PCM in place. The low-pass is a first-order RC filter,
 * y[n] = y[n-1] + a * (x[n] - y[n-1]), whose state carries over from one buffer to the next.
 */
class AudioFilter {

    /**
     * Kinds of filtering.
     */
    enum FilterType {
        /** Samples pass unchanged. */
        PASS_THROUGH(1.0f),
        /** RC low-pass with smoothing factor a = 0.90. */
        RC_LOW_PASS_090(0.90f);

        final float alpha;

        FilterType(float alpha) {
            this.alpha = alpha;
        }
    }

    private FilterType filterType = FilterType.PASS_THROUGH;

    private float lastOutput;

    /**
     * Sets the filtering and clears the filter state.
     */
    void setFilterType(FilterType type) {
        filterType = type;
        lastOutput = 0f;
    }

    /**
     * Filters the first size samples of the buffer in place.
     */
    void filterAudio(short[] buffer, int size) {
        if (filterType == FilterType.PASS_THROUGH) {
            return;
        }
        float alpha = filterType.alpha;
        float y = lastOutput;
        for (int i = 0; i < size; i++) {
            y += alpha * (buffer[i] - y);
            buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(y)));
        }
        lastOutput = y;
    }
}
