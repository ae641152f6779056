package com.velnenor.hdl.uicomponents.widget;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

/**
 * Provides click, long click, and touch listener for each ViewHolder of
 * {@code RecyclerView}. Recording the instance of {@code RecyclerView} and
 * detect the current {@code ViewHolder} from View that being set listener. The
 * {@code ViewHolder} need implement
 * {@link ItemClickHelper.Clickable#onBindListener
 * (View.OnTouchListener, View.OnClickListener, View.OnLongClickListener)} to
 * set the given listeners to its clickable views.
 * <p>
 * The listeners are bound and unbound following the attach and detach of
 * child views of the {@code RecyclerView}.
 */
public class ItemClickHelper implements RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Implemented by a {@code ViewHolder} whose views should receive the click listeners.
     */
    public interface Clickable {
        void onBindListener(View.OnTouchListener touchListener,
                            View.OnClickListener clickListener,
                            View.OnLongClickListener longClickListener);

        void onUnbindListener();
    }

    public interface OnItemClickListener {
        boolean onItemClick(RecyclerView parent, RecyclerView.ViewHolder viewHolder, View clickedView);

        boolean onItemLongClick(RecyclerView parent,
                                RecyclerView.ViewHolder viewHolder, View longClickedView);

        boolean onItemTouch(RecyclerView parent,
                            RecyclerView.ViewHolder viewHolder, View touchedView, MotionEvent event);
    }

    public static class SimpleOnItemClickListener implements OnItemClickListener {

        @Override
        public boolean onItemClick(RecyclerView parent,
                                   RecyclerView.ViewHolder viewHolder, View clickedView) {
            return false;
        }

        @Override
        public boolean onItemLongClick(RecyclerView parent,
                                       RecyclerView.ViewHolder viewHolder, View longClickedView) {
            return false;
        }

        @Override
        public boolean onItemTouch(RecyclerView parent,
                                   RecyclerView.ViewHolder viewHolder, View touchedView, MotionEvent event) {
            return false;
        }
    }

    /**
     * One instance serves all three listener roles for a single ViewHolder.
     */
    private class ClickListener implements View.OnClickListener, View.OnLongClickListener,
            View.OnTouchListener {

        private RecyclerView.ViewHolder mViewHolder;

        public ClickListener(RecyclerView.ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(mRecyclerView, mViewHolder, v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false when there is no listener, so the long click is not consumed.
            return mListener != null
                    && mListener.onItemLongClick(mRecyclerView, mViewHolder, v);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mListener != null
                    && mListener.onItemTouch(mRecyclerView, mViewHolder, v, event);

        }
    }

    private RecyclerView mRecyclerView;

    private OnItemClickListener mListener;

    /**
     * The constructor needs a non-null listener, but setListener accepts null, which the callbacks
     * then skip.
     */
    public ItemClickHelper(OnItemClickListener listener) {
        mListener = Objects.requireNonNull(listener);
    }

    /**
     * Set {@code ItemClickHelper} as listener of {@code RecyclerView}.
     *
     * @param rv {@code RecyclerView} that provides child view.
     */
    public void attachToRecyclerView(RecyclerView rv) {
        // Throws on null. The helper must be attached before any child attaches, since the
        // callbacks use mRecyclerView.
        mRecyclerView = Objects.requireNonNull(rv);

        mRecyclerView.addOnChildAttachStateChangeListener(this);
    }

    /**
     * Remove {@code ItemClickHelper} as listener of the {@code RecyclerView}
     * and clear the recorded {@code RecyclerView}.
     */
    public void detachFromRecyclerView() {
        // Must follow attachToRecyclerView; called when not attached it throws on the null field.
        mRecyclerView.removeOnChildAttachStateChangeListener(this);

        mRecyclerView = null;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(view);
        if (vh instanceof Clickable) {
            ClickListener l = new ClickListener(vh);
            ((Clickable) vh).onBindListener(l, l, l);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // Lets the holder drop the listeners, so a recycled holder keeps none from its last
        // binding.
        RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(view);
        if (vh instanceof Clickable) {
            ((Clickable) vh).onUnbindListener();
        }
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

}
