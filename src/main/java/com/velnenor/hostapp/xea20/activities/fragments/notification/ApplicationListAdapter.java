/*
 * Feeds the voice notification app list to a RecyclerView as a sorted map keyed by package name,
 * with a header row ahead of all apps. syncTo copies the incoming map and adds a sentinel header
 * AppItem. compare sorts that sentinel first and the rest by label, and getItemViewType tells the
 * two apart by identity. A row's checked state comes from the ItemChoiceHelper given to
 * setItemChoiceHelper and its enabled state from the attached RecyclerView, so both must be in
 * place before rows are bound.
 */
package com.velnenor.hostapp.xea20.activities.fragments.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.widget.CheckableFrameLayout;
import com.velnenor.hdl.uicomponents.widget.ItemChoiceHelper;
import com.velnenor.hdl.uicomponents.widget.ItemClickHelper;
import com.velnenor.hdl.uicomponents.widget.SortedMapAdapter;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ApplicationListAdapter
        extends SortedMapAdapter<String, NotificationReadoutSettings.AppItem, RecyclerView.ViewHolder>
        implements SortedMapAdapter.Callback<NotificationReadoutSettings.AppItem> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public static HeaderViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new HeaderViewHolder(
                    inflater.inflate(R.layout.layout_voice_notification_header, parent, false));
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemClickHelper.Clickable {
        private final CheckableFrameLayout itemView;
        private final ImageView icon;
        private final TextView title;

        private ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = (CheckableFrameLayout) itemView;
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.title = (TextView) itemView.findViewById(R.id.title);
        }

        public static ItemViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
            return new ItemViewHolder(
                    inflater.inflate(R.layout.list_item_icon_switch, parent, false)
            );
        }

        @Override
        public void onBindListener(View.OnTouchListener touchListener,
                                   View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener) {
            // Only the click listener is wired; the touch and long-click listeners from
            // ItemClickHelper are ignored.
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void onUnbindListener() {
            itemView.setOnClickListener(null);
        }
    }

    private final LayoutInflater mInflater;
    private final PackageManager mPackageManager;
    /**
     * Sentinel item keyed by this class's name. compare, getItemViewType and syncTo recognize it
     * by reference.
     */
    private final NotificationReadoutSettings.AppItem mHeader;

    private RecyclerView mRecyclerView;
    private ItemChoiceHelper mItemChoiceHelper;

    public ApplicationListAdapter(Context context) {
        super(NotificationReadoutSettings.AppItem.class);
        // The adapter serves as its own sort and change callback.
        setCallback(this);

        mHeader = new NotificationReadoutSettings.AppItem(ApplicationListAdapter.class.getName());
        mInflater = LayoutInflater.from(context);
        mPackageManager = context.getPackageManager();
    }

    @Override
    public boolean areContentsTheSame(NotificationReadoutSettings.AppItem oldItem,
                                      NotificationReadoutSettings.AppItem newItem) {
        // Only the label is compared, so an updated row is redrawn only when its label changes.
        return Objects.equals(oldItem.mLabel, newItem.mLabel);
    }

    @Override
    public boolean areItemsTheSame(NotificationReadoutSettings.AppItem oldItem,
                                   NotificationReadoutSettings.AppItem newItem) {
        // Rows are identified by package name, the same key used in the map.
        return Objects.equals(oldItem.mPackageName, newItem.mPackageName);
    }

    @Override
    public int compare(NotificationReadoutSettings.AppItem a, NotificationReadoutSettings.AppItem b) {
        // The identity check comes first so that comparing the header with itself gives 0 rather
        // than -1. Apps sort by String.compareTo on their labels, which is case-sensitive, so
        // "Zebra" comes before "apple".
        if (a == b) {
            return 0;
        } else if (a == mHeader) {
            return -1;
        } else if (b == mHeader) {
            return 1;
        } else {
            return a.mLabel.compareTo(b.mLabel);
        }
    }

    private void onBindViewHolder(HeaderViewHolder viewHolder, int position) {
        viewHolder.itemView.setEnabled(false);
    }

    private void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        NotificationReadoutSettings.AppItem ai = get(position);

        viewHolder.title.setText(ai.mLabel);
        try {
            // The package may no longer be installed or its icon may fail to load. The icon is
            // then cleared so a recycled holder does not keep the previous app's icon.
            Drawable iconDrawable = mPackageManager.getApplicationIcon(ai.mPackageName);
            viewHolder.icon.setImageDrawable(iconDrawable);
        } catch (Exception e) {
            viewHolder.icon.setImageDrawable(null);
        }

        // Positions here include the header, matching the positions the fragment passes to the
        // choice helper through indexOf and getAdapterPosition.
        viewHolder.itemView.setChecked(mItemChoiceHelper.isItemChecked(position));
        viewHolder.itemView.setEnabled(mRecyclerView.isEnabled());
    }

    @Override
    public int getItemViewType(int position) {
        return get(position) == mHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER:
                onBindViewHolder((HeaderViewHolder) holder, position);
                break;

            case VIEW_TYPE_ITEM:
                onBindViewHolder((ItemViewHolder) holder, position);
                break;

            default:
                // Only the two view types from getItemViewType are expected; any other type
                // throws.
                throw new RuntimeException();
        }
    }

    /**
     * The sorted-map change callbacks are left empty. The choice helper gets its own listener,
     * registered in setItemChoiceHelper.
     */
    @Override
    public void onChange(int position, int count) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                viewHolder = HeaderViewHolder.inflate(mInflater, parent);
                break;

            case VIEW_TYPE_ITEM:
                viewHolder = ItemViewHolder.inflate(mInflater, parent);
                break;

            default:
                throw new RuntimeException();
        }
        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared before the superclass call; binding needs this reference, so rows are only bound
        // while attached.
        mRecyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onInsert(int position, int count) {
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
    }

    @Override
    public void onRemove(int position, int count) {
    }

    /**
     * Must be called before any row is bound, since onBindViewHolder reads checked state from the
     * helper. The helper's listener is also added to this adapter.
     */
    public void setItemChoiceHelper(ItemChoiceHelper itemChoiceHelper) {
        mItemChoiceHelper = itemChoiceHelper;
        addListener(mItemChoiceHelper.getSortedMapAdapterListener());
    }

    @Override
    public void syncTo(Map<? extends String, ? extends NotificationReadoutSettings.AppItem> source) {
        Map<String, NotificationReadoutSettings.AppItem> original =
                new HashMap<String, NotificationReadoutSettings.AppItem>(source);
        original.put(mHeader.mPackageName, mHeader);
        super.syncTo(original);
    }
}
