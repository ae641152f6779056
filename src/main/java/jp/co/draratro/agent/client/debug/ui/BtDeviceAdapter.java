/*
 * Spinner adapter that lists every ForceControlMode constant. The constants sit in one static list
 * that is filled once when the class loads and is shared by all instances. The constructor gives
 * that list to ArrayAdapter, which then supplies the count and the drop-down rows. getItem and
 * getView both resolve a position through getBtDevice. The closed-spinner view is inflated once
 * per recycled row, and a ViewHolder stored in its tag carries the TextView so that reuse skips
 * the findViewById call.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.ForceControlMode;

/**
 * SpinnerAdapter for the ForceControlMode enum values.
 */
final class BtDeviceAdapter extends ArrayAdapter {

    public BtDeviceAdapter(final Context context) {
        // The static list can be passed to super because it is filled during class initialization,
        // before any constructor runs.
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, btDevices);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLayoutInflater = LayoutInflater.class.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public Object getItem(final int position) {
        // Returns the enum constant itself rather than ArrayAdapter's stored object; both come
        // from the same list, so the results match.
        return getBtDevice(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a row is inflated and tagged.
        // Otherwise the holder is read back from the tag that this branch set earlier.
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
        tv.setText(getBtDevice(position).toString());
        return view;
    }

    /**
     * Indexes the shared list, so any position outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public ForceControlMode getBtDevice(final int position) {
        return btDevices.get(position);
    }

    private LayoutInflater mLayoutInflater;
    private static final List<ForceControlMode> btDevices = new ArrayList<>();

    static {
        // Adds constants in values() order, so position 0 is the first declared constant.
        for (final ForceControlMode d:ForceControlMode.values()) {
            btDevices.add(d);
        }
    }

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
