/*
 * A RecyclerView decoration that reserves a trailing gap after each item and paints the theme's
 * list divider into it. The gap goes at the bottom in VERTICAL, and at the right or left in
 * HORIZONTAL depending on layout direction. The constructor loads the drawable and calls
 * setOrientation, which sets the item offset to the drawable's intrinsic height or width. Header
 * and footer offsets start at 0. View types registered as separators get a zero gap, so a
 * zero-height band is drawn for them.
 */
package com.velnenor.hdl.uicomponents.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Enable to draw divider and compute offset for each view.
 *
 * <p>
 * The divider is the theme's {@code listDivider} drawable and the item offset
 * follows its size. The first and last items use the header and footer
 * offsets. View types added by {@code addSeparatorViewType()} get no offset.
 */
public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    private Drawable mDrawable;

    private int mOrientation;

    /**
     * Used as a set of view types: only the keys matter, and the values are null.
     */
    private SparseArray<Void> mSeparatorViewType = new SparseArray<>();

    /**
     * Reused for each child in onDraw to avoid allocating during drawing.
     */
    private final Rect mRect = new Rect();

    private int mHeaderItemOffset;

    private int mFooterItemOffset;

    private int mItemOffset;

    public OffsetItemDecoration(Context context) {
        super();

        int[] attrs = new int[]{
                android.R.attr.listDivider
        };

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs);
        mDrawable = styledAttrs.getDrawable(0);
        styledAttrs.recycle();

        setOrientation(VERTICAL);
    }

    /**
     * Returns 0 for separator view types and mItemOffset for every other type.
     */
    private int getOffset(RecyclerView.ViewHolder vh) {
        int index = mSeparatorViewType.indexOfKey(vh.getItemViewType());
        return index >= 0 ? 0 : mItemOffset;
    }

    public void addSeparatorViewType(int viewType) {
        mSeparatorViewType.put(viewType, null);
    }

    public void clearSeparatorViewType() {
        mSeparatorViewType.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        int position = vh.getAdapterPosition();
        int offset = getOffset(vh);

        // The first item gets the header gap before it plus its normal trailing gap. The last gets
        // only the footer gap, and the others get the trailing gap. Example: 3 items, offset 2,
        // header 8, footer 16 gives (top 8, bottom 2), (0, 2), (0, 16). A single-item list takes
        // the first branch, so no footer is applied.
        if (mOrientation == VERTICAL) {
            if (position == 0) {
                outRect.set(0, mHeaderItemOffset, 0, offset);
            } else if (position != parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, 0, offset);
            } else {
                outRect.set(0, 0, 0, mFooterItemOffset);
            }

        } else {
            // RTL mirrors the gaps: the trailing gap goes on the left and the header on the right.
            boolean isRtlLayout = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            if (isRtlLayout) {
                if (position == 0) {
                    outRect.set(offset, 0, mHeaderItemOffset, 0);
                } else if (position != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(offset, 0, 0, 0);
                } else {
                    outRect.set(mFooterItemOffset, 0, 0, 0);
                }

            } else {
                if (position == 0) {
                    outRect.set(mHeaderItemOffset, 0, offset, 0);
                } else if (position != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, offset, 0);
                } else {
                    outRect.set(0, 0, mFooterItemOffset, 0);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Saves the canvas before the divider loop, and the matching restore at the end undoes any
        // canvas changes made while drawing.
        c.save();

        if (mOrientation == VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, mRect);
                RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
                // The band fills the bottom getOffset pixels of the decorated bounds. For the last
                // item it sits at the bottom of its footer gap.
                int bottom = mRect.bottom;
                int top = bottom - getOffset(vh);

                mDrawable.setBounds(left, top, right, bottom);
                mDrawable.draw(c);
            }

        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mRect);
                RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
                // The band is placed at the right edge of the decorated bounds whatever the layout
                // direction.
                final int right = mRect.right;
                final int left = right - getOffset(vh);

                mDrawable.setBounds(left, top, right, bottom);
                mDrawable.draw(c);
            }
        }

        c.restore();
    }

    public void setFooterOffset(int offset) {
        mFooterItemOffset = offset;
    }

    public void setHeaderOffset(int offset) {
        mHeaderItemOffset = offset;
    }

    public void setItemOffset(int offset) {
        mItemOffset = offset;
    }

    /**
     * Resets mItemOffset from the drawable's size, so a custom setItemOffset must be called after
     * any setOrientation call.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;

        if (mOrientation == VERTICAL) {
            setItemOffset(mDrawable.getIntrinsicHeight());
        } else {
            setItemOffset(mDrawable.getIntrinsicWidth());
        }
    }
}
