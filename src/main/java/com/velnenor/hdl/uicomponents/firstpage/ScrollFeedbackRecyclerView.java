/*
 * A RecyclerView that re-expands the host's app bar when an upward scroll, such as a fling,
 * reaches the top of the list after the finger has lifted. It tracks touch state in
 * dispatchTouchEvent and checks position in onScrolled. The host is reached through the view's
 * context, which must implement FeedbackCallback.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollFeedbackRecyclerView extends RecyclerView {

    private boolean mIsTouching;

    public ScrollFeedbackRecyclerView(Context context) {
        super(context);
    }

    public ScrollFeedbackRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFeedbackRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN sets the flag and only ACTION_UP clears it; every other action leaves
        // it unchanged.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                break;

            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        final Context context = getContext();

        final RecyclerView.LayoutManager layoutManager = getLayoutManager();

        // A negative dy means the content moved toward the top; a context that is not a
        // FeedbackCallback, or a non-linear layout manager, turns the feature off.
        if (dy < 0 && context instanceof FeedbackCallback
                && layoutManager instanceof LinearLayoutManager) {

            final int firstCompletelyVisibleItem =
                    ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
            final int verticalOffset = computeVerticalScrollOffset();

            // Example: a fling that ends at item 0 with offset 0 and no finger down expands a
            // collapsed bar, while the same scroll with the finger still down does nothing.
            if (firstCompletelyVisibleItem == 0 && verticalOffset == 0 && !mIsTouching) {
                // Show AppBarLayout when scrolling if currently scrolled to the top
                // and finger is no longer touching screen:

                final FeedbackCallback callback = (FeedbackCallback)context;
                if (callback.isAppBarCollapsed()) {
                    callback.setExpanded(true);
                }
            }
        }

        super.onScrolled(dx, dy);
    }

    /**
     * Implemented by FirstPageActivity, which reports mIsCollapsed and forwards setExpanded to its
     * AppBarLayout.
     */
    interface FeedbackCallback {

        boolean isAppBarCollapsed();

        void setExpanded(boolean expanded);
    }
}
