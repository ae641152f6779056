/*
 * One row of the first-page list: a view type fixed at construction, plus a subclass-defined bind
 * step that fills a view holder of that type.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class FirstPageItem {

    private final int mItemViewType;

    public FirstPageItem(int itemViewType) {
        mItemViewType = itemViewType;
    }

    public abstract void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder);

    public final int getItemViewType() {
        return mItemViewType;
    }
}
