/*
 * Two-line list adapter. For each DebugListItem, the title goes into the row's mainText view and
 * the subtitle into its subText view. Rows are inflated from the layout resource given to the
 * constructor. A ListItemViewHolder kept in the row's tag lets a recycled row skip the id lookups.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;

public class DebugListAdapter extends ArrayAdapter<DebugListAdapter.DebugListItem> {
    /**
     * The list is given to ArrayAdapter and also kept in mItems. getView indexes mItems directly,
     * so the row shown at a position is whatever this list holds there.
     */
    public DebugListAdapter(Context context, int resourceId, List<DebugListItem> items) {
        super(context, resourceId, items);

        mResourceId = resourceId;
        mItems = items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ListItemViewHolder holder;
        final View contentView;
        // A row is inflated and its holder built only when no recycled view is offered; a recycled
        // view reuses the holder stored in its tag.
        if (convertView == null) {
            contentView = mInflater.inflate(mResourceId, null);
            holder = new ListItemViewHolder();
            // The row layout must contain the mainText and subText ids. Otherwise the holder
            // fields are null and setText fails.
            holder.titleView = (TextView)contentView.findViewById(AppResource.Id.mainText);
            holder.subtitleView = (TextView)contentView.findViewById(AppResource.Id.subText);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (ListItemViewHolder)convertView.getTag();
        }

        final DebugListItem item = mItems.get(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());

        return contentView;
    }

    private int mResourceId;
    private LayoutInflater mInflater;
    private List<DebugListItem> mItems;

    /**
     * Caches the two TextViews of one row so they are looked up only once per inflated view.
     */
    private static class ListItemViewHolder {
        public TextView titleView;
        public TextView subtitleView;
    }

    /**
     * An immutable title and subtitle pair shown as one list row.
     */
    public static final class DebugListItem {

        public DebugListItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        private String title;
        private String subtitle;
    }
}
