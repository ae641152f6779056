package com.velnenor.hdl.core.utils;

/**
 * A ChangeNotifier that holds the most recent change in memory and notifies new listeners of it.
 *
 * @param <T> the type of elements tracked
 */
public class StickyChangeNotifier<T> extends ChangeNotifier<T> {

    /**
     * Separate flag so that a null change still counts as available and is replayed.
     */
    private boolean mIsStickyChangeAvailable;

    private T mStickyChange;

    /**
     * Initializes the sticky change notifier.
     */
    public StickyChangeNotifier() {
        mIsStickyChangeAvailable = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(ChangeListener<T> l) {
        super.addListener(l);
        if (mIsStickyChangeAvailable) {
            // A late listener gets the last change right after it registers, as if it had been
            // there when it happened.
            notifyListener(l, mStickyChange);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyChange(T change) {
        // Stored before the super call, so a listener added during notification also sees this
        // change.
        mStickyChange = change;
        mIsStickyChangeAvailable = true;
        super.notifyChange(change);
    }
}
