/*
 * A TextSwitcher that shows a list of texts in turn, each for its own duration, then falls back to
 * an initial text. startSlideshow shows item 0 and posts a runnable with that item's delay. The
 * runnable advances the index under the list's lock and reposts itself with the next item's
 * duration. After the last item, or once playback is stopped, the initial text is shown and the
 * slideshow does not wrap around. setSlideshowItems replaces the list under the same lock.
 */
package com.velnenor.hostapp.xea20.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.ArrayList;
import java.util.List;

public class SlideshowTextView extends TextSwitcher {

    private static final Class<SlideshowTextView> LOG_TAG = SlideshowTextView.class;

    private final List<SlideshowItem> mSlideshowItems = new ArrayList<SlideshowItem>();

    private String mInitialText = "";

    private int mCurrentIndex = 0;

    private boolean mIsPlaying;

    private final Runnable mShowNextRunnable = new Runnable() {
        @Override
        public void run() {
            SlideshowItem item = null;
            synchronized (mSlideshowItems) {
                // With 3 items the index goes 0→1→2; at index 2 the size 3 is not greater than 3,
                // so item stays null and the initial text appears.
                if (mSlideshowItems.size() > mCurrentIndex + 1) {
                    item = mSlideshowItems.get(++mCurrentIndex);
                }
            }

            // If stopSlideshow ran after this step was posted, the initial text is shown instead
            // of the next item.
            if (mIsPlaying && item != null) {
                HostAppLog.d(LOG_TAG, "show next: " + item);
                setText(item.getText());
                // postDelayed takes milliseconds, so each duration is in ms.
                postDelayed(mShowNextRunnable, item.getDuration());
            } else {
                setText(mInitialText);
            }
        }
    };

    private static class SlideshowItem {

        private long mDuration;

        private String mText;

        SlideshowItem(String text, long duration) {
            mText = text;
            mDuration = duration;
        }

        long getDuration() {
            return mDuration;
        }

        String getText() {
            // A null text is shown as an empty string.
            return mText != null ? mText : "";
        }

        @Override
        public String toString() {
            return new StringBuilder().append(this.getClass().getSimpleName()).append("{")
                    .append("text=").append(mText).append(",").append("duration=")
                    .append(mDuration).append("}").toString();
        }
    }

    public SlideshowTextView(Context context) {
        super(context);
    }

    public SlideshowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return SlideshowTextView.class.getName();
    }

    public boolean isInitialized() {
        // TextSwitcher needs its child views (from a factory or added directly) before setText can
        // work; this checks that they exist.
        return getChildCount() > 0;
    }

    public void setInitialText(String text) {
        mInitialText = text;
    }

    public void setSlideshowItems(String[] texts, int[] durations) {
        if (texts.length != durations.length) {
            // The check throws before the list is touched, so the previous items remain on a
            // mismatch.
            throw new IllegalArgumentException("mismatch array length for texts and durations");
        }

        synchronized (mSlideshowItems) {
            mSlideshowItems.clear();
            for (int i = 0; i < texts.length; i++) {
                SlideshowItem item = new SlideshowItem(texts[i], durations[i]);
                mSlideshowItems.add(item);
            }
        }
    }

    public void startSlideshow() {
        SlideshowItem item;
        synchronized (mSlideshowItems) {
            if (mSlideshowItems.size() == 0) {
                // An empty list leaves both the play state and the text unchanged.
                return;
            }

            mCurrentIndex = 0;
            item = mSlideshowItems.get(mCurrentIndex);
        }

        if (mIsPlaying) {
            // Removing the pending step on restart keeps two runnables from advancing the same
            // index.
            removeCallbacks(mShowNextRunnable);
        }

        mIsPlaying = true;
        setText(item.getText());
        postDelayed(mShowNextRunnable, item.getDuration());
    }

    public void stopSlideshow() {
        if (mIsPlaying) {
            removeCallbacks(mShowNextRunnable);
            setText(mInitialText);
        }

        mIsPlaying = false;
    }
}
