package com.velnenor.hdl.uicomponents.firstpage;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Creates the view holder for one view type of the first page list.
 */
public interface ViewHolderFactory {

    /**
     * Inflates the card view into a new holder; the view is not attached to the parent.
     *
     * @param viewGroup the list the card will be shown in.
     * @return the new view holder.
     */
    RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup);
}
