/*
 * Spinner adapter over a DialogType2 array. The array is given to ArrayAdapter, which supplies the
 * count and the drop-down rows, and it is also kept for position lookups. The closed-spinner view
 * shows getItemAt(position).getName() in a row that is recycled through a ViewHolder tag.
 * Drop-down rows come from ArrayAdapter's own row creation, which uses getItem, the method
 * overridden here.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.csx.sagent.client.dialog.DialogType2;

final class EnumSpinnerAdapter extends ArrayAdapter {

    /**
     * Elements are read straight from the caller's array, both here and through ArrayAdapter.
     */
    public EnumSpinnerAdapter(final Context context, final DialogType2[] items) {
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, items);
        this.items = items;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLayoutInflater = LayoutInflater.class.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public Object getItem(final int position) {
        // Routes ArrayAdapter's lookups, including those for drop-down rows, through the same
        // array index as getView.
        return getItemAt(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        ViewHolder holder;
        // A null convertView means a fresh row is inflated and tagged. A recycled row returns its
        // holder from the tag.
        if (convertView == null) {
            view = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            final TextView textView = TextView.class.cast(view.findViewById(android.R.id.text1));
            holder = new ViewHolder(textView);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = ViewHolder.class.cast(convertView.getTag());
        }
        final TextView tv = holder.getTitleView();
        // The closed view shows getName(), not toString().
        tv.setText(getItemAt(position).getName());
        return view;
    }

    public DialogType2 getItemAt(final int position) {
        // A position outside the array bounds throws ArrayIndexOutOfBoundsException.
        return items[position];
    }

    private LayoutInflater mLayoutInflater;
    private DialogType2[] items;

    private static final class ViewHolder {
        ViewHolder(final TextView titleView) {
            this.titleView = titleView;
        }

        TextView getTitleView() {
            return titleView;
        }

        private TextView titleView;
    }


}
