/*
 * Feeds FirstPageItem objects to a RecyclerView: each item reports its view type, that type picks
 * a ViewHolderFactory from the map given at construction, and the item binds its own data into the
 * holder. The item list is replaced as a whole through setItems, which refreshes every row.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirstPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;

    private List<FirstPageItem> mItems = new ArrayList<>();

    private final SparseArray<ViewHolderFactory> mFactories;

    public FirstPageAdapter(Context context, SparseArray<ViewHolderFactory> factories) {
        mFactories = factories;
        mContext = context;
    }

    public void clearItems() {
        setItems(Collections.<FirstPageItem>emptyList());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getItemViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        mItems.get(position).bindViewHolder(mContext, viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolderFactory factory = mFactories.get(viewType);

        // A view type with no registered factory cannot be shown, so it fails fast with the type
        // in the message.
        if (factory == null) {
            throw new IllegalStateException("Unknown view type: " + viewType);
        }

        return factory.createViewHolder(viewGroup);

    }

    /**
     * Stores the given list reference itself; notifyDataSetChanged then rebinds all rows, since no
     * finer-grained change is known.
     */
    public void setItems(List<FirstPageItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }
}
